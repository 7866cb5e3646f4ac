/*
 * Builds a small Word package and an OpenDocument-style or plain zip in memory, then checks that
 * the ooxml filter still recognises them but answers -24. It checks that answer from loading, page
 * counting, text extraction, open and conversion, whether called directly, through Snowbnd or
 * through Plugin.callMethod. Both docx and zip write their entries through put, and file wraps the
 * bytes in an SnbdFileio. Each check opens its own SnbdFileio over the same bytes, so no call sees
 * a stream another call has already read.
 */
package com.quanelix.ooxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Snow.Plugin;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The OOXML filter converts through Aspose, which is not part of this SDK: it still recognises a
 * Word package itself, and answers loading and page counting with its code for a missing
 * optional library.
 */
class ooxmlTest {

	/** A Word package whose entries are stored with their sizes, as the filter's detection reads them. */
	static byte[] docx() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The content-types part maps the part name /word/document.xml to the Word
			// main-document content type, which is what marks the package as Word.
			put(zip, "[Content_Types].xml", "<?xml version=\"1.0\"?><Types xmlns=\"http://schemas.openxmlformats.org/package/2006/"
					+ "content-types\"><Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-"
					+ "officedocument.wordprocessingml.document.main+xml\"/></Types>");
			put(zip, "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">"
					+ "<w:body><w:p><w:r><w:t>Hello</w:t></w:r></w:p></w:body></w:document>");
		}
		return bytes.toByteArray();
	}

	/**
	 * For a STORED entry, ZipOutputStream needs the size and CRC set before putNextEntry and
	 * throws a ZipException otherwise; this also writes the sizes into each local header.
	 */
	static void put(ZipOutputStream zip, String name, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		CRC32 crc = new CRC32();
		crc.update(b);
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(b.length);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(b);
	}

	static SnbdFileio file(byte[] data) {
		SnbdFileio f = new SnbdFileio();
		f.OS_open(data, 0, 0);
		return f;
	}

	@Test
	void aDocxIsRecognisedButAnsweredAsUnsupported() throws Exception {
		byte[] data = docx();
		ooxml filter = new ooxml();
		// The same bytes give 93 here and are passed as 93 to extractText and open below.
		assertEquals(93, filter.detectFormat(file(data)));
		assertEquals(-24, filter.decompressImage(0, new Snowbnd(), file(data), ".docx"));
		assertEquals(-24, filter.getPages(file(data), new Snowbnd(), ".docx"));
		// Both arrays are one-element output parameters; the result code comes back in status[0]
		// rather than as a return value.
		int[] length = new int[1];
		int[] status = new int[1];
		filter.extractText(new Snowbnd(), file(data), 0, length, status, 93);
		assertEquals(-24, status[0]);
	}

	@Test
	void anUnknownExtensionIsNotSupported() throws Exception {
		assertEquals(-7, new ooxml().getPages(file(docx()), new Snowbnd(), ".txt"));
	}

	static DataInputStream zip(String mimetype) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// With null the first entry is a.txt, so there is no mimetype entry; otherwise the
			// first entry is named mimetype and holds the type string, the way an OpenDocument
			// package begins.
			put(zip, mimetype == null ? "a.txt" : "mimetype", mimetype == null ? "a" : mimetype);
			put(zip, "content.xml", "<office:document-content/>");
		}
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	void anOpenDocumentOrPlainZipComesHereThroughSnowbnd() throws Exception {
		assertEquals(96, new Snowbnd().IMGLOW_get_filetype(zip("application/vnd.oasis.opendocument.text")));
		assertEquals(-24, new Snowbnd().IMG_decompress_bitmap(zip("application/vnd.oasis.opendocument.text"), 0));
		assertEquals(-24, new Snowbnd().IMGLOW_get_pages(zip("application/vnd.oasis.opendocument.text")));
		assertEquals(94, new Snowbnd().IMGLOW_get_filetype(zip(null)));
	}

	@Test
	void noEntryLetsAnErrorOutAndEachAnswersUnsupported() throws Throwable {
		byte[] data = docx();
		assertEquals(-24, ooxml.open(0, new Snowbnd(), file(data), 93));
		// Three bytes are not a zip, yet detection answers -24 rather than throwing.
		assertEquals(-24, new ooxml().detectFormat(file(new byte[] {1, 2, 3})));
		// The arguments follow the order of ooxml.open, so the "docx" plugin name reaches the same
		// entry point.
		Vector<Object> args = new Vector<>(List.of(0, new Snowbnd(), file(data), 93));
		assertEquals(-24, Plugin.callMethod("docx", "open", args, Integer.class));
		// Conversion reports the code as an exception whose message is the number's text, for both
		// the byte-array and stream overloads.
		assertEquals("-24", assertThrows(Exception.class, () -> new ooxml().getConvertedStream(93, data, 59)).getMessage());
		assertEquals("-24", assertThrows(Exception.class,
				() -> ooxml.getConvertedStream(93, new ByteArrayInputStream(data), 59)).getMessage());
	}

	@Test
	void aStreamThatHasNoBytesAvailableYetIsReadToItsEnd() throws Exception {
		// available() answers 0 while the first, empty part is read, as a network stream may
		byte[] data = docx();
		// The empty first stream means the reader must keep reading until read returns -1 rather
		// than trusting available().
		SequenceInputStream stream = new SequenceInputStream(new ByteArrayInputStream(new byte[0]), new ByteArrayInputStream(data));
		assertEquals("-24", assertThrows(Exception.class, () -> ooxml.getConvertedStream(93, stream, 59)).getMessage(),
				"the package is read, not refused as empty (-13)");
	}
}
