/*
 * Feeds HTML as a byte stream to Snowbnd and checks what comes back. IMG_decompress_bitmap renders
 * one page into the Snowbnd, and IMGLOW_get_raster then reads that page's rows. IMGLOW_get_pages
 * and IMGLOW_extract_text each get a new Snowbnd and a new stream, because a stream is used up
 * once it has been read. The tests cover margins, separate text bands, how pages split, equivalent
 * table markup, unbalanced nested tables and page indexes past the end.
 */
package com.quanelix.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * HTML through Snowbnd, which hands it to the HTML filter; with no licensed HTML to PDF converter
 * the filter's own layout engine draws 1-bit 300 dpi Letter pages and gives back their text.
 */
class HtmlRenderTest {

	private static final String PAGE = "<html><head><title>t</title></head><body>\n"
			+ "<h1>Quarterly Report</h1>\n"
			+ "<p>Sales rose in every region this quarter.</p>\n"
			+ "<ul><li>North</li><li>South</li></ul>\n"
			+ "<table border=1><tr><td>Alpha</td><td>Beta</td></tr><tr><td>Gamma</td><td>Delta</td></tr></table>\n"
			+ "</body></html>\n";

	static DataInputStream stream(String s) {
		// ISO-8859-1 turns each character into exactly one byte, and every document here is plain
		// ASCII.
		return new DataInputStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)));
	}

	static Snowbnd page(String doc, int page) {
		Snowbnd s = new Snowbnd();
		// The tests treat a return value of 82 as a successful page render.
		assertEquals(82, s.IMG_decompress_bitmap(stream(doc), page));
		return s;
	}

	/** Rows (from the top) of a 1-bit page that hold a dark pixel, as a bitmap of row flags. */
	static boolean[] darkRows(Snowbnd s) {
		boolean[] dark = new boolean[s.getHeight()];
		// Each raster row is padded to a whole number of 32-bit words. For 2550 pixels that is
		// (2550 + 31) / 32 = 80 words, or 320 bytes.
		byte[] row = new byte[(s.getWidth() + 31) / 32 * 4];
		for (int y = 0; y < s.getHeight(); y++) {
			s.IMGLOW_get_raster(y, row);
			// Pixels are packed most significant bit first, and a 0 bit is dark; x = 10 reads byte
			// 1 under mask 0x20. The loop stops at the first dark pixel of the row.
			for (int x = 0; x < s.getWidth() && !dark[y]; x++)
				dark[y] = (row[x >> 3] & (0x80 >> (x & 7))) == 0;
		}
		return dark;
	}

	@Test
	void rendersOnePageWithItsTextAndGivesTheTextBack() {
		Snowbnd s = new Snowbnd();
		// 2550 x 3300 pixels is an 8.5 x 11 inch Letter page at 300 dpi.
		assertEquals(82, s.IMG_decompress_bitmap(stream(PAGE), 0));
		assertEquals(2550, s.getWidth());
		assertEquals(3300, s.getHeight());
		assertEquals(1, s.getBitsPerPixel());
		boolean[] dark = darkRows(s);
		int first = -1, last = -1, bands = 0;
		for (int y = 0; y < dark.length; y++) {
			// A band starts at a dark row that is either the top row or comes after a light row.
			if (dark[y] && (y == 0 || !dark[y - 1]))
				bands++;
			if (dark[y]) {
				first = first < 0 ? y : first;
				last = y;
			}
		}
		// heading, paragraph, two list items and the table's rows lie in separate bands below the top margin
		assertTrue(first >= 75, "first dark row " + first);
		assertTrue(bands >= 5, "bands of text " + bands);
		assertTrue(last < 1000, "last dark row " + last);

		assertEquals(1, new Snowbnd().IMGLOW_get_pages(stream(PAGE)));
		int[] length = new int[1];
		int[] status = new int[1];
		// length[0] and status[0] are filled by the call; the last argument is the zero-based page
		// index.
		byte[] text = new Snowbnd().IMGLOW_extract_text(stream(PAGE), length, status, 0);
		assertEquals(0, status[0]);
		String t = new String(text, 0, length[0]);
		for (String word : new String[] {"Quarterly Report", "Sales rose in every region this quarter.", "North", "South", "Alpha", "Beta", "Gamma", "Delta"})
			assertTrue(t.contains(word), word + " in " + t);
	}

	@Test
	void aLongDocumentRunsOnToFurtherPagesEachWithItsOwnText() {
		StringBuilder b = new StringBuilder("<html><body>");
		for (int i = 0; i < 150; i++)
			b.append("<p>Paragraph number ").append(i).append(" of the long document.</p>\n");
		String doc = b.append("</body></html>").toString();
		int pages = new Snowbnd().IMGLOW_get_pages(stream(doc));
		assertTrue(pages > 2, "pages " + pages);
		int[] length = new int[1];
		int[] status = new int[1];
		String first = new String(new Snowbnd().IMGLOW_extract_text(stream(doc), length, status, 0), 0, length[0]);
		String second = new String(new Snowbnd().IMGLOW_extract_text(stream(doc), length, status, 1), 0, length[0]);
		assertTrue(first.startsWith("Paragraph number 0 "), first);
		// split drops trailing empty strings, so this is the number of text lines on page one. If
		// each paragraph is one line, it is also the number of the first paragraph on page two.
		int next = first.split("\n").length;
		assertTrue(second.startsWith("Paragraph number " + next + " "), next + ": " + second);
		assertTrue(!second.contains("number 0 "), second);
		// the line that does not fit on the first page is drawn only on the second, above the bottom margin
		boolean[] dark = darkRows(page(doc, 0));
		// Rows 3225 to 3299 form the bottom 75-row margin, which must stay blank.
		for (int y = 3225; y < dark.length; y++)
			assertTrue(!dark[y], "dark row below the margin " + y);
		Snowbnd last = new Snowbnd();
		assertEquals(82, last.IMG_decompress_bitmap(stream(doc), pages - 1));
		// Page indexes are zero-based, so pages is one past the last page and must fail with a
		// negative result.
		assertTrue(last.IMG_decompress_bitmap(stream(doc), pages) < 0);
	}

	@Test
	void aDocumentLongerThanTheReadBufferWithoutAnHtmlTagIsReadToItsEnd() {
		// a doctype makes it HTML, there is no html tag
		StringBuilder b = new StringBuilder("<!DOCTYPE html><body>");
		for (int i = 0; i < 1200; i++)
			b.append("<p>Paragraph number ").append(i).append(" of the long document.</p>\n");
		String doc = b.append("</body>").toString();
		// The document must be longer than 49152 characters so that it is bigger than the read
		// buffer named in the test. The last page must still hold paragraph 1199.
		assertTrue(doc.length() > 49152);
		int pages = new Snowbnd().IMGLOW_get_pages(stream(doc));
		assertTrue(pages > 20, "pages " + pages);
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(stream(doc), length, status, pages - 1);
		assertEquals(0, status[0]);
		assertTrue(new String(text, 0, length[0]).contains("Paragraph number 1199 "), new String(text, 0, length[0]));
	}

	@Test
	void aTableHeadSectionAndALongCellStyleLeaveTheTableAsWithout() {
		String plain = "<html><body><table border=1><tr><th>Name</th><th>Age</th></tr><tr><td>Ann</td><td>31</td></tr></table></body></html>";
		String sections = "<html><body><table border=1><thead><tr><th>Name</th><th>Age</th></tr></thead>"
				+ "<tbody><tr><td style=\"font-family:'Helvetica Neue Light',Helvetica,Arial,'Lucida Grande',Verdana,Geneva,Tahoma,sans-serif\">Ann</td><td>31</td></tr></tbody></table></body></html>";
		Snowbnd a = page(plain, 0);
		Snowbnd b = page(sections, 0);
		// Both pages have the same size, so every row is compared byte for byte. thead, tbody and
		// the long font-family style must change no pixel.
		byte[] rowA = new byte[(a.getWidth() + 31) / 32 * 4];
		byte[] rowB = new byte[rowA.length];
		for (int y = 0; y < a.getHeight(); y++) {
			a.IMGLOW_get_raster(y, rowA);
			b.IMGLOW_get_raster(y, rowB);
			assertTrue(java.util.Arrays.equals(rowA, rowB), "row " + y);
		}
	}

	@Test
	void aTableInATableWhoseEndIsNotFoundInTheBufferLeavesThePagesToFollow() {
		// the inner table's end tag, capitalised, is not seen when the table is skipped or looked ahead over
		page("<html><body><Table border=1><tr><td>outer<Table><tr><td>inner</td></tr></Table></td></tr></Table></body></html>", 0);
		StringBuilder b = new StringBuilder("<html><body><Table border=1><tr><td>outer<Table>");
		for (int i = 0; i < 150; i++)
			b.append("<tr><td>Row ").append(i).append("</td></tr>\n");
		// More than one page means layout went on past the 150 rows of the nested table instead of
		// stopping.
		assertTrue(new Snowbnd().IMGLOW_get_pages(stream(b.append("</Table></td></tr></Table></body></html>").toString())) > 1);
	}

	@Test
	void aPageBeyondTheDocumentIsNotFound() {
		Snowbnd s = new Snowbnd();
		// PAGE fits on one page, so index 3 is past the end.
		assertTrue(s.IMG_decompress_bitmap(stream(PAGE), 3) < 0);
		int[] length = new int[1];
		int[] status = new int[1];
		assertNull(new Snowbnd().IMGLOW_extract_text(stream(PAGE), length, status, 3));
		// For the missing page, text extraction returns null and sets status -11.
		assertEquals(-11, status[0]);
	}
}
