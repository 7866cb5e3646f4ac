/*
 * Checks that glyphs come out where and how large they should, measured as pixels. Page-level
 * tests save a PDF with PDFBox and hand it to Snowbnd, either rasterised or turned into SVG that
 * is then parsed as XML. Font-level tests start from state() and load a glyph set with
 * TrueTypeLoader.loadFont or FontParser.loadFontData on that state. They then draw single glyphs
 * into a white 200 x 100 image from page() and compare the returned advance and the dark-pixel box
 * from ink or inkBetween with values derived from the font's units. The test fonts are built here:
 * LiberationSans with a replaced cmap (withCmap), a bare CFF program (cffIndex, charString) and an
 * eexec-encrypted Type 1 program (encrypt).
 */
package com.quanelix.pdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.function.PDFunctionType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.shading.PDShadingType2;
import org.junit.jupiter.api.Test;

/**
 * Embedded fonts: a page's TrueType and Type 0 text through Snowbnd, a page's SVG output (pdf_svg),
 * the font dictionary's encoding (FontParser.readEncoding), and the font programs as the text
 * renderer loads and draws them — a TrueType font through TrueTypeLoader/truetypeRender, a Type 1
 * font (built here, eexec-encrypted) through FontParser and Type1CharStringExecutor, at 40 pixels
 * per em with the baseline at y 70.
 */
class FontRenderTest {

	/** A state as FontFactory leaves it after Tf 40, identity text matrix and CTM, 72 dpi. */
	private static GraphicsState state(byte[] program) {
		// fontName is NUL-terminated and baseFontName shares the same array. Tests override the
		// standard encoding tables where they need another.
		GraphicsState s = new GraphicsState();
		s.embeddedFont = program;
		s.embeddedLength = program.length;
		s.fontName = "TestFont\0".getBytes(StandardCharsets.ISO_8859_1);
		s.baseFontName = s.fontName;
		s.fontSize = 40;
		s.textScale = 1;
		s.fontHeight = 40;
		s.horizontalScaling = 100;
		s.horizontalScale = 1;
		s.textMatrixA = s.textMatrixD = 1;
		s.ctmA = s.ctmD = 1;
		s.scaleX = s.scaleY = 1;
		s.baseEncodingNames = EncodingTables.standardNames;
		s.baseEncodingCodes = EncodingTables.standardCodes;
		return s;
	}

	/**
	 * Only the blue channel is tested below, so on this white page a pixel counts as ink when its
	 * low byte is under 128.
	 */
	private static BufferedImage page() {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		return img;
	}

	/** {x0, y0, x1, y1} of the dark pixels in columns x0..x1, x1 = -1 when there are none. */
	private static int[] ink(BufferedImage img, int x0, int x1) {
		// The box starts inverted, so with no ink x1 stays -1, which aTrueTypeSpaceDrawsNothing
		// checks.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = x0; x <= x1; x++)
				if ((img.getRGB(x, y) & 0xff) < 128) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
		return box;
	}

	private static byte[] liberationSans() throws Exception {
		// The font comes from PDFBox's bundled resources on the test classpath. If it is missing,
		// getResourceAsStream returns null and readAllBytes throws.
		try (InputStream in = FontRenderTest.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
			return in.readAllBytes();
		}
	}

	@Test
	void embeddedFontTextOfAPageSitsOnItsBaselineWithItsWidth() throws Exception {
		// 24 pt "TrueType Hg" at (20, 150) in a simple TrueType font and at (20, 80) in a Type 0 font
		// (Identity-H, subset) of the same program, rendered at 100 dpi through Snowbnd
		String text = "TrueType Hg";
		byte[] pdf;
		double width;
		try (PDDocument doc = new PDDocument()) {
			PDPage p = new PDPage(new PDRectangle(400, 200));
			doc.addPage(p);
			PDFont tt = PDTrueTypeFont.load(doc, new ByteArrayInputStream(liberationSans()), WinAnsiEncoding.INSTANCE);
			PDFont t0 = PDType0Font.load(doc, new ByteArrayInputStream(liberationSans()), true);
			// getStringWidth is in 1/1000 em, so dividing by 1000 and multiplying by the 24 pt
			// size gives the width in points.
			width = tt.getStringWidth(text) / 1000 * 24;
			try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
				cs.beginText();
				cs.setFont(tt, 24);
				cs.newLineAtOffset(20, 150);
				cs.showText(text);
				cs.setFont(t0, 24);
				// The offset is relative to the previous line start, moving the baseline from 150
				// to 80, the two values checked below.
				cs.newLineAtOffset(0, -70);
				cs.showText(text);
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			pdf = out.toByteArray();
		}
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(100, 24, 59);
		assertTrue(s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(pdf)), 0) >= 0);
		BufferedImage img = new BufferedImage(s.getWidth(), s.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Rows arrive as 3 bytes per pixel with blue first: row[3x] becomes the low byte and
		// row[3x+2] the red byte. The extra 8 bytes are slack.
		byte[] row = new byte[s.getWidth() * 3 + 8];
		for (int y = 0; y < s.getHeight(); y++) {
			s.IMGLOW_get_raster(y, row);
			for (int x = 0; x < s.getWidth(); x++)
				img.setRGB(x, y, (row[3 * x + 2] & 0xff) << 16 | (row[3 * x + 1] & 0xff) << 8 | (row[3 * x] & 0xff));
		}
		for (double baseline : new double[] { 150, 80 }) {
			// the baseline where the renderer maps page y, as for paths: the whole pixel rows of the
			// page height, less the y, less 1 (mapPointsWithCtm)
			double base = s.getHeight() - baseline * 100 / 72 - 1;
			// One em at 24 pt is 33.3 pixels, so a band from 40 rows above to 15 below the
			// baseline holds the caps and the descender of one line only.
			int[] box = inkBetween(img, (int) base - 40, (int) base + 15);
			assertEquals(20 * 100 / 72.0, box[0], 3, "line " + baseline + " starts at its x");
			// The width may differ by 6% of its pixel length, allowing for rounding at both ends
			// of the ink.
			assertEquals(width * 100 / 72, box[2] - box[0], width * 100 / 72 * 0.06, "line " + baseline + " width");
			// T: cap height 0.688 em above the baseline (first ink row); g: descender 0.21 em below it
			// (last ink row, one above that edge)
			assertEquals(base - 0.688 * 24 * 100 / 72, box[1], 1.5, "line " + baseline + " cap top");
			assertEquals(base + 0.21 * 24 * 100 / 72 - 1, box[3], 1.5, "line " + baseline + " descender");
		}
	}

	@Test
	void svgOfAClippedShadingAndTextIsWellFormed() throws Exception {
		// q 50 50 200 100 re W n <red-to-blue axial shading> sh Q, then Helvetica text: SVG (format 102)
		byte[] pdf;
		try (PDDocument doc = new PDDocument()) {
			PDPage p = new PDPage(new PDRectangle(300, 200));
			doc.addPage(p);
			// An exponential function with N 1 interpolates linearly from C0 (red) to C1 (blue)
			// over the domain 0 to 1.
			COSDictionary fn = new COSDictionary();
			fn.setInt(COSName.FUNCTION_TYPE, 2);
			fn.setItem(COSName.C0, floats(1, 0, 0));
			fn.setItem(COSName.C1, floats(0, 0, 1));
			fn.setItem(COSName.DOMAIN, floats(0, 1));
			fn.setInt(COSName.N, 1);
			PDShadingType2 sh = new PDShadingType2(new COSDictionary());
			sh.setShadingType(2);
			sh.setColorSpace(PDDeviceRGB.INSTANCE);
			// The axis runs horizontally from x 50 to x 250, the width of the clip rectangle.
			sh.setCoords(floats(50, 0, 250, 0));
			sh.setFunction(new PDFunctionType2(fn));
			try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
				cs.saveGraphicsState();
				cs.addRect(50, 50, 200, 100);
				cs.clip();
				cs.shadingFill(sh);
				cs.restoreGraphicsState();
				cs.beginText();
				cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
				cs.newLineAtOffset(60, 20);
				cs.showText("after");
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			pdf = out.toByteArray();
		}
		int[] len = new int[1];
		int[] status = new int[1];
		// The returned array may be longer than its content, so only len[0] bytes are handed to
		// the XML parser, and status 0 is required first.
		byte[] svg = new Snowbnd().IMG_vector_to_svg(new DataInputStream(new ByteArrayInputStream(pdf)), len, status, 0);
		assertEquals(0, status[0]);
		org.w3c.dom.Document d = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(svg, 0, len[0]));
		org.w3c.dom.NodeList stops = d.getElementsByTagName("stop");
		// More than two stop elements are required, with the first exactly red and the last
		// exactly blue as written in their style attributes.
		assertTrue(stops.getLength() > 2);
		assertEquals("stop-color:rgb(255,0,0);", ((org.w3c.dom.Element) stops.item(0)).getAttribute("style"));
		assertEquals("stop-color:rgb(0,0,255);", ((org.w3c.dom.Element) stops.item(stops.getLength() - 1)).getAttribute("style"));
		StringBuilder text = new StringBuilder();
		org.w3c.dom.NodeList texts = d.getElementsByTagName("text");
		for (int i = 0; i < texts.getLength(); i++)
			text.append(texts.item(i).getTextContent());
		// The text of all text elements is joined, and startsWith allows anything after "after".
		assertTrue(text.toString().startsWith("after"), text.toString());
	}

	private static COSArray floats(float... v) {
		COSArray a = new COSArray();
		for (float f : v)
			a.add(new COSFloat(f));
		return a;
	}

	/** {x0, y0, x1, y1} of the dark pixels in rows y0..y1. */
	private static int[] inkBetween(BufferedImage img, int y0, int y1) {
		// Rows y0..y1 must lie inside the image, or getRGB throws. As in ink, an empty band leaves
		// x1 at -1.
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1 };
		for (int y = y0; y <= y1; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xff) < 128) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
		return box;
	}

	@Test
	void trueTypeGlyphsAreDrawnAtTheFontSizeOnTheBaseline() throws Exception {
		GraphicsState s = state(liberationSans());
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		assertNotNull(s.glyphSet);
		BufferedImage img = page();
		// advance widths in font units of a 2048 unit em: A 1366, g 1139
		assertEquals(1366 * 40 / 2048.0, TrueTypeLoader.drawGlyph(s, 20, 70, 'A', img.createGraphics(), 0), 0.01);
		assertEquals(1139 * 40 / 2048.0, TrueTypeLoader.drawGlyph(s, 80, 70, 'g', img.createGraphics(), 0), 0.01);
		int[] a = ink(img, 0, 60);
		assertEquals(20, a[0], 1, "A starts at the pen position");
		// The baseline is y 70, so the lowest ink row of A is 69.
		assertEquals(69, a[3], 1, "A stands on the baseline");
		// 0.69 em at 40 pixels is 27.6, about 28 rows.
		assertEquals(28, a[3] - a[1] + 1, 2, "cap height 0.69 em");
		// The g starts at x 80, so columns 61..199 hold only its ink.
		int[] g = ink(img, 61, 199);
		assertTrue(g[3] > 75, "g descends below the baseline");
	}

	@Test
	void glyphBufferGlyphsAndWidthsAreAtTheBufferScale() throws Exception {
		// imageTarget 1: glyphs go to the glyph buffer, FontFactory.defaultScale (2) times the page
		GraphicsState s = state(liberationSans());
		s.imageTarget = 1;
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		BufferedImage img = page();
		// At buffer scale the returned advance doubles: 2 * 26.68 = 53.36.
		assertEquals(2 * 1366 * 40 / 2048.0, TrueTypeLoader.drawGlyph(s, 20, 90, 'A', img.createGraphics(), 0), 0.01);
		int[] a = ink(img, 0, 199);
		assertEquals(56, a[3] - a[1] + 1, 3, "cap height 0.69 em at twice the size");

		GraphicsState t = state(type1Font());
		t.imageTarget = 1;
		t.glyphSet = FontParser.loadFontData(t, 40, 40);
		img = page();
		// 600/1000 em at 40 pixels, doubled, gives 48. The 400 x 500 box becomes 32 columns by 40
		// rows.
		assertEquals(48.0, FontParser.renderGlyph(t, 20, 90, 'A', img.createGraphics(), false, 0, new int[1]), 0.01);
		a = ink(img, 0, 199);
		assertEquals(32, a[2] - a[0] + 1, 1);
		assertEquals(40, a[3] - a[1] + 1, 1);
	}

	@Test
	void symbolicTrueTypeFontFindsCodesInItsF000SymbolCmap() throws Exception {
		// LiberationSans with its cmap replaced by a (3,0) symbol table mapping 0xF020-0xF0FF
		GraphicsState s = state(symbolCmapFont());
		// Flag 4 marks the font symbolic. With the encoding tables removed, A (0x41) must be found
		// through the 0xF041 entry, which maps to glyph 36.
		s.fontFlags = 4; // symbolic
		s.baseEncodingNames = null;
		s.baseEncodingCodes = null;
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		assertEquals(36, TrueTypeLoader.mapCharCode(s, 'A'), "the glyph of A");
		BufferedImage img = page();
		assertEquals(1366 * 40 / 2048.0, TrueTypeLoader.drawGlyph(s, 20, 70, 'A', img.createGraphics(), 0), 0.01);
	}

	/** LiberationSans whose 'cmap' (appended, table directory entry moved) is one (3,0) format 4 table. */
	private static byte[] symbolCmapFont() throws Exception {
		byte[] ttf = liberationSans();
		org.apache.fontbox.ttf.CmapLookup unicode = new org.apache.fontbox.ttf.TTFParser()
				.parse(new org.apache.pdfbox.io.RandomAccessReadBuffer(ttf)).getUnicodeCmapLookup();
		// The subtable has 14 bytes of header fields, 4 of endCodes, a 2-byte pad and 4 bytes each
		// of startCodes, idDeltas and idRangeOffsets, making 32. Then 224 two-byte glyph ids
		// follow for 0xF020..0xF0FF.
		java.nio.ByteBuffer sub = java.nio.ByteBuffer.allocate(32 + 2 * 224);
		// format 4, 2 segments: 0xF020-0xF0FF through glyphIdArray, then the 0xFFFF end segment
		sub.putShort((short) 4).putShort((short) sub.capacity()).putShort((short) 0).putShort((short) 4)
				.putShort((short) 4).putShort((short) 1).putShort((short) 0)
				.putShort((short) 0xF0FF).putShort((short) 0xFFFF).putShort((short) 0)
				.putShort((short) 0xF020).putShort((short) 0xFFFF).putShort((short) 0).putShort((short) 1)
				.putShort((short) 4).putShort((short) 0);
		// Entry i holds the Unicode glyph of code 0x20 + i, so 0xF020 + i draws the same glyph as
		// 0x20 + i.
		for (int c = 0x20; c < 0x100; c++)
			sub.putShort((short) unicode.getGlyphId(c));
		java.nio.ByteBuffer cmap = java.nio.ByteBuffer.allocate(12 + sub.capacity());
		// The cmap header has version 0 and one encoding record (platform 3, encoding 0). Its
		// offset 12 is right after those 12 bytes.
		cmap.putShort((short) 0).putShort((short) 1).putShort((short) 3).putShort((short) 0).putInt(12).put(sub.array());
		return withCmap(ttf, cmap);
	}

	@Test
	void trueTypeFontWithAFormat12CmapMapsEveryCodeOfItsGroups() throws Exception {
		// LiberationSans with its cmap replaced by a (3,10) format 12 table: runs of codes 0x20-0x7E
		org.apache.fontbox.ttf.CmapLookup unicode = new org.apache.fontbox.ttf.TTFParser()
				.parse(new org.apache.pdfbox.io.RandomAccessReadBuffer(liberationSans())).getUnicodeCmapLookup();
		GraphicsState s = state(groupCmapFont(unicode));
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		for (int c = 0x20; c < 0x7f; c++)
			assertEquals(unicode.getGlyphId(c), TrueTypeLoader.mapCharCode(s, c), "the glyph of " + (char) c);
		BufferedImage img = page();
		assertEquals(1139 * 40 / 2048.0, TrueTypeLoader.drawGlyph(s, 20, 70, 'g', img.createGraphics(), 0), 0.01);
	}

	/** LiberationSans whose 'cmap' (appended, table directory entry moved) is one (3,10) format 12 table. */
	private static byte[] groupCmapFont(org.apache.fontbox.ttf.CmapLookup unicode) throws Exception {
		byte[] ttf = liberationSans();
		ByteArrayOutputStream groups = new ByteArrayOutputStream();
		java.io.DataOutputStream g = new java.io.DataOutputStream(groups);
		int count = 0;
		// Codes c..end form one group while their glyph ids rise by one with the code. Each group
		// is written as start code, end code and first glyph id.
		for (int c = 0x20; c < 0x7f; ) {
			int end = c;
			while (end + 1 < 0x7f && unicode.getGlyphId(end + 1) == unicode.getGlyphId(c) + end + 1 - c)
				end++;
			g.writeInt(c);
			g.writeInt(end);
			g.writeInt(unicode.getGlyphId(c));
			count++;
			c = end + 1;
		}
		// The table is 12 header bytes, 16 bytes of format 12 header (format, reserved, length,
		// language, group count) and 12 bytes per group.
		java.nio.ByteBuffer cmap = java.nio.ByteBuffer.allocate(12 + 16 + groups.size());
		cmap.putShort((short) 0).putShort((short) 1).putShort((short) 3).putShort((short) 10).putInt(12);
		cmap.putShort((short) 12).putShort((short) 0).putInt(16 + groups.size()).putInt(0).putInt(count).put(groups.toByteArray());
		return withCmap(ttf, cmap);
	}

	/** The font with cmap appended and its table directory entry moved there. */
	private static byte[] withCmap(byte[] ttf, java.nio.ByteBuffer cmap) {
		// The new table starts on a 4-byte boundary; for example, a length of 1001 rounds to 1004.
		int offset = (ttf.length + 3) & ~3;
		byte[] out = java.util.Arrays.copyOf(ttf, offset + cmap.capacity());
		System.arraycopy(cmap.array(), 0, out, offset, cmap.capacity());
		java.nio.ByteBuffer dir = java.nio.ByteBuffer.wrap(out);
		// numTables sits at byte 4 and the 16-byte directory records start at byte 12, each with
		// the tag, then a checksum, then the offset at +8 and the length at +12.
		for (int i = 0, n = dir.getShort(4); i < n; i++)
			if (new String(out, 12 + 16 * i, 4, StandardCharsets.ISO_8859_1).equals("cmap"))
				dir.putInt(12 + 16 * i + 8, offset).putInt(12 + 16 * i + 12, cmap.capacity());
		return out;
	}

	@Test
	void winAnsiCode128IsTheEuroOfATrueTypeFont() throws Exception {
		GraphicsState s = state(liberationSans());
		// With WinAnsi tables, code 128 must find a glyph with a positive advance that leaves some
		// ink.
		s.baseEncodingNames = EncodingTables.winAnsiNames;
		s.baseEncodingCodes = EncodingTables.winAnsiCodes;
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		BufferedImage img = page();
		assertTrue(TrueTypeLoader.drawGlyph(s, 20, 70, 128, img.createGraphics(), 0) > 0);
		assertTrue(ink(img, 0, 199)[2] >= 0);
	}

	@Test
	void type1GlyphIsDrawnFromItsEncryptedCharString() throws Exception {
		GraphicsState s = state(type1Font());
		s.glyphSet = FontParser.loadFontData(s, 40, 40);
		assertNotNull(s.glyphSet);
		BufferedImage img = page();
		int[] err = new int[1];
		// hsbw width 600; a 400 x 500 box from (100, 100) in 1/1000 em
		assertEquals(24.0, FontParser.renderGlyph(s, 20, 70, 'A', img.createGraphics(), false, 0, err), 0.01);
		assertArrayEquals(new int[] { 24, 45, 39, 64 }, ink(img, 0, 199));
	}

	@Test
	void cffHintMaskIsSkippedByItsOwnStemCount() throws Exception {
		// A declares eight stems; B then declares two and a one-byte hintmask before its box
		GraphicsState s = state(cffFont());
		s.glyphSet = FontParser.loadFontData(s, 40, 40);
		assertNotNull(s.glyphSet);
		// A is drawn first so its eight stems have been seen before B. Were they added to B's two,
		// the ten stems would need a two-byte mask and B's first rmoveto operand would be consumed
		// as mask.
		FontParser.renderGlyph(s, 20, 70, 'A', page().createGraphics(), false, 0, new int[1]);
		BufferedImage img = page();
		assertEquals(24.0, FontParser.renderGlyph(s, 20, 70, 'B', img.createGraphics(), false, 0, new int[1]), 0.01);
		assertArrayEquals(new int[] { 24, 45, 39, 64 }, ink(img, 0, 199));
	}

	/** Type 2 charstring numbers and operators (an operator is given as 1000000 + its code). */
	private static void charString(ByteArrayOutputStream o, int... v) {
		// These are the Type 2 integer forms. Values -107..107 take one byte as x + 139; 108 and
		// up take two bytes from 247; -108 and below take two bytes from 251. For example, 600
		// becomes 248, 236 and -400 becomes 252, 36.
		for (int x : v)
			if (x >= 1000000)
				o.write(x - 1000000);
			else if (x >= -107 && x <= 107)
				o.write(x + 139);
			else if (x >= 108)
				o.write(new byte[] { (byte) ((x - 108) / 256 + 247), (byte) ((x - 108) % 256) }, 0, 2);
			else
				o.write(new byte[] { (byte) ((-x - 108) / 256 + 251), (byte) ((-x - 108) % 256) }, 0, 2);
	}

	/** A CFF INDEX with 2-byte offsets. */
	private static byte[] cffIndex(byte[]... items) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The count is written big-endian in 2 bytes and offsets start at 1. An empty INDEX is
		// only its zero count.
		o.write(items.length >> 8);
		o.write(items.length);
		if (items.length > 0) {
			o.write(2);
			int off = 1;
			o.write(0);
			o.write(1);
			for (byte[] it : items) {
				off += it.length;
				o.write(off >> 8);
				o.write(off);
			}
			for (byte[] it : items)
				o.write(it, 0, it.length);
		}
		return o.toByteArray();
	}

	/** A bare CFF font program (as in a FontFile3 stream): .notdef, A, B and C (B = C), each a 400 x 500 box. */
	private static byte[] cffFont() throws Exception {
		final int op = 1000000;
		ByteArrayOutputStream a = new ByteArrayOutputStream();
		// After the width, 16 numbers declare eight hstem pairs (operator 1). Then rmoveto (21),
		// alternating hlineto (6) and vlineto (7), and endchar (14) draw the box.
		charString(a, 600, 0, 20, 30, 20, 30, 20, 30, 20, 30, 20, 30, 20, 30, 20, 30, 20, 30, 20, op + 1,
				100, 100, op + 21, 400, op + 6, 500, op + 7, -400, op + 6, op + 14);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		charString(b, 600, 0, 50, op + 18, 0, 50, op + 23, op + 19);
		// 0xC0 is the hintmask byte that follows hintmask (19) for the two declared stems.
		b.write(0xC0);
		charString(b, 100, 100, op + 21, 400, op + 6, 500, op + 7, -400, op + 6, op + 14);
		// An operand byte 139 encodes 0, and operator 21 in the Private DICT sets nominalWidthX.
		byte[] priv = { (byte) 139, 21 }; // nominalWidthX 0
		byte[] name = cffIndex("TestCFF".getBytes(StandardCharsets.ISO_8859_1));
		byte[] charset = { 0, 0, 34, 0, 35, 0, 36 }; // format 0, SIDs of A B C
		// The .notdef charstring is 139, 14, which is 0 endchar.
		byte[] charStrings = cffIndex(new byte[] { (byte) 139, 14 }, a.toByteArray(), b.toByteArray(), b.toByteArray());
		// The offset adds the 4-byte header, the Name INDEX, and the Top DICT INDEX (2 count + 1
		// offSize + two 2-byte offsets + 23 data bytes). It then adds two empty 2-byte INDEXes for
		// strings and global subroutines.
		int charsetOff = 4 + name.length + (2 + 1 + 4 + 23) + 2 + 2;
		int csOff = charsetOff + charset.length;
		java.nio.ByteBuffer top = java.nio.ByteBuffer.allocate(23);
		// Operand byte 29 introduces a 4-byte integer. Operator 15 sets the charset, 17 the
		// CharStrings, and 18 the Private DICT size and offset, which come after the CharStrings.
		top.put((byte) 29).putInt(charsetOff).put((byte) 15).put((byte) 29).putInt(csOff).put((byte) 17)
				.put((byte) 29).putInt(priv.length).put((byte) 29).putInt(csOff + charStrings.length).put((byte) 18);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// The header is major version 1, minor 0, header size 4 and offset size 1.
		o.write(new byte[] { 1, 0, 4, 1 });
		o.write(name);
		o.write(cffIndex(top.array()));
		o.write(cffIndex());
		o.write(cffIndex());
		o.write(charset);
		o.write(charStrings);
		o.write(priv);
		return o.toByteArray();
	}

	@Test
	void differencesRenameCodesOfAType1Font() throws Exception {
		GraphicsState s = state(type1Font());
		s.differences = new String[256];
		// Code 'a' is renamed to glyph B, which in type1Font is the same box, so the advance is 24
		// and the ink starts at x 24.
		s.differences['a'] = "B";
		s.glyphSet = FontParser.loadFontData(s, 40, 40);
		BufferedImage img = page();
		assertEquals(24.0, FontParser.renderGlyph(s, 20, 70, 'a', img.createGraphics(), false, 0, new int[1]), 0.01);
		assertEquals(24, ink(img, 0, 199)[0]);
	}

	/** The Tf font records of a one-page PDF (through the content builder), each with readEncoding applied. */
	private static PdfFontInfo[] fonts(byte[] pdf) throws Exception {
		PdfContext pi = pdfparse.newPdfPageInfo();
		pdfparse.resetPageInfo(pi);
		SnbdFileio f = new SnbdFileio();
		f.OS_open(pdf, pdf.length, 0);
		pi.input = f;
		int[] err = new int[1];
		PdfStreamContents sc = PDFCommon.parseContents(pi, 1, err, 1, null);
		int[] count = new int[1];
		GraphicObject[] ops = PDFCommon.buildGraphicObjects(pi, sc.data, sc.length, pi.resources, count, 0);
		java.util.List<PdfFontInfo> found = new java.util.ArrayList<PdfFontInfo>();
		for (int i = 0; i < count[0]; i++)
			if (ops[i].opcode == 55) {
				PdfFontInfo font = (PdfFontInfo) ops[i].operand;
				// The font record keeps its raw dictionary bytes in resources, and readEncoding
				// must return 0 on them.
				byte[] dict = (byte[]) font.resources;
				assertEquals(0, FontParser.readEncoding(pi, dict, dict.length, font));
				found.add(font);
			}
		return found.toArray(new PdfFontInfo[0]);
	}

	@Test
	void fontDictionaryEncodingsAreRead() throws Exception {
		byte[] pdf;
		try (PDDocument doc = new PDDocument()) {
			PDPage p = new PDPage();
			doc.addPage(p);
			PDFont helvetica = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
			// /Encoding << /BaseEncoding /WinAnsiEncoding /Differences [65 /B /C 97 /a#20b] >>
			COSDictionary enc = new COSDictionary();
			enc.setItem(COSName.BASE_ENCODING, COSName.WIN_ANSI_ENCODING);
			COSArray diff = new COSArray();
			diff.add(COSInteger.get(65));
			diff.add(COSName.getPDFName("B"));
			diff.add(COSName.getPDFName("C"));
			diff.add(COSInteger.get(97));
			// The name holds a space, which PDFBox writes as #20, so reading it back checks the
			// name unescaping.
			diff.add(COSName.getPDFName("a b"));
			enc.setItem(COSName.DIFFERENCES, diff);
			helvetica.getCOSObject().setItem(COSName.ENCODING, enc);
			PDFont cid;
			try (InputStream in = FontRenderTest.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
				cid = PDType0Font.load(doc, in, true);
			}
			try (PDPageContentStream cs = new PDPageContentStream(doc, p)) {
				cs.beginText();
				cs.setFont(helvetica, 12);
				cs.showText("x");
				cs.setFont(cid, 12);
				cs.showText("AB");
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			pdf = out.toByteArray();
		}
		PdfFontInfo[] fonts = fonts(pdf);
		assertEquals(2, fonts.length);
		// Identity is compared, so readEncoding must point at the shared WinAnsi table rather than
		// a copy.
		assertTrue(fonts[0].baseEncodingNames == EncodingTables.winAnsiNames);
		assertEquals("B", fonts[0].differences[65]);
		assertEquals("C", fonts[0].differences[66]);
		assertEquals("a b", fonts[0].differences[97]);
		// Only codes 65, 66 and 97 are listed in Differences, so code 98 stays null.
		assertEquals(null, fonts[0].differences[98]);
		// the subset Type 0 font: Identity-H codes, CIDs (the font's glyph ids) mapped to subset glyph ids
		assertTrue(fonts[1].identityEncoding);
		assertNotNull(fonts[1].cidMap);
		int gidA = new org.apache.fontbox.ttf.TTFParser().parse(new org.apache.pdfbox.io.RandomAccessReadBuffer(liberationSans()))
				.getUnicodeCmapLookup().getGlyphId('A');
		// The full font's glyph id for A is used as the CID and must map to a positive subset
		// glyph id.
		assertTrue(fonts[1].cidMap.get(gidA) > 0);
		// its descendant CIDFontType2: drawn as TrueType from its FontFile2, /W widths by CID (A: 1366/2048 em)
		assertTrue(fonts[1].cidFont);
		assertEquals(0, fonts[1].fontType);
		assertNotNull(fonts[1].embeddedFont);
		// A's advance 1366/2048 em in thousandths is 667.
		assertEquals(667, ((CharMap) fonts[1].widths).get(gidA), 1);
	}

	@Test
	void aTrueTypeSpaceDrawsNothing() throws Exception {
		GraphicsState s = state(liberationSans());
		s.glyphSet = TrueTypeLoader.loadFont(s, 40, 40);
		BufferedImage img = page();
		// An 'e' is drawn on a separate image first, so the space is drawn after a glyph that
		// leaves ink.
		TrueTypeLoader.drawGlyph(s, 20, 70, 'e', img.createGraphics(), 0);
		BufferedImage next = page();
		assertTrue(TrueTypeLoader.drawGlyph(s, 20, 70, ' ', next.createGraphics(), 0) > 0);
		assertEquals(-1, ink(next, 0, 199)[2]);
	}

	/** Type 1 charstring / eexec encryption (key r) with four leading bytes. */
	private static byte[] encrypt(byte[] plain, int r) {
		byte[] out = new byte[plain.length + 4];
		for (int i = 0; i < out.length; i++) {
			// Each cipher byte is plain ^ (r >> 8), and r is updated with (c + r) * 52845 + 22719
			// modulo 65536. The four leading bytes are encrypted zeros, matching lenIV 4.
			int c = (i < 4 ? 0 : plain[i - 4] & 0xff) ^ (r >> 8);
			out[i] = (byte) c;
			r = ((c + r) * 52845 + 22719) & 0xffff;
		}
		return out;
	}

	/** A Type 1 font program (as in a FontFile stream) whose A, B and C are the same box. */
	private static byte[] type1Font() throws Exception {
		// 139, 139, 13, 14 is 0 0 hsbw endchar under the standard charstring key 4330.
		byte[] notdef = encrypt(new byte[] { (byte) 139, (byte) 139, 13, 14 }, 4330);
		// 0 600 hsbw 100 100 rmoveto 400 0 rlineto 0 500 rlineto -400 0 rlineto closepath endchar
		byte[] box = encrypt(new byte[] { (byte) 139, (byte) 248, (byte) 236, 13, (byte) 239, (byte) 239, 21,
				(byte) 248, 36, (byte) 139, 5, (byte) 139, (byte) 248, (byte) 136, 5, (byte) 252, 36, (byte) 139, 5, 9, 14 }, 4330);
		ByteArrayOutputStream priv = new ByteArrayOutputStream();
		// RD reads a charstring's bytes directly after its length, so each binary charstring must
		// follow "RD " at once.
		priv.write(("dup /Private 8 dict dup begin\n/RD{string currentfile exch readstring pop}executeonly def\n"
				+ "/ND{noaccess def}executeonly def\n/NP{noaccess put}executeonly def\n/lenIV 4 def\n"
				+ "2 index /CharStrings 4 dict dup begin\n/.notdef " + notdef.length + " RD ").getBytes(StandardCharsets.ISO_8859_1));
		priv.write(notdef);
		for (String name : new String[] { "A", "B", "C" }) {
			priv.write((" ND\n/" + name + " " + box.length + " RD ").getBytes(StandardCharsets.ISO_8859_1));
			priv.write(box);
		}
		priv.write(" ND\nend\nend\nreadonly put\nnoaccess put\ndup /FontName get exch definefont pop\nmark currentfile closefile\n"
				.getBytes(StandardCharsets.ISO_8859_1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("%!PS-AdobeFont-1.0: TestFont 001.000\n11 dict begin\n/FontName /TestFont def\n/FontType 1 def\n/PaintType 0 def\n"
				+ "/FontMatrix [0.001 0 0 0.001 0 0] readonly def\n/FontBBox {0 0 1000 1000} readonly def\n/Encoding StandardEncoding def\n"
				+ "currentdict end\ncurrentfile eexec\n").getBytes(StandardCharsets.ISO_8859_1));
		// The whole private section is eexec-encrypted with the standard key 55665. The clear part
		// above ends with "currentfile eexec".
		out.write(encrypt(priv.toByteArray(), 55665));
		// Eight lines of 64 zeros and cleartomark form the usual trailer of a Type 1 program after
		// its encrypted part.
		for (int i = 0; i < 8; i++)
			out.write("0000000000000000000000000000000000000000000000000000000000000000\n".getBytes(StandardCharsets.ISO_8859_1));
		out.write("cleartomark\n".getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}
}
