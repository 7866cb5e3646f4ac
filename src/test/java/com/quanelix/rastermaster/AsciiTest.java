/*
 * Tests how Snowbnd reads plain text and EBCDIC line data: file type, page count, pages rendered
 * to 1-bit bitmaps, text extracted into a vector stream, and SVG output. Inputs are built in
 * memory by text and lineData, and each call gets a new DataInputStream over the same bytes.
 * Rendered pages are judged by counting black pixels row by row. Extracted vectors are written
 * back through ascii.save and searched as text. Page indexes passed to Snowbnd start at 0, as the
 * expected line ranges show.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Text and EBCDIC line-data files through Snowbnd: page count, rendered pages, text. */
class AsciiTest {

	private static DataInputStream stream(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** lines numbered lines of text, CR LF ended. */
	private static byte[] text(int lines) {
		// Line i reads Line i of the sample text, so a page's first and last line numbers show
		// where it starts and ends.
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= lines; i++) {
			sb.append("Line ").append(i).append(" of the sample text\r\n");
		}
		return sb.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** EBCDIC records of 40 characters, each ended by 0 and two length bytes. */
	private static byte[] lineData(int records) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int r = 0; r < records; r++) {
			String line = String.format("RECORD %04d OF THE LINE DATA SAMPLE FILE", r);
			for (char c : line.toCharArray()) {
				out.write(c == ' ' ? 0x40 : Character.isDigit(c) ? 0xF0 + (c - '0')
						: c <= 'I' ? 0xC1 + (c - 'A') : c <= 'R' ? 0xD1 + (c - 'J') : 0xE2 + (c - 'S'));
			}
			// After the 40 characters come a 0 byte and then the length 40 as two bytes, high byte
			// first.
			out.write(0);
			out.write(0);
			out.write(40);
		}
		return out.toByteArray();
	}

	/** the page's document stream written back as text */
	private static String written(byte[] vector) {
		SnbdFileio out = new SnbdFileio();
		// ascii.save writes into this in-memory file, and only filelength bytes of getDos are read
		// back, as ISO-8859-1 so each byte keeps its value.
		out.OS_open(new byte[1000], 1000, 2);
		ascii.save(out, vector);
		return new String(out.getDos(), 0, out.filelength(), StandardCharsets.ISO_8859_1);
	}

	private static int blackPixels(Snowbnd page) {
		int black = 0;
		int width = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(width, 1)];
		for (int y = 0; y < page.dis_dib.header.biHeight; y++) {
			assertTrue(page.IMGLOW_get_raster(y, row) >= 0);
			for (int x = 0; x < width; x++) {
				// Pixels are packed 8 to a byte, most significant bit first, and a 0 bit counts as
				// black; for x = 10 this tests bit 5 of row[1].
				black += (row[x >> 3] >> (7 - (x & 7)) & 1) == 0 ? 1 : 0;
			}
		}
		return black;
	}

	@Test
	void textFilePagesRenderAndText() {
		byte[] data = text(150);
		Snowbnd snowbnd = new Snowbnd();
		// The test expects file type 38 for text here and 75 for line data below.
		assertEquals(38, snowbnd.IMGLOW_get_filetype(stream(data)));
		int pages = snowbnd.IMGLOW_get_pages(stream(data));
		assertEquals(3, pages, "60 lines a page");

		Snowbnd page = new Snowbnd();
		assertEquals(38, page.IMG_decompress_bitmap(stream(data), 1));
		// Letter size at 200 dpi: 8.5 x 200 = 1700 wide and 11 x 200 = 2200 high, at 1 bit a
		// pixel.
		assertEquals(1700, page.dis_dib.header.biWidth, "8.5 in at 200 dpi");
		assertEquals(2200, page.dis_dib.header.biHeight);
		assertEquals(1, page.dis_dib.header.biBitCount);
		assertTrue(blackPixels(page) > 1000, "text is drawn");
		Snowbnd last = new Snowbnd();
		assertEquals(38, last.IMG_decompress_bitmap(stream(data), 2));
		// Index 2 is the last page, with 30 lines against 60 on index 1, so it must have well
		// under two thirds of the black pixels.
		assertTrue(blackPixels(last) < blackPixels(page) * 2 / 3, "the last page holds 30 of the 150 lines");

		int[] length = new int[1];
		int[] status = new int[1];
		// Page 0 is extracted; the vector is valid only up to length[0], hence the copy before
		// writing it back.
		byte[] vector = new Snowbnd().IMGLOW_extract_text(stream(data), length, status, 0);
		assertEquals(0, status[0]);
		assertNotNull(vector);
		// The page's vector stream written back as text holds the lines of the first page.
		String back = written(java.util.Arrays.copyOf(vector, length[0]));
		assertTrue(back.contains("Line 1 of the sample text"), back.substring(0, 300));
		assertTrue(back.contains("Line 60 of"));
		assertTrue(!back.contains("Line 61 of"), "page 2 starts at line 61");
	}

	@Test
	void aTextEndingInACarriageReturnRenders() {
		byte[] data = "Hello text\r".getBytes(StandardCharsets.US_ASCII);
		Snowbnd page = new Snowbnd();
		// A single line ended by a lone CR must still be drawn on page 0.
		assertEquals(38, page.IMG_decompress_bitmap(stream(data), 0));
		assertTrue(blackPixels(page) > 100, "text is drawn");
	}

	@Test
	void pageAsSvgHoldsItsLinesAndTheMark() throws Exception {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] svg = new Snowbnd().IMG_vector_to_svg(stream(text(150)), length, status, 1);
		assertEquals(0, status[0]);
		String words = com.quanelix.office.DocxJobTest.svgText(svg, length[0]);
		assertTrue(words.startsWith("Line 61 of the sample text") && words.contains("Line 120 of") && !words.contains("Line 121 of"), words);
	}

	@Test
	void accentedLettersKeepTheirPlaceInTheStreamAndTheSvg() throws Exception {
		String lines = "caf\u00e9 na\u00efve r\u00e9sum\u00e9\r\nline two \u00a3 5\r\n";
		// The same lines go in as UTF-8 and as ISO-8859-1 bytes, and both the written stream and
		// the SVG must show the same accented text.
		for (java.nio.charset.Charset charset : new java.nio.charset.Charset[] { StandardCharsets.UTF_8, StandardCharsets.ISO_8859_1 }) {
			byte[] data = lines.getBytes(charset);
			int[] length = new int[1];
			int[] status = new int[1];
			byte[] vector = new Snowbnd().IMGLOW_extract_text(stream(data), length, status, 0);
			assertEquals(0, status[0]);
			String back = written(java.util.Arrays.copyOf(vector, length[0]));
			assertTrue(back.contains("caf\u00e9 na\u00efve r\u00e9sum\u00e9") && back.contains("line two \u00a3 5"), charset + ": " + back);
			byte[] svg = new Snowbnd().IMG_vector_to_svg(stream(data), length, status, 0);
			assertEquals(0, status[0]);
			String words = com.quanelix.office.DocxJobTest.svgText(svg, length[0]);
			assertTrue(words.contains("caf\u00e9 na\u00efve r\u00e9sum\u00e9") && words.contains("line two \u00a3 5"), charset + ": " + words);
		}
	}

	@Test
	void pagesHoldTheirLinesAndNoBlankPageFollows() throws Exception {
		// 120 lines fill two pages of 60 exactly
		assertEquals(2, new Snowbnd().IMGLOW_get_pages(stream(text(120))));
		// LINES_PER_PAGE set to 30 halves the page size, so the same 120 lines make 4 pages.
		java.util.HashMap<SnowDocFactory.Config, String> config = new java.util.HashMap<>();
		config.put(SnowDocFactory.Config.LINES_PER_PAGE, "30");
		SnowDoc doc = SnowDocFactory.createSnowDoc(text(120), config);
		assertEquals(4, doc.getNumberOfPages());
		String first = written(doc.vectorizePage(0));
		assertTrue(first.contains("Line 30 of") && !first.contains("Line 31 of"), "30 lines on the page");
	}

	@Test
	void lineDataPagesAndRender() {
		byte[] data = lineData(130);
		Snowbnd snowbnd = new Snowbnd();
		assertEquals(75, snowbnd.IMGLOW_get_filetype(stream(data)));
		// 130 records at 60 a page need 3 pages, the last one holding 10.
		assertEquals(3, snowbnd.IMGLOW_get_pages(stream(data)), "60 records a page");
		Snowbnd full = new Snowbnd();
		assertEquals(75, full.IMG_decompress_bitmap(stream(data), 1));
		Snowbnd last = new Snowbnd();
		assertEquals(75, last.IMG_decompress_bitmap(stream(data), 2));
		assertEquals(1, last.dis_dib.header.biBitCount);
		assertTrue(blackPixels(last) > 100, "the last 10 records are drawn");
		// 10 lines against 60 is one sixth, so the last page must have under a third of the full
		// page's black pixels.
		assertTrue(blackPixels(last) < blackPixels(full) / 3, "10 records against 60, one line each");
	}

	@Test
	void ebcdicValidityFollowsTheTable() {
		// 0xC1, 0xF9 and 0x40 are the bytes lineData writes for A, 9 and space.
		assertEquals(1, ascii.isEbcdicValid(0xC1), "A");
		assertEquals(1, ascii.isEbcdicValid(0xF9), "9");
		assertEquals(1, ascii.isEbcdicValid(0x40), "space");
		assertEquals(1, ascii.isEbcdicValid(0x25), "line feed");
		assertEquals(0, ascii.isEbcdicValid(0x0D), "carriage return has no character");
		assertEquals(0, ascii.isEbcdicValid(0xCA), "unassigned");
	}
}
