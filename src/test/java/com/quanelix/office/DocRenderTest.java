package com.quanelix.office;

import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Word 97-2003 documents through Snowbnd (format 86): page count, a rendered page, its text.
 * word97-sample.doc holds two paragraphs and a two-cell table (A4, 2 cm margins); word97-long.doc
 * (made by LibreOffice from 60 one-line 12 pt paragraphs) fills more than one page;
 * word97-header.doc has a header and a footer, word97-format.doc formatted runs, a centred line and a
 * wrapped paragraph, word97-table.doc a bordered two-row table, word97-breaks.doc page breaks, word97-lists.doc lists. (POI cannot write a valid .doc, so
 * these are stored.)
 */
class DocRenderTest {

	private static byte[] resource(String name) throws Exception {
		try (InputStream in = DocRenderTest.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static DataInputStream stream(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	private static Snowbnd snowbnd() {
		Snowbnd s = new Snowbnd();
		assertEquals(0, s.IMGLOW_set_document_input(100, 24, 86));
		return s;
	}

	/** Dark pixels of the 24-bit page in rows top..bottom. */
	private static int darkPixels(Snowbnd page, int top, int bottom) {
		int width = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(width, 24)];
		int dark = 0;
		for (int y = top; y < bottom; y++) {
			assertTrue(page.IMGLOW_get_raster(y, row) >= 0);
			for (int x = 0; x < width; x++) {
				dark += (row[3 * x] & 255) + (row[3 * x + 1] & 255) + (row[3 * x + 2] & 255) < 300 ? 1 : 0;
			}
		}
		return dark;
	}

	private static String text(byte[] doc, int page) {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] vector = snowbnd().IMGLOW_extract_text(stream(doc), length, status, page);
		assertEquals(0, status[0]);
		assertNotNull(vector);
		return new String(vector, 0, length[0], StandardCharsets.ISO_8859_1);
	}

	@Test
	void samplePageRendersWithItsText() throws Exception {
		byte[] doc = resource("word97-sample.doc");
		assertEquals(86, snowbnd().IMGLOW_get_filetype(stream(doc)));
		assertEquals(1, snowbnd().IMGLOW_get_pages(stream(doc)));

		Snowbnd page = snowbnd();
		assertEquals(86, page.IMG_decompress_bitmap(stream(doc), 0));
		assertEquals(827, page.dis_dib.header.biWidth, 1, "A4 at 100 dpi");
		assertEquals(1169, page.dis_dib.header.biHeight, 1);
		assertEquals(100, page.getXdpi(), "the page keeps its resolution in dpi");
		assertEquals(100, page.getYdpi());
		// the text sits below the 2 cm top margin (79 px); the rest of the page stays white
		assertEquals(0, darkPixels(page, 0, 70));
		assertTrue(darkPixels(page, 70, 140) > 1000, "text lines and table are drawn");
		assertEquals(0, darkPixels(page, 300, 1169));
		// the 2 x 1 in black rectangle hangs 0.5 in below the top of its paragraph (the second,
		// at 98 px) and 1 in right of the margin: rows 148..248, columns 178..378 with its outline
		int width = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(width, 24)];
		page.IMGLOW_get_raster(200, row);
		for (int x = 0; x < width; x++) {
			boolean dark = (row[3 * x] & 255) + (row[3 * x + 1] & 255) + (row[3 * x + 2] & 255) < 300;
			if (x < 170 || x > 385 || x > 185 && x < 370) {
				assertEquals(x > 185 && x < 370, dark, "x " + x);
			}
		}

		String text = text(doc, 0);
		assertTrue(text.contains("Northwind quarterly report alpha"), text);
		assertTrue(text.contains("Second paragraph mentions bravo and charlie"), text);
		assertTrue(text.contains("delta") && text.contains("echo"), "both table cells");
	}

	@Test
	void tableCellsSitSideBySide() throws Exception {
		String text = text(resource("word97-sample.doc"), 0);
		// the two cells of the row share a line: same Ypos, the second one further right
		int delta = text.indexOf("%%SOT\ndelta");
		int echo = text.indexOf("%%SOT\necho");
		assertTrue(delta > 0 && echo > 0, text);
		String a = text.substring(text.lastIndexOf("/Xpos", delta), delta);
		String b = text.substring(text.lastIndexOf("/Xpos", echo), echo);
		assertEquals(a.replaceAll("(?s).*/Ypos (\\S+).*", "$1"), b.replaceAll("(?s).*/Ypos (\\S+).*", "$1"));
		assertTrue(Double.parseDouble(b.replaceAll("(?s)/Xpos (\\S+).*", "$1")) > Double.parseDouble(a.replaceAll("(?s)/Xpos (\\S+).*", "$1")) + 100);
	}

	@Test
	void longDocumentBreaksIntoPages() throws Exception {
		byte[] doc = resource("word97-long.doc");
		assertEquals(2, snowbnd().IMGLOW_get_pages(stream(doc)));
		String first = text(doc, 0);
		String second = text(doc, 1);
		assertTrue(first.contains("Paragraph 1 of the long sample"));
		assertTrue(second.contains("Paragraph 60 of the long sample"));
		// each paragraph is on exactly one of the pages
		for (int i = 1; i <= 60; i++) {
			String p = "Paragraph " + i + " of";
			assertTrue(first.contains(p) ^ second.contains(p), p);
		}
		Snowbnd last = snowbnd();
		assertEquals(86, last.IMG_decompress_bitmap(stream(doc), 1));
		assertTrue(darkPixels(last, 70, 200) > 0);
		assertEquals(-11, snowbnd().IMG_decompress_bitmap(stream(doc), 2), "no third page");
	}

	/** The Ypos of the text record that holds words. */
	private static double ypos(String text, String words) {
		int at = text.indexOf("%%SOT\n" + words);
		assertTrue(at > 0, words);
		String record = text.substring(text.lastIndexOf("/Ypos", at), at);
		return Double.parseDouble(record.replaceAll("(?s)/Ypos (\\S+).*", "$1"));
	}

	@Test
	void headerAndFooterFrameTheBody() throws Exception {
		// word97-header.doc: A4, 2 cm margins, a one-line header and footer, three body paragraphs
		String text = text(resource("word97-header.doc"), 0);
		double header = ypos(text, "Header words kilo");
		double body = ypos(text, "Body paragraph 1 here");
		double footer = ypos(text, "Footer words lima");
		assertTrue(header < 80, "header in the top margin: " + header);
		assertTrue(body > header + 10, "body below the header");
		assertTrue(footer > 760 && footer < 842, "footer in the bottom margin: " + footer);
		assertEquals(text.indexOf("Header words kilo"), text.lastIndexOf("Header words kilo"), "header written once");
	}

	/** The text records of a page: Xpos, Ypos, Xsize, Ysize and the text. */
	private static java.util.List<Object[]> records(String text) {
		java.util.List<Object[]> list = new java.util.ArrayList<>();
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("/Xpos (\\S+)\n/Ypos (\\S+)\n/Xsize (\\S+)\n/Ysize (\\S+)\n%%SOT\n(.*?)\n%%EOT").matcher(text);
		while (m.find()) {
			list.add(new Object[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)),
					Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4)), m.group(5) });
		}
		return list;
	}

	@Test
	void runsAlignmentAndWrapping() throws Exception {
		// word97-format.doc: "Plain bold words and red italic then big end." (a 24 pt word among
		// 12 pt ones), a centred line, and a paragraph too long for one line
		java.util.List<Object[]> records = records(text(resource("word97-format.doc"), 0));
		Object[] plain = records.get(0);
		Object[] big = records.stream().filter(r -> "big".equals(r[4])).findFirst().get();
		assertEquals("Plain ", plain[4]);
		assertEquals((double) plain[1], (double) big[1], 0.01, "one baseline for the line");
		assertEquals(2.0, (double) big[3] / (double) plain[3], 0.2, "24 pt against 12 pt");
		Object[] centred = records.stream().filter(r -> "Centred line".equals(r[4])).findFirst().get();
		assertEquals(595.3 / 2, (double) centred[0] + (double) centred[2] / 2, 4.0, "centred on the A4 page");
		java.util.List<Object[]> wrapped = records.stream().filter(r -> (double) r[1] > (double) centred[1]).toList();
		assertTrue(wrapped.size() >= 3, "the long paragraph takes three lines or more");
		for (int i = 0; i < wrapped.size(); i++) {
			assertEquals((double) plain[0], (double) wrapped.get(i)[0], 0.01, "lines start at the margin");
			assertTrue((double) wrapped.get(i)[2] <= 595.3 - 2 * 56.7, "line within the margins");
			if (i > 0) {
				assertTrue((double) wrapped.get(i)[1] > (double) wrapped.get(i - 1)[1]);
			}
		}
		assertTrue(((String) wrapped.get(wrapped.size() - 1)[4]).endsWith("before the end."));
	}

	@Test
	void tableRowsStackAndCellsWrapTheirParagraphs() throws Exception {
		// word97-table.doc: two rows of three bordered cells; the middle cell of the first row
		// holds two paragraphs ("two", "second line")
		byte[] doc = resource("word97-table.doc");
		String text = text(doc, 0);
		double one = ypos(text, "one");
		double second = ypos(text, "second line");
		double four = ypos(text, "four");
		assertEquals(one, ypos(text, "two"), 0.01);
		assertEquals(one, ypos(text, "three"), 0.01);
		assertTrue(second > one + 10, "the cell's second paragraph is on its own line");
		assertTrue(four > second + 10, "the second row starts below the first row's highest cell");
		assertEquals(four, ypos(text, "six"), 0.01);
		assertTrue(ypos(text, "After the table") > four + 10);

		// the borders are drawn: three horizontal lines cross the table's width (667 px); no line
		// of text is that dark
		Snowbnd page = snowbnd();
		assertEquals(86, page.IMG_decompress_bitmap(stream(doc), 0));
		int lines = 0;
		for (int y = 80; y < 200; y++) {
			lines += darkPixels(page, y, y + 1) > 600 ? 1 : 0;
		}
		assertEquals(3, lines);
	}

	@Test
	void pageBreaksStartNewPages() throws Exception {
		// word97-breaks.doc (LibreOffice): an empty Normal paragraph that is a page-break character,
		// "Second page words bravo.", and "Third page words charlie." with page break before
		byte[] doc = resource("word97-breaks.doc");
		assertEquals(3, snowbnd().IMGLOW_get_pages(stream(doc)));
		assertTrue(!text(doc, 0).contains("words"));
		assertTrue(text(doc, 1).contains("Second page words bravo.") && !text(doc, 1).contains("Third"));
		assertTrue(text(doc, 2).contains("Third page words charlie."));
		Snowbnd last = snowbnd();
		assertEquals(86, last.IMG_decompress_bitmap(stream(doc), 2));
		assertTrue(darkPixels(last, 70, 140) > 0, "the third page's text at its top");
	}

	@Test
	void pageBreakEndingAParagraphStartsTheNextPage() throws Exception {
		// word97-breakafter.doc (LibreOffice, "page break after" on the first paragraph): the break
		// character ends "First page words alpha." in place of its paragraph mark
		byte[] doc = resource("word97-breakafter.doc");
		assertEquals(2, snowbnd().IMGLOW_get_pages(stream(doc)));
		assertTrue(text(doc, 0).contains("First page words alpha.") && !text(doc, 0).contains("Second"));
		assertTrue(ypos(text(doc, 1), "Second page words bravo.") < 80, "at the top of the second page");
	}

	@Test
	void listItemsGetTheirBulletOrNumber() throws Exception {
		// word97-lists.doc (LibreOffice): a plain paragraph, two bulleted items, two items numbered "1." and "2."
		java.util.List<Object[]> records = records(text(resource("word97-lists.doc"), 0));
		java.util.List<String> words = records.stream().map(r -> (String) r[4]).toList();
		int oscar = words.indexOf("Numbered item oscar");
		int papa = words.indexOf("Numbered item papa");
		assertEquals(java.util.List.of("1", "."), words.subList(oscar - 2, oscar));
		assertEquals(java.util.List.of("2", "."), words.subList(papa - 2, papa));
		Object[] bullet = records.get(words.indexOf("Bullet item mike") - 1);
		assertEquals((double) records.get(words.indexOf("Bullet item mike"))[1], (double) bullet[1], 0.01, "bullet on its item's line");
		// the marker hangs at 74 pt; the tab after it takes the item's text to the indent, 92 pt
		assertEquals(74, (double) bullet[0], 1, "marker at the hanging indent");
		assertEquals(92, (double) records.get(words.indexOf("Bullet item mike"))[0], 1, "text after the marker's tab");
		assertEquals(92, (double) records.get(oscar)[0], 1, "numbered text after the marker's tab");
		Object[] dot = records.get(oscar - 1);
		assertTrue((double) records.get(oscar)[0] > (double) dot[0] + (double) dot[2], "the first word starts right of its marker");
		assertEquals("Plain opening paragraph", words.get(0), "no marker before a plain paragraph");
	}

	@Test
	void documentFactoryGivesTheWordDocument() throws Exception {
		java.util.HashMap<com.quanelix.rastermaster.SnowDocFactory.Config, String> config = new java.util.HashMap<>();
		config.put(com.quanelix.rastermaster.SnowDocFactory.Config.RESOLUTION, "100");
		com.quanelix.rastermaster.SnowDoc doc = com.quanelix.rastermaster.SnowDocFactory.createSnowDoc(stream(resource("word97-long.doc")), config);
		assertTrue(doc instanceof com.quanelix.office.doc);
		assertEquals(2, doc.getNumberOfPages());
		Snowbnd page = doc.rasterizePage(0);
		assertTrue(darkPixels(page, 0, page.dis_dib.header.biHeight) > 0);
	}

	@Test
	void documentWithoutListsIsRead() throws Exception {
		// the long sample, which has no list table, written again by HWPF: the same two pages
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new org.apache.poi.hwpf.HWPFDocument(new ByteArrayInputStream(resource("word97-long.doc"))).write(out);
		byte[] doc = out.toByteArray();
		assertEquals(2, snowbnd().IMGLOW_get_pages(stream(doc)));
		assertTrue(text(doc, 1).contains("Paragraph 60 of the long sample"));
	}

	@Test
	void noPdfPageOfADocument() throws Exception {
		int[] status = new int[1];
		assertEquals(null, snowbnd().IMGLOW_extract_page(stream(resource("word97-sample.doc")), 0, status));
		assertEquals(-7, status[0], "not supported, as for the other documents that are not PDF");
	}

	@Test
	void pageAsSvgHoldsItsWordsAndTheMark() throws Exception {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] svg = snowbnd().IMG_vector_to_svg(stream(resource("word97-sample.doc")), length, status, 0);
		assertEquals(0, status[0]);
		String words = DocxJobTest.svgText(svg, length[0]);
		assertTrue(words.contains("Northwind quarterly report alpha") && words.contains("delta"), words);
		String drawn = new String(svg, 0, length[0], java.nio.charset.StandardCharsets.ISO_8859_1).replaceAll("\\s+", " ");
		assertTrue(drawn.contains("font-size:9.000pt; fill:rgb(0,0,0);\"> <text x=\"56.160\" y=\"67.679\">Northwind"), "the words in their 12 pt font (9 CSS pt, as 3/4 of a user unit is one), black: " + drawn);
	}

	@Test
	void layoutStateIsSavedBeforeAnyParagraphWasCopied() {
		// doc saves its layout state this way before it lays out the text of a text box; a fresh
		// state's previous paragraph has no table cells yet
		RenderContext2 state = new RenderContext2(100);
		RenderContext2 saved = new RenderContext2(100);
		assertSame(saved, state.copyInto(saved));
		assertNull(saved.previousParagraph.cells);
	}

	@Test
	void damagedDocumentGivesAnError() throws Exception {
		byte[] doc = resource("word97-sample.doc");
		// the file is still taken for a document, but the two sectors after the header (the sector
		// allocation table among them) are overwritten
		for (int i = 0x200; i < 0x600; i++) {
			doc[i] = (byte) 0xFF;
		}
		assertTrue(snowbnd().IMGLOW_get_pages(stream(doc)) < 0);
		assertTrue(snowbnd().IMG_decompress_bitmap(stream(doc), 0) < 0);
	}
}
