/*
 * Tests the page jobs of the pdf class. Each case builds a PDF with PDFBox, runs extract_pdf_page,
 * extract_rotated_pdf_page, delete_pdf_page or append_pdf_page on it, and reads the result back
 * with PDFBox. Each source page shows its own 1-based number, so pageTexts joined with | shows
 * both the count and the order of pages after a job. The extract and delete jobs read their input
 * through an in-memory SnbdFileio from file, while append_pdf_page takes raw byte arrays.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/** Page extraction, appending and deletion through pdf's page jobs and the SDK's own writer (writePDF). */
class WritePdfTest
{
	/** A PDF whose page i (1-based) shows "Page i words". */
	private static byte[] pdf(int pages, boolean compressed) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			// Pages are numbered from 1, so the page at index i - 1 reads Page i words.
			for (int i = 1; i <= pages; i++)
			{
				PDPage page = new PDPage(PDRectangle.LETTER);
				doc.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(doc, page))
				{
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
					cs.newLineAtOffset(72, 700);
					cs.showText("Page " + i + " words");
					cs.endText();
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, compressed ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION);
			return out.toByteArray();
		}
	}

	private static SnbdFileio file(byte[] data)
	{
		SnbdFileio f = new SnbdFileio();
		f.OS_open(data, data.length, 0);
		return f;
	}

	/** pdf.extract_pdf_page / extract_rotated_pdf_page: page is 0-based, rotate is added to the page's rotation. */
	private static byte[] extract(byte[] data, int page, int rotate) throws Exception
	{
		// Only err[0] is checked, and it must be 0 for either job; a null result fails the test
		// here rather than in the caller.
		int[] err = new int[2];
		// A rotation of 0 takes the plain extraction job; any other value takes the rotated one.
		byte[] out = rotate == 0 ? new pdf().extract_pdf_page(null, file(data), page, err)
			: new pdf().extract_rotated_pdf_page(null, file(data), page, rotate, err);
		assertEquals(0, err[0]);
		assertNotNull(out);
		return out;
	}

	/** pdf.append_pdf_page: the first page of page goes after the pages of doc. */
	private static byte[] append(byte[] doc, byte[] page) throws Exception
	{
		byte[] out = new pdf().append_pdf_page(doc, page);
		assertNotNull(out);
		return out;
	}

	private static String[] pageTexts(byte[] data) throws Exception
	{
		try (PDDocument doc = Loader.loadPDF(data))
		{
			// Each page is stripped alone with a 1-based start and end page, and trim drops the
			// line breaks the stripper adds around it.
			String[] texts = new String[doc.getNumberOfPages()];
			PDFTextStripper stripper = new PDFTextStripper();
			for (int i = 0; i < texts.length; i++)
			{
				stripper.setStartPage(i + 1);
				stripper.setEndPage(i + 1);
				texts[i] = stripper.getText(doc).trim();
			}
			return texts;
		}
	}

	@Test
	void extractingPageTwoGivesAOnePagePdfWithItsText() throws Exception
	{
		// Index 1 is the second page, so the one-page result must read Page 2 words.
		byte[] out = extract(pdf(3, true), 1, 0);
		assertNotNull(out);
		assertEquals("Page 2 words", String.join("|", pageTexts(out)));
	}

	@Test
	void deletingPageOneLeavesTheOtherTwo() throws Exception
	{
		int[] err = new int[1];
		// The page index goes in boxed as an Integer; removing index 0 must leave pages 2 and 3 in
		// order.
		byte[] out = new pdf().delete_pdf_page(null, file(pdf(3, true)), Integer.valueOf(0), err);
		assertNotNull(out);
		assertEquals("Page 2 words|Page 3 words", String.join("|", pageTexts(out)));
	}

	@Test
	void appendingAPageGivesFour() throws Exception
	{
		// The host is an uncompressed 3-page file and the added page comes from extracting a
		// compressed 1-page file; the new fourth page keeps its text Page 1 words.
		byte[] out = append(pdf(3, false), extract(pdf(1, true), 0, 0));
		assertEquals("Page 1 words|Page 2 words|Page 3 words|Page 1 words", String.join("|", pageTexts(out)));
	}

	@Test
	void appendingADocumentThatCannotBeReadGivesNoDocument() throws Exception
	{
		// 400 bytes of x carry no PDF header or xref, so the host cannot be read and the job must
		// return null.
		byte[] notAPdf = new byte[400];
		java.util.Arrays.fill(notAPdf, (byte) 'x');
		org.junit.jupiter.api.Assertions.assertNull(new pdf().append_pdf_page(notAPdf, pdf(1, false)));
	}

	@Test
	void appendedDocumentsCanBeAppendedToAgain() throws Exception
	{
		// the merged file keeps its page tree and catalog after all other objects
		byte[] doc = pdf(3, true);
		// The inner append adds page 2 and the outer one adds page 1 to its result, so the outer
		// call reads a file written by append_pdf_page itself; the pages must read 1, 2, 3, 2, 1.
		byte[] out = append(append(doc, extract(doc, 1, 0)), extract(doc, 0, 0));
		assertEquals("Page 1 words|Page 2 words|Page 3 words|Page 2 words|Page 1 words", String.join("|", pageTexts(out)));
	}

	@Test
	void appendingToAPageWithTwoContentStreamsAndInheritedResourcesKeepsThem() throws Exception
	{
		byte[] data;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			for (String words : new String[] {"First stream", "Second stream"})
			{
				// APPEND adds a second content stream to the same page instead of replacing the
				// first, and each pass creates a new PDType1Font, which is why two fonts are
				// expected below.
				try (PDPageContentStream cs = new PDPageContentStream(doc, page, PDPageContentStream.AppendMode.APPEND, true))
				{
					cs.beginText();
					cs.setFont(new PDType1Font(Standard14Fonts.FontName.COURIER), 12);
					cs.newLineAtOffset(72, words.startsWith("F") ? 700 : 600);
					cs.showText(words);
					cs.endText();
				}
			}
			// the resources move up to the page tree root, from where the page inherits them
			COSDictionary resources = page.getCOSObject().getCOSDictionary(COSName.RESOURCES);
			page.getCOSObject().removeItem(COSName.RESOURCES);
			doc.getPages().getCOSObject().setItem(COSName.RESOURCES, resources);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			data = out.toByteArray();
		}
		byte[] out = append(data, pdf(1, false));
		// Both content streams come out as one page, their lines joined by a newline, followed by
		// the appended page.
		assertEquals("First stream\nSecond stream|Page 1 words", String.join("|", pageTexts(out)));
		try (PDDocument doc = Loader.loadPDF(out))
		{
			// PDFBox's getResources also follows inherited resources, so this checks that both
			// fonts still reach the first page after the merge.
			assertEquals(2, doc.getPage(0).getResources().getCOSObject().getCOSDictionary(COSName.FONT).size());
		}
	}

	@Test
	void rotatedExtractionAddsTheRotation() throws Exception
	{
		// The Letter page starts at rotation 0, so adding 270 must give 270.
		byte[] out = extract(pdf(2, false), 0, 270);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			assertEquals(270, doc.getPage(0).getRotation());
		}
	}

	@Test
	void cropBoxWithAnOffsetIsKept() throws Exception
	{
		byte[] data;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			// The crop box starts at (50, 60) with size 300 x 400, so its upper corner is (350,
			// 460); the media box stays Letter, 612 wide.
			page.setCropBox(new PDRectangle(50, 60, 300, 400));
			doc.addPage(page);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			data = out.toByteArray();
		}
		try (PDDocument doc = Loader.loadPDF(extract(data, 0, 0)))
		{
			PDRectangle crop = doc.getPage(0).getCropBox();
			assertEquals(50, crop.getLowerLeftX(), 0.01);
			assertEquals(60, crop.getLowerLeftY(), 0.01);
			assertEquals(350, crop.getUpperRightX(), 0.01);
			assertEquals(460, crop.getUpperRightY(), 0.01);
			assertEquals(612, doc.getPage(0).getMediaBox().getWidth(), 0.01);
		}
	}
}
