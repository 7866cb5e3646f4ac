package com.quanelix.office;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * An RTF document through Snowbnd, which hands format 87 to the RTF filter: page count, a page
 * rendered at the document-input resolution and depth, and the text of each page.
 */
class RtfJobTest {

	/** Two pages: a bold red heading and a paragraph, then \page and a second paragraph. */
	private static final String DOC = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}"
			+ "{\\colortbl;\\red200\\green0\\blue0;}"
			+ "\\paperw12240\\paperh15840\\margl1440\\margr1440\\margt1440\\margb1440\n"
			+ "{\\pard\\b\\cf1\\fs48 Heading Bold\\par}"
			+ "\\pard\\fs24 Plain words on page one.\\par\n"
			+ "\\page\\pard Second page text here.\\par}";

	private static DataInputStream stream(String text) {
		// ISO-8859-1 turns each char into exactly one byte, so the backslashes and braces of the
		// RTF reach the filter unchanged.
		return new DataInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1)));
	}

	/**
	 * Each call returns a fresh instance set to 100 dpi and 24 bits, so a render or extraction
	 * never shares state with another.
	 */
	private static Snowbnd snowbnd() {
		Snowbnd s = new Snowbnd();
		// 87 is the RTF format code
		s.IMGLOW_set_document_input(100, 24, 87);
		return s;
	}

	/** Dark pixels of a 24-bit page inside [x0,x1)x[y0,y1). */
	private static int dark(Snowbnd s, int x0, int y0, int x1, int y1) {
		// Three bytes per pixel plus a few bytes of slack; at 850 pixels that is 2554 bytes.
		byte[] row = new byte[s.getWidth() * 3 + 4];
		int n = 0;
		// Bounds are clamped to the page, so callers may pass ranges that reach past its edge.
		for (int y = y0; y < Math.min(y1, s.getHeight()); y++) {
			s.IMGLOW_get_raster(y, row);
			// A pixel counts only when all three channels are below 128, so pure red ink (200,0,0)
			// is not dark.
			for (int x = x0; x < Math.min(x1, s.getWidth()); x++)
				if ((row[3 * x] & 0xff) < 128 && (row[3 * x + 1] & 0xff) < 128 && (row[3 * x + 2] & 0xff) < 128)
					n++;
		}
		return n;
	}

	private static String text(String doc, int page) {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] b = snowbnd().IMGLOW_extract_text(stream(doc), length, status, page);
		assertNotNull(b, "status " + status[0]);
		// the text stream holds one %%SOTU record per character
		String records = new String(b, 0, length[0], StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		// The character right after the 7-char "%%SOTU\n" marker is the extracted one; the search
		// restarts one past each match.
		for (int i = records.indexOf("%%SOTU\n"); i >= 0; i = records.indexOf("%%SOTU\n", i + 1))
			text.append(records.charAt(i + 7));
		return text.toString();
	}

	@Test
	void twoPagesRenderedAndTextExtracted() {
		assertEquals(2, snowbnd().IMGLOW_get_pages(stream(DOC)));

		Snowbnd page = snowbnd();
		assertTrue(page.IMG_decompress_bitmap(stream(DOC), 0) >= 0);
		assertEquals(24, page.getBitsPerPixel());
		// 12240 twips is 8.5 inches, which is 850 pixels at 100 dpi.
		assertEquals(850, page.getWidth());
		// 15840 twips is 11 inches, which is 1100 pixels.
		assertEquals(1100, page.getHeight());
		// the heading and the paragraph sit inside the one-inch margins, the rest stays white
		assertTrue(dark(page, 100, 100, 750, 250) > 50);
		// The 1440-twip top margin is row 100; stopping at 95 leaves room for ascenders.
		assertEquals(0, dark(page, 0, 0, 850, 95));
		assertEquals(0, dark(page, 0, 400, 850, 1100));

		String first = text(DOC, 0);
		assertTrue(first.contains("Heading") && first.contains("Plain"), first);
		String second = text(DOC, 1);
		assertTrue(second.contains("Second") && !second.contains("Plain"), second);
	}

	/** Leftmost and rightmost dark columns of a 1-bit page between rows y0 and y1, {-1,-1} if none. */
	private static int[] inkColumns(Snowbnd s, int y0, int y1) {
		// 1-bit rows are rounded up to whole 32-bit words: (850 + 31) / 32 * 4 = 108 bytes.
		byte[] row = new byte[(s.getWidth() + 31) / 32 * 4];
		int[] span = { -1, -1 };
		for (int y = y0; y < y1; y++) {
			s.IMGLOW_get_raster(y, row);
			// Bit 7 of each byte is the leftmost pixel, and a 0 bit is ink.
			for (int x = 0; x < s.getWidth(); x++)
				if (0 == ((row[x >> 3] >> (7 - (x & 7))) & 1)) {
					// -1 marks "no ink yet", so the first dark column is taken as it is.
					span[0] = span[0] < 0 ? x : Math.min(span[0], x);
					span[1] = Math.max(span[1], x);
				}
		}
		return span;
	}

	@Test
	void paragraphsFollowTheirAlignmentAndPardResetsIt() {
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\pard\\qc Middle\\par\\pard\\qr Right\\par\\pard Left\\par}";
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(100, 1, 87);
		assertTrue(s.IMG_decompress_bitmap(stream(doc), 0) >= 0);
		assertEquals(1, s.getBitsPerPixel());
		// lines are about 20 pixels apart from the one-inch top margin; text runs between 100 and 750
		int[] middle = inkColumns(s, 100, 118);
		int[] right = inkColumns(s, 120, 138);
		int[] left = inkColumns(s, 140, 158);
		// 425 is the middle of the text area 100..750.
		assertTrue(Math.abs((middle[0] + middle[1]) / 2 - 425) < 10, middle[0] + ".." + middle[1]);
		// 750 is the page width less the one-inch right margin.
		assertTrue(right[1] <= 750 && right[1] > 735, right[0] + ".." + right[1]);
		assertTrue(left[0] >= 100 && left[0] < 110, left[0] + ".." + left[1]);
	}

	@Test
	void headerIsDrawnAtHeaderYOnEveryPage() {
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}{\\header\\pard Running head\\par}"
				+ "\\pard Body one\\par\\page\\pard Body two\\par}";
		for (int page = 0; page < 2; page++) {
			Snowbnd s = snowbnd();
			assertTrue(s.IMG_decompress_bitmap(stream(doc), page) >= 0);
			// \\headery defaults to half an inch: the header sits between 50 and 75, the body from 100
			assertTrue(dark(s, 100, 50, 300, 75) > 20, "page " + page);
			assertTrue(dark(s, 100, 100, 300, 125) > 20, "page " + page);
			assertEquals(0, dark(s, 0, 0, 850, 48));
		}
	}

	@Test
	void tableCellsStartAtTheRowTopAndGetTheirBorders() {
		String cell = "\\clbrdrt\\brdrs\\clbrdrl\\brdrs\\clbrdrr\\brdrs";
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\trowd" + cell + "\\cellx3000" + cell + "\\cellx6000"
				+ "\\pard\\intbl One two three four five six seven eight nine ten\\cell Right\\cell\\row\\pard After\\par}";
		Snowbnd s = snowbnd();
		assertTrue(s.IMG_decompress_bitmap(stream(doc), 0) >= 0);
		// 3000 and 6000 twips from the left margin are x 308 and 516 at 100 dpi
		assertTrue(dark(s, 308, 105, 309, 140) > 25, "vertical rule between the cells");
		assertTrue(dark(s, 120, 100, 500, 101) > 300, "top rule");
		// the first cell wraps inside its 208 pixels, and the second cell's text starts at the row top
		assertEquals(0, dark(s, 310, 122, 515, 137));
		assertTrue(dark(s, 310, 100, 400, 120) > 20);
		assertTrue(dark(s, 100, 120, 300, 140) > 20);
	}

	@Test
	void firstLineIndentUnicodeFallbackAndStrike() {
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\uc1\\pard\\fi1440 Price \\u8364? net, and then enough"
				+ " plain words to wrap this paragraph onto a second line of text\\par\\pard{\\strike Struck words here}\\par}";
		String text = text(doc, 0);
		assertTrue(text.contains("net") && !text.contains("?"), text);

		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(100, 1, 87);
		assertTrue(s.IMG_decompress_bitmap(stream(doc), 0) >= 0);
		// \\fi1440 moves only the first line one inch (100 pixels) right of the second
		int first = inkColumns(s, 100, 118)[0];
		int second = inkColumns(s, 120, 138)[0];
		// The indented first line must start more than 90 pixels right of the second.
		assertTrue(second >= 100 && second < 110 && first - second > 90, first + " / " + second);

		// the struck line has a row dark over nearly its whole width, the plain one has none
		Snowbnd plain = new Snowbnd();
		plain.IMGLOW_set_document_input(100, 1, 87);
		// \strike0 switches striking off, so this renders the same text without the line through
		// it.
		assertTrue(plain.IMG_decompress_bitmap(stream(doc.replace("\\strike", "\\strike0")), 0) >= 0);
		assertTrue(longestDarkRow(s, 140, 160) > 100, "struck " + longestDarkRow(s, 140, 160));
		assertTrue(longestDarkRow(plain, 140, 160) < 30, "plain " + longestDarkRow(plain, 140, 160));
	}

	/** The longest run of dark pixels in any row of a 1-bit page between y0 and y1. */
	private static int longestDarkRow(Snowbnd s, int y0, int y1) {
		byte[] row = new byte[(s.getWidth() + 31) / 32 * 4];
		int best = 0;
		for (int y = y0; y < y1; y++) {
			s.IMGLOW_get_raster(y, row);
			// run is reset for every row, so a run never joins the end of one row to the start of
			// the next.
			for (int x = 0, run = 0; x < s.getWidth(); x++) {
				run = 0 == ((row[x >> 3] >> (7 - (x & 7))) & 1) ? run + 1 : 0;
				best = Math.max(best, run);
			}
		}
		return best;
	}

	@Test
	void rightAndCentredCellTextAndRightTabEndAtTheirEdge() {
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\trowd\\cellx3000\\cellx6000\\pard\\intbl\\qr Right\\cell"
				+ "\\pard\\intbl\\qc Mid\\cell\\row\\pard\\tqr\\tx4320 A\\tab Tabbed\\par}";
		Snowbnd s = snowbnd();
		assertTrue(s.IMG_decompress_bitmap(stream(doc), 0) >= 0);
		// the cells span x 100..308 and 308..516: "Right" ends at the first cell's right edge,
		// "Mid" sits about the second cell's middle, 412
		assertEquals(0, dark(s, 103, 102, 230, 118));
		assertTrue(dark(s, 250, 102, 306, 118) > 20);
		assertEquals(0, dark(s, 311, 102, 380, 118));
		assertEquals(0, dark(s, 445, 102, 514, 118));
		assertTrue(dark(s, 385, 102, 440, 118) > 20);
		// the \\tqr stop at 4320 twips (x 400) is where "Tabbed" ends
		assertEquals(0, dark(s, 403, 121, 600, 140));
		assertTrue(dark(s, 340, 121, 401, 140) > 20);
	}

	@Test
	void textBeforeAndAfterATabIsExtractedWhereItIsDrawn() {
		String doc = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\pard AB\\tab CD\\par}";
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] b = snowbnd().IMGLOW_extract_text(stream(doc), length, status, 0);
		assertNotNull(b, "status " + status[0]);
		// each %%SOTU record follows the /Xpos (in points) of its character
		String records = new String(b, 0, length[0], StandardCharsets.ISO_8859_1);
		double[] x = new double[2];
		for (int i = 0; i < 2; i++) {
			// 'A' opens "AB" and 'C' opens "CD"; the nearest /Xpos before each record belongs to
			// that character.
			int at = records.indexOf("%%SOTU\n" + "AC".charAt(i));
			int xpos = records.lastIndexOf("/Xpos ", at);
			x[i] = Double.parseDouble(records.substring(xpos + 6, records.indexOf('\n', xpos)).trim());
		}
		Snowbnd s = snowbnd();
		assertTrue(s.IMG_decompress_bitmap(stream(doc), 0) >= 0);
		// the ink of "CD" starts at the first dark column after a gap of ten clear ones past "AB"
		int ab = 0;
		while (ab < 850 && 0 == dark(s, ab, 100, ab + 1, 118))
			ab++;
		int cd = ab;
		// clear restarts at zero on every dark column, so only ten clear columns in a row end the
		// gap.
		for (int clear = 0; clear < 10 && cd < 850; cd++)
			clear = 0 == dark(s, cd, 100, cd + 1, 118) ? clear + 1 : 0;
		while (cd < 850 && 0 == dark(s, cd, 100, cd + 1, 118))
			cd++;
		// Points convert to pixels at 100/72; for example, 72 pt is 100 px. The gap between the
		// two words must exceed 20 pt.
		assertTrue(Math.abs(x[0] * 100 / 72 - ab) < 4 && Math.abs(x[1] * 100 / 72 - cd) < 4 && x[1] - x[0] > 20,
				x[0] + "pt/" + ab + "px " + x[1] + "pt/" + cd + "px");
	}

	@Test
	void pageAsSvgHoldsItsWordsAndTheMark() throws Exception {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] svg = snowbnd().IMG_vector_to_svg(stream(DOC), length, status, 0);
		assertEquals(0, status[0]);
		String words = DocxJobTest.svgText(svg, length[0]);
		// The absence of "Second page" shows that only page 0 was converted.
		assertTrue(words.contains("Heading Bold") && words.contains("Plain words on page one.") && !words.contains("Second page"), words);
	}

	@Test
	void damagedFileGivesAnError() {
		// cut off inside the control word \\par
		String damaged = DOC.substring(0, DOC.indexOf("\\par") + 3);
		assertTrue(snowbnd().IMG_decompress_bitmap(stream(damaged), 0) < 0);
	}
}
