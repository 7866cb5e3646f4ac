/*
 * Checks how the page render draws AcroForm fields into the page. PDFBox builds Letter pages with
 * text fields, some with appearance streams and some with only a value and default appearance,
 * plus check boxes with /Yes and /Off appearances. Each page is rendered through
 * PdfFilterTest.render and inspected with darkPixels over each widget's rectangle, using the same
 * user-space coordinates the fixtures use. Further cases cover field values in text extraction,
 * fields drawn only on their own page, a field skipped for lack of any font, and encrypted copies
 * whose field strings must be decrypted before drawing.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

/**
 * The page's form-field pass (PdfForms.processAcroFormFields, run by the page render): the values of
 * filled AcroForm text fields are drawn into the page, from the field's appearance stream or, for a
 * field without one, from its value and default appearance.
 */
class PdfFormsTest
{
	/**
	 * A Letter page with "Form page" at (72,720) and three text fields in Helvetica 14: "shown"
	 * (100,600)-(400,630) holding "Filled Value" with an appearance stream, "built" (100,500)-(400,530)
	 * holding "Other Value" without one, and "empty" (100,400)-(400,430) without a value.
	 */
	static byte[] formPdf(boolean twoPages) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDType1Font helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page))
			{
				cs.beginText();
				cs.setFont(helvetica, 12);
				cs.newLineAtOffset(72, 720);
				cs.showText("Form page");
				cs.endText();
			}
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			// The name "Helv" is the font resource that the "/Helv 14 Tf 0 g" default appearance
			// strings refer to.
			dr.put(COSName.getPDFName("Helv"), helvetica);
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 14 Tf 0 g");
			PDTextField shown = field(form, page, "shown", 600);
			PDTextField built = field(form, page, "built", 500);
			field(form, page, "empty", 400);
			// The shown field keeps the appearance stream PDFBox creates for its value, while
			// built has its stream removed below.
			shown.setValue("Filled Value");
			built.setValue("Other Value");
			// the second field keeps its value but loses its appearance stream
			built.getWidgets().get(0).getCOSObject().removeItem(COSName.AP);
			if (twoPages)
			{
				// the fields sit on page 1; page 2 shows none of them
				doc.addPage(new PDPage(PDRectangle.LETTER));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/**
	 * Two check boxes (100,300)-(130,330) "on" in state /Yes and (200,300)-(230,330) "off" in state
	 * /Off; each has a /Yes appearance (a black square) and an /Off one (nothing). The text field
	 * "shown" is hidden (annotation flag 2).
	 */
	static byte[] checkBoxPdf() throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 14 Tf 0 g");
			PDTextField shown = field(form, page, "shown", 600);
			shown.setValue("Filled Value");
			// Setting the hidden flag on the text field's widget means it must draw nothing, even
			// though it has a value and an appearance.
			shown.getWidgets().get(0).setHidden(true);
			for (String state : new String[] {"Yes", "Off"})
			{
				PDCheckBox box = new PDCheckBox(form);
				// Each box is named after its state, so the two boxes are "Yes" and "Off".
				box.setPartialName(state);
				PDAnnotationWidget w = box.getWidgets().get(0);
				w.setRectangle(new PDRectangle(state.equals("Yes") ? 100 : 200, 300, 30, 30));
				w.setPage(page);
				page.getAnnotations().add(w);
				form.getFields().add(box);
				COSDictionary normal = new COSDictionary();
				// The /Yes appearance fills the whole 30x30 box black, and the /Off appearance has
				// empty content.
				normal.setItem(COSName.getPDFName("Yes"), square(doc, "0 g 0 0 30 30 re f"));
				normal.setItem(COSName.Off, square(doc, ""));
				PDAppearanceDictionary ap = new PDAppearanceDictionary();
				ap.setNormalAppearance(new PDAppearanceEntry(normal));
				w.setAppearance(ap);
				// Both the widget's appearance state and the field's /V are set to the same state,
				// so the chosen appearance is the same whichever of the two the render reads.
				w.setAppearanceState(state);
				box.getCOSObject().setName(COSName.V, state);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static COSDictionary square(PDDocument doc, String content) throws Exception
	{
		PDAppearanceStream s = new PDAppearanceStream(doc);
		// The 30x30 bounding box matches the widget rectangle, so the appearance maps onto it one
		// to one.
		s.setBBox(new PDRectangle(30, 30));
		try (java.io.OutputStream o = s.getCOSObject().createOutputStream())
		{
			o.write(content.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
		}
		return s.getCOSObject();
	}

	private static PDTextField field(PDAcroForm form, PDPage page, String name, float y) throws Exception
	{
		PDTextField f = new PDTextField(form);
		f.setPartialName(name);
		f.setDefaultAppearance("/Helv 14 Tf 0 g");
		PDAnnotationWidget w = f.getWidgets().get(0);
		// Each widget is 300 by 30 points at x 100, with its lower edge at the given y.
		w.setRectangle(new PDRectangle(100, y, 300, 30));
		w.setPage(page);
		// The widget is given the print flag, which the default flags do not set.
		w.setPrinted(true);
		page.getAnnotations().add(w);
		form.getFields().add(f);
		return f;
	}

	@Test
	void filledFieldValuesAreDrawnIntoThePage() throws Exception
	{
		Snowbnd s = PdfFilterTest.render(formPdf(false), 0);
		assertTrue(PdfFilterTest.darkPixels(s, 72, 715, 200, 735) > 50, "page text");
		assertTrue(PdfFilterTest.darkPixels(s, 100, 600, 400, 630) > 100, "field with an appearance stream");
		assertTrue(PdfFilterTest.darkPixels(s, 100, 500, 400, 530) > 100, "field without an appearance stream");
		// The empty field's rectangle must stay blank, with no border or placeholder drawn.
		assertEquals(0, PdfFilterTest.darkPixels(s, 100, 400, 400, 430), "empty field");
		// the values start at the left of their fields
		assertTrue(PdfFilterTest.darkPixels(s, 100, 600, 180, 630) > 20);
		// Dark pixels in the left 80 points and none in the right 100 show the text is drawn
		// left-aligned from the field's left edge.
		assertEquals(0, PdfFilterTest.darkPixels(s, 300, 600, 400, 630), "\"Filled Value\" ends before x 300");
	}

	@Test
	void fieldsAreDrawnOnlyOnTheirPage() throws Exception
	{
		Snowbnd s = PdfFilterTest.render(formPdf(true), 1);
		// Page index 1 is the second page, which has no fields, so the rectangles covering both
		// filled fields must be blank.
		assertEquals(0, PdfFilterTest.darkPixels(s, 100, 500, 400, 630));
	}

	@Test
	void fieldValuesAreExtractedAsText() throws Exception
	{
		int[] len = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(new DataInputStream(new ByteArrayInputStream(formPdf(false))), len, status, 0);
		assertEquals(0, status[0]);
		String s = PdfFilterTest.textOf(text, len[0]).replace(" ", "");
		assertTrue(s.contains("Formpage"), s);
		assertTrue(s.contains("FilledValue"), s);
		assertTrue(s.contains("OtherValue"), s);
	}

	@Test
	void checkBoxesShowTheAppearanceOfTheirStateAndHiddenFieldsNothing() throws Exception
	{
		Snowbnd s = PdfFilterTest.render(checkBoxPdf(), 0);
		// The box is inset 2 points so edge pixels don't count. That gives columns 141 to 176 and
		// rows 644 to 680, so 36 * 37 = 1332 pixels, and more than 900 must be dark.
		assertTrue(PdfFilterTest.darkPixels(s, 102, 302, 128, 328) > 900, "checked box");
		assertEquals(0, PdfFilterTest.darkPixels(s, 200, 300, 230, 330), "unchecked box");
		assertEquals(0, PdfFilterTest.darkPixels(s, 100, 600, 400, 630), "hidden field");
	}

	@Test
	void aFieldWithoutAppearanceOrDefaultAppearanceIsSkipped() throws Exception
	{
		byte[] pdf;
		try (PDDocument doc = new PDDocument())
		{
			PDPage page = new PDPage(PDRectangle.LETTER);
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources dr = new PDResources();
			dr.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
			form.setDefaultResources(dr);
			form.setDefaultAppearance("/Helv 14 Tf 0 g");
			PDTextField bare = field(form, page, "bare", 500);
			PDTextField shown = field(form, page, "shown", 600);
			bare.setValue("Bare Value");
			shown.setValue("Filled Value");
			// the first field has neither an appearance stream nor a default appearance (nor has the form)
			bare.getCOSObject().removeItem(COSName.AP);
			bare.getCOSObject().removeItem(COSName.DA);
			form.getCOSObject().removeItem(COSName.DA);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			pdf = out.toByteArray();
		}
		Snowbnd s = PdfFilterTest.render(pdf, 0);
		assertEquals(0, PdfFilterTest.darkPixels(s, 100, 500, 400, 530), "no font to draw the value with");
		// Skipping one field must not stop the pass from drawing the fields that follow it.
		assertTrue(PdfFilterTest.darkPixels(s, 100, 600, 400, 630) > 100, "the next field is still drawn");
	}

	@Test
	void aFieldWithoutAppearanceInAnEncryptedFileShowsItsDecryptedValue() throws Exception
	{
		byte[] plain = formPdf(false);
		// The plain render sets the dark pixel count that each encrypted copy must reproduce
		// exactly for the field drawn from its value.
		int expected = PdfFilterTest.darkPixels(PdfFilterTest.render(plain, 0), 100, 500, 400, 530);
		// Run 0 is RC4 without object streams, run 1 is AES without them, and run 2 is AES with
		// object streams.
		for (int run = 0; run < 3; run++)
		{
			// without object streams the field's /DA and /V strings are encrypted with its object's key;
			// inside an object stream (run 2) only the stream is
			boolean aes = run > 0;
			Snowbnd s = PdfFilterTest.render(PdfEncryptionTest.encrypt(plain, 128, aes,
					run == 2 ? CompressParameters.DEFAULT_COMPRESSION : CompressParameters.NO_COMPRESSION), 0);
			assertTrue(PdfFilterTest.darkPixels(s, 100, 600, 400, 630) > 100, "field with an appearance stream, run " + run);
			assertEquals(expected, PdfFilterTest.darkPixels(s, 100, 500, 400, 530), "\"Other Value\" as in the plain file, run " + run);
		}
	}
}
