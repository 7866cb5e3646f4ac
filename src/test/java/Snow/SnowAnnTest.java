/*
 * Exercises SnowAnn on hand-built objects. It writes a layer to bytes and reads it back, rejects
 * bytes that are no layer, and draws onto a white BufferedImage with and without a crop rectangle.
 * It also rotates the page a quarter turn and back and draws a custom stamp. Objects are
 * ANN_GRAPHIC_STRUCT nodes in a doubly linked list headed by ann_fcs, built by the helpers before
 * each call.
 */
package Snow;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SnowAnnTest {

	/**
	 * Builds one object with its own new rectangle, the colour split into 0-255 components and a
	 * line width of 1.
	 */
	private static ANN_GRAPHIC_STRUCT object(int id, int l, int t, int r, int b, Color c) {
		ANN_GRAPHIC_STRUCT f = new ANN_GRAPHIC_STRUCT();
		f.graphic_id = id;
		f.rc = new SANN_RECT();
		f.rc.left = l;
		f.rc.top = t;
		f.rc.right = r;
		f.rc.bottom = b;
		f.fred = c.getRed();
		f.fgreen = c.getGreen();
		f.fblue = c.getBlue();
		f.line_width = 1;
		return f;
	}

	/**
	 * Makes the first object the head and links each neighbour both ways; the last object's next
	 * stays null, which ends the list. At least one object is needed, otherwise objs[0] throws.
	 */
	private static void link(SnowAnn ann, ANN_GRAPHIC_STRUCT... objs) {
		ann.ann_fcs = objs[0];
		for (int i = 1; i < objs.length; i++) {
			objs[i - 1].next = objs[i];
			objs[i].prev = objs[i - 1];
		}
	}

	/**
	 * The whole image starts white, so any pixel that is not white was drawn by the layer.
	 */
	private static BufferedImage white(int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return img;
	}

	@Test
	void writtenLayerReadsBackWithTheSameObjects() {
		SnowAnn ann = new SnowAnn(400, 300);
		ann.ann_dpi = 150;
		ann.ann_font_name = "Serif";
		ANN_GRAPHIC_STRUCT rect = object(1, 10, 20, 110, 60, Color.RED);
		ANN_GRAPHIC_STRUCT line = object(4, 0, 0, 50, 50, Color.BLUE);
		// Only the second point is set; the first keeps its initial values.
		line.freehnd = new SANN_POINT[] { new SANN_POINT(), new SANN_POINT() };
		line.freehnd[1].x = 50;
		line.freehnd[1].y = 40;
		line.line_width = 3;
		ANN_GRAPHIC_STRUCT text = object(13, 5, 200, 300, 260, Color.BLACK);
		// The text is stored as ISO-8859-1 bytes and decoded with the same charset below, so the
		// strings compare equal.
		text.text = "Checked".getBytes(StandardCharsets.ISO_8859_1);
		text.font_name = "Dialog";
		text.font_height = 14;
		text.annTags.add("tag1");
		text.annNotes.add(new String[] { "note", "user" });
		text.annId = "id-7";
		link(ann, rect, line, text);

		// Writing starts at offset 16 and reading is given 16 too, so both sides agree on where
		// the layer begins; 5000 bytes leave room for all three objects.
		byte[] buf = new byte[5000];
		int n = ann.SANN_write_ann(buf, 16, null);
		assertTrue(n > 0);

		// The reader starts at 1x1; width, height, dpi and font name must all come from the
		// stream.
		SnowAnn back = new SnowAnn(1, 1);
		assertEquals(0, back.SANN_read_ann(new DataInputStream(new ByteArrayInputStream(buf)), 16));
		assertEquals(400, back.ann_width);
		assertEquals(300, back.ann_height);
		assertEquals(150, back.ann_dpi);
		assertEquals("Serif", back.ann_font_name);

		// Objects are fetched by index in list order; index 3, one past the last, gives null.
		ANN_GRAPHIC_STRUCT a = back.SANN_get_object_info(0), b = back.SANN_get_object_info(1), c = back.SANN_get_object_info(2);
		assertNull(back.SANN_get_object_info(3));
		assertEquals(1, a.graphic_id);
		assertEquals(110, a.rc.right);
		assertEquals(255, a.fred);
		// The prev links are rebuilt on reading, so b.prev is the same object returned at index 0.
		assertSame(a, b.prev);
		assertEquals(4, b.graphic_id);
		assertEquals(2, b.freehnd.length);
		assertEquals(40, b.freehnd[1].y);
		assertEquals(3, b.line_width);
		assertEquals("Checked", new String(c.text, StandardCharsets.ISO_8859_1));
		assertEquals("Dialog", c.font_name);
		assertEquals("tag1", c.annTags.get(0));
		assertArrayEquals(new String[] { "note", "user" }, c.annNotes.get(0));
		assertEquals("id-7", c.annId);
		assertNull(c.next);
	}

	@Test
	void readRejectsBytesThatAreNoLayer() {
		SnowAnn ann = new SnowAnn(10, 10);
		byte[] junk = "not an annotation layer".getBytes(StandardCharsets.US_ASCII);
		assertEquals(-1, ann.SANN_read_ann(new DataInputStream(new ByteArrayInputStream(junk)), 0));
	}

	@Test
	void writeIntoTooSmallBufferThrows() {
		SnowAnn ann = new SnowAnn(10, 10);
		link(ann, object(1, 0, 0, 5, 5, Color.RED));
		// Eight bytes cannot hold even one object, and the write runs past the end of the array
		// instead of returning an error.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> ann.SANN_write_ann(new byte[8], 0, null));
	}

	@Test
	void printingChangesPixelsInsideTheObjectOnly() {
		SnowAnn ann = new SnowAnn(200, 100);
		link(ann, object(1, 40, 20, 80, 60, Color.RED));
		BufferedImage img = white(200, 100);
		Graphics2D g = img.createGraphics();
		assertEquals(0, ann.SANN_print_annotations(g, null, 0, 0, 200, 100));
		g.dispose();
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 200; x++) {
				// The rectangle 40,20 to 80,60 covers x 40..79 and y 20..59, so right and bottom
				// are exclusive; every other pixel must stay white.
				boolean inside = x >= 40 && x < 80 && y >= 20 && y < 60;
				assertEquals(inside ? Color.RED.getRGB() : Color.WHITE.getRGB(), img.getRGB(x, y), x + "," + y);
			}
	}

	@Test
	void cropRectangleIsScaledToThePrintArea() {
		SnowAnn ann = new SnowAnn(200, 200);
		link(ann, object(1, 100, 100, 150, 150, Color.BLUE));
		// A 50x50 crop is drawn into 100x100, a factor of 2, and the blue object covers exactly
		// the crop, so both corners 0,0 and 99,99 come out blue.
		ann.SANN_set_croprect(100, 100, 50, 50);
		BufferedImage img = white(100, 100);
		Graphics2D g = img.createGraphics();
		ann.SANN_print_annotations(g, null, 0, 0, 100, 100);
		g.dispose();
		assertEquals(Color.BLUE.getRGB(), img.getRGB(0, 0));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(99, 99));
	}

	@Test
	void rotateTurnsObjectsWithThePageAndBack() {
		SnowAnn ann = new SnowAnn(200, 100);
		ANN_GRAPHIC_STRUCT r = object(1, 10, 20, 50, 30, Color.RED);
		link(ann, r);
		// Worked: on the 200x100 page turned to 100x200, left = 100 - old bottom 30 = 70, right =
		// 100 - old top 20 = 80, top = old left 10, bottom = old right 50.
		assertEquals(0, ann.SANN_rotate(9000));
		assertEquals(100, ann.ann_width);
		assertEquals(200, ann.ann_height);
		// clockwise: the top-left area moves to the top-right
		assertEquals(70, r.rc.left);
		assertEquals(10, r.rc.top);
		assertEquals(80, r.rc.right);
		assertEquals(50, r.rc.bottom);
		// 27000 restores the earlier rectangle and size exactly, while 4500 is refused with -1.
		assertEquals(0, ann.SANN_rotate(27000));
		assertEquals(200, ann.ann_width);
		assertEquals(10, r.rc.left);
		assertEquals(20, r.rc.top);
		assertEquals(50, r.rc.right);
		assertEquals(30, r.rc.bottom);
		assertEquals(-1, ann.SANN_rotate(4500));
	}

	@Test
	void customStampObjectIsDrawn() {
		CustomStampData sd = new CustomStampData("Accepted");
		sd.put(CustomStampData.KEY_COMPANY_NAME, "Northwind");
		java.util.Hashtable labels = new java.util.Hashtable();
		labels.put(CustomStampData.KEY_LABELS, new String[] { "Accepted" });
		labels.put(CustomStampData.KEY_DESCRIPTIONS, new String[] { "Work may proceed" });
		// The labels and descriptions go to a static setter rather than to this stamp's data.
		CustomStampData.setStampLabels(labels);

		SnowAnn ann = new SnowAnn(400, 220);
		ANN_GRAPHIC_STRUCT stamp = object(8, 0, 0, 400, 220, Color.BLACK);
		stamp.text = sd.getAsBytes();
		link(ann, stamp);
		BufferedImage img = white(400, 220);
		Graphics2D g = img.createGraphics();
		ann.SANN_print_annotations(g, null, 0, 0, 400, 220);
		g.dispose();
		// The pixel at 0,100 on the left edge must carry the renderer's red border colour, so the
		// stamp spans the object's full 400x220 rectangle.
		assertEquals(CustomStampRenderer.RED_BORDER_COLOR.getRGB(), img.getRGB(0, 100));
	}
}
