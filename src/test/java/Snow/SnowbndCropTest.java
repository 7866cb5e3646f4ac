package Snow;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** IMG_display_bitmap draws only the crop rectangle of the page. */
class SnowbndCropTest {

	/** A 60x40 BMP: four 30x20 quadrants, red, green, blue and black. */
	private static DataInputStream quadrants() throws IOException {
		// This image type has no alpha, since the ImageIO BMP writer does not write images with an
		// alpha channel.
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 30, 20);
		g.setColor(Color.GREEN);
		g.fillRect(30, 0, 30, 20);
		g.setColor(Color.BLUE);
		g.fillRect(0, 20, 30, 20);
		g.setColor(Color.BLACK);
		g.fillRect(30, 20, 30, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", out);
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	void displayDrawsOnlyTheCropRectangleScaledToTheTarget() throws IOException {
		Snowbnd page = new Snowbnd();
		assertEquals(12, page.IMG_decompress_bitmap(quadrants(), 0));
		// the green quadrant and the top half of the black one
		assertEquals(0, page.IMG_set_croprect(30, 0, 30, 30));
		// A 90x90 target makes the scale 3 in both directions: each crop pixel becomes a 3x3
		// block.
		BufferedImage target = new BufferedImage(90, 90, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		// The crop arguments are x 30, y 0, width 30, height 30. This covers columns 30 to 59 and
		// rows 0 to 29 of the page.
		assertEquals(0, page.IMG_display_bitmap(g, 0, 0, 90, 90));
		g.dispose();
		// crop rows 0-19 (green) fill target rows 0-59, rows 20-29 (black) target rows 60-89;
		// the points lie away from the watermark drawn along the rising diagonal
		assertEquals(0x00ff00, target.getRGB(2, 2) & 0xffffff);
		assertEquals(0x00ff00, target.getRGB(44, 10) & 0xffffff);
		assertEquals(0x000000, target.getRGB(44, 80) & 0xffffff);
		assertEquals(0x000000, target.getRGB(87, 87) & 0xffffff);
	}
}
