/*
 * Drives the PDF format filter end to end through Snowbnd on documents built with PDFBox. A
 * fixture with known shapes, fonts and images is rendered, and pixels are sampled at user-space
 * points converted to 100 dpi rows. The tests also cover page counting, depth and resolution,
 * vector display and printing, text extraction from the SDK's UTF-16LE text stream, search boxes
 * and redaction, SVG output, encrypted copies and a damaged cross reference table. The helpers
 * render, rgbAt, darkPixels and textOf are shared with PdfFormsTest, and PdfEncryptionTest.encrypt
 * supplies the encrypted copies.
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.IMG_RECT;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quanelix.rastermaster.tsearch;

/**
 * The PDF format filter reached through Snowbnd: page count, rendering at the resolution and depth
 * IMGLOW_set_document_input sets, text, SVG, encrypted copies and a damaged cross reference table.
 * Needs the whole chain (pdf, FontFactory, pdf_svg, writePDF, Redactor) to compile.
 */
class PdfFilterTest
{
	/**
	 * documentPdf embeds this system font file, so every test built on that fixture needs it at
	 * this path.
	 */
	static final File TTF = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

	private static BufferedImage solid(Color c)
	{
		// The 40x30 image is later stretched to 120x90 points on the page, so only its single
		// colour matters.
		BufferedImage bi = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 40, 30);
		g.dispose();
		return bi;
	}

	/**
	 * Two Letter pages. Page 1: a red rectangle (100,100)-(300,150), "Hello Standard" in Helvetica
	 * at (72,700), "TrueType Words" in an embedded TrueType font at (72,650), a blue JPEG at
	 * (350,400) and a green Flate image at (350,200), both 120x90. Page 2: "Second page" and a red
	 * rectangle.
	 */
	static byte[] documentPdf() throws Exception
	{
		return documentPdf(CompressParameters.DEFAULT_COMPRESSION);
	}

	/**
	 * The compress argument selects whether PDFBox uses object streams and filtered content, which
	 * damagedXrefIsRebuilt runs both ways.
	 */
	static byte[] documentPdf(CompressParameters compress) throws Exception
	{
		try (PDDocument doc = new PDDocument())
		{
			PDPage p1 = new PDPage(PDRectangle.LETTER);
			PDPage p2 = new PDPage(PDRectangle.LETTER);
			doc.addPage(p1);
			doc.addPage(p2);
			PDFont helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			// The TrueType font is embedded with WinAnsiEncoding, giving the text extraction and
			// rendering a simple-font path distinct from the standard 14 Helvetica.
			PDFont trueType = PDTrueTypeFont.load(doc, TTF, WinAnsiEncoding.INSTANCE);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p1))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(100, 100, 200, 50);
				cs.fill();
				cs.setNonStrokingColor(0f, 0f, 0f);
				cs.beginText();
				cs.setFont(helvetica, 24);
				cs.newLineAtOffset(72, 700);
				cs.showText("Hello Standard");
				cs.endText();
				cs.beginText();
				cs.setFont(trueType, 24);
				cs.newLineAtOffset(72, 650);
				cs.showText("TrueType Words");
				cs.endText();
				cs.drawImage(JPEGFactory.createFromImage(doc, solid(Color.BLUE)), 350, 400, 120, 90);
				cs.drawImage(LosslessFactory.createFromImage(doc, solid(Color.GREEN)), 350, 200, 120, 90);
			}
			try (PDPageContentStream cs = new PDPageContentStream(doc, p2))
			{
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(100, 100, 200, 50);
				cs.fill();
				cs.setNonStrokingColor(0f, 0f, 0f);
				cs.beginText();
				cs.setFont(helvetica, 24);
				cs.newLineAtOffset(72, 700);
				cs.showText("Second page");
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out, compress);
			return out.toByteArray();
		}
	}

	/**
	 * A Letter page with "Find these words" at (72,700), 20 pt, in an embedded Type 0 font
	 * (Identity-H, with a ToUnicode CMap); these receives the x extent of "these" in points.
	 */
	static byte[] type0Pdf(double[] these) throws Exception
	{
		// The font is read from PDFBox's own resources, so this fixture needs no system font.
		try (PDDocument doc = new PDDocument(); InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"))
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			PDFont font = PDType0Font.load(doc, ttf);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				cs.beginText();
				cs.setFont(font, 20);
				cs.newLineAtOffset(72, 700);
				cs.showText("Find these words");
				cs.endText();
			}
			// getStringWidth is in thousandths of an em, so at 20 pt the width in points is width
			// / 1000 * 20 = width / 50. A width of 2000 units, for example, gives 40 pt.
			these[0] = 72 + font.getStringWidth("Find ") / 50;
			these[1] = these[0] + font.getStringWidth("these") / 50;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static DataInputStream in(byte[] pdf)
	{
		return new DataInputStream(new ByteArrayInputStream(pdf));
	}

	/** Page (0-based) rendered at 100 dpi, 24 bits. */
	static Snowbnd render(byte[] pdf, int page)
	{
		Snowbnd s = new Snowbnd();
		// The document input is set to 100 dpi and 24 bits. The page argument below is 0-based.
		s.IMGLOW_set_document_input(100, 24, 59);
		assertTrue(s.IMG_decompress_bitmap(in(pdf), page) >= 0, "page " + page);
		return s;
	}

	/** RGB of the pixel at a point given in PDF user space (72 per inch, y up) of a 100 dpi page. */
	static int[] rgbAt(Snowbnd s, double x, double y)
	{
		// The extra 8 bytes leave room for a row that is padded wider than 3 * width.
		byte[] row = new byte[s.getWidth() * 3 + 8];
		int px = (int) (x * 100 / 72);
		// Raster rows count from the top while PDF y counts up from the bottom. For a 1100-row
		// page, y 125 gives (int) 173.6 = 173 and then row 1100 - 1 - 173 = 926.
		int py = s.getHeight() - 1 - (int) (y * 100 / 72);
		assertTrue(s.IMGLOW_get_raster(py, row) >= 0);
		// Row bytes are in blue, green, red order, so they are read back to front to return red,
		// green, blue.
		return new int[] {row[3 * px + 2] & 0xff, row[3 * px + 1] & 0xff, row[3 * px] & 0xff};
	}

	/** Dark pixels in the box (x0,y0)-(x1,y1) of user space. */
	static int darkPixels(Snowbnd s, double x0, double y0, double x1, double y1)
	{
		byte[] row = new byte[s.getWidth() * 3 + 8];
		int n = 0;
		// Rows run from the top edge (y1) down to the bottom edge (y0), inclusive. For y0 695 and
		// y1 725 on 1100 rows, that is rows 1099 - 1006 = 93 to 1099 - 965 = 134.
		for (int py = s.getHeight() - 1 - (int) (y1 * 100 / 72); py <= s.getHeight() - 1 - (int) (y0 * 100 / 72); py++)
		{
			s.IMGLOW_get_raster(py, row);
			for (int px = (int) (x0 * 100 / 72); px < (int) (x1 * 100 / 72); px++)
			{
				// A pixel counts as dark only when all three channels are below 100, so the red
				// rectangle and the coloured images are not counted.
				if ((row[3 * px] & 0xff) < 100 && (row[3 * px + 1] & 0xff) < 100 && (row[3 * px + 2] & 0xff) < 100)
					n++;
			}
		}
		return n;
	}

	@Test
	void countsPages() throws Exception
	{
		// IMGLOW_get_pages returns the count directly, and it is 2 for the two-page fixture.
		assertEquals(2, new Snowbnd().IMGLOW_get_pages(in(documentPdf())));
	}

	@Test
	void rendersEachPageAtTheDocumentResolution() throws Exception
	{
		byte[] pdf = documentPdf();
		for (int page = 0; page < 2; page++)
		{
			Snowbnd s = render(pdf, page);
			// 8.5 x 11 inches; a 24-bit row is widened until 3 * width is a multiple of 4 (850 -> 852)
			assertTrue(s.getWidth() >= 850 && s.getWidth() <= 853, "width " + s.getWidth());
			assertEquals(1100, s.getHeight());
			assertEquals(24, s.getBitsPerPixel());
			// (200,125) lies inside the red rectangle (100,100)-(300,150), and (500,40) lies below
			// everything drawn.
			int[] red = rgbAt(s, 200, 125);
			assertTrue(red[0] > 200 && red[1] < 60 && red[2] < 60, java.util.Arrays.toString(red));
			int[] white = rgbAt(s, 500, 40);
			assertTrue(white[0] > 230 && white[1] > 230 && white[2] > 230, java.util.Arrays.toString(white));
			// The band 695 to 725 covers the 24 pt text line whose baseline is at y 700 on both
			// pages.
			assertTrue(darkPixels(s, 72, 695, 300, 725) > 100, "standard font text, page " + page);
		}
		Snowbnd s = render(pdf, 0);
		assertTrue(darkPixels(s, 72, 645, 300, 675) > 100, "TrueType text");
		// (410,445) is the middle of the JPEG box (350,400)-(470,490), and (410,245) is the middle
		// of the Flate box (350,200)-(470,290).
		int[] blue = rgbAt(s, 410, 445);
		assertTrue(blue[2] > 200 && blue[0] < 60 && blue[1] < 60, "JPEG " + java.util.Arrays.toString(blue));
		int[] green = rgbAt(s, 410, 245);
		assertTrue(green[1] > 200 && green[0] < 60 && green[2] < 60, "Flate " + java.util.Arrays.toString(green));
		// page 2 has no images
		Snowbnd s2 = render(pdf, 1);
		int[] none = rgbAt(s2, 410, 445);
		assertTrue(none[0] > 230 && none[2] > 230);
	}

	@Test
	void rendersAtTheDepthAndResolutionSet() throws Exception
	{
		byte[] pdf = documentPdf();
		for (int bpp : new int[] {1, 8})
		{
			Snowbnd s = new Snowbnd();
			// At 72 dpi one pixel is one point, so the page is 612 by 792. The width range allows
			// for rows widened at low depths.
			s.IMGLOW_set_document_input(72, bpp, 59);
			assertTrue(s.IMG_decompress_bitmap(in(pdf), 0) >= 0);
			assertEquals(bpp, s.getBitsPerPixel());
			assertTrue(s.getWidth() >= 612 && s.getWidth() <= 640, "width " + s.getWidth());
			assertEquals(792, s.getHeight());
		}
	}

	@Test
	void vectorDisplayDrawsThePage() throws Exception
	{
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(100, 24, 59);
		// With decomp_vect set, decompression keeps the page as vectors rather than rasterising
		// it.
		s.decomp_vect = true;
		assertTrue(s.IMG_decompress_bitmap(in(documentPdf()), 0) >= 0);
		// the page is kept in points and drawn later
		assertEquals(612, s.getWidth());
		assertEquals(792, s.getHeight());
		BufferedImage target = new BufferedImage(850, 1100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 850, 1100);
		assertTrue(s.IMG_display_bitmap(g, 0, 0, 850, 1100) >= 0);
		// most of the red rectangle (the evaluation watermark may cross it)
		int red = 0;
		int all = 0;
		// This samples inside the rectangle (100,100)-(300,150), inset by 5 to 10 points. Rows run
		// from 1099 - 201 = 898 to 1099 - 145 = 954, and columns from 152 to 402, with integer
		// division throughout.
		for (int y = 1099 - 145 * 100 / 72; y < 1099 - 105 * 100 / 72; y++)
		{
			for (int x = 110 * 100 / 72; x < 290 * 100 / 72; x++, all++)
			{
				Color c = new Color(target.getRGB(x, y));
				if (c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100)
					red++;
			}
		}
		assertTrue(red > all / 2, red + " of " + all);
	}

	@Test
	void printVectorDrawsStraightIntoTheGraphics() throws Exception
	{
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(72, 24, 59);
		s.decomp_vect = true;
		assertTrue(s.IMG_decompress_bitmap(in(documentPdf()), 0) >= 0);
		BufferedImage target = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		// no Snowbnd route to printing: the filter is called as a print loop would
		assertEquals(0, new pdf().printVector(s, g, 72, 24));
		// With y flipped on the 792-pixel target, (200,125) is inside the red rectangle, and
		// (410,445) below is inside the JPEG.
		Color c = new Color(target.getRGB(200, 791 - 125));
		assertTrue(c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100, c.toString());
		c = new Color(target.getRGB(410, 791 - 445));
		assertTrue(c.getBlue() > 200 && c.getRed() < 100, "JPEG " + c);
	}

	/** The characters of the SDK's text stream: the UTF-16LE runs between "%%SOTU" and "%%EOT". */
	static String textOf(byte[] stream, int len)
	{
		// ISO-8859-1 maps each byte to one char, so indexes in this string are byte offsets into
		// the binary stream.
		String all = new String(stream, 0, len, StandardCharsets.ISO_8859_1);
		StringBuilder text = new StringBuilder();
		for (int at = all.indexOf("%%SOTU\n"); at >= 0; at = all.indexOf("%%SOTU\n", at + 1))
		{
			// The 7 skips the "%%SOTU\n" marker itself.
			int start = at + 7;
			int end = all.indexOf("\n%%EOT", start);
			if (end < 0)
				break;
			// Masking with ~1 rounds the length down to a whole number of 2-byte UTF-16 units, so
			// a run of 23 bytes is decoded as 22.
			text.append(new String(stream, start, (end - start) & ~1, StandardCharsets.UTF_16LE));
		}
		return text.toString();
	}

	@Test
	void extractsTheWords() throws Exception
	{
		int[] len = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(in(documentPdf()), len, status, 0);
		assertEquals(0, status[0]);
		// Spaces are removed so the check does not depend on how the extractor spaces the words.
		String s = textOf(text, len[0]).replace(" ", "");
		assertTrue(s.contains("HelloStandard"), s);
		assertTrue(s.contains("TrueTypeWords"), s);
		// The last argument is the 0-based page, so 1 must give the second page's text only.
		text = new Snowbnd().IMGLOW_extract_text(in(documentPdf()), len, status, 1);
		s = textOf(text, len[0]).replace(" ", "");
		assertTrue(s.contains("Secondpage") && !s.contains("Hello"), s);
	}

	@Test
	void type0TextExtractsAndIsFoundAsItsText() throws Exception
	{
		int[] len = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(in(type0Pdf(new double[2])), len, status, 0);
		assertTrue(textOf(text, len[0]).replace(" ", "").contains("Findthesewords"), textOf(text, len[0]));
		assertNotNull(tsearch.return_search_rect(text, "these", 0, new int[1]));
	}

	@Test
	void searchBoxIsOnTheGlyphsAndRedactingItRemovesThatWordOnly(@TempDir File dir) throws Exception
	{
		double[] these = new double[2];
		byte[] pdf = type0Pdf(these);
		int[] len = new int[1];
		int[] status = new int[1];
		byte[] text = new Snowbnd().IMGLOW_extract_text(in(pdf), len, status, 0);
		// boxes are pixels at the text stream's 200 dpi; the baseline is 92 pt from the top
		IMG_RECT r = tsearch.return_search_rect(text, "these", 0, new int[1])[0].rc[0];
		// This is about 2.78 pixels per point. On the Letter page, the baseline at y 700 lies 792
		// - 700 = 92 points from the top.
		double px = 200 / 72.0;
		assertEquals(these[0] * px, r.left, 4);
		assertEquals(these[1] * px, r.right, 4);
		// The box top must sit more than 30 pixels (about 11 pt) above the baseline but no more
		// than 20 pt and 4 pixels above it. The bottom must fall below the baseline by less than
		// 15 pixels.
		assertTrue(r.top < 92 * px - 30 && r.top > 72 * px - 4 && r.bottom > 92 * px && r.bottom < 92 * px + 15, r.top + "-" + r.bottom);
		File src = new File(dir, "in.pdf");
		File dst = new File(dir, "out.pdf");
		Files.write(src.toPath(), pdf);
		// Dividing by px turns the pixel box back into points, keeping its top-left origin.
		Rectangle2D.Double points = new Rectangle2D.Double(r.left / px, r.top / px, (r.right - r.left) / px, (r.bottom - r.top) / px);
		assertTrue(new Snowbnd().IMGLOW_redact_page(src.getPath(), dst.getPath(), new Rectangle2D.Double[] {points}, 0, 0) >= 0);
		text = new Snowbnd().IMGLOW_extract_text(in(Files.readAllBytes(dst.toPath())), len, status, 0);
		// After redaction only "these" is gone, so the remaining words join to "Findwords".
		assertEquals("Findwords", textOf(text, len[0]).replace(" ", ""));
	}

	@Test
	void aLinearizedFileGivesItsPageCountFromTheHeader() throws Exception
	{
		// The bytes hold only a header and a linearization dictionary whose /N is 7. The expected
		// 7 can come only from that dictionary, since no page objects exist.
		StringBuilder head = new StringBuilder("%PDF-1.5\n%\u00e2\u00e3\u00cf\u00d3\n1 0 obj\n<</Linearized 1/L 91234/H [ 560 160]/O 4/E 2300/N 7/T 90000>>\nendobj\n");
		// The dictionary is padded with spaces to at least 200 bytes.
		while (head.length() < 200)
			head.append(' ');
		byte[] b = head.toString().getBytes(StandardCharsets.ISO_8859_1);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(b, b.length, 0);
		assertEquals(7, pdf.getPageCount(f).intValue());
	}

	@Test
	void hasTextTellsTextPagesFromImagePages() throws Exception
	{
		SnbdFileio f = new SnbdFileio();
		byte[] pdf = documentPdf();
		f.OS_open(pdf, pdf.length, 0);
		// Page 0 of the fixture holds text, so hasText is true.
		assertTrue(new pdf().hasText(new Snowbnd(), f, 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage();
			doc.addPage(p);
			try (PDPageContentStream cs = new PDPageContentStream(doc, p))
			{
				// The page is only an image covering the whole page, with no text operators.
				cs.drawImage(LosslessFactory.createFromImage(doc, solid(Color.GREEN)), 0, 0, 612, 792);
			}
			doc.save(out);
		}
		byte[] image = out.toByteArray();
		f = new SnbdFileio();
		f.OS_open(image, image.length, 0);
		assertFalse(new pdf().hasText(new Snowbnd(), f, 0));
		// pages count from 0: page 1 of a document whose second page is an image
		try (PDDocument doc = org.apache.pdfbox.Loader.loadPDF(documentPdf()))
		{
			// PDFBox numbers pages from 0, so this drops the fixture's second page and puts the
			// image page in its place.
			doc.removePage(1);
			doc.importPage(org.apache.pdfbox.Loader.loadPDF(image).getPage(0));
			out.reset();
			doc.save(out);
		}
		byte[] mixed = out.toByteArray();
		f = new SnbdFileio();
		f.OS_open(mixed, mixed.length, 0);
		assertTrue(new pdf().hasText(new Snowbnd(), f, 0));
		// The same stream is reused, so it is rewound to the start before the second call.
		f.seek(0, 0);
		assertFalse(new pdf().hasText(new Snowbnd(), f, 1));
	}

	@Test
	void svgOfPageOneIsWellFormedAndHasTheText() throws Exception
	{
		int[] len = new int[1];
		int[] status = new int[1];
		byte[] svg = new Snowbnd().IMG_vector_to_svg(in(documentPdf()), len, status, 0);
		assertEquals(0, status[0]);
		org.w3c.dom.Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(svg, 0, len[0]));
		// The parser factory is not namespace aware by default, so getLocalName may be null, and
		// the node name is used then.
		assertEquals("svg", d.getDocumentElement().getLocalName() == null ? d.getDocumentElement().getNodeName() : d.getDocumentElement().getLocalName());
		String text = d.getDocumentElement().getTextContent().replaceAll("\\s+", "");
		assertTrue(text.contains("HelloStandard"), text);
		// 24 pt text as CSS points (3/4 of the user units), and both images: the JPEG and the Flate one
		String xml = new String(svg, 0, len[0], StandardCharsets.UTF_8);
		// 24 user units as CSS points are 18; the pattern accepts 17.x or 18.x to allow rounding.
		assertTrue(xml.matches("(?s).*font-size:1[78]\\.[0-9]+pt.*"), xml);
		// Splitting on "<image " yields one more piece than there are occurrences, hence the minus
		// one.
		assertEquals(2, xml.split("<image ").length - 1);
	}

	@Test
	void encryptedCopiesRenderTheSame() throws Exception
	{
		byte[] pdf = documentPdf();
		Snowbnd plain = render(pdf, 0);
		byte[] a = new byte[plain.getWidth() * 3 + 8];
		byte[] b = new byte[a.length];
		// The pairs are {key bits, 1 for AES}: 128-bit RC4, 128-bit AES and 256-bit AES.
		for (int[] k : new int[][] {{128, 0}, {128, 1}, {256, 1}})
		{
			Snowbnd enc = render(PdfEncryptionTest.encrypt(pdf, k[0], k[1] == 1), 0);
			assertEquals(plain.getWidth(), enc.getWidth());
			// Every seventh row is compared, and each row must match the plain render byte for
			// byte.
			for (int y = 0; y < plain.getHeight(); y += 7)
			{
				plain.IMGLOW_get_raster(y, a);
				enc.IMGLOW_get_raster(y, b);
				assertArrayEquals(a, b, k[0] + (k[1] == 1 ? " AES" : " RC4") + ", row " + y);
			}
		}
	}

	@Test
	void anAscii85ContentStreamEndingInItsMarkerIsDrawn() throws Exception
	{
		byte[] pdf;
		try (PDDocument doc = new PDDocument())
		{
			PDPage p = new PDPage(PDRectangle.LETTER);
			doc.addPage(p);
			// PDFBox ends the encoded stream with the standard "~>" marker
			org.apache.pdfbox.cos.COSStream content = doc.getDocument().createCOSStream();
			try (java.io.OutputStream os = content.createOutputStream(org.apache.pdfbox.cos.COSName.ASCII85_DECODE))
			{
				// The content fills a blue rectangle at the same place as the fixture's red one,
				// so rgbAt at (200,125) can see whether it was drawn.
				os.write("0 0 1 rg 100 100 200 50 re f".getBytes(StandardCharsets.US_ASCII));
			}
			p.setContents(new org.apache.pdfbox.pdmodel.common.PDStream(content));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			pdf = out.toByteArray();
		}
		int[] blue = rgbAt(render(pdf, 0), 200, 125);
		assertTrue(blue[2] > 200 && blue[0] < 60, java.util.Arrays.toString(blue));
	}

	@Test
	void damagedXrefIsRebuilt() throws Exception
	{
		// with compression PDFBox keeps most objects in object streams, which the rebuild reads too
		for (CompressParameters compress : new CompressParameters[] {CompressParameters.NO_COMPRESSION, CompressParameters.DEFAULT_COMPRESSION})
		{
			byte[] pdf = documentPdf(compress);
			// junk after the header line moves every object, so every xref offset points wrong
			int eol = new String(pdf, StandardCharsets.ISO_8859_1).indexOf('\n') + 1;
			byte[] junk = "% inserted by a broken editor, moving every object on by some bytes\n".getBytes(StandardCharsets.US_ASCII);
			byte[] bad = new byte[pdf.length + junk.length];
			System.arraycopy(pdf, 0, bad, 0, eol);
			System.arraycopy(junk, 0, bad, eol, junk.length);
			System.arraycopy(pdf, eol, bad, eol + junk.length, pdf.length - eol);
			// The page count must still come out as 2 from the damaged file.
			assertEquals(2, new Snowbnd().IMGLOW_get_pages(in(bad)));
			// Page index 1 is rendered, the page reached last through the shifted objects, and it
			// must still show its rectangle and text.
			Snowbnd s = render(bad, 1);
			assertEquals(1100, s.getHeight());
			int[] red = rgbAt(s, 200, 125);
			assertTrue(red[0] > 200 && red[1] < 60, java.util.Arrays.toString(red));
			assertTrue(darkPixels(s, 72, 695, 300, 725) > 100);
		}
	}
}
