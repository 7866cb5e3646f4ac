/*
 * Tests text search and redaction on page text that textPage builds in the docext item format.
 * Found rectangles are in pixels at 2 per point, so each expected edge is a character's point
 * position doubled; redaction is checked on the rewritten text, on a page image blackened with the
 * found rectangle, and on an embedded PNG.
 */
package com.quanelix.rastermaster;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import Snow.IMG_RECT;
import Snow.SNBD_SEARCH_RESULT;
import Snow.Snowbnd;

class tsearchTest {

	/**
	 * A page's extracted text as docext writes it: one item per character, 10 points apart, at
	 * 144 dpi (2 pixels per point), ended by %%EOF and the zero bytes of the buffer.
	 */
	private static byte[] textPage(String text) {
		StringBuilder sb = new StringBuilder("%%SOF\n/PageWidth 200\n/PageHeight 150\n/Xdpi 144\n");
		// Character i starts at 20 + 10i points and is 10 wide; 144 dpi makes 2 pixels a point.
		float x = 20;
		for (char c : text.toCharArray()) {
			sb.append("/Xpos " + x + "\n/Ypos 100.0\n/Xsize 10.0\n/Ysize 12.0\n%%SOT\n" + c + "\n%%EOT\n");
			x += 10;
		}
		sb.append("%%EOF\n");
		byte[] b = sb.toString().getBytes(StandardCharsets.ISO_8859_1);
		return java.util.Arrays.copyOf(b, b.length + 256);
	}

	@Test
	void searchReturnsTheRectangleOfTheWord() {
		int[] err = new int[1];
		// Mode 0 ignores case, as "world" finds "World".
		SNBD_SEARCH_RESULT[] r = tsearch.return_search_rect(textPage("Hello World"), "world", 0, err);
		assertEquals(0, err[0]);
		assertEquals(1, r.length);
		assertEquals(1, r[0].getnCount());
		IMG_RECT rc = r[0].rc[0];
		// "W" starts at 80 points, "d" ends at 130 points: 160..260 pixels
		assertEquals(160, rc.left);
		assertEquals(260, rc.right);
		assertTrue(rc.top < 200 && rc.bottom > 190 && rc.bottom - rc.top == 24, rc.top + ".." + rc.bottom);
	}

	@Test
	void caseSensitiveSearchAndRegexSearch() {
		int[] err = new int[1];
		// Mode 1 respects case: no match gives null and -42 in err.
		assertNull(tsearch.return_search_rect(textPage("Hello World"), "world", 1, err));
		assertEquals(-42, err[0]);
		// Index 4 of "cat hat bat" starts at 60 points, index 6 ends at 90 and index 8 starts at
		// 100, doubled to 120, 180 and 200.
		SNBD_SEARCH_RESULT[] r = tsearch.return_pattern_rect(textPage("cat hat bat"), "[hb]at", err);
		assertEquals(2, r.length);
		// "hat" spans 60..90 points, "bat" starts at 100
		assertEquals(120, r[0].rc[0].left);
		assertEquals(180, r[0].rc[0].right);
		assertEquals(200, r[1].rc[0].left);
	}

	@Test
	void aMatchStartingInsideAFailedPrefixIsFoundAndEmptyMatchesAreSkipped() {
		int[] err = new int[1];
		// After "aa" matches and "a" fails on the third "a", the search must retry from index 2,
		// which 20 + 10 x 2 = 40 points confirms.
		SNBD_SEARCH_RESULT[] r = tsearch.return_search_rect(textPage("xaaab"), "aab", 0, err);
		assertEquals(0, err[0]);
		assertEquals(1, r.length);
		// the second "a" starts at 40 points, "b" ends at 70: 80..140 pixels
		assertEquals(80, r[0].rc[0].left);
		assertEquals(140, r[0].rc[0].right);
		// "t*" also matches empty strings at every position; only the one-character match at index
		// 2 is returned.
		r = tsearch.return_pattern_rect(textPage("cat"), "t*", err);
		assertEquals(1, r.length);
		assertEquals(80, r[0].rc[0].left);
	}

	@Test
	void redactionDropsTheTextAndBlackensItsRectangle() {
		byte[] page = textPage("Hello World");
		int[] err = new int[1];
		SNBD_SEARCH_RESULT[] r = tsearch.return_search_rect(page, "World", 0, err);
		String out = new String(tsearch.redact_text(page, "World", 0, 0, err), StandardCharsets.ISO_8859_1);
		assertFalse(out.contains("%%SOT\nW\n"));
		assertFalse(out.contains("%%SOT\nd\n"));
		assertTrue(out.contains("%%SOT\nH\n"));
		assertTrue(out.contains("/FillColor 0 0 0\n/RedactionRectangle 80.000 "), out);
		assertTrue(out.indexOf("/RedactionRectangle") < out.indexOf("%%EOF"));

		// the rectangle, in pixels, blackens the page image
		Snowbnd s = new Snowbnd(400, 300, 8);
		IMG_RECT rc = r[0].rc[0];
		assertEquals(0, s.IMG_erase_rect(rc.left, rc.top, rc.right - rc.left, rc.bottom - rc.top, 0, 1, 0));
		byte[] row = new byte[s.getDis_rast_size()];
		s.IMGLOW_get_raster(rc.top, row);
		assertEquals(0, row[rc.left]);
		assertEquals(0, row[rc.right - 1]);
		// The erase starts at column left and covers rows top to bottom - 1; the column before
		// left, the row above and the row at bottom stay white.
		assertEquals(-1, row[rc.left - 1]);
		s.IMGLOW_get_raster(rc.top - 1, row);
		assertEquals(-1, row[rc.left]);
		s.IMGLOW_get_raster(rc.bottom - 1, row);
		assertEquals(0, row[rc.left]);
		s.IMGLOW_get_raster(rc.bottom, row);
		assertEquals(-1, row[rc.left]);
	}

	@Test
	void redactionBlackensTheCoveredPartOfAnEmbeddedImage() throws Exception {
		java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(100, 50, java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
		java.awt.Graphics g = im.getGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 100, 50);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(im, "png", png);
		byte[] text = textPage("Hello World");
		String head = new String(text, StandardCharsets.ISO_8859_1);
		// The page keeps its text without %%EOF, then gets an image item whose /Length is the PNG
		// size, the PNG bytes between %%SOI and %%EOI, a draw command, %%EOF and zero padding.
		head = head.substring(0, head.indexOf("%%EOF"));
		java.io.ByteArrayOutputStream page = new java.io.ByteArrayOutputStream();
		page.write(head.getBytes(StandardCharsets.ISO_8859_1));
		// a 100 x 50 point image at 70, 80 points, under the right part of "World"
		page.write(("/Image\n/ImageWidth 100\n/ImageHeight 50\n/Bitsperpixel 24\n/Compression IMAGE\n/Length "
				+ png.size() + "\n%%SOI\n").getBytes(StandardCharsets.ISO_8859_1));
		png.writeTo(page);
		page.write("\n%%EOI\n/DrawImage 70 80 100 50\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
		page.write(new byte[256]);

		int[] err = new int[1];
		byte[] out = tsearch.redact_text(page.toByteArray(), "World", 0, 0, err);
		String s = new String(out, StandardCharsets.ISO_8859_1);
		// The rewritten image's length comes back in err and must match its new /Length.
		int len = Integer.parseInt(s.substring(s.indexOf("/Length ") + 8, s.indexOf("\n", s.indexOf("/Length "))));
		assertEquals(len, err[0]);
		int start = s.indexOf("\n", s.indexOf("SOI")) + 1;
		java.awt.image.BufferedImage back = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(out, start, len));
		// the image now spans its 200 x 100 pixels at 144 dpi; "World" covers x 20..120, y 19..43 of it
		assertEquals(200, back.getWidth());
		// "World" spans 80 to 130 points, 10 to 60 into an image placed at 70, so pixels inside
		// turn black and those right of or below it stay white.
		assertEquals(0xff000000, back.getRGB(25, 30));
		assertEquals(0xff000000, back.getRGB(110, 40));
		assertEquals(0xffffffff, back.getRGB(150, 30));
		assertEquals(0xffffffff, back.getRGB(25, 80));
		assertTrue(s.contains("/DrawImage 70.0 80.0 100.0 50.0"));
	}
}
