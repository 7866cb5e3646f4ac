/*
 * Checks redaction of one rectangle on the first page of a Letter PDF built with PDFBox, both
 * through pdf.redactPage on bytes and through Snowbnd.IMGLOW_redact_page on files. Each test
 * builds a document, redacts it and reloads the result with Loader. It then inspects the text with
 * PDFTextStripper, the pixels with PDFRenderer at its default scale (one pixel per point, with a
 * top-left origin like the rectangles), or the pixels of the page's image XObject. The cases cover
 * text, an image, filled paths, a page index out of range, a rectangle clear of content and text
 * inside a form XObject.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDFormContentStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;

/** Redaction through pdf.redactPage and the SDK's own Redactor (rectangles in points from the top left). */
class RedactorTest
{
	/** "alpha secret omega" in 20 pt Helvetica on a Letter page, baseline 92 pt from the top, from x = 100. */
	private static byte[] page() throws Exception
	{
		// The baseline at user y 700 is 792 - 700 = 92 points from the top, and the 20 point
		// glyphs rise above it, so a rectangle from 75 to 90 crosses the letters.
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
				cs.newLineAtOffset(100, 700);
				cs.showText("alpha secret omega");
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static byte[] redact(byte[] data, Rectangle2D.Double rect, int color, int[] err)
	{
		// RedactionInterface order: rectangles, their number, page (0-based), colour (0xAARRGGBB)
		return new pdf().redactPage(new DataInputStream(new ByteArrayInputStream(data)), new Rectangle2D.Double[] {rect}, 1, 0, color, err);
	}

	@Test
	void redactingAWordRemovesItsTextAndBlackensTheRectangle() throws Exception
	{
		int[] err = new int[1];
		// "secret" runs from x 160 to 217; the rectangle stays off the spaces around it
		byte[] out = redact(page(), new Rectangle2D.Double(162, 75, 50, 15), 0xFF000000, err);
		assertEquals(0, err[0]);
		assertNotNull(out);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			String text = new PDFTextStripper().getText(doc);
			assertFalse(text.contains("secret"), text);
			assertTrue(text.contains("alpha"), text);
			assertTrue(text.contains("omega"), text);
			BufferedImage image = new PDFRenderer(doc).renderImage(0);
			// (187, 82) lies inside the rectangle and must be painted black; (187, 200) is far
			// from it and must stay white.
			assertEquals(0x000000, image.getRGB(187, 82) & 0xFFFFFF);
			assertEquals(0xFFFFFF, image.getRGB(187, 200) & 0xFFFFFF);
		}
	}

	@Test
	void imagePixelsUnderTheRectangleAreClearedAndTheOldImageDataIsGone() throws Exception
	{
		byte[] data;
		byte[] oldImage;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			// The image is all white, so any black pixel in the result was written by the
			// redaction.
			BufferedImage white = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 10; y++)
			{
				for (int x = 0; x < 20; x++)
				{
					white.setRGB(x, y, 0xFFFFFF);
				}
			}
			PDImageXObject image = LosslessFactory.createFromImage(doc, white);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				// 10 points a pixel: x 100 to 300, y 100 to 200 (592 to 692 from the top)
				cs.drawImage(image, 100, 100, 200, 100);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			data = out.toByteArray();
			// Keeps the original image's raw, still-encoded stream bytes so the output can later
			// be searched for them.
			try (InputStream raw = image.getCOSObject().createRawInputStream())
			{
				oldImage = raw.readAllBytes();
			}
		}
		int[] err = new int[1];
		// Rectangle x 150..200, y 600..650 from the top: at 10 points per pixel from x 100 and
		// from 592 at the top, it covers image columns 5 to 9.
		byte[] out = redact(data, new Rectangle2D.Double(150, 600, 50, 50), 0xFF000000, err);
		assertEquals(0, err[0]);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			PDResources resources = doc.getPage(0).getResources();
			BufferedImage image = ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
			// columns 5 to 9 and rows 1 to 5 lie under the rectangle
			assertEquals(0x000000, image.getRGB(7, 3) & 0xFFFFFF);
			assertEquals(0xFFFFFF, image.getRGB(0, 9) & 0xFFFFFF);
			assertEquals(0xFFFFFF, image.getRGB(15, 3) & 0xFFFFFF);
		}
		// The original encoded image bytes must not occur anywhere in the output, so they are not
		// kept beside the replacement.
		assertEquals(-1, indexOf(out, oldImage));
	}

	@Test
	void aPathUnderTheRectangleIsRemovedAndOthersStay() throws Exception
	{
		byte[] data;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(300, 300, 50, 50);
				cs.fill();
				cs.setNonStrokingColor(0f, 0f, 1f);
				cs.addRect(100, 300, 50, 50);
				cs.fill();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			data = out.toByteArray();
		}
		int[] err = new int[1];
		// the red square is 442 to 492 from the top; the rectangle covers a corner of it
		byte[] out = redact(data, new Rectangle2D.Double(305, 445, 10, 10), 0xFF000000, err);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			BufferedImage image = new PDFRenderer(doc).renderImage(0);
			// (340, 480) lies in the red square but outside the rectangle, and it must now be
			// white, so the whole path goes, not only its covered corner. The blue square at x
			// 100..150 stays, and the rectangle itself is black.
			assertEquals(0xFFFFFF, image.getRGB(340, 480) & 0xFFFFFF);
			assertEquals(0x0000FF, image.getRGB(125, 467) & 0xFFFFFF);
			assertEquals(0x000000, image.getRGB(310, 450) & 0xFFFFFF);
		}
	}

	private static int indexOf(byte[] data, byte[] part)
	{
		// Naive search for part in data that returns the first matching offset or -1; an empty
		// part matches at 0.
		for (int i = 0; i + part.length <= data.length; i++)
		{
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length))
			{
				return i;
			}
		}
		return -1;
	}

	@Test
	void aPageThatCannotBeRedactedGivesAnErrorStatus(@org.junit.jupiter.api.io.TempDir java.io.File dir) throws Exception
	{
		// Writes the one-page document to a temporary file, because this entry point takes input
		// and output paths.
		java.io.File in = new java.io.File(dir, "in.pdf");
		java.nio.file.Files.write(in.toPath(), page());
		// the document has one page; page index 3 cannot be redacted
		int status = new Snow.Snowbnd().IMGLOW_redact_page(in.getPath(), new java.io.File(dir, "out.pdf").getPath(),
				new Rectangle2D.Double[] {new Rectangle2D.Double(162, 75, 50, 15)}, 3, 0xFF000000);
		// Only a negative status is required, not a particular code.
		assertTrue(status < 0, "status " + status);
	}

	@Test
	void aRectangleAwayFromTheTextLeavesTheTextAndIsDrawnInItsColour() throws Exception
	{
		int[] err = new int[1];
		// 0xFFFF0000 is opaque red in 0xAARRGGBB. The rectangle x 300..340, y 400..420 touches no
		// text, so the full sentence survives and the rectangle's centre (320, 410) renders red.
		byte[] out = redact(page(), new Rectangle2D.Double(300, 400, 40, 20), 0xFFFF0000, err);
		assertNotNull(out);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			assertTrue(new PDFTextStripper().getText(doc).contains("alpha secret omega"));
			assertEquals(0xFF0000, new PDFRenderer(doc).renderImage(0).getRGB(320, 410) & 0xFFFFFF);
		}
	}

	@Test
	void aWordInsideAFormXObjectIsRemoved() throws Exception
	{
		byte[] data;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDFormXObject form = new PDFormXObject(doc);
			form.setBBox(PDRectangle.LETTER);
			form.setResources(new PDResources());
			try (PDFormContentStream cs = new PDFormContentStream(form))
			{
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
				cs.newLineAtOffset(100, 700);
				cs.showText("alpha secret omega");
				cs.endText();
			}
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				// The text exists only in the form's content stream, which the page invokes with
				// Do, so the redaction must follow into the form for the word to disappear.
				cs.drawForm(form);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			data = out.toByteArray();
		}
		int[] err = new int[1];
		byte[] out = redact(data, new Rectangle2D.Double(162, 75, 50, 15), 0xFF000000, err);
		assertNotNull(out);
		try (PDDocument doc = Loader.loadPDF(out))
		{
			String text = new PDFTextStripper().getText(doc);
			assertFalse(text.contains("secret"), text);
			assertTrue(text.contains("alpha"), text);
			assertTrue(text.contains("omega"), text);
		}
	}
}
