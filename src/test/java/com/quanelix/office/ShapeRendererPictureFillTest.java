/*
 * Tests how ShapeRenderer draws onto a white 100×100 RGB page: picture fills decoded from PNG
 * bytes and scaled into the shape rectangle, picture bytes that are no readable image, a seal
 * shape filled inside, and oval line ends on lines running left or up. Each test builds a Bundle
 * with a fill and a line style, renders it, then samples pixels masked to their 24 colour bits.
 */
package com.quanelix.office;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ShapeRendererPictureFillTest {

  /**
   * The white background makes any non-white pixel something the renderer drew.
   */
  private static BufferedImage page() {
    BufferedImage page = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = page.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 100, 100);
    return page;
  }

  private static Bundle rectangleWithPicture(byte[] picture) {
    Bundle shape = new Bundle();
    shape.fill = new ColorFill();
    shape.line = new LineStyle();
    shape.fill.pictureIndex = 1;
    shape.fill.picture = picture;
    return shape;
  }

  @Test
  void pictureFillIsDrawnScaledIntoTheShapeRectangle() throws Exception {
    // An all-red 2×2 image stays uniformly red however it is scaled, so only its extent is tested.
    BufferedImage blip = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 2; y++)
      for (int x = 0; x < 2; x++)
        blip.setRGB(x, y, 0xff0000);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(blip, "png", png);

    BufferedImage page = page();
    // the shape rectangle keeps its right and bottom edges in width and height
    ShapeRenderer.renderShape(page.createGraphics(), new Rectangle(10, 20, 60, 50), 1,
        rectangleWithPicture(png.toByteArray()), null, false);

    // With right edge 60 and bottom edge 50, red covers x 10..59 and y 20..49, so (60,50) and
    // (9,20) lie just outside and stay white.
    assertEquals(0xff0000, page.getRGB(10, 20) & 0xffffff);
    assertEquals(0xff0000, page.getRGB(59, 49) & 0xffffff);
    assertEquals(0xffffff, page.getRGB(60, 50) & 0xffffff);
    assertEquals(0xffffff, page.getRGB(9, 20) & 0xffffff);
  }

  @Test
  void pictureThatIsNoReadableImageDrawsNothing() {
    BufferedImage page = page();
    ShapeRenderer.renderShape(page.createGraphics(), new Rectangle(10, 20, 60, 50), 1,
        rectangleWithPicture(new byte[] {1, 2, 3, 4}), null, false);
    // Checks every fifth pixel in both directions, 400 points, all still white.
    for (int y = 0; y < 100; y += 5)
      for (int x = 0; x < 100; x += 5)
        assertEquals(0xffffff, page.getRGB(x, y) & 0xffffff);
  }

  @Test
  void sealShapeIsFilledInside() {
    Bundle shape = new Bundle();
    shape.fill = new ColorFill();
    shape.line = new LineStyle();
    shape.geometry = new BorderProps();
    // fill flag word with the filled bits set; colours keep red in the low byte
    shape.fill.flags = 0x100010;
    shape.fill.color = 0x0000ff;
    shape.line.width = 1;
    shape.geometry.adjust1 = -1;
    BufferedImage page = page();
    // type 18: eight-pointed seal
    ShapeRenderer.renderShape(page.createGraphics(), new Rectangle(10, 10, 90, 90), 18, shape, null, false);
    assertEquals(0xff0000, page.getRGB(50, 50) & 0xffffff);
    assertEquals(0xff0000, page.getRGB(40, 60) & 0xffffff);
    // (5,5) lies outside the 10..90 rectangle, so it stays white.
    assertEquals(0xffffff, page.getRGB(5, 5) & 0xffffff);
  }

  @Test
  void ovalLineEndsAreDrawnForLinesRunningLeftOrUp() {
    BufferedImage page = page();
    // the line runs from (x, y) to (width, height); style 4 is an oval, red is in the low byte
    ShapeRenderer.drawLineEnds(page.createGraphics(), new Rectangle(60, 30, 10, 30), 4, 0, 0x0000ff, 4, 1, 1, 0, 0, null, false);
    ShapeRenderer.drawLineEnds(page.createGraphics(), new Rectangle(50, 90, 50, 40), 0, 4, 0x0000ff, 4, 0, 0, 1, 1, null, false);
    // Each checked pixel sits 6 pixels back along the line from the end that carries the oval:
    // (60,30) for the first line and (50,40) for the second.
    assertEquals(0xff0000, page.getRGB(54, 30) & 0xffffff);
    assertEquals(0xff0000, page.getRGB(50, 46) & 0xffffff);
  }
}
