/*
 * Tests the PDF parser in pdfparse and PDFCommon against files built in memory with PDFBox, some
 * of them then damaged byte by byte. Each case wraps the bytes in an SnbdFileio on a fresh
 * PdfContext from open. It then does one of two things. It may run PDFCommon.processPage with a
 * mode number and read the result from the error array or from probeResult. Or it may load one
 * page's content with loadStreamContents and check the media box, rotation and resources left on
 * the context. A new context is opened for each page load, count or xref rebuild.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.jupiter.api.Test;

/** The PDF object/page parser: page tree, page content, xref streams, xref rebuild, errors. */
class PdfParserTest
{
	/** Two pages (Letter, then A4 rotated 90) with text; compressed uses object and xref streams. */
	private static byte[] twoPagePdf(boolean compressed) throws Exception
	{
		// Page 1 is Letter (612 x 792 points) and page 2 is A4 with rotation 90; each page gets a
		// red filled rectangle and then one line of Helvetica text, so its content holds both an
		// re and a Tj operator.
		try (PDDocument doc = new PDDocument())
		{
			PDPage p1 = new PDPage(PDRectangle.LETTER);
			PDPage p2 = new PDPage(PDRectangle.A4);
			p2.setRotation(90);
			doc.addPage(p1);
			doc.addPage(p2);
			String[] words = {"Hello page one", "Second page words"};
			PDPage[] pages = {p1, p2};
			for (int i = 0; i < 2; i++)
			{
				try (PDPageContentStream cs = new PDPageContentStream(doc, pages[i]))
				{
					cs.setNonStrokingColor(1f, 0f, 0f);
					cs.addRect(100, 100, 200, 50);
					cs.fill();
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					cs.newLineAtOffset(72, 700);
					cs.showText(words[i]);
					cs.endText();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Without compression PDFBox writes a classic xref table and trailer; with default
			// compression it packs objects into object streams and writes an xref stream, so the
			// two settings exercise both ways of finding objects.
			doc.save(out, compressed ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		}
	}

	private static PdfContext open(byte[] pdf)
	{
		// The parse calls below read the file through pi.input, so it is attached only after the
		// context has been reset.
		PdfContext pi = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(pi);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(pdf, pdf.length, 0);
		pi.input = f;
		return pi;
	}

	private static int pageCount(byte[] pdf) throws Exception
	{
		int[] err = new int[1];
		// A page number of 1000000 lies past any page in these files; with mode 4 the callers read
		// the page count from err[0], for example 2 for twoPagePdf.
		PDFCommon.processPage(open(pdf), 1000000, err, 4, null, 0);
		return err[0];
	}

	private static String content(PdfContext pi, int page, int[] err) throws Exception
	{
		PdfStreamContents sc = pdfparse.loadStreamContents(pi, page, err, 1, null);
		// ISO-8859-1 maps each byte to one char, so operators can be searched as text whatever
		// bytes the stream holds; only the first sc.length bytes of sc.data count. A null result
		// means the load failed and err[0] holds the code.
		return sc == null ? null : new String(sc.data, 0, sc.length, StandardCharsets.ISO_8859_1);
	}

	@Test
	void countsPagesAndLoadsEachPage() throws Exception
	{
		for (boolean compressed : new boolean[] {false, true})
		{
			byte[] pdf = twoPagePdf(compressed);
			assertEquals(2, pageCount(pdf), "compressed=" + compressed);

			int[] err = new int[1];
			PdfContext pi = open(pdf);
			String c1 = content(pi, 1, err);
			assertEquals(0, err[0]);
			assertTrue(c1.contains("Tj") && c1.contains("re"), c1);
			// These values are read from the context after the load, so they must belong to the
			// page just loaded: Letter gives 612 x 792 and rotation 0.
			assertEquals(612.0, pi.mediaBox.width, 0.01);
			assertEquals(792.0, pi.mediaBox.height, 0.01);
			assertEquals(0, pi.rotation);
			assertNotNull(pi.resources);

			// A new context for page 2, whose A4 width is 595.28 points and whose rotation of 90
			// must come through unchanged.
			pi = open(pdf);
			String c2 = content(pi, 2, err);
			assertEquals(0, err[0]);
			assertTrue(c2.contains("Tj"), c2);
			assertEquals(595.28, pi.mediaBox.width, 0.01);
			assertEquals(90, pi.rotation);
		}
	}

	@Test
	void textProbeTellsTextPagesFromOthers() throws Exception
	{
		PdfContext pi = open(twoPagePdf(false));
		// With mode 2048 the test expects probeResult 1 for a page that shows text, and 0 further
		// down for a page that only fills a rectangle.
		PDFCommon.processPage(pi, 1, new int[1], 2048, null, 0);
		assertEquals(1, pi.probeResult);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage();
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.addRect(10, 10, 50, 50);
				cs.fill();
			}
			doc.save(out);
		}
		pi = open(out.toByteArray());
		PDFCommon.processPage(pi, 1, new int[1], 2048, null, 0);
		assertEquals(0, pi.probeResult);
	}

	@Test
	void pageOutOfRangeIsAnError() throws Exception
	{
		int[] err = new int[1];
		// twoPagePdf has 2 pages, so asking for page 3 must give null and a negative code.
		assertEquals(null, content(open(twoPagePdf(false)), 3, err));
		assertTrue(err[0] < 0);
	}

	@Test
	void damagedXrefIsRebuilt() throws Exception
	{
		byte[] pdf = twoPagePdf(false);
		// junk after the header line moves every object, so the xref offsets all point wrong
		int eol = new String(pdf, StandardCharsets.ISO_8859_1).indexOf('\n') + 1;
		byte[] junk = "% inserted by a broken editor, moving every object 64 bytes on......\n".getBytes(StandardCharsets.US_ASCII);
		byte[] bad = new byte[pdf.length + junk.length];
		System.arraycopy(pdf, 0, bad, 0, eol);
		System.arraycopy(junk, 0, bad, eol, junk.length);
		// The rest of the file follows the junk unchanged, so bad is junk.length bytes longer than
		// pdf.
		System.arraycopy(pdf, eol, bad, eol + junk.length, pdf.length - eol);
		int[] err = new int[1];
		PdfContext pi = open(bad);
		// Loading through the stale xref may fail, report an error or land on the wrong data; any
		// of the three shows the damage.
		assertTrue(content(pi, 1, err) == null || err[0] < 0 || pi.mediaBox.width != 612.0);

		pi = open(bad);
		// rebuildXref runs on a fresh context before any load, and page 2's content must then come
		// out with no error.
		assertTrue(PDFCommon.rebuildXref(pi));
		String c = content(pi, 2, err);
		assertEquals(0, err[0]);
		assertTrue(c.contains("Tj"));
		// Another fresh context is rebuilt for the count, which must still be 2.
		pi = open(bad);
		assertTrue(PDFCommon.rebuildXref(pi));
		int[] n = new int[1];
		PDFCommon.processPage(pi, 1000000, n, 4, null, 0);
		assertEquals(2, n[0]);
	}

	@Test
	void truncatedOrNonPdfGivesErrorCode() throws Exception
	{
		byte[] pdf = twoPagePdf(false);
		// Keeping only the first 120 bytes leaves the header but cuts off the objects, xref and
		// trailer.
		byte[] cut = Arrays.copyOf(pdf, 120);
		int[] err = new int[1];
		PdfContext pi = open(cut);
		assertEquals(null, content(pi, 1, err));
		assertTrue(err[0] < 0);
		// as the filter does: rebuild once, then load again; the pages are gone, so it stays an error
		PDFCommon.rebuildXref(pi);
		// err is cleared so that the negative code checked next comes from the second load alone.
		err[0] = 0;
		assertEquals(null, content(pi, 1, err));
		assertTrue(err[0] < 0);

		err[0] = 0;
		assertEquals(null, content(open("just some text, no header".getBytes(StandardCharsets.US_ASCII)), 1, err));
		// Bytes with no PDF header must give the specific ERR_NOT_PDF code, not just any negative
		// value.
		assertEquals(PDFCommon.ERR_NOT_PDF, err[0]);
	}

	@Test
	void filtersDecode() throws Exception
	{
		// Only the first two decoded bytes are compared with Hi; substring drops whatever the lone
		// digit before the end marker decodes to, so that case is not checked here.
		assertEquals("Hi!", new String(PDFCommon.asciiHexDecode("48 69 2>".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.ISO_8859_1).substring(0, 2) + "!");
		java.util.zip.Deflater d = new java.util.zip.Deflater();
		byte[] src = "BT /F1 12 Tf (x) Tj ET".getBytes(StandardCharsets.US_ASCII);
		d.setInput(src);
		d.finish();
		byte[] buf = new byte[200];
		int n = d.deflate(buf);
		// a truncated Flate stream keeps what could be decoded
		byte[] part = PDFCommon.inflate(Arrays.copyOf(buf, n - 4));
		assertTrue(new String(part, StandardCharsets.ISO_8859_1).startsWith("BT /F1"));
	}

	/** One page showing a single image (JPEG or Flate), with a URI link on it. */
	private static byte[] imagePagePdf(boolean jpeg) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// A new TYPE_INT_RGB BufferedImage is zero-filled, so the 40 x 30 image is black.
			// JPEGFactory stores it as DCT data and LosslessFactory stores it as Flate data.
			java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
			PDImageXObject img = jpeg ? JPEGFactory.createFromImage(doc, bi) : LosslessFactory.createFromImage(doc, bi);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.drawImage(img, 0, 0, 612, 792);
			}
			PDAnnotationLink link = new PDAnnotationLink();
			// The link's URI action is what the probe with mode 1024 reads back into
			// linkDestination.
			link.setRectangle(new PDRectangle(10, 10, 100, 20));
			PDActionURI uri = new PDActionURI();
			uri.setURI("https://example.com/x");
			link.setAction(uri);
			p.getAnnotations().add(link);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static int probe(byte[] pdf, int mode, int seed, PdfContext[] ctx) throws Exception
	{
		PdfContext pi = open(pdf);
		// probeResult is preset to seed before processPage, so the expected value also shows
		// whether the probe changed it.
		pi.probeResult = seed;
		PDFCommon.processPage(pi, 1, new int[1], mode, null, 0);
		ctx[0] = pi;
		return pi.probeResult;
	}

	@Test
	void imagePageAndLinkProbes() throws Exception
	{
		PdfContext[] pi = new PdfContext[1];
		byte[] jpeg = imagePagePdf(true);
		byte[] flate = imagePagePdf(false);
		byte[] text = twoPagePdf(false);
		// With mode 4096 and seed -1 both image pages give 1 and the text page gives 0; with mode
		// 16384 and seed 0 the JPEG page gives 1 but the Flate page gives 0, so that mode tells
		// the two image encodings apart.
		assertEquals(1, probe(jpeg, 4096, -1, pi));
		assertEquals(1, probe(jpeg, 16384, 0, pi));
		assertEquals(1, probe(flate, 4096, -1, pi));
		assertEquals(0, probe(flate, 16384, 0, pi));
		assertEquals(0, probe(text, 4096, -1, pi));

		// With mode 512 the image page gives 1 and the text page gives 0.
		assertEquals(1, probe(jpeg, 512, 0, pi));
		assertEquals(0, probe(text, 512, 0, pi));
		// With mode 1024 and seed 0 the URI comes back as a PDF literal string with its
		// parentheses; with seed 1 the array comes back empty.
		probe(jpeg, 1024, 0, pi);
		assertEquals("(https://example.com/x)", new String(pi[0].linkDestination, StandardCharsets.ISO_8859_1));
		probe(jpeg, 1024, 1, pi);
		assertEquals(0, pi[0].linkDestination.length);
	}

	@Test
	void bytesBeforeTheHeaderAreSkippedWithAnXrefStream() throws Exception
	{
		byte[] pdf = twoPagePdf(true);
		// Six bytes before the header shift every object 6 bytes past the offset stored for it,
		// yet both pages must still load through the xref stream.
		byte[] shifted = new byte[pdf.length + 6];
		System.arraycopy("junk\r\n".getBytes(StandardCharsets.ISO_8859_1), 0, shifted, 0, 6);
		System.arraycopy(pdf, 0, shifted, 6, pdf.length);
		assertEquals(2, pageCount(shifted));
		int[] err = new int[1];
		assertTrue(content(open(shifted), 2, err).contains("Tj"));
		assertEquals(0, err[0]);
	}

	@Test
	void aBlankLineBeforeTheTrailerKeywordIsAllowed() throws Exception
	{
		String text = new String(twoPagePdf(false), StandardCharsets.ISO_8859_1);
		int at = text.lastIndexOf("\ntrailer");
		// A newline and two spaces go in before the last trailer keyword, leaving a blank line
		// there. The xref table and the objects come earlier, so their offsets and startxref stay
		// valid.
		byte[] pdf = (text.substring(0, at) + "\n  " + text.substring(at)).getBytes(StandardCharsets.ISO_8859_1);
		assertEquals(2, pageCount(pdf));
		int[] err = new int[1];
		assertTrue(content(open(pdf), 1, err).contains("Tj"));
		assertEquals(0, err[0]);
	}

	@Test
	void incrementalUpdateFollowsPrevXref() throws Exception
	{
		for (boolean compressed : new boolean[] {false, true})
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (PDDocument doc = org.apache.pdfbox.Loader.loadPDF(twoPagePdf(compressed)))
			{
				doc.addPage(new PDPage(PDRectangle.A5));
				// Marking the page tree and catalog as changed makes saveIncremental append them
				// with the new A5 page in an update section. The reader must then follow that
				// section back to the first xref to find pages 1 and 2.
				doc.getPages().getCOSObject().setNeedToBeUpdated(true);
				doc.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
				doc.saveIncremental(out);
			}
			byte[] pdf = out.toByteArray();
			assertEquals(3, pageCount(pdf), "compressed=" + compressed);
			PdfContext pi = open(pdf);
			int[] err = new int[1];
			content(pi, 3, err);
			assertEquals(0, err[0]);
			// A5 is 419.53 points wide, which shows that page 3 was read from the update section.
			assertEquals(419.53, pi.mediaBox.width, 0.01);
			pi = open(pdf);
			// Page 1 exists only in the first section, reached through the link from the update.
			assertTrue(content(pi, 1, err).contains("Tj"));
		}
	}
}
