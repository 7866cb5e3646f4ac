/*
 * Builds small PDFs in memory with PDFBox and runs page 1's content stream through the parser and
 * the content builder. The result is checked as a flat array of GraphicObject operations, each
 * picked out by its numeric opcode. build opens the saved bytes through SnbdFileio, parses the
 * page contents and then converts them using the page's resources. withOpcode filters the first
 * count[0] entries. The assertions then read each operation's numeric slots (x1, y1, x2, …) or its
 * operand object: a font record, a string's bytes, or a PdfImage with nested operations.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.util.Matrix;
import org.junit.jupiter.api.Test;

/** The content-stream builder: a page's operators as the renderer's operations, resources resolved. */
class ContentBuilderTest
{
	/**
	 * The 40 x 20 size is what the Do assertions expect: width 40, height 20, and 40*20*3 raw
	 * bytes.
	 */
	private static BufferedImage solid(int rgb)
	{
		BufferedImage bi = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 40; x++)
				bi.setRGB(x, y, rgb);
		return bi;
	}

	/** A page with a red rectangle, Helvetica text, a Flate and a JPEG image, a form and an ExtGState. */
	private static byte[] page() throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// The lossless factory stores the green image Flate-compressed and the JPEG factory
			// stores the blue one DCT-coded. The test expects filter 0 with decoded samples for
			// the first and filter 1 with JPEG bytes for the second.
			PDImageXObject flate = LosslessFactory.createFromImage(doc, solid(0x00ff00));
			PDImageXObject jpeg = JPEGFactory.createFromImage(doc, solid(0x0000ff));
			PDFormXObject form = new PDFormXObject(doc);
			form.setBBox(new PDRectangle(0, 0, 50, 50));
			// Scale 2 with translation (10, 20) is what the form's first operation must carry: 2
			// in x2, 10 in x1 and 20 in y1.
			form.setMatrix(new Matrix(2, 0, 0, 2, 10, 20).createAffineTransform());
			form.setResources(new PDResources());
			try (org.apache.pdfbox.pdmodel.PDFormContentStream fs = new org.apache.pdfbox.pdmodel.PDFormContentStream(form))
			{
				fs.addRect(0, 0, 5, 5);
				fs.fill();
			}
			PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
			gs.setNonStrokingAlphaConstant(0.5f);
			gs.setLineWidth(3f);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				// The ExtGState is set before anything is drawn, so its line width 3 and fill
				// alpha 0.5 appear in the stream as their own operations.
				cs.setGraphicsStateParameters(gs);
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(100, 100, 200, 50);
				cs.fill();
				// CMYK 0 0 0 1 is asserted later to come out as RGB components that sum to 0.
				cs.setStrokingColor(0f, 0f, 0f, 1f);
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
				cs.newLineAtOffset(72, 700);
				// PDFBox escapes the parentheses when writing the string, and the Tj assertion
				// expects those backslashes.
				cs.showText("Hi (there)");
				cs.endText();
				// Draw order fixes the order of the Do operations: Flate image, then JPEG, then
				// form, read back as dos.get(0), get(1), get(2).
				cs.drawImage(flate, 100, 300, 80, 40);
				cs.drawImage(jpeg, 300, 300, 80, 40);
				cs.drawForm(form);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * A nonzero err[0] from parseContents fails the test before the builder runs. The returned
	 * array may be longer than the operation count, so callers only read the first count[0]
	 * entries.
	 */
	private static GraphicObject[] build(byte[] pdf, int[] count) throws Exception
	{
		PdfContext pi = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(pi);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(pdf, pdf.length, 0);
		pi.input = f;
		int[] err = new int[1];
		PdfStreamContents sc = PDFCommon.parseContents(pi, 1, err, 1, null);
		assertEquals(0, err[0]);
		return PDFCommon.buildGraphicObjects(pi, sc.data, sc.length, pi.resources, count, 0);
	}

	/**
	 * Entries are kept in stream order. When the opcode is absent the list is empty, so a caller's
	 * get(0) throws and the test fails there.
	 */
	private static List<GraphicObject> withOpcode(GraphicObject[] ops, int n, int opcode)
	{
		List<GraphicObject> found = new ArrayList<GraphicObject>();
		for (int i = 0; i < n; i++)
			if (ops[i].opcode == opcode)
				found.add(ops[i]);
		return found;
	}

	@Test
	void pageOperatorsBecomeRendererOperations() throws Exception
	{
		int[] count = new int[1];
		GraphicObject[] ops = build(page(), count);

		// re: x, y, width, height in x1, y1, x2, y2; rg: 0-255 red, green, blue in x2, y2, x3
		GraphicObject re = withOpcode(ops, count[0], 43).get(0);
		assertEquals(100, re.x1, 1e-9);
		assertEquals(100, re.y1, 1e-9);
		assertEquals(200, re.x2, 1e-9);
		assertEquals(50, re.y2, 1e-9);
		GraphicObject rg = withOpcode(ops, count[0], 44).get(0);
		// Colour components are scaled to 0-255, so the fill 1, 0, 0 becomes 255, 0, 0.
		assertEquals(255, (int) rg.x2);
		assertEquals(0, (int) rg.y2);
		assertEquals(0, (int) rg.x3);
		// K (CMYK 0 0 0 1) is black as RGB
		GraphicObject k = withOpcode(ops, count[0], 49).get(0);
		assertEquals(0, (int) k.x2 + (int) k.y2 + (int) k.x3);

		// the ExtGState: its line width and fill alpha as their own operations
		assertEquals(3, withOpcode(ops, count[0], 15).get(0).x1, 1e-6);
		assertEquals(0.5, withOpcode(ops, count[0], 72).get(0).x1, 1e-6);

		// Tf: the font record with the size; Tj: the string and its operator, closed by ']'
		PdfFontInfo font = (PdfFontInfo) withOpcode(ops, count[0], 55).get(0).operand;
		assertEquals(24, font.fontHeight, 1e-9);
		assertEquals("Helvetica", PDFCommon.newStringNull(font.baseFontName));
		assertTrue(font.standardFont);
		String tj = new String((byte[]) withOpcode(ops, count[0], 56).get(0).operand, StandardCharsets.ISO_8859_1);
		// ISO-8859-1 maps each operand byte to one char, so escapes and the closing bracket
		// survive unchanged.
		assertTrue(tj.startsWith("(Hi \\(there\\)) Tj]"), tj);
		GraphicObject td = withOpcode(ops, count[0], 53).get(0);
		assertEquals(72, td.x1, 1e-9);
		assertEquals(700, td.y1, 1e-9);

		// Do: the Flate image decoded to raw samples, the JPEG left coded, the form as operations
		List<GraphicObject> dos = withOpcode(ops, count[0], 17);
		assertEquals(3, dos.size());
		PdfImage flate = (PdfImage) dos.get(0).operand;
		assertEquals(40, flate.width);
		assertEquals(20, flate.height);
		assertEquals(0, flate.filter);
		assertEquals(1, flate.directDraw);
		assertEquals(3, flate.components);
		// 40 * 20 pixels * 3 components = 2400 bytes of decoded samples.
		assertEquals(40 * 20 * 3, flate.dataLength);
		// The first pixel is 0x00ff00, so its red byte is 0 and its green byte is 255.
		assertEquals(0, flate.data[0] & 0xff);
		assertEquals(255, flate.data[1] & 0xff);
		PdfImage jpeg = (PdfImage) dos.get(1).operand;
		assertEquals(1, jpeg.filter);
		// 0xFF 0xD8 is the JPEG start-of-image marker, showing the data was left coded.
		assertEquals(0xff, jpeg.data[0] & 0xff);
		assertEquals(0xd8, jpeg.data[1] & 0xff);
		PdfImage form = (PdfImage) dos.get(2).operand;
		assertNotNull(form.graphicObjects);
		GraphicObject cm = form.graphicObjects[0];
		assertEquals(11, cm.opcode);
		assertEquals(2, cm.x2, 1e-9);
		assertEquals(10, cm.x1, 1e-9);
		assertEquals(20, cm.y1, 1e-9);
		// The form's rectangle is counted in the form's own operation list, using its
		// graphicCount.
		assertEquals(1, withOpcode(form.graphicObjects, form.graphicCount, 43).size());
	}

	@Test
	void indexedColourSpaceGivesThePaletteColour() throws Exception
	{
		// an Indexed space over DeviceRGB with entry 1 = blue, selected with "1 sc"
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage();
			doc.addPage(p);
			org.apache.pdfbox.cos.COSArray indexed = new org.apache.pdfbox.cos.COSArray();
			indexed.add(COSName.INDEXED);
			indexed.add(COSName.DEVICERGB);
			indexed.add(org.apache.pdfbox.cos.COSInteger.ONE);
			// Hival is 1, so the lookup holds two RGB entries: entry 0 is 255, 0, 0 and entry 1 is
			// 0, 0, 255.
			indexed.add(new org.apache.pdfbox.cos.COSString(new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255}));
			PDResources res = new PDResources();
			res.getCOSObject().setItem(COSName.COLORSPACE, new org.apache.pdfbox.cos.COSDictionary());
			// Registering the array under /CS0 lets the raw "/CS0 cs" operator resolve it from the
			// page resources.
			res.getCOSObject().getCOSDictionary(COSName.COLORSPACE).setItem(COSName.getPDFName("CS0"), indexed);
			p.setResources(res);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.appendRawCommands("/CS0 cs 1 sc 0 0 10 10 re f\n");
			}
			doc.save(out);
		}
		int[] count = new int[1];
		GraphicObject[] ops = build(out.toByteArray(), count);
		// The "1 sc" colour is checked as opcode 44, the same one used for rg, with palette entry
		// 1 turned into 0, 0, 255.
		GraphicObject sc = withOpcode(ops, count[0], 44).get(0);
		assertEquals(0, (int) sc.x2);
		assertEquals(0, (int) sc.y2);
		assertEquals(255, (int) sc.x3);
	}

	@Test
	void inlineImageIsReadWithItsAbbreviations() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage();
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				// The inline image is 2 x 1 pixels at 8 bits in RGB, hex-coded. Its data FF0000
				// 00FF00 ends at '>' and decodes to 6 bytes: a red pixel, then a green one.
				cs.appendRawCommands("q 20 0 0 10 50 50 cm BI /W 2 /H 1 /BPC 8 /CS /RGB /F /AHx ID FF0000 00FF00> EI Q 1 g\n");
			}
			doc.save(out);
		}
		int[] count = new int[1];
		GraphicObject[] ops = build(out.toByteArray(), count);
		PdfImage img = (PdfImage) withOpcode(ops, count[0], 17).get(0).operand;
		assertEquals(2, img.width);
		assertEquals(1, img.height);
		assertEquals(3, img.components);
		assertEquals(0, img.filter);
		assertEquals(6, img.dataLength);
		// Byte 0 is pixel 0's red and byte 4 is pixel 1's green, both 255, and filter 0 shows the
		// hex coding was removed.
		assertEquals(255, img.data[0] & 0xff);
		assertEquals(255, img.data[4] & 0xff);
		// the operators after EI are read again (the content's Q and the closing Q of the page's q ... Q)
		assertEquals(1, withOpcode(ops, count[0], 26).get(0).x1, 1e-9);
		assertEquals(2, withOpcode(ops, count[0], 42).size());
		assertEquals(41, ops[0].opcode);
		// ops[count[0] - 1] is the last valid entry, not the array's end.
		assertEquals(42, ops[count[0] - 1].opcode);
	}
}
