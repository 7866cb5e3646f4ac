package Snow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** BMP, GIF and PNG through Snowbnd: load, save, draw, rotate, and the error codes. */
class BmpGifPngTest {

	@TempDir
	Path dir;

	/** A 57x31 picture: white, a red ellipse, a blue diagonal. */
	private static BufferedImage picture(int type) {
		return picture(type, 57, 31);
	}

	private static BufferedImage picture(int type, int width, int height) {
		BufferedImage image = new BufferedImage(width, height, type);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.RED);
		g.fillOval(4, 3, width - 9, height - 7);
		g.setColor(Color.BLUE);
		g.drawLine(0, 0, width - 1, height - 1);
		g.dispose();
		return image;
	}

	private File write(BufferedImage image, String format, boolean progressive) throws IOException {
		// Interlaced files get their own name so they do not overwrite the plain one.
		File file = dir.resolve("in" + (progressive ? "-progressive." : ".") + format).toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (progressive) {
			// For the JDK writers, progressive mode means interlaced GIF and Adam7 PNG.
			param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		}
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		return file;
	}

	/** The colour of pixel x, y of the loaded page, read from its raster. */
	private static int pagePixel(Snowbnd page, byte[] row, int x, int y) {
		// Fills row with raster row y; a negative return means the row could not be read.
		assertTrue(page.IMGLOW_get_raster(y, row) >= 0);
		int bpp = page.getBitsPerPixel();
		if (bpp == 24) {
			// 24-bit rows hold each pixel as blue, green, red, so red sits at offset 2.
			return (row[3 * x + 2] & 0xff) << 16 | (row[3 * x + 1] & 0xff) << 8 | row[3 * x] & 0xff;
		}
		// Packed pixels are read high bits first. For 4 bits at x = 3 that is byte 1, shifted by 8
		// - 4 - 4 = 0 and masked with 15, giving the low nibble. For 1 bit at x = 10 it is byte 1,
		// shifted by 5.
		int index = (row[x * bpp / 8] & 0xff) >> (8 - bpp - x * bpp % 8) & (1 << bpp) - 1;
		Rgbquad q = page.dis_dib.pRgb[index];
		return (q.rgbRed & 0xff) << 16 | (q.rgbGreen & 0xff) << 8 | q.rgbBlue & 0xff;
	}

	/** Loads page 0 of file and checks that its pixels are those javax.imageio reads. */
	private static Snowbnd load(File file) throws IOException {
		BufferedImage expected = ImageIO.read(file);
		Snowbnd page = new Snowbnd();
		assertTrue(page.IMG_decompress_bitmap(file.getPath(), 0) >= 0, file.getName());
		assertEquals(expected.getWidth(), page.getWidth());
		assertEquals(expected.getHeight(), page.getHeight());
		// One row buffer of the page's raster size is reused for every pixel read.
		byte[] row = new byte[page.getDis_rast_size()];
		for (int y = 0; y < expected.getHeight(); y++) {
			for (int x = 0; x < expected.getWidth(); x++) {
				// getRGB carries alpha in the top byte, while the page has no alpha, so only the
				// low 24 bits are compared.
				assertEquals(expected.getRGB(x, y) & 0xffffff, pagePixel(page, row, x, y),
						file.getName() + " pixel " + x + "," + y);
			}
		}
		return page;
	}

	private static BufferedImage save(Snowbnd page, int format) throws IOException {
		int[] length = new int[1];
		// length[0] receives the byte count, or a negative error code with a null result. Only the
		// first length[0] bytes of data are image bytes.
		byte[] data = page.IMG_save_bitmap(-1, -1, format, length);
		assertTrue(length[0] > 0, "save as " + format + ": " + length[0]);
		return ImageIO.read(new ByteArrayInputStream(data, 0, length[0]));
	}

	/**
	 * The README example's job: each format loaded through Snowbnd and saved as PNG, GIF and BMP.
	 * Licence-less, all outputs carry the same evaluation watermark, so they equal each other.
	 */
	@Test
	void convertsBmpGifAndPngToPngGifAndBmp() throws IOException {
		for (String in : new String[] {"bmp", "gif", "png"}) {
			Snowbnd page = load(write(picture(BufferedImage.TYPE_BYTE_INDEXED), in, false));
			assertEquals(8, page.getBitsPerPixel());
			// The PNG is the reference because every output carries the same watermark.
			BufferedImage png = save(page, 43);
			// 43, 4 and 1 are the PNG, GIF and BMP codes used throughout these tests.
			for (int format : new int[] {43, 4, 1}) {
				BufferedImage out = save(page, format);
				assertEquals(57, out.getWidth(), in);
				assertEquals(31, out.getHeight(), in);
				for (int y = 0; y < 31; y++) {
					for (int x = 0; x < 57; x++) {
						assertEquals(png.getRGB(x, y), out.getRGB(x, y), in + " as " + format + " pixel " + x + "," + y);
					}
				}
			}
		}
	}

	/** A 16-colour page saved as GIF, long enough for its codes to pass 8 bits after a clear code, equals its PNG. */
	@Test
	void savesSixteenColourPageAsGif() throws IOException {
		byte[] r = new byte[16], g = new byte[16], b = new byte[16];
		for (int i = 0; i < 16; i++) {
			// The red values are all distinct, so no two palette entries merge into one colour.
			r[i] = (byte) (i * 17);
			g[i] = (byte) (255 - i * 17);
			b[i] = (byte) (i * 51);
		}
		// A fixed seed keeps the noise repeatable. Noise gives LZW few repeats, so 19200 pixels
		// drive the code width past 8 bits.
		Random random = new Random(1);
		// BYTE_BINARY with a 4-bit palette packs two pixels per byte, which makes the written BMP
		// 4-bit.
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_BYTE_BINARY,
				new IndexColorModel(4, 16, r, g, b));
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				image.getRaster().setSample(x, y, 0, random.nextInt(16));
			}
		}
		Snowbnd page = load(write(image, "bmp", false));
		assertEquals(4, page.getBitsPerPixel());
		BufferedImage png = save(page, 43);
		BufferedImage gif = save(page, 4);
		for (int y = 0; y < 120; y++) {
			for (int x = 0; x < 160; x++) {
				assertEquals(png.getRGB(x, y), gif.getRGB(x, y), "pixel " + x + "," + y);
			}
		}
	}

	/** Interlaced GIF rows and Adam7 PNG passes land on their own rows, also under 8 rows or columns. */
	@Test
	void readsInterlacedGifAndPng() throws IOException {
		// Heights of 6 and widths of 7 leave some interlace passes with no rows or columns.
		for (int[] size : new int[][] {{57, 31}, {57, 6}, {7, 31}}) {
			load(write(picture(BufferedImage.TYPE_BYTE_INDEXED, size[0], size[1]), "gif", true));
			load(write(picture(BufferedImage.TYPE_INT_RGB, size[0], size[1]), "png", true));
		}
	}

	/** 16-bit RGB PNG samples become 24-bit rows, the first pixel of each row too. */
	@Test
	void readsSixteenBitRgbPng() throws IOException {
		// USHORT components make each channel a 16-bit sample, so the PNG is written as 16-bit
		// RGB.
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false,
				false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(57, 31), false, null);
		Graphics2D g = image.createGraphics();
		g.drawImage(picture(BufferedImage.TYPE_INT_RGB), 0, 0, null);
		g.dispose();
		assertEquals(24, load(write(image, "png", false)).getBitsPerPixel());
	}

	/** A true-colour page cannot be a GIF: an error code, and PNG still takes it. */
	@Test
	void refusesTrueColourGifButSavesItAsPng() throws IOException {
		Snowbnd page = load(write(picture(BufferedImage.TYPE_INT_RGB), "bmp", false));
		assertEquals(24, page.getBitsPerPixel());
		int[] length = new int[1];
		assertNull(page.IMG_save_bitmap(-1, -1, 4, length));
		// A true-colour page gives this code for GIF, and the result is null.
		assertEquals(-21, length[0]);
		BufferedImage png = save(page, 43);
		assertEquals(57, png.getWidth());
		assertEquals(31, png.getHeight());
	}

	@Test
	void drawsALoadedPageOntoABufferedImage() throws IOException {
		File input = write(picture(BufferedImage.TYPE_BYTE_INDEXED), "png", false);
		Snowbnd page = new Snowbnd();
		assertTrue(page.IMG_decompress_bitmap(input.getPath(), 0) >= 0);
		BufferedImage canvas = new BufferedImage(57, 31, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = canvas.createGraphics();
		assertTrue(page.IMG_display_bitmap(g, 0, 0, 57, 31) >= 0);
		g.dispose();
		// away from the watermark, which runs along the other diagonal
		assertEquals(0x0000ff, canvas.getRGB(0, 0) & 0xffffff);
		assertEquals(0xff0000, canvas.getRGB(12, 8) & 0xffffff);
		assertEquals(0xff0000, canvas.getRGB(46, 20) & 0xffffff);
		assertEquals(0xffffff, canvas.getRGB(1, 15) & 0xffffff);
	}

	@Test
	void rotatingBy90SwapsWidthAndHeight() throws IOException {
		File input = write(picture(BufferedImage.TYPE_BYTE_INDEXED), "gif", false);
		Snowbnd page = new Snowbnd();
		assertTrue(page.IMG_decompress_bitmap(input.getPath(), 0) >= 0);
		// 9000 here stands for the 90 degrees in the test name.
		assertEquals(0, page.IMG_rotate_bitmap(9000));
		assertEquals(31, page.getWidth());
		assertEquals(57, page.getHeight());
	}

	@Test
	void aMissingFileOrAnUnknownFormatGivesAnErrorCode() throws IOException {
		Snowbnd page = new Snowbnd();
		assertTrue(page.IMG_decompress_bitmap(dir.resolve("missing.bmp").toString(), 0) < 0);
		Path unknown = dir.resolve("unknown.dat");
		// Content that matches no format, so the load must fail rather than guess.
		Files.write(unknown, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, (byte) 200, 0, 0, 0});
		assertTrue(page.IMG_decompress_bitmap(unknown.toString(), 0) < 0);
		File input = write(picture(BufferedImage.TYPE_BYTE_INDEXED), "png", false);
		// The same page still loads after two failed loads.
		assertTrue(page.IMG_decompress_bitmap(input.getPath(), 0) >= 0);
		int[] length = new int[1];
		// Unknown save code: null with a negative length, as for GIF from true colour.
		assertNull(page.IMG_save_bitmap(-1, -1, 9999, length));
		assertTrue(length[0] < 0);
	}

	/** An Adam7 1-bit PNG keeps its black and white, as the non-interlaced one does. */
	@Test
	void readsInterlacedOneBitPng() throws IOException {
		Snowbnd page = load(write(picture(BufferedImage.TYPE_BYTE_BINARY), "png", true));
		assertEquals(1, page.getBitsPerPixel());
	}

	/** A 32-bit BMP, x * 4 blue, y * 8 green, red 200, stored top-down or with bit-field masks. */
	private File bmp32(boolean topDown, boolean bitfields) throws IOException {
		// 14-byte file header plus 40-byte info header, plus three 4-byte masks with bit fields.
		// That gives 54, or 66 with masks.
		int w = 13, h = 9, offset = 14 + 40 + (bitfields ? 12 : 0);
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(offset + w * h * 4).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(offset);
		// A negative height marks top-down rows. Compression 3 is BI_BITFIELDS and 0 is BI_RGB.
		// 2835 pixels per metre is about 72 dpi.
		b.putInt(40).putInt(w).putInt(topDown ? -h : h).putShort((short) 1).putShort((short) 32).putInt(bitfields ? 3 : 0)
				.putInt(w * h * 4).putInt(2835).putInt(2835).putInt(0).putInt(0);
		if (bitfields) {
			// Red, green and blue masks, the same layout as plain 32-bit.
			b.putInt(0xff0000).putInt(0xff00).putInt(0xff);
		}
		for (int r = 0; r < h; r++) {
			// Bottom-up files store the last image row first.
			int y = topDown ? r : h - 1 - r;
			for (int x = 0; x < w; x++) {
				// Bytes are blue, green, red, then an unused byte. x * 4 reaches 48 and y * 8
				// reaches 64, so both fit in a byte.
				b.put((byte) (x * 4)).put((byte) (y * 8)).put((byte) 200).put((byte) 0);
			}
		}
		File file = dir.resolve("32-" + topDown + "-" + bitfields + ".bmp").toFile();
		Files.write(file.toPath(), b.array());
		return file;
	}

	/** Top-down and bit-field 32-bit BMPs give the colours javax.imageio reads, row for row. */
	@Test
	void readsTopDownAndBitFieldThirtyTwoBitBmp() throws IOException {
		// The fourth byte is dropped, so each 32-bit BMP loads as 24 bits.
		assertEquals(24, load(bmp32(true, false)).getBitsPerPixel());
		assertEquals(24, load(bmp32(false, true)).getBitsPerPixel());
		assertEquals(24, load(bmp32(true, true)).getBitsPerPixel());
	}
}
