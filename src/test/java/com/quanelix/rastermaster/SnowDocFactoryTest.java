/*
 * Checks SnowDocFactory on text and EBCDIC line data, on a bad config value, and on input it must
 * refuse. Text comes back as an ascii document, paged by a number of lines per page and rasterised
 * to 1-bit pages at the configured or default resolution. Input without text, such as the
 * patterned bytes or a PNG, throws UnsupportedFormatException.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;

import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.rastermaster.exceptions.SnowException;
import com.quanelix.rastermaster.exceptions.UnsupportedFormatException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The SnowDoc API: documents from SnowDocFactory, their pages and text. */
class SnowDocFactoryTest {

	@TempDir
	Path dir;

	/**
	 * Writes lines "Line n of the sample text" ending in CRLF, always to sample.txt, so a second
	 * call overwrites the first.
	 */
	private Path textFile(int lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= lines; i++) {
			sb.append("Line ").append(i).append(" of the sample text\r\n");
		}
		Path file = dir.resolve("sample.txt");
		Files.write(file, sb.toString().getBytes(StandardCharsets.US_ASCII));
		return file;
	}

	@Test
	void textFileGivesAsciiDocumentWithPagesAtTheConfiguredResolution() throws Exception {
		HashMap<SnowDocFactory.Config, String> config = new HashMap<>();
		config.put(SnowDocFactory.Config.RESOLUTION, "100");
		config.put(SnowDocFactory.Config.LINES_PER_PAGE, "50");
		// 120 lines at 50 a page give pages of 50, 50 and 20.
		SnowDoc doc = SnowDocFactory.createSnowDoc(textFile(120).toString(), config);
		assertTrue(doc instanceof ascii);
		assertEquals(3, doc.getNumberOfPages(), "50 lines a page");
		// Pages are numbered from 0, so 2 is the last page and 3 throws below.
		Snowbnd page = doc.rasterizePage(2);
		// 850 x 1100 is 8.5 x 11 in at 100, and biXPelsPerMeter holds that same 100.
		assertEquals(850, page.dis_dib.header.biWidth, "8.5 in at 100 dpi");
		assertEquals(1100, page.dis_dib.header.biHeight);
		assertEquals(100, page.dis_dib.header.biXPelsPerMeter);
		byte[] row = new byte[SnbdUtil.size_for_long(850, 1)];
		int black = 0;
		for (int y = 0; y < 1100; y++) {
			page.IMGLOW_get_raster(y, row);
			for (int x = 0; x < 850; x++) {
				// Pixel x is bit 7 - (x & 7) of byte x >> 3, most significant bit first, and a 0
				// bit counts as black.
				black += (row[x >> 3] >> (7 - (x & 7)) & 1) == 0 ? 1 : 0;
			}
		}
		assertTrue(black > 500, "the 20 lines of the last page are drawn");
		assertTrue(new String(doc.getText(), StandardCharsets.US_ASCII).startsWith("Line 1 of"));
		assertThrows(PageNotFoundException.class, () -> doc.rasterizePage(3));
	}

	@Test
	void badConfigValueIsReported() throws Exception {
		HashMap<SnowDocFactory.Config, String> config = new HashMap<>();
		config.put(SnowDocFactory.Config.LEFT_MARGIN, "wide");
		Path file = textFile(3);
		// A margin that is not a number fails as the document is created.
		assertThrows(SnowException.class, () -> SnowDocFactory.createSnowDoc(file.toString(), config));
	}

	@Test
	void unknownFormatIsUnsupported() throws Exception {
		byte[] data = new byte[64];
		for (int i = 0; i < data.length; i++) {
			// a control byte, then a byte that is neither UTF-8 nor EBCDIC: no text, no signature
			data[i] = (byte) (i % 2 == 0 ? 0x01 : 0xCA);
		}
		assertThrows(UnsupportedFormatException.class, () -> SnowDocFactory.createSnowDoc(data));
		assertFalse(SnowDocFactory.isSnowDocFormat(data));
	}

	@Test
	void documentIsToldFromImage() throws Exception {
		// A text file counts as a document format. A PNG does not, and creating a document from
		// one throws.
		assertTrue(SnowDocFactory.isSnowDocFormat(textFile(5).toString()));
		File png = dir.resolve("image.png").toFile();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		assertFalse(SnowDocFactory.isSnowDocFormat(png.getPath()));
		assertThrows(UnsupportedFormatException.class, () -> SnowDocFactory.createSnowDoc(png.getPath()));
	}
	@Test
	void ebcdicLineDataGivesLineDataDocument() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Each record is 40 EBCDIC characters: a space is 0x40, digits are F0 to F9, and letters
		// fall in ranges starting at C1, D1 and E2.
		for (int r = 0; r < 130; r++) {
			for (char c : String.format("RECORD %04d OF THE LINE DATA SAMPLE FILE", r).toCharArray()) {
				out.write(c == ' ' ? 0x40 : Character.isDigit(c) ? 0xF0 + (c - '0')
						: c <= 'I' ? 0xC1 + (c - 'A') : c <= 'R' ? 0xD1 + (c - 'J') : 0xE2 + (c - 'S'));
			}
			// These three bytes follow every record, and the last of them equals the record
			// length, 40.
			out.write(new byte[] {0, 0, 40});
		}
		SnowDoc doc = SnowDocFactory.createSnowDoc(out.toByteArray());
		assertTrue(doc instanceof ascii);
		// 130 records at 60 a page give 60, 60 and 10.
		assertEquals(3, doc.getNumberOfPages(), "60 records a page");
		// The text comes back as ASCII with CRLF between records.
		assertTrue(new String(doc.getText(), StandardCharsets.US_ASCII).startsWith("RECORD 0000 OF THE LINE DATA SAMPLE FILE\r\nRECORD 0001"));
		// With no config given, pages use 300.
		assertEquals(300, doc.rasterizePage(1).dis_dib.header.biXPelsPerMeter, "default resolution");
	}
}
