/*
 * Builds e-mail messages in memory and feeds them to Snowbnd and to the mime filter, checking
 * rendering, page count, text extraction, and the listing and fetching of attachments. message and
 * plainMessage assemble multipart bodies with CRLF line ends around a fixed binary attachment.
 * stream wraps the bytes for Snowbnd, and text runs extraction on page 0 and requires status 0.
 * Each call gets its own fresh stream over the same bytes, and the later tests vary quoting, part
 * structure and HTML placement.
 */
package com.quanelix.mime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * E-mail through Snowbnd, which hands a MIME message to the mail filter: the filter turns the
 * message into HTML (its HTML alternative) or text and renders that; it lists and returns the
 * message's attachments.
 */
class MimeTest {

	/** Bytes of the attached file: every byte value, so that any change shows. */
	static byte[] attachment() {
		// Multiplying by 7, which shares no factor with 256, reaches every byte value once in 256
		// steps, so 300 entries cover them all; for example, i = 37 gives 259, stored as 3.
		byte[] b = new byte[300];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	/**
	 * The plain and HTML bodies sit in a multipart/alternative nested inside multipart/mixed,
	 * beside a base64 attachment named data.bin in both its name and filename parameters.
	 */
	static byte[] message(String plain, String html) {
		String eml = "MIME-Version: 1.0\r\n"
				+ "From: Ann Sender <ann@example.com>\r\n"
				+ "To: Bob Receiver <bob@example.com>\r\n"
				+ "Date: Sat, 12 Dec 2026 10:00:00 +0000\r\n"
				+ "Subject: Meeting notes\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n"
				+ "--outer\r\n"
				+ "Content-Type: multipart/alternative; boundary=\"inner\"\r\n\r\n"
				+ "--inner\r\n"
				+ "Content-Type: text/plain; charset=\"UTF-8\"\r\n\r\n"
				+ plain + "\r\n"
				+ "--inner\r\n"
				+ "Content-Type: text/html; charset=\"UTF-8\"\r\n\r\n"
				+ html + "\r\n"
				+ "--inner--\r\n"
				+ "--outer\r\n"
				+ "Content-Type: application/octet-stream; name=\"data.bin\"\r\n"
				+ "Content-Disposition: attachment; filename=\"data.bin\"\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(attachment()) + "\r\n"
				+ "--outer--\r\n";
		// ISO-8859-1 turns each char into one byte, so the ASCII text and the base64 lines reach
		// the parser byte for byte.
		return eml.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** A message with a plain-text body and an attachment that has no file name. */
	static byte[] plainMessage(String plain) {
		// The image part has only a Content-Type with an extra parameter and no
		// Content-Disposition, so any name the filter reports for it must be built from the
		// content type.
		String eml = "MIME-Version: 1.0\r\n"
				+ "From: Ann Sender <ann@example.com>\r\n"
				+ "Subject: Plain\r\n"
				+ "Content-Type: multipart/mixed; boundary=\"outer\"\r\n\r\n"
				+ "--outer\r\n"
				+ "Content-Type: text/plain; charset=\"UTF-8\"\r\n\r\n"
				+ plain + "\r\n"
				+ "--outer\r\n"
				+ "Content-Type: image/png; x=1\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n"
				+ Base64.getMimeEncoder().encodeToString(attachment()) + "\r\n"
				+ "--outer--\r\n";
		return eml.getBytes(StandardCharsets.ISO_8859_1);
	}

	static DataInputStream stream(byte[] b) {
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	@Test
	void rendersTheMessageAndGivesItsTextAndAttachmentBack() {
		byte[] eml = message("The budget is approved.", "<p>The budget is <b>approved</b>.</p>");
		Snowbnd s = new Snowbnd();
		// 103 is the same file type that IMGLOW_get_filetype reports for a message, returned here
		// as the decompress result.
		assertEquals(103, s.IMG_decompress_bitmap(stream(eml), 0));
		assertTrue(s.getWidth() > 0 && s.getHeight() > 0);
		int dark = 0;
		byte[] row = new byte[s.getDis_rast_size()];
		for (int y = 0; y < s.getHeight(); y++) {
			s.IMGLOW_get_raster(y, row);
			for (int x = 0; x < s.getWidth(); x++)
				dark += (row[x >> 3] & (0x80 >> (x & 7))) == 0 ? 1 : 0;
		}
		assertTrue(dark > 100, "dark pixels " + dark);
		assertEquals(1, new Snowbnd().IMGLOW_get_pages(stream(eml)));

		int[] length = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(stream(eml), length, status, 0);
		assertEquals(0, status[0]);
		String t = new String(text, 0, length[0], StandardCharsets.UTF_8);
		assertTrue(t.contains("The budget is approved."), t);
		// The subject appears in the extracted text, so the headers are rendered along with the
		// body.
		assertTrue(t.contains("Meeting notes"), t);

		mime filter = new mime();
		String info = new String(filter.getAttachmentInfo(eml), StandardCharsets.UTF_8);
		// Attachments are numbered from 1, and every value, the flag included, is written as a
		// JSON string.
		assertEquals("{\"attachments\":[{\"index\":\"1\",\"fileName\":\"data.bin\",\"filenameInvalid\":\"false\"}]}", info);
		assertArrayEquals(attachment(), filter.getAttachment(eml, 1));
		// Asking for index 2 when there is only one attachment gives null rather than an
		// exception.
		assertNull(filter.getAttachment(eml, 2));
	}

	@Test
	void anUnnamedAttachmentIsNamedFromItsContentType() {
		byte[] eml = plainMessage("Lunch is at noon.");
		mime filter = new mime();
		String info = new String(filter.getAttachmentInfo(eml), StandardCharsets.UTF_8);
		// With no file name, the filter builds Attachment- plus the index and an extension taken
		// from image/png, and it marks the name as invalid.
		assertEquals("{\"attachments\":[{\"index\":\"1\",\"fileName\":\"Attachment-1.png\",\"filenameInvalid\":\"true\"}]}", info);
		assertArrayEquals(attachment(), filter.getAttachment(eml, 1));
	}

	static String text(byte[] eml) {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(stream(eml), length, status, 0);
		assertEquals(0, status[0]);
		return new String(text, 0, length[0], StandardCharsets.UTF_8);
	}

	@Test
	void unquotedBoundaryAndCharsetParametersAreRead() {
		// Only the inner boundary and the charsets lose their quotes while the outer boundary
		// stays quoted, so both forms are parsed within one message.
		byte[] eml = new String(message("The budget is approved.", "<p>The budget is <b>approved</b>.</p>"),
				StandardCharsets.ISO_8859_1).replace("boundary=\"inner\"", "boundary=inner")
				.replace("charset=\"UTF-8\"", "charset=UTF-8").getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(1, new Snowbnd().IMGLOW_get_pages(stream(eml)));
		String t = text(eml);
		// Content-Type in the text would show that the inner parts' headers were taken as body
		// text.
		assertTrue(t.contains("The budget is approved.") && !t.contains("Content-Type"), t);
	}

	@Test
	void aSinglePartMessageShowsItsBodyAfterTheHeaders() {
		// Both single-part types must show the Subject header and the body, with no multipart
		// wrapping around them.
		for (String type : new String[] {"text/plain", "text/html"}) {
			byte[] eml = ("MIME-Version: 1.0\r\nFrom: ann@example.com\r\nSubject: Single\r\nContent-Type: " + type
					+ "\r\n\r\nThe budget is approved.\r\n").getBytes(StandardCharsets.ISO_8859_1);
			String t = text(eml);
			assertTrue(t.contains("Single") && t.contains("The budget is approved."), type + ": " + t);
		}
	}

	@Test
	void aMessageWithHtmlNearItsStartIsReadAsMail() {
		// Here the HTML part opens with an html tag, and detection must still report mail (103)
		// while extraction still shows the headers.
		byte[] eml = message("Plain.", "<html><body><p>The budget is approved.</p></body></html>");
		assertEquals(103, new Snowbnd().IMGLOW_get_filetype(stream(eml)));
		assertTrue(text(eml).contains("Meeting notes"));
	}
}
