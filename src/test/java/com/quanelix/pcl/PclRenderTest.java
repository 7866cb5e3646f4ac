package com.quanelix.pcl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * PCL jobs through Snowbnd, which hands them to the PCL format filter: page count, then each page
 * rendered at the resolution and depth set as document input.
 */
class PclRenderTest {

	private static final String ESC = "\u001b";

	/** Page 1: text, a 600x60 dot black rule and a 32x16 raster; page 2: an HP-GL/2 circle and line. */
	private static byte[] twoPageJob() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, ESC + "E");
		write(out, ESC + "*p300x300Y" + "HELLO WORLD");
		write(out, ESC + "*p300x600Y" + ESC + "*c600a60b0P");
		write(out, ESC + "*p300x900Y" + ESC + "*t300R" + ESC + "*r1A");
		for (int row = 0; row < 16; row++) {
			write(out, ESC + "*b4W");
			out.write(new byte[] { -1, -1, -1, -1 }, 0, 4);
		}
		write(out, ESC + "*rB" + "\f");
		// plotter units are 1016 per inch: circle of radius 150 dots around (600,600), line at y 1200
		write(out, ESC + "%0B" + "IN;SP1;PU2032,2032;PD;CI508;PU1016,4064;PD3048,4064;PU;" + ESC + "%0A");
		write(out, "\f" + ESC + "E");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	private static DataInputStream stream(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Renders page (from 0) at dpi, 24 bits per pixel; 76 is the PCL 5 format code. */
	private static Snowbnd page(byte[] job, int page, int dpi) {
		Snowbnd snowbnd = new Snowbnd();
		snowbnd.IMGLOW_set_document_input(dpi, 24, 76);
		assertTrue(snowbnd.IMG_decompress_bitmap(stream(job), page) >= 0);
		assertEquals(24, snowbnd.getBitsPerPixel());
		return snowbnd;
	}

	/** True when some pixel of the rectangle [x0,x1]x[y0,y1] of a 24-bit page is dark. */
	private static boolean dark(Snowbnd s, int x0, int y0, int x1, int y1) {
		return darkBox(s, x0, y0, x1, y1)[2] >= 0;
	}

	/** Bounding box {x0, y0, x1, y1} of the dark pixels inside the rectangle, x1 = -1 if none. */
	private static int[] darkBox(Snowbnd s, int x0, int y0, int x1, int y1) {
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		byte[] row = new byte[s.getWidth() * 3 + 4];
		for (int y = y0; y <= y1; y++) {
			s.IMGLOW_get_raster(y, row);
			for (int x = x0; x <= x1; x++) {
				if ((row[3 * x] & 0xff) < 128 && (row[3 * x + 1] & 0xff) < 128 && (row[3 * x + 2] & 0xff) < 128) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
			}
		}
		return box;
	}

	@Test
	void twoPageJobCountsAndRendersTextRuleRasterAndHpgl() {
		byte[] job = twoPageJob();
		assertEquals(2, new Snowbnd().IMGLOW_get_pages(stream(job)));

		Snowbnd first = page(job, 0, 300);
		assertEquals(2550, first.getWidth());
		assertEquals(3300, first.getHeight());
		assertTrue(dark(first, 380, 413, 660, 450), "text");
		assertTrue(dark(first, 670, 775, 680, 785), "rule");
		assertTrue(dark(first, 385, 1053, 395, 1062), "raster");
		assertFalse(dark(first, 1200, 300, 2300, 1100), "blank paper");

		// page 2: the circle, radius 508 plotter units = 150 dots, centred at x 600
		Snowbnd second = page(job, 1, 300);
		int[] box = darkBox(second, 300, 300, 900, 1000);
		assertEquals(300, box[2] - box[0], 4, "circle width");
		assertEquals(300, box[3] - box[1], 4, "circle height");
		assertEquals(600, (box[0] + box[2]) / 2, 2, "circle centre");
		assertFalse(dark(second, 590, (box[1] + box[3]) / 2 - 10, 610, (box[1] + box[3]) / 2 + 10), "circle is not filled");
		assertTrue(dark(second, 600, 1100, 600, 1500), "line");
		assertFalse(dark(second, 1000, 300, 2300, 1100), "nothing else on page 2");
	}

	@Test
	void hpglFillsWedgeRectangleAndPolygonAndDrawsEncodedPolyline() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// 1016 plotter units = 300 dots, y below the 150 dot top margin: wedge at (300,450) radius 88,
		// triangle (1050,450)-(1050,600)-(900,600), filled square (300,1050)-(450,1200),
		// outlined square (900,1050)-(1050,1200), encoded line from (300,1650)
		write(out, ESC + "E" + ESC + "%0B" + "IN;SP1;PU1016,1016;WG300,0,90;"
				+ "PU3048,1016;PM0;PD3556,1016,3556,1524,3048,1524;PM2;FP;"
				+ "PU1016,3048;RA1524,3556;PU3048,3048;EA3556,3556;PU1016,5080;PD;PE7GeGe;PU;" + ESC + "%0A" + "\f" + ESC + "E");
		Snowbnd s = page(out.toByteArray(), 0, 300);
		assertTrue(dark(s, 325, 415, 335, 425), "wedge, inside its quarter");
		assertFalse(dark(s, 265, 475, 275, 485), "wedge, opposite quarter");
		assertTrue(dark(s, 1015, 565, 1025, 575), "filled polygon");
		assertFalse(dark(s, 925, 475, 935, 485), "outside the polygon");
		assertTrue(dark(s, 370, 1120, 380, 1130), "filled rectangle");
		assertFalse(dark(s, 965, 1115, 985, 1135), "edged rectangle is not filled");
		assertTrue(dark(s, 898, 1120, 902, 1130), "edged rectangle's edge");
		assertTrue(dark(s, 310, 1660, 320, 1670), "encoded polyline");
	}

	@Test
	void extractsTheTextOfAPage() {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(stream(twoPageJob()), length, status, 0);
		assertEquals(0, status[0]);
		StringBuilder found = new StringBuilder();
		Matcher m = Pattern.compile("%%SOT\\s*(.*?)\\s*%%EOT", Pattern.DOTALL)
				.matcher(new String(text, 0, length[0], StandardCharsets.ISO_8859_1));
		while (m.find()) {
			found.append(m.group(1).isEmpty() ? " " : m.group(1));
		}
		assertEquals("HELLO WORLD", found.toString());

		new Snowbnd().IMGLOW_extract_text(stream(twoPageJob()), length, status, 5);
		assertEquals(-11, status[0], "a page past the end");
	}

	@Test
	void proportionalFontAfterCourierIsDrawnAtItsOwnSizeAndWidths() {
		// ten 24 point Univers capitals M: about 72 dots high and 840 wide at 300 dpi (Courier: 35 and 300)
		byte[] job = (ESC + "E" + ESC + "(s0p10h12v0s0b4099T" + ESC + "*p300x300Y" + "COURIER"
				+ ESC + "*p300x900Y" + ESC + "(s1p24v0s0b4148T" + "MMMMMMMMMM" + "\f" + ESC + "E").getBytes(StandardCharsets.ISO_8859_1);
		for (int dpi : new int[] { 150, 300 }) {
			Snowbnd s = page(job, 0, dpi);
			int[] box = darkBox(s, 0, 800 * dpi / 300, s.getWidth() - 1, 1400 * dpi / 300);
			assertTrue(box[3] - box[1] > 60 * dpi / 300, "24 point height at " + dpi);
			assertTrue(box[2] - box[0] > 600 * dpi / 300, "proportional widths at " + dpi);
		}
	}

	@Test
	void hpglRelativePlotAndPenTakenFromThePclCursor() {
		// PR square of 1016 plotter units from (900,450); ESC%1B starts the pen at the cursor (600,1200) + (75,150),
		// ESC%1A hands the pen back to a 300x30 rule
		byte[] job = (ESC + "E" + ESC + "%0B" + "IN;SP1;PU3048,1016;PD;PR1016,0,0,1016,-1016,0,0,-1016;PU;" + ESC + "%0A"
				+ ESC + "*p600x1200Y" + ESC + "%1B" + "SP1;PD;PR1016,0;PU;" + ESC + "%1A" + ESC + "*c300a30b0P" + "\f" + ESC + "E").getBytes(StandardCharsets.ISO_8859_1);
		for (int dpi : new int[] { 150, 300 }) {
			Snowbnd s = page(job, 0, dpi);
			double k = dpi / 300.0;
			int[] square = darkBox(s, 0, 0, s.getWidth() - 1, (int) (1000 * k));
			int[] pen = darkBox(s, 0, (int) (1100 * k), s.getWidth() - 1, (int) (1600 * k));
			int[][] want = { { 900, 450, 1200, 750 }, { 675, 1350, 1275, 1380 } };
			for (int i = 0; i < 4; i++) {
				assertEquals(want[0][i] * k, square[i], 3, "square at " + dpi);
				assertEquals(want[1][i] * k, pen[i], 3, "pen line and rule at " + dpi);
			}
		}
	}

	@Test
	void rulesAndPlotsLandOnTheSpotsOfEveryPageAtEachResolution() {
		// 600x60 unit rule at (300,300) units, one at 2 inches by decipoints, a plotted line x 900, y 1050..1350;
		// the second page follows the first without a reset and must come out the same
		String page = ESC + "*p300x300Y" + ESC + "*c600a60b0P" + ESC + "&a1440h1440V" + ESC + "*c600a60b0P"
				+ ESC + "%0B" + "IN;SP1;PU3048,3048;PD3048,4064;PU;" + ESC + "%0A" + "\f";
		byte[] job = (ESC + "&u600D" + ESC + "E" + page + page + ESC + "E").getBytes(StandardCharsets.ISO_8859_1);
		for (int dpi : new int[] { 150, 300 }) {
			double k = dpi / 300.0;
			for (int p = 0; p < 2; p++) {
				Snowbnd s = page(job, p, dpi);
				int[][] got = { darkBox(s, 0, 0, s.getWidth() - 1, (int) (600 * k)),
						darkBox(s, 0, (int) (700 * k), s.getWidth() - 1, (int) (900 * k)),
						darkBox(s, 0, (int) (1000 * k), s.getWidth() - 1, (int) (1500 * k)) };
				int[][] want = { { 375, 450, 975, 510 }, { 675, 750, 1275, 810 }, { 900, 1050, 900, 1350 } };
				for (int r = 0; r < 3; r++) {
					for (int i = 0; i < 4; i++) {
						assertEquals(want[r][i] * k, got[r][i], 3, "item " + r + " of page " + p + " at " + dpi);
					}
				}
			}
		}
	}

	@Test
	void rasterWrittenByTheSdkReadsBackWithItsSize() {
		// a white 240x120 1-bit page at 300 dpi with a black 160x80 block at (40,20)
		Snowbnd image = new Snowbnd(240, 120, 1);
		image.dis_dib.header.biXPelsPerMeter = 300;
		image.dis_dib.header.biYPelsPerMeter = 300;
		int stride = (240 + 31) / 32 * 4;
		for (int y = 0; y < 120; y++) {
			byte[] row = new byte[stride];
			java.util.Arrays.fill(row, (byte) 0xff);
			for (int x = 40; y >= 20 && y < 100 && x < 200; x++) {
				row[x >> 3] &= (byte) ~(0x80 >> (x & 7));
			}
			image.put_raster(row, y, stride);
		}
		int[] length = new int[1];
		byte[] job = image.IMG_save_bitmap(0, 0, 76, length);
		assertTrue(length[0] > 0);
		assertEquals(1, new Snowbnd().IMGLOW_get_pages(stream(job)));

		// the raster is placed at the page's printable origin, (75,150) at 300 dpi
		Snowbnd s = page(job, 0, 300);
		int[] across = darkBox(s, 60, 190, 340, 190);
		assertEquals(75 + 40, across[0]);
		assertEquals(75 + 199, across[2]);
		int[] down = darkBox(s, 135, 140, 135, 290);
		assertEquals(150 + 20, down[1]);
		assertEquals(150 + 99, down[3]);
	}

	@Test
	void rowMoveAndPaletteSelectBeforeAnythingIsDrawnLeaveThePageToFollow() {
		// a row move past the page bottom before any drawing, a palette id that was never saved,
		// then a rule at (300,300)
		byte[] job = (ESC + "E" + ESC + "&a500R" + ESC + "&p7S" + ESC + "*p300x300Y" + ESC + "*c600a60b0P" + "\f" + ESC + "E")
				.getBytes(StandardCharsets.ISO_8859_1);
		Snowbnd s = page(job, 0, 300);
		assertTrue(dark(s, 670, 475, 680, 485), "rule");
	}

	@Test
	void textAfterAPitchModeCommandIsDrawn() {
		byte[] job = (ESC + "E" + ESC + "*p300x300Y" + ESC + "&k10S" + "WORLD WIDE" + "\f" + ESC + "E").getBytes(StandardCharsets.ISO_8859_1);
		assertTrue(dark(page(job, 0, 300), 380, 413, 660, 450), "text");
	}

	@Test
	void runLengthRasterRowRepeatsAByteMoreThan128Times() {
		// one mode 1 row: 200 bytes of 0xff, 1600 dots from x 375
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, ESC + "E" + ESC + "*p300x900Y" + ESC + "*t300R" + ESC + "*r1A" + ESC + "*b1M" + ESC + "*b2W");
		out.write(new byte[] { (byte) 199, -1 }, 0, 2);
		write(out, ESC + "*rB" + "\f" + ESC + "E");
		Snowbnd s = page(out.toByteArray(), 0, 300);
		int[] row = darkBox(s, 0, 1000, s.getWidth() - 1, 1100);
		assertEquals(375, row[0], 2);
		assertEquals(375 + 1599, row[2], 2);
	}

	@Test
	void hpglPenWidthInMillimetresAndALabelWithNines() {
		// a 1 mm pen (about 12 dots at 300 dpi) draws a line at y 600; the label 1999999999, drawn in
		// transparent mode, comes out whole below y 1050
		byte[] job = (ESC + "E" + ESC + "%0B" + "IN;PW1;SP1;PU1016,2032;PD3048,2032;PU;TR1;PU1016,4064;LB1999999999\u0003;" + ESC + "%0A"
				+ "\f" + ESC + "E").getBytes(StandardCharsets.ISO_8859_1);
		Snowbnd s = page(job, 0, 300);
		int[] line = darkBox(s, 500, 300, 700, 1000);
		assertEquals(12, line[3] - line[1] + 1, 1, "pen width");
		int[] label = darkBox(s, 0, 1050, s.getWidth() - 1, s.getHeight() - 1);
		assertTrue(label[2] - label[0] > 200, "label width " + (label[2] - label[0]));
	}

	@Test
	void pageSizeFollowsTheInputResolution() {
		Snowbnd s = page(twoPageJob(), 0, 150);
		assertEquals(1275, s.getWidth());
		assertEquals(1650, s.getHeight());
	}

	@Test
	void pageCutOffByATruncatedStreamIsAnError() {
		byte[] job = twoPageJob();
		byte[] cut = new byte[job.length / 3];
		System.arraycopy(job, 0, cut, 0, cut.length);
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(300, 24, 76);
		assertEquals(1, s.IMGLOW_get_pages(stream(cut)));
		assertTrue(s.IMG_decompress_bitmap(stream(cut), 1) < 0);
		assertTrue(s.IMG_decompress_bitmap(stream(job), 2) < 0, "no third page in the whole job");
	}
}
