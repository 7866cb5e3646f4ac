/*
 * Checks that documents protected by the standard security handler with an empty user password
 * read exactly as the unprotected one. PDFBox writes a two-page plain file, then re-saves it
 * encrypted with RC4 or AES at several key lengths. The SDK parser (pdfparse, PDFCommon) opens
 * each copy through a fresh PdfContext over an in-memory SnbdFileio and loads a page's content
 * stream, which must match the plain copy byte for byte. Other cases cover page counting through
 * object streams, rebuilding a damaged cross reference table of an encrypted file, and refusing a
 * non-empty user password with status -44.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;

/** Encrypted documents (standard security handler, empty user password) read as the plain one. */
class PdfEncryptionTest
{
	/**
	 * Each of the two Letter pages gets a filled blue rectangle and one Helvetica line. With
	 * compressed false the content streams are saved unfiltered, so the first test can look for
	 * the literal "(Secret page one) Tj" operator text.
	 */
	private static byte[] plainPdf(boolean compressed) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			for (String words : new String[] {"Secret page one", "Second secret page"})
			{
				PDPage p = new PDPage(PDRectangle.LETTER);
				doc.addPage(p);
				try (PDPageContentStream cs = new PDPageContentStream(doc, p))
				{
					cs.setNonStrokingColor(0f, 0f, 1f);
					cs.addRect(100, 100, 200, 50);
					cs.fill();
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					cs.newLineAtOffset(72, 700);
					cs.showText(words);
					cs.endText();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, compressed ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		}
	}

	/**
	 * keyBits 40/128 with aes false: RC4 (R2/R3); 128 with aes: AESV2 (R4); 256: AESV3 (R6). Saved
	 * with object streams and a cross reference stream.
	 */
	static byte[] encrypt(byte[] pdf, int keyBits, boolean aes) throws Exception
	{
		return encrypt(pdf, keyBits, aes, CompressParameters.DEFAULT_COMPRESSION);
	}

	/**
	 * The owner password is "owner-secret" and the user password is empty, which lets a reader
	 * open the file without a password. The key length and the AES preference together pick the
	 * cipher and revision listed on the overload above.
	 */
	static byte[] encrypt(byte[] pdf, int keyBits, boolean aes, CompressParameters compress) throws Exception
	{
		try (PDDocument doc = Loader.loadPDF(pdf))
		{
			StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-secret", "", new AccessPermission());
			policy.setEncryptionKeyLength(keyBits);
			policy.setPreferAES(aes);
			doc.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, compress);
			return out.toByteArray();
		}
	}

	private static PdfContext open(byte[] pdf)
	{
		// The page info is reset before the input stream is attached, so every call starts from a
		// fresh context with no state from an earlier document.
		PdfContext pi = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(pi);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(pdf, pdf.length, 0);
		pi.input = f;
		return pi;
	}

	private static byte[] content(byte[] pdf, int page, int[] err) throws Exception
	{
		PdfStreamContents sc = pdfparse.loadStreamContents(open(pdf), page, err, 1, null);
		// The stream's data array may be longer than its content, so only sc.length bytes are
		// kept. A null result means loading failed, and err then holds the status.
		return sc == null ? null : java.util.Arrays.copyOf(sc.data, sc.length);
	}

	@Test
	void encryptedCopiesReadAsThePlainOne() throws Exception
	{
		byte[] plain = plainPdf(false);
		int[] err = new int[1];
		byte[] c1 = content(plain, 1, err);
		assertEquals(0, err[0]);
		assertTrue(new String(c1, StandardCharsets.ISO_8859_1).contains("(Secret page one) Tj"));
		byte[] c2 = content(plain, 2, err);
		// Each pair is {key bits, 1 for AES}: 40-bit RC4, 128-bit RC4, 128-bit AES and 256-bit
		// AES.
		int[][] kinds = {{40, 0}, {128, 0}, {128, 1}, {256, 1}};
		for (int[] k : kinds)
		{
			String what = k[0] + (k[1] == 1 ? " AES" : " RC4");
			byte[] enc = encrypt(plain, k[0], k[1] == 1);
			// The same err array is reused, so each content call overwrites the status of the
			// previous one before it is checked.
			assertArrayEquals(c1, content(enc, 1, err), what);
			assertEquals(0, err[0], what);
			assertArrayEquals(c2, content(enc, 2, err), what);
		}
	}

	@Test
	void encryptedWithObjectStreamsCountsAndReadsPages() throws Exception
	{
		byte[] plain = plainPdf(true);
		byte[] enc = encrypt(plain, 128, true);
		// The marker proves PDFBox really put objects into an object stream, so the decryption
		// path for compressed objects is exercised.
		assertTrue(new String(enc, StandardCharsets.ISO_8859_1).contains("/ObjStm"));
		int[] err = new int[1];
		// Asked for a page far past the end, the call is expected to leave the document's page
		// count, 2, in err.
		PDFCommon.processPage(open(enc), 1000000, err, 4, null, 0);
		assertEquals(2, err[0]);
		assertArrayEquals(content(plain, 2, err), content(enc, 2, err));
	}

	@Test
	void aRebuiltEncryptedFileIsDecrypted() throws Exception
	{
		byte[] plain = plainPdf(false);
		// the rebuild finds objects by their "N G obj" headers, so none may sit in an object stream
		byte[] enc = encrypt(plain, 128, false, CompressParameters.NO_COMPRESSION);
		// junk after the header line moves every object, so every xref offset points wrong
		int eol = new String(enc, StandardCharsets.ISO_8859_1).indexOf('\n') + 1;
		byte[] junk = "% moved on by a broken editor\n".getBytes(StandardCharsets.US_ASCII);
		byte[] bad = new byte[enc.length + junk.length];
		// The three copies splice the junk line in after the header: the header bytes, then the
		// junk, then the rest of the file shifted by junk.length.
		System.arraycopy(enc, 0, bad, 0, eol);
		System.arraycopy(junk, 0, bad, eol, junk.length);
		System.arraycopy(enc, eol, bad, eol + junk.length, enc.length - eol);
		PdfContext pi = open(bad);
		int[] err = new int[1];
		// With every offset wrong, the first load fails with a negative status.
		pdfparse.loadStreamContents(pi, 1, err, 1, null);
		assertTrue(err[0] < 0);
		// The rebuild works on the same context, so the second load below uses the rebuilt table
		// without reopening the file.
		assertTrue(PDFCommon.rebuildXref(pi));
		PdfStreamContents sc = pdfparse.loadStreamContents(pi, 1, err, 1, null);
		assertEquals(0, err[0]);
		assertArrayEquals(content(plain, 1, err), java.util.Arrays.copyOf(sc.data, sc.length));
	}

	@Test
	void aUserPasswordThatIsNotEmptyIsRefused() throws Exception
	{
		byte[] enc;
		try (PDDocument doc = Loader.loadPDF(plainPdf(false)))
		{
			// Unlike encrypt, this policy has a non-empty user password, so the file cannot be
			// opened with the empty one.
			StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user-pw", new AccessPermission());
			policy.setEncryptionKeyLength(128);
			doc.protect(policy);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			enc = out.toByteArray();
		}
		int[] err = new int[1];
		assertEquals(null, content(enc, 1, err));
		assertEquals(-44, err[0]);
	}
}
