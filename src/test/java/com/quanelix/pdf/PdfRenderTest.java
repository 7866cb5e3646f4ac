/*
 * Builds small Letter PDFs with PDFBox in memory, renders page 1 of each through the package's own
 * pipeline, and checks colours and dark-pixel counts at chosen device points. The builders (page,
 * rotatedPage and the inline streams in each test) produce bytes. render parses those bytes with
 * PDFCommon.parseContents into a PdfContext, sizes a Dib from the media box, dpi and rotation,
 * runs the operations with FontFactory.renderContents and returns the drawn image. At 72 dpi
 * device y is 792 minus user y, which is why most checks subtract from 792. The last test calls
 * PdfColor.readIndexedColor directly, with no rendering.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.SnbdFileio;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

/** A page drawn by the renderer (FontFactory) from the operations PDFCommon builds. */
class PdfRenderTest
{
	/**
	 * Fills every pixel of a 40 x 20 RGB image with one 0xRRGGBB colour, so wherever an image made
	 * from it lands, it should show that exact colour.
	 */
	private static BufferedImage solid(int rgb)
	{
		BufferedImage bi = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 40; x++)
				bi.setRGB(x, y, rgb);
		return bi;
	}

	/** Letter page: red rectangle, Helvetica and TrueType text, a Flate (green) and a JPEG (blue) image. */
	private static byte[] page() throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// The same solid image goes through two encoders. The lossless one must come back as
			// exactly 0x00ff00, while the JPEG one is only checked within a tolerance because
			// compression shifts its colour slightly.
			PDImageXObject flate = LosslessFactory.createFromImage(doc, solid(0x00ff00));
			PDImageXObject jpeg = JPEGFactory.createFromImage(doc, solid(0x0000ff));
			PDFont tt;
			// Loads LiberationSans from the resources in the PDFBox jar, found through the
			// PDDocument class, so that an embedded TrueType font sits beside the Standard 14
			// Helvetica; WinAnsiEncoding lets showText map the plain ASCII H.
			try (InputStream in = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
			{
				tt = PDTrueTypeFont.load(doc, in, WinAnsiEncoding.INSTANCE);
			}
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(100, 100, 200, 50);
				cs.fill();
				// Text is filled in black; without this reset it would inherit the red set for the
				// rectangle.
				cs.setNonStrokingColor(0f, 0f, 0f);
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
				cs.newLineAtOffset(72, 700);
				cs.showText("HHHH");
				cs.endText();
				cs.beginText();
				cs.setFont(tt, 36);
				cs.newLineAtOffset(72, 600);
				cs.showText("HHHH");
				cs.endText();
				// Each image is scaled to 80 x 40 points, so at 72 dpi the green one covers device
				// x 100 to 180 and y 452 to 492.
				cs.drawImage(flate, 100, 300, 80, 40);
				cs.drawImage(jpeg, 300, 300, 80, 40);
				// a stencil mask (all samples 0: painted) in the fill colour, and a gray inline image
				cs.appendRawCommands("0 0 1 rg q 40 0 0 40 400 600 cm BI /W 8 /H 8 /IM true /BPC 1 /F /AHx ID 0000000000000000> EI Q\n");
				cs.appendRawCommands("q 40 0 0 40 500 600 cm BI /W 1 /H 1 /BPC 8 /CS /G /F /AHx ID 80> EI Q\n");
			}
			// Saving inside the try keeps the document open until its bytes are written; the
			// returned array is all that render needs.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** A Letter page turned by /Rotate 90 with a red rectangle and, under a 0.5 scale, a blue square and text. */
	private static byte[] rotatedPage() throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			// With rotation 90, render swaps the media box sides, so at 72 dpi the image is 792
			// wide and 612 high.
			p.setRotation(90);
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(100, 100, 200, 50);
				cs.fill();
				cs.saveGraphicsState();
				// Halves all coordinates until restoreGraphicsState: the square at 400..500 lands
				// at 200..250 in user space, and the text origin 200, 1200 lands at 100, 600.
				cs.transform(new org.apache.pdfbox.util.Matrix(0.5f, 0, 0, 0.5f, 0, 0));
				cs.setNonStrokingColor(0f, 0f, 1f);
				cs.addRect(400, 400, 100, 100);
				cs.fill();
				cs.beginText();
				cs.setNonStrokingColor(0f, 0f, 0f);
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 48);
				cs.newLineAtOffset(200, 1200);
				cs.showText("HHHH");
				cs.endText();
				cs.restoreGraphicsState();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** Renders page 1 at dpi and bit depth as pdf.java does: page state, operations, executed. */
	private static BufferedImage render(byte[] pdf, int dpi, int bits) throws Exception
	{
		// Creates a fresh page context and attaches the PDF bytes, opened in a SnbdFileio with
		// length pdf.length and offset 0, as its input before parsing.
		PdfContext pi = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(pi);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(pdf, pdf.length, 0);
		pi.input = f;
		int[] err = new int[1];
		// Parses page 1; later steps read pi.contents, pi.resources, pi.mediaBox and pi.rotation
		// from the context. err[0] must stay 0, or the test fails before any drawing.
		PDFCommon.parseContents(pi, 1, err, 1, null);
		assertEquals(0, err[0]);
		Dib dib = new Dib();
		dib.header = new Dib_Head();
		// Sizes the bitmap as media box points times dpi / 72, swapping width and height for 90
		// and 270 degrees; a Letter page at 144 dpi gives 612 * 2 = 1224 by 792 * 2 = 1584 pixels.
		boolean turned = pi.rotation == 90 || pi.rotation == 270;
		dib.header.biWidth = (int) ((turned ? pi.mediaBox.height : pi.mediaBox.width) * dpi / 72);
		dib.header.biHeight = (int) ((turned ? pi.mediaBox.width : pi.mediaBox.height) * dpi / 72);
		// bits sets the depth of the result: 24 gives an RGB image, and 8 gives TYPE_BYTE_GRAY, as
		// the second test asserts.
		GraphicsState gs = FontFactory.createImageState(dib.header, bits, pi, dpi, null, null, 0, 0, false, true);
		// A state stack of FontFactory.stateStackSize entries whose bottom entry is built from the
		// page context; renderContents must return 0 and leaves its drawing in gs.image.
		GraphicsState[] states = FontFactory.newStateArray(FontFactory.stateStackSize);
		states[0] = FontFactory.createState(pi);
		assertEquals(0, FontFactory.renderContents(gs, pi.contents, pi.resources, states, true));
		return gs.image;
	}

	/** Number of dark pixels in the device rectangle. */
	private static int dark(BufferedImage img, int x0, int y0, int x1, int y1)
	{
		// Counts pixels whose blue and green channels are both below 100, over x0..x1 and y0..y1
		// (lower bounds included, upper excluded). Pure red 0xff0000 also counts as dark, so text
		// regions are kept away from red paint. In a gray image all channels are equal, so this
		// becomes a threshold on the gray level.
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((img.getRGB(x, y) & 0xff) < 100 && (img.getRGB(x, y) >> 8 & 0xff) < 100)
					n++;
		return n;
	}

	@Test
	void pageRendersShapesTextAndImages() throws Exception
	{
		// At 72 dpi one point is one pixel. The red rectangle spans device x 100 to 300 and y 642
		// to 692, so (200, 667) lies inside it and (200, 632) lies 10 points above it.
		BufferedImage img = render(page(), 72, 24);
		// device y = page height - user y
		assertEquals(0xff0000, img.getRGB(200, 792 - 125) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(200, 792 - 160) & 0xffffff);
		assertEquals(0x00ff00, img.getRGB(140, 792 - 320) & 0xffffff);
		// Blue must dominate and red stay low, which tolerates the JPEG's slight colour drift.
		int jpeg = img.getRGB(340, 792 - 320);
		assertTrue((jpeg & 0xff) > 200 && (jpeg >> 16 & 0xff) < 40, Integer.toHexString(jpeg));
		// the four H of each line: text on the line, nothing far to its right
		assertTrue(dark(img, 72, 792 - 730, 180, 792 - 690) > 100, "Helvetica");
		assertTrue(dark(img, 72, 792 - 630, 180, 792 - 590) > 100, "TrueType");
		// Helvetica HHHH at 36 points is about 104 points wide from x 72, so x 300 to 380 over
		// both text lines must hold no dark pixels.
		assertEquals(0, dark(img, 300, 792 - 730, 380, 792 - 580));
		// The stencil mask paints in the current fill colour set by 0 0 1 rg, so its centre is
		// pure blue; the 1 x 1 DeviceGray inline image with sample 0x80 must come out as 0x808080.
		int mask = img.getRGB(420, 792 - 620) & 0xffffff;
		assertEquals(0x0000ff, mask, Integer.toHexString(mask));
		int gray = img.getRGB(520, 792 - 620) & 0xffffff;
		assertEquals(0x808080, gray, Integer.toHexString(gray));
	}

	@Test
	void resolutionAndDepthFollowTheRequest() throws Exception
	{
		// At double resolution with 8 bit depth every user coordinate doubles, so the red
		// rectangle covers x 200..600 and y 1284..1384.
		BufferedImage img = render(page(), 144, 8);
		assertEquals(1224, img.getWidth());
		assertEquals(1584, img.getHeight());
		assertEquals(BufferedImage.TYPE_BYTE_GRAY, img.getType());
		// at 144 dpi the rectangle spans x 200-600; red is a mid gray at 8 bits
		int red = img.getRGB(400, 1584 - 250) & 0xff;
		// Red converted to gray lands between black and white; the test only bounds it.
		assertTrue(red > 40 && red < 200, Integer.toString(red));
		assertEquals(0xff, img.getRGB(650, 1584 - 250) & 0xff);
		// x 650 is beyond the rectangle's right edge at 600, and y 1264 is above its top at 1284,
		// so both read white 0xff.
		assertEquals(0xff, img.getRGB(400, 1584 - 320) & 0xff);
		// the text lines scale with the page: "HHHH" at 36 points is about 208 pixels wide at 144 dpi
		assertTrue(dark(img, 144, 1584 - 1460, 350, 1584 - 1380) > 400, "Helvetica");
		assertTrue(dark(img, 144, 1584 - 1260, 350, 1584 - 1180) > 400, "TrueType");
		// the fourth H of each line ends near x 352 (glyphs advance in device pixels)
		assertTrue(dark(img, 300, 1584 - 1460, 360, 1584 - 1380) > 100, "Helvetica spacing");
		assertTrue(dark(img, 300, 1584 - 1260, 360, 1584 - 1180) > 100, "TrueType spacing");
		assertEquals(0, dark(img, 380, 1584 - 1460, 700, 1584 - 1180));
	}

	@Test
	void rotatedPageAndScaledContentLandWhereTheyShow() throws Exception
	{
		BufferedImage img = render(rotatedPage(), 72, 24);
		assertEquals(792, img.getWidth());
		assertEquals(612, img.getHeight());
		// turned clockwise: user (x, y) shows at (y, x); the cm halves the square and the text
		assertEquals(0xff0000, img.getRGB(125, 200) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(225, 225) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(275, 275) & 0xffffff);
		// the text runs down from (600, 100): dark in a narrow column, none to its left and right
		assertTrue(dark(img, 580, 100, 625, 190) > 100);
		assertEquals(0, dark(img, 630, 100, 700, 190));
		assertEquals(0, dark(img, 520, 100, 575, 190));
	}

	@Test
	void clipLimitsPaintingUntilRestoreAndStrokesDraw() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				// Clips to the square 100..200, fills the whole page red through that clip, and
				// restores. It then fills a blue square and strokes a 6 point green line from x
				// 300 to 500 at y 60, which covers user y 57 to 63.
				cs.appendRawCommands("q 100 100 100 100 re W n 1 0 0 rg 0 0 612 792 re f Q 0 0 1 rg 400 400 50 50 re f 0 1 0 RG 6 w 300 60 m 500 60 l S\n");
			}
			doc.save(out);
		}
		BufferedImage img = render(out.toByteArray(), 72, 24);
		// Red appears only inside the clip: (150, 642) is within it, while (50, 742) and (300,
		// 492) are outside.
		assertEquals(0xff0000, img.getRGB(150, 792 - 150) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(50, 792 - 50) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(300, 792 - 300) & 0xffffff);
		// after Q the clip is gone again
		assertEquals(0x0000ff, img.getRGB(425, 792 - 425) & 0xffffff);
		// a 6 point green stroke along y 60
		assertEquals(0x00ff00, img.getRGB(400, 792 - 60) & 0xffffff);
		// User y 70 is 7 points above the stroke's upper edge at 63, so it stays white.
		assertEquals(0xffffff, img.getRGB(400, 792 - 70) & 0xffffff);
	}

	@Test
	void textArrayAdjustmentsMoveTheGlyphs() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 36);
				cs.newLineAtOffset(72, 500);
				// -2000 moves the second pair two ems (72 points) further right
				cs.showTextWithPositioning(new Object[] {"HH", -2000f, "HH"});
				cs.endText();
				// two strings on one line: the second starts where the first ended
				cs.beginText();
				cs.newLineAtOffset(72, 400);
				cs.showText("HH");
				cs.showText("HH");
				cs.endText();
			}
			doc.save(out);
		}
		BufferedImage img = render(out.toByteArray(), 72, 24);
		// Each HH is about 52 points wide. The first pair covers 72..124, the adjustment moves the
		// second pair to about 196..248, and the gap 130..190 stays clear.
		int top = 792 - 530, bottom = 792 - 500;
		assertTrue(dark(img, 72, top, 124, bottom) > 100);
		assertEquals(0, dark(img, 130, top, 190, bottom));
		assertTrue(dark(img, 196, top, 250, bottom) > 100);
		// On the second line the second HH follows at about 124..176, so 126..176 is dark and
		// 180..260 is empty; restarting each Tj at the line start would fail both checks.
		assertTrue(dark(img, 126, 792 - 430, 176, 792 - 400) > 100);
		assertEquals(0, dark(img, 180, 792 - 430, 260, 792 - 400));
	}

	@Test
	void axialShadingFillsTheClipWithItsGradient() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2 sh = redToBlue();
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				// The clip bounds the shading fill, which otherwise paints the whole clipping
				// region; restoring afterwards keeps the clip from reaching later content.
				cs.saveGraphicsState();
				cs.addRect(100, 100, 200, 100);
				cs.clip();
				cs.shadingFill(sh);
				cs.restoreGraphicsState();
			}
			doc.save(out);
		}
		assertRedToBlue(render(out.toByteArray(), 72, 24));
	}

	/** An axial shading from red at x 100 to blue at x 300 (an exponential function, N 1). */
	private static org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2 redToBlue()
	{
		{
			// A type 2 function over domain 0..1 with C0 red, C1 blue and exponent N 1
			// interpolates linearly, so t 0.5 gives half red and half blue.
			org.apache.pdfbox.cos.COSDictionary fn = new org.apache.pdfbox.cos.COSDictionary();
			fn.setInt(org.apache.pdfbox.cos.COSName.FUNCTION_TYPE, 2);
			org.apache.pdfbox.cos.COSArray domain = new org.apache.pdfbox.cos.COSArray();
			domain.add(new org.apache.pdfbox.cos.COSFloat(0f));
			domain.add(new org.apache.pdfbox.cos.COSFloat(1f));
			fn.setItem(org.apache.pdfbox.cos.COSName.DOMAIN, domain);
			org.apache.pdfbox.cos.COSArray c0 = new org.apache.pdfbox.cos.COSArray();
			c0.setFloatArray(new float[] {1, 0, 0});
			org.apache.pdfbox.cos.COSArray c1 = new org.apache.pdfbox.cos.COSArray();
			c1.setFloatArray(new float[] {0, 0, 1});
			fn.setItem(org.apache.pdfbox.cos.COSName.C0, c0);
			fn.setItem(org.apache.pdfbox.cos.COSName.C1, c1);
			fn.setInt(org.apache.pdfbox.cos.COSName.N, 1);
			org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2 sh = new org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2(new org.apache.pdfbox.cos.COSDictionary());
			sh.setShadingType(org.apache.pdfbox.pdmodel.graphics.shading.PDShading.SHADING_TYPE2);
			sh.setColorSpace(org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB.INSTANCE);
			org.apache.pdfbox.cos.COSArray coords = new org.apache.pdfbox.cos.COSArray();
			// Coords x0 y0 x1 y1 give an axis from x 100 to x 300 along y 0. Points project onto
			// it, so t = (x - 100) / 200, which is 0.5 at x 200.
			coords.setFloatArray(new float[] {100, 0, 300, 0});
			sh.setCoords(coords);
			sh.setFunction(new org.apache.pdfbox.pdmodel.common.function.PDFunctionType2(fn));
			return sh;
		}
	}

	/** Red on the left of the 100,100 200x100 area, blue on its right, white outside. */
	private static void assertRedToBlue(BufferedImage img)
	{
		// x 105 and 295 lie near the ends of the axis, so red and blue must each exceed 220 with
		// the other channel below 40; at x 200 the red channel is about 127, checked within
		// 90..170.
		int left = img.getRGB(105, 792 - 150);
		int right = img.getRGB(295, 792 - 150);
		assertTrue((left >> 16 & 0xff) > 220 && (left & 0xff) < 40, Integer.toHexString(left));
		assertTrue((right & 0xff) > 220 && (right >> 16 & 0xff) < 40, Integer.toHexString(right));
		int middle = img.getRGB(200, 792 - 150);
		assertTrue((middle >> 16 & 0xff) > 90 && (middle >> 16 & 0xff) < 170, Integer.toHexString(middle));
		// outside the clip nothing is painted
		assertEquals(0xffffff, img.getRGB(50, 792 - 150) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(200, 792 - 250) & 0xffffff);
	}

	@Test
	void shadingPatternFillsThePath() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern pattern = new org.apache.pdfbox.pdmodel.graphics.pattern.PDShadingPattern();
			pattern.setShading(redToBlue());
			// The resources are attached to the page before add, so the pattern goes into the
			// page's own dictionary. add returns the generated name, which the raw operators
			// select with scn after choosing the Pattern colour space.
			PDResources res = new PDResources();
			p.setResources(res);
			COSName name = res.add(pattern);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.appendRawCommands("/Pattern cs /" + name.getName() + " scn 100 100 200 100 re f\n");
			}
			doc.save(out);
		}
		// The same checks as the clipped shading fill apply, since the shading and the filled
		// rectangle are identical.
		assertRedToBlue(render(out.toByteArray(), 72, 24));
	}

	@Test
	void type3GlyphsRunTheirProcedures() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// code 65 draws a full 1000 x 1000 glyph-space square
			org.apache.pdfbox.cos.COSStream proc = doc.getDocument().createCOSStream();
			try (java.io.OutputStream os = proc.createOutputStream())
			{
				os.write("1000 0 0 0 1000 1000 d1 0 0 1000 1000 re f".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			}
			org.apache.pdfbox.cos.COSDictionary procs = new org.apache.pdfbox.cos.COSDictionary();
			procs.setItem(COSName.getPDFName("sq"), proc);
			// Differences [65 /sq] maps code 65 (A) to the glyph name sq, which is the key of the
			// procedure in CharProcs.
			org.apache.pdfbox.cos.COSArray diffs = new org.apache.pdfbox.cos.COSArray();
			diffs.add(org.apache.pdfbox.cos.COSInteger.get(65));
			diffs.add(COSName.getPDFName("sq"));
			org.apache.pdfbox.cos.COSDictionary enc = new org.apache.pdfbox.cos.COSDictionary();
			enc.setItem(COSName.DIFFERENCES, diffs);
			org.apache.pdfbox.cos.COSDictionary font = new org.apache.pdfbox.cos.COSDictionary();
			font.setItem(COSName.TYPE, COSName.FONT);
			font.setItem(COSName.SUBTYPE, COSName.TYPE3);
			org.apache.pdfbox.cos.COSArray fm = new org.apache.pdfbox.cos.COSArray();
			// A FontMatrix of 0.001 turns 1000 glyph units into one text unit, so at 50 points the
			// square is 50 points wide and high.
			fm.setFloatArray(new float[] {0.001f, 0, 0, 0.001f, 0, 0});
			font.setItem(COSName.FONT_MATRIX, fm);
			org.apache.pdfbox.cos.COSArray bbox = new org.apache.pdfbox.cos.COSArray();
			bbox.setFloatArray(new float[] {0, 0, 1000, 1000});
			font.setItem(COSName.FONT_BBOX, bbox);
			font.setItem(COSName.CHAR_PROCS, procs);
			font.setItem(COSName.ENCODING, enc);
			// FirstChar and LastChar are both 65, so Widths holds one entry: 1000 glyph units, the
			// advance that places the second A right after the first.
			font.setInt(COSName.FIRST_CHAR, 65);
			font.setInt(COSName.LAST_CHAR, 65);
			org.apache.pdfbox.cos.COSArray widths = new org.apache.pdfbox.cos.COSArray();
			widths.add(org.apache.pdfbox.cos.COSInteger.get(1000));
			font.setItem(COSName.WIDTHS, widths);
			PDResources res = new PDResources();
			org.apache.pdfbox.cos.COSDictionary fonts = new org.apache.pdfbox.cos.COSDictionary();
			fonts.setItem(COSName.getPDFName("T3"), font);
			res.getCOSObject().setItem(COSName.FONT, fonts);
			p.setResources(res);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.appendRawCommands("0 0 1 rg BT /T3 50 Tf 100 100 Td (AA) Tj ET BT /T3 50 Tf 100 300 Td [(A) -1000 (A)] TJ ET\n");
			}
			doc.save(out);
		}
		BufferedImage img = render(out.toByteArray(), 72, 24);
		// two 50-point squares side by side from x 100, in the fill colour
		assertEquals(0x0000ff, img.getRGB(125, 792 - 125) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(175, 792 - 125) & 0xffffff);
		// The squares end at x 200 and user y 150, so (225, 667) and (125, 617) fall outside them.
		assertEquals(0xffffff, img.getRGB(225, 792 - 125) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(125, 792 - 175) & 0xffffff);
		// in a TJ array: -1000 leaves one glyph width (50 points) free
		assertEquals(0x0000ff, img.getRGB(125, 792 - 325) & 0xffffff);
		// The adjustment pushes the second A from 150 to 200, leaving x 150..200 empty and a
		// square at 200..250.
		assertEquals(0xffffff, img.getRGB(175, 792 - 325) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(225, 792 - 325) & 0xffffff);
	}

	@Test
	void softMaskLetsTheBackgroundThrough() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// left half opaque green, right half fully transparent: PDFBox writes the alpha as /SMask
			BufferedImage bi = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < 20; y++)
				for (int x = 0; x < 40; x++)
					bi.setRGB(x, y, x < 20 ? 0xff00ff00 : 0x0000ff00);
			PDImageXObject img = LosslessFactory.createFromImage(doc, bi);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(0, 0, 612, 792);
				cs.fill();
				// Drawn 80 points wide, each of the 40 source columns spans 2 points. The opaque
				// half covers x 100..140, and the red background shows through the transparent
				// half at 140..180.
				cs.drawImage(img, 100, 300, 80, 40);
			}
			doc.save(out);
		}
		BufferedImage img = render(out.toByteArray(), 72, 24);
		assertEquals(0x00ff00, img.getRGB(120, 792 - 320) & 0xffffff);
		assertEquals(0xff0000, img.getRGB(170, 792 - 320) & 0xffffff);
	}
	@Test
	void tilingPatternFillShowsThePatternColour() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// a coloured 10 x 10 cell: a blue 8 x 8 square, stepped every 10 points
			org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern tp = new org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern();
			// Paint type 1 is a coloured pattern whose cell supplies its own colour (0 0 1 rg);
			// tiling type 1 keeps constant spacing.
			tp.setPaintType(1);
			tp.setTilingType(1);
			tp.setBBox(new PDRectangle(0, 0, 10, 10));
			tp.setXStep(10);
			tp.setYStep(10);
			tp.setResources(new PDResources());
			try (java.io.OutputStream o = tp.getContentStream().createOutputStream())
			{
				o.write("0 0 1 rg 0 0 8 8 re f\n".getBytes("ISO-8859-1"));
			}
			if (p.getResources() == null)
				p.setResources(new PDResources());
			COSName name = p.getResources().add(tp);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.appendRawCommands("/Pattern cs /" + name.getName() + " scn 100 100 200 100 re f\n");
			}
			doc.save(out);
		}
		BufferedImage img = render(out.toByteArray(), 72, 24);
		// Counts exactly blue pixels in an inset of the filled rectangle, device x 105..295 and y
		// 597..687. With 8 of every 10 points blue on each axis about 64% are blue, so requiring
		// more than half leaves a margin.
		int blue = 0;
		for (int y = 792 - 195; y < 792 - 105; y++)
			for (int x = 105; x < 295; x++)
				if ((img.getRGB(x, y) & 0xffffff) == 0x0000ff)
					blue++;
		assertTrue(blue > 190 * 90 / 2, "blue pixels " + blue);
		// the cells are 8 points of blue every 10: the columns 108 and 109 between them stay white
		for (int y = 792 - 195; y < 792 - 105; y++)
			assertEquals(0xffffff, img.getRGB(109, y) & 0xffffff);
		// nothing outside the rectangle
		assertEquals(0xffffff, img.getRGB(50, 792 - 50) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(350, 792 - 150) & 0xffffff);
	}

	@Test
	void indexedColourTakesItsPaletteEntry() throws Exception
	{
		// Builds a colour space by hand: a palette of two entries of three bytes each, so index 1
		// reads bytes 3 to 5, 0xc0 0x80 0x20.
		PDF_COLORSPACE cs = pdfparse.createColorSpace();
		cs.numComponents = 3;
		cs.palette.data = new byte[] {0, 0, 0, (byte) 0xc0, (byte) 0x80, 0x20};
		cs.palette.entries = 2;
		GraphicObject g = new GraphicObject();
		byte[] op = "1 sc".getBytes("ISO-8859-1");
		// Parses the operator bytes from offset 0 to op.length; the operand 1 picks the palette
		// entry, whose three components land in g.x2, g.y2 and g.x3.
		PdfColor.readIndexedColor(op, 0, op.length, cs, g);
		assertEquals(0xc0, g.x2);
		assertEquals(0x80, g.y2);
		assertEquals(0x20, g.x3);
	}
}
