package com.quanelix.office;

import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.SnowDocFactory;

import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.xslf.usermodel.SlideLayout;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFFreeformShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFSlideLayout;
import org.apache.poi.xslf.usermodel.XSLFTable;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeStyle;
import org.openxmlformats.schemas.drawingml.x2006.main.STFontCollectionIndex;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.function.IntPredicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A presentation written by POI through SnowDocFactory: one page a slide, text and a green rectangle drawn. */
class PptxJobTest {

	@TempDir
	Path dir;

	/** 10 x 7.5 in slides: a title slide with body text, then a slide with a text box and a green rectangle. */
	private Path presentation() throws Exception {
		Path file = dir.resolve("sample.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			XSLFSlideLayout layout = show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT);
			XSLFSlide first = show.createSlide(layout);
			first.getPlaceholder(0).setText("Sample Title");
			first.getPlaceholder(1).setText("Body text of the first slide");

			XSLFSlide second = show.createSlide();
			XSLFTextBox box = second.createTextBox();
			box.setAnchor(new Rectangle(72, 36, 432, 72));
			box.setText("Text on the second slide");
			box.getTextParagraphs().get(0).getTextRuns().get(0).setFontColor(Color.black);
			box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(28.0);
			XSLFAutoShape rect = second.createAutoShape();
			rect.setShapeType(ShapeType.RECT);
			rect.setAnchor(new Rectangle(144, 216, 288, 144));
			rect.setFillColor(new Color(0, 176, 80));
			show.write(os);
		}
		return file;
	}

	/** The presentation opened through SnowDocFactory at 100 dpi. */
	private static SnowDoc open(Path file) throws Exception {
		HashMap<SnowDocFactory.Config, String> config = new HashMap<>();
		config.put(SnowDocFactory.Config.RESOLUTION, "100");
		return SnowDocFactory.createSnowDoc(file.toString(), config);
	}

	/** Pixels in the rectangle (cut to the page) of a 24-bit page that pass the test. */
	private static int count(Snowbnd page, int x0, int y0, int x1, int y1, IntPredicate rgb) {
		int w = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
		int n = 0;
		for (int y = y0; y < Math.min(y1, page.dis_dib.header.biHeight); y++) {
			page.IMGLOW_get_raster(y, row);
			for (int x = x0; x < Math.min(x1, w); x++) {
				if (rgb.test((row[3 * x + 2] & 0xff) << 16 | (row[3 * x + 1] & 0xff) << 8 | (row[3 * x] & 0xff)))
					n++;
			}
		}
		return n;
	}

	private static boolean dark(int rgb) {
		return (rgb >> 16 & 0xff) < 128 && (rgb >> 8 & 0xff) < 128 && (rgb & 0xff) < 128;
	}

	/** A green preset shape on a new slide, anchored in points, flipped as asked. */
	private static XSLFAutoShape preset(XSLFSlide slide, ShapeType type, int x, int y, int w, int h, boolean flipH, boolean flipV) {
		XSLFAutoShape shape = slide.createAutoShape();
		shape.setShapeType(type);
		shape.setAnchor(new Rectangle(x, y, w, h));
		shape.setFillColor(new Color(0, 176, 80));
		shape.setFlipHorizontal(flipH);
		shape.setFlipVertical(flipV);
		return shape;
	}

	private static boolean green(int rgb) {
		return rgb == 0x00B050;
	}

	@Test
	void wedgeOfACalloutAwayFromTheOriginLeavesTheSideFacingItsTip() throws Exception {
		Path file = dir.resolve("callout.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a 2 x 1 in box at (2 in, 2 in); its tip half a box width right of it, a little above the middle
			XSLFAutoShape callout = preset(show.createSlide(), ShapeType.WEDGE_RECT_CALLOUT, 144, 144, 144, 72, false, false);
			org.openxmlformats.schemas.drawingml.x2006.main.CTGeomGuideList adjust = ((CTShape) callout.getXmlObject()).getSpPr().getPrstGeom().getAvLst();
			if (adjust == null)
				adjust = ((CTShape) callout.getXmlObject()).getSpPr().getPrstGeom().addNewAvLst();
			adjust.addNewGd().setFmla("val 32400");
			adjust.getGdArray(0).setName("adj1");
			adjust.addNewGd().setFmla("val 6480");
			adjust.getGdArray(1).setName("adj2");
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// the box spans (200, 200) to (400, 300), the tip is at (500, 230)
		assertTrue(count(page, 200, 200, 400, 300, PptxJobTest::green) > 19000, "the box is filled");
		assertTrue(count(page, 405, 226, 440, 234, PptxJobTest::green) > 200, "the wedge leaves the right side towards the tip");
		assertEquals(0, count(page, 0, 305, 1000, 750, PptxJobTest::green), "nothing is drawn below the box");
	}

	@Test
	void onlineStorageBulgesOnTheLeftAndIsNotchedOnTheRightFlippedOrNot() throws Exception {
		Path file = dir.resolve("storage.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// two 3 x 2 in shapes at (2 in, 0.5 in) and (2 in, 4.5 in), the second flipped vertically
			XSLFSlide slide = show.createSlide();
			preset(slide, ShapeType.FLOW_CHART_ONLINE_STORAGE, 144, 36, 216, 144, false, false);
			preset(slide, ShapeType.FLOW_CHART_ONLINE_STORAGE, 144, 324, 216, 144, false, true);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// each spans 200 to 500 across; the bulge is the left 50 px, the notch the right 50 px
		for (int top : new int[] {50, 450}) {
			assertTrue(count(page, 210, top + 90, 240, top + 110, PptxJobTest::green) > 500, "the left bulge is filled at " + top);
			assertTrue(count(page, 300, top + 90, 440, top + 110, PptxJobTest::green) > 2500, "the body is filled at " + top);
			assertEquals(0, count(page, 470, top + 90, 498, top + 110, PptxJobTest::green), "the right notch is empty at " + top);
		}
	}

	@Test
	void stripedArrowIsDrawnFlippedVerticallyAndPointsLeftFlippedSideways() throws Exception {
		Path file = dir.resolve("striped.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// two 4 x 2 in arrows at (2 in, 0.5 in) and (2 in, 4 in), the first flipped vertically, the second sideways
			XSLFSlide slide = show.createSlide();
			preset(slide, ShapeType.STRIPED_RIGHT_ARROW, 144, 36, 288, 144, false, true);
			preset(slide, ShapeType.STRIPED_RIGHT_ARROW, 144, 288, 288, 144, true, false);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// the head takes the right quarter of the 400 px width, so its base at x = 500 spans the full height
		assertTrue(count(page, 505, 60, 515, 240, PptxJobTest::green) > 1500, "the vertically flipped arrow is drawn with its head on the right");
		// mirrored, the head takes the left quarter: its base at x = 300 spans the full height
		assertTrue(count(page, 285, 410, 295, 430, PptxJobTest::green) > 150, "the sideways flipped arrow has its head on the left");
		assertEquals(0, count(page, 505, 410, 515, 430, PptxJobTest::green), "and not on the right");
	}

	@Test
	void bandOfACurvedLeftArrowKeepsItsThicknessDownToTheHead() throws Exception {
		Path file = dir.resolve("curved.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a 4 x 4 in arrow at (2 in, 1 in)
			preset(show.createSlide(), ShapeType.CURVED_LEFT_ARROW, 144, 72, 288, 288, false, false);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// the band is 100 px thick; 50 px right of the head it runs from y = 298 to y = 398
		assertTrue(count(page, 345, 320, 355, 380, PptxJobTest::green) > 500, "the band is still thick near the head");
	}

	@Test
	void braceTurnedSlightlyBackKeepsItsMiddleTip() throws Exception {
		Path file = dir.resolve("brace.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a 1 x 4 in left brace at (2 in, 1 in), turned 350 degrees
			XSLFAutoShape brace = preset(show.createSlide(), ShapeType.LEFT_BRACE, 144, 72, 72, 288, false, false);
			brace.setRotation(350);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// its arms run down x = 250; the middle tip reaches left from them half way down, at y = 300
		assertTrue(count(page, 100, 270, 240, 330, PptxJobTest::dark) > 40, "the middle tip is drawn");
	}

	@Test
	void trapezoidFlippedVerticallyAndRightTriangleFlippedSidewaysAreTurnedOver() throws Exception {
		Path file = dir.resolve("flipped.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// 4 x 2 in shapes at (2 in, 0.5 in) and (2 in, 4 in)
			XSLFSlide slide = show.createSlide();
			preset(slide, ShapeType.TRAPEZOID, 144, 36, 288, 144, false, true);
			preset(slide, ShapeType.RT_TRIANGLE, 144, 288, 288, 144, true, false);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// turned over, the trapezoid's long edge is at the bottom: its lower left corner is filled
		assertTrue(count(page, 210, 230, 225, 245, PptxJobTest::green) > 100, "the trapezoid is drawn upside down");
		// mirrored, the right angle is at the lower right: the upper right corner is filled
		assertTrue(count(page, 585, 412, 598, 425, PptxJobTest::green) > 60, "the triangle is drawn mirrored");
	}

	@Test
	void slidesArePagesWithTheirTextAndShapes() throws Exception {
		SnowDoc doc = open(presentation());
		assertTrue(doc instanceof pptx);
		assertEquals(2, doc.getNumberOfPages());
		assertNull(doc.getText(), "a presentation gives no text");

		for (int n = 0; n < 2; n++) {
			Snowbnd page = doc.rasterizePage(n);
			assertEquals(24, page.dis_dib.header.biBitCount);
			assertEquals(1000, page.dis_dib.header.biWidth, "10 in at 100 dpi");
			assertEquals(750, page.dis_dib.header.biHeight);
		}
		Snowbnd first = doc.rasterizePage(0);
		// the title placeholder of POI's master lies in the top 1.5 in of the slide, the body below it
		assertTrue(count(first, 0, 0, 1000, 150, PptxJobTest::dark) > 300, "the title is drawn");
		assertTrue(count(first, 0, 150, 1000, 750, PptxJobTest::dark) > 200, "the body text is drawn");

		Snowbnd second = doc.rasterizePage(1);
		// the text box at (1 in, 0.5 in); the rectangle at (2 in, 3 in), 4 x 2 in
		assertTrue(count(second, 100, 50, 700, 150, PptxJobTest::dark) > 300, "the text box is drawn");
		int green = count(second, 200, 300, 600, 500, rgb -> rgb == 0x00B050);
		assertTrue(green > 70000, "the rectangle is filled green: " + green);
		assertEquals(0, count(second, 0, 0, 1000, 750, rgb -> rgb == 0x00B050) - green, "and only there");
	}

	@Test
	void textOfEachSlideIsExtractedThroughSnowbnd() throws Exception {
		byte[] file = Files.readAllBytes(presentation());
		int[] status = new int[1];
		String first = DocxJobTest.pageText(file, 0, status);
		assertTrue(first.contains("Sample Title") && !first.contains("second slide"), first);
		assertTrue(DocxJobTest.pageText(file, 1, status).contains("Text on the second slide"));
		assertNull(DocxJobTest.pageText(file, 2, status));
		assertEquals(-11, status[0], "a page past the end");
	}

	@Test
	void customGeometryIsScaledToItsShape() throws Exception {
		Path file = dir.resolve("freeform.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a triangle pointing down: top edge from (2 in, 1.5 in) to (6 in, 1.5 in), apex at (4 in, 5.5 in)
			XSLFFreeformShape triangle = show.createSlide().createFreeform();
			Path2D.Double outline = new Path2D.Double();
			outline.moveTo(144, 108);
			outline.lineTo(432, 108);
			outline.lineTo(288, 396);
			outline.closePath();
			triangle.setPath(outline);
			triangle.setFillColor(Color.blue);
			show.write(os);
		}
		SnowDoc doc = open(file);
		Snowbnd page = doc.rasterizePage(0);
		IntPredicate blue = rgb -> rgb == 0x0000FF;
		// the path's own coordinates span the 4 x 4 in box: half of it is filled
		int filled = count(page, 200, 150, 600, 550, blue);
		assertTrue(Math.abs(filled - 80000) < 4000, "half of the 400 x 400 box: " + filled);
		assertEquals(filled, count(page, 0, 0, 1000, 750, blue), "nothing outside the box");
		assertEquals(0, count(page, 200, 450, 250, 550, blue), "the lower left corner is outside the triangle");
		assertEquals(2500, count(page, 375, 160, 425, 210, blue), "the middle of the top edge is inside");
		// the vector page takes the same path
		assertTrue(doc.vectorizePage(0).length > 0);
	}

	@Test
	void tableCellsAreFilledAndCarryTheirText() throws Exception {
		Path file = dir.resolve("table.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// 2 x 2 cells of 3 in from (1 in, 1 in); the first row filled orange
			XSLFTable table = show.createSlide().createTable(2, 2);
			table.setAnchor(new Rectangle(72, 72, 432, 100));
			table.setColumnWidth(0, 216);
			table.setColumnWidth(1, 216);
			for (int r = 0; r < 2; r++)
				for (int c = 0; c < 2; c++) {
					table.getCell(r, c).setText("R" + r + "C" + c);
					table.getCell(r, c).setFillColor(r == 0 ? new Color(255, 128, 0) : Color.white);
				}
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		IntPredicate orange = rgb -> rgb == 0xFF8000;
		int filled = count(page, 100, 100, 700, 200, orange);
		assertTrue(filled > 600 * 20, "the first row is orange: " + filled);
		assertEquals(filled, count(page, 0, 0, 1000, 750, orange), "only the table's first row");
		assertTrue(count(page, 100, 100, 400, 200, PptxJobTest::dark) > 50, "the cell text is drawn");
		assertTrue(count(page, 400, 100, 700, 200, PptxJobTest::dark) > 50, "in both columns");
	}

	@Test
	void placeholderKeepsTheNoWrapOfItsLayout() throws Exception {
		Path file = dir.resolve("nowrap.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// the layout's content placeholder, (0.5 in, 1.75 in) and 9 in wide, does not wrap; the
			// slide's own body properties say nothing of wrapping
			XSLFSlideLayout layout = show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT);
			layout.getPlaceholder(1).setWordWrap(false);
			XSLFTextShape body = show.createSlide(layout).getPlaceholder(1);
			body.setText("Body text that runs on well past the right edge of its box");
			((CTShape) body.getXmlObject()).getTxBody().getBodyPr().unsetWrap();
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		assertTrue(count(page, 950, 180, 1000, 235, PptxJobTest::dark) > 50, "the line runs on past the box");
		assertEquals(0, count(page, 0, 235, 1000, 750, PptxJobTest::dark), "and is not broken into a second line");
	}

	@Test
	void placeholderWithTheLargestUnsignedIndexIsLoaded() throws Exception {
		// idx is an unsignedInt; 4294967295 does not fit an int but is a valid index
		Path file = dir.resolve("idx.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			XSLFSlide slide = show.createSlide(show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT));
			XSLFTextShape title = slide.getPlaceholder(0);
			title.setText("Sample Title");
			((CTShape) title.getXmlObject()).getNvSpPr().getNvPr().getPh().setIdx(4294967295L);
			show.write(os);
		}
		SnowDoc doc = open(file);
		assertEquals(1, doc.getNumberOfPages());
		assertTrue(count(doc.rasterizePage(0), 0, 0, 1000, 150, PptxJobTest::dark) > 300, "the title is drawn");
	}

	@Test
	void indentedSlideListIsRead() throws Exception {
		// the same presentation with a line break and indent before each p:sldId
		Path file = dir.resolve("indented.pptx");
		try (ZipFile in = new ZipFile(presentation().toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
			for (ZipEntry e : java.util.Collections.list(in.entries())) {
				byte[] data = in.getInputStream(e).readAllBytes();
				if (e.getName().equals("ppt/presentation.xml"))
					data = new String(data, "UTF-8").replace("<p:sldId ", "\n    <p:sldId ").getBytes("UTF-8");
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(data);
				out.closeEntry();
			}
		}
		SnowDoc doc = open(file);
		assertEquals(2, doc.getNumberOfPages());
		assertTrue(count(doc.rasterizePage(0), 0, 0, 1000, 150, PptxJobTest::dark) > 300, "the title is drawn");
	}

	@Test
	void layoutShapesAreDrawnOverMasterShapes() throws Exception {
		Path file = dir.resolve("layers.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a red square on the master and a blue one on the layout, both at (1 in, 6 in), 1 x 1 in
			XSLFSlideLayout layout = show.getSlideMasters().get(0).getLayout(SlideLayout.TITLE_AND_CONTENT);
			XSLFAutoShape red = show.getSlideMasters().get(0).createAutoShape();
			red.setShapeType(ShapeType.RECT);
			red.setAnchor(new Rectangle(72, 432, 72, 72));
			red.setFillColor(Color.red);
			XSLFAutoShape blue = layout.createAutoShape();
			blue.setShapeType(ShapeType.RECT);
			blue.setAnchor(new Rectangle(72, 432, 72, 72));
			blue.setFillColor(Color.blue);
			show.createSlide(layout);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		assertEquals(0, count(page, 100, 600, 200, 700, rgb -> rgb == 0xFF0000), "the master's square lies behind");
		assertTrue(count(page, 100, 600, 200, 700, rgb -> rgb == 0x0000FF) > 9000, "the layout's square is on top");
	}

	@Test
	void styleFillFromTheThemesBackgroundFillsIsDrawn() throws Exception {
		Path file = dir.resolve("bgfillref.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a rectangle at (2 in, 3 in), 4 x 2 in, with no fill of its own; its style takes the first
			// background fill of the theme (idx 1001), a solid fill of the style's green
			XSLFAutoShape rect = show.createSlide().createAutoShape();
			rect.setShapeType(ShapeType.RECT);
			rect.setAnchor(new Rectangle(144, 216, 288, 144));
			CTShapeStyle style = ((CTShape) rect.getXmlObject()).addNewStyle();
			style.addNewLnRef().setIdx(0);
			style.addNewFillRef().setIdx(1001);
			style.getFillRef().addNewSrgbClr().setVal(new byte[] {0, (byte) 176, 80});
			style.addNewEffectRef().setIdx(0);
			style.addNewFontRef().setIdx(STFontCollectionIndex.MINOR);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		int green = count(page, 200, 300, 600, 500, rgb -> rgb == 0x00B050);
		assertTrue(green > 70000, "the rectangle is filled green: " + green);
	}

	@Test
	void letterThatOverflowsAnIndentedEmptyLineIsDrawn() throws Exception {
		Path file = dir.resolve("indent.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a 3 in wide text box at (1 in, 1 in) whose paragraph is indented 2.6 in: a 28 pt "W"
			// fits the box but not the rest of its first line
			XSLFTextBox box = show.createSlide().createTextBox();
			box.setAnchor(new Rectangle(72, 72, 216, 72));
			box.setText("W");
			box.getTextParagraphs().get(0).setLeftMargin(187.2);
			box.getTextParagraphs().get(0).getTextRuns().get(0).setFontColor(Color.black);
			box.getTextParagraphs().get(0).getTextRuns().get(0).setFontSize(28.0);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		assertTrue(count(page, 300, 100, 500, 200, PptxJobTest::dark) > 50, "the letter is drawn");
	}

	@Test
	void spaceAfterAParagraphIsKeptWithoutSpaceBeforeTheNext() throws Exception {
		Path file = dir.resolve("spacing.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// two 28 pt lines in a text box at (1 in, 0.5 in); the first paragraph has 72 pt (1 in) after it
			XSLFTextBox box = show.createSlide().createTextBox();
			box.setAnchor(new Rectangle(72, 36, 432, 216));
			box.setText("First paragraph");
			box.addNewTextParagraph().addNewTextRun().setText("Second paragraph");
			box.getTextParagraphs().get(0).setSpaceAfter(-72.0);
			for (int p = 0; p < 2; p++) {
				box.getTextParagraphs().get(p).getTextRuns().get(0).setFontColor(Color.black);
				box.getTextParagraphs().get(p).getTextRuns().get(0).setFontSize(28.0);
			}
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// the first line takes about 0.5 in; the second starts 1 in below it
		assertTrue(count(page, 100, 50, 700, 100, PptxJobTest::dark) > 300, "the first paragraph is drawn");
		assertEquals(0, count(page, 100, 110, 700, 190, PptxJobTest::dark), "the space after the first paragraph is empty");
		assertTrue(count(page, 100, 190, 700, 260, PptxJobTest::dark) > 300, "the second paragraph is drawn below it");
	}

	/** Raster drawing onto the image, as a slide is drawn. */
	private static com.quanelix.office.officex.OfficePageRenderInfo rasterOnto(java.awt.image.BufferedImage image) {
		com.quanelix.office.officex.OfficeRender render = new com.quanelix.office.officex.OfficeRender() {
			public void renderDocument() {}
			public com.quanelix.office.officex.OfficeTheme getTheme(int index) { return null; }
		};
		render.setResolution(100);
		render.setBitsPerPixel(24);
		return new com.quanelix.office.officex.OfficePageRenderInfo(render, image.createGraphics(), null, false, null);
	}

	@Test
	void wedgeCalloutBuiltFromItsBoxAndColoursIsDrawnInThem() throws Exception {
		// a 200 x 100 box at the origin, its tip at (300, 40), filled green and outlined red
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		new com.quanelix.office.officex.drawing.render.shapes.WedgeCallout(new com.quanelix.office.officex.helper.Point(0, 0), 200, 100,
				new com.quanelix.office.officex.helper.Color(0, 176, 80), new com.quanelix.office.officex.helper.Color(255, 0, 0), 300, 40, 1)
				.draw(rasterOnto(image));
		assertEquals(0x00B050, image.getRGB(100, 50) & 0xffffff, "the box is filled");
		assertEquals(0x00B050, image.getRGB(250, 34) & 0xffffff, "and so is the wedge");
		assertEquals(0xFF0000, image.getRGB(100, 100) & 0xffffff, "the box is outlined");
	}

	@Test
	void segmentsFilledAndStrokedTakeTheFillInsideAndTheOutlineAround() throws Exception {
		// one command of four straight segments round the square (20, 20) to (80, 80)
		com.quanelix.office.officex.helper.Point[] corners = {new com.quanelix.office.officex.helper.Point(20, 20),
				new com.quanelix.office.officex.helper.Point(80, 20), new com.quanelix.office.officex.helper.Point(80, 80),
				new com.quanelix.office.officex.helper.Point(20, 80)};
		com.quanelix.office.officex.drawing.render.shapes.SegmentsControl square =
				new com.quanelix.office.officex.drawing.render.shapes.SegmentsControl(4, corners, 1, new short[] {4}, 100, 1, 1, 100, 0);
		square.setFill(new com.quanelix.office.officex.helper.Color(0, 176, 80));
		square.outline = new com.quanelix.office.officex.helper.Color(255, 0, 0);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
		square.draw(rasterOnto(image));
		assertEquals(0x00B050, image.getRGB(50, 50) & 0xffffff, "the inside takes the fill");
		assertEquals(0xFF0000, image.getRGB(80, 50) & 0xffffff, "the border takes the outline");
	}

	@Test
	void slideNumberInAChartTitleIsTheNumberOfItsSlide() throws Exception {
		Path file = dir.resolve("chartnumber.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// a 6 x 4 in pie chart (placed in EMU) on the third slide, titled "Slide " and a slide number field saved as 3
			show.createSlide();
			show.createSlide();
			org.apache.poi.xslf.usermodel.XSLFChart chart = show.createChart();
			show.createSlide().addChart(chart, new Rectangle(914400, 914400, 5486400, 3657600));
			org.apache.poi.xddf.usermodel.chart.XDDFChartData pie = chart.createData(org.apache.poi.xddf.usermodel.chart.ChartTypes.PIE, null, null);
			pie.addSeries(org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory.fromArray(new String[] {"A", "B"}, "Sheet1!$A$2:$A$3"),
					org.apache.poi.xddf.usermodel.chart.XDDFDataSourcesFactory.fromArray(new Double[] {1.0, 2.0}, "Sheet1!$B$2:$B$3"));
			chart.plot(pie);
			chart.setTitleText("Slide ");
			org.openxmlformats.schemas.drawingml.x2006.main.CTTextField number = chart.getCTChart().getTitle().getTx().getRich().getPArray(0).addNewFld();
			number.setId("{B6F15528-21DE-4FAA-801E-634DDDAF4B2B}");
			number.setType("slidenum");
			number.setT("3");
			show.write(os);
		}
		String text = DocxJobTest.pageText(Files.readAllBytes(file), 2, new int[1]);
		assertTrue(text.contains("Slide 3"), text);
	}

	@Test
	void diagonalFromBottomLeftToTopRightEndsInTheTopRightCorner() throws Exception {
		Path file = dir.resolve("diagonal.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// one white 4 x 1 in cell at (1 in, 1 in) crossed by a black 3 pt line from its lower left corner
			XSLFTable table = show.createSlide().createTable(1, 1);
			table.setAnchor(new Rectangle(72, 72, 288, 72));
			table.setColumnWidth(0, 288);
			table.getRows().get(0).setHeight(72);
			table.getCell(0, 0).setFillColor(Color.white);
			org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties diagonal = ((org.openxmlformats.schemas.drawingml.x2006.main.CTTableCell) table.getCell(0, 0).getXmlObject()).getTcPr().addNewLnBlToTr();
			diagonal.setW(38100);
			diagonal.addNewSolidFill().addNewSrgbClr().setVal(new byte[] {0, 0, 0});
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// the cell spans (100, 100) to (500, 200)
		assertTrue(count(page, 440, 100, 500, 130, PptxJobTest::dark) > 50, "the line reaches the top right corner");
		assertEquals(0, count(page, 0, 210, 1000, 750, PptxJobTest::dark), "nothing is drawn below the cell");
	}

	@Test
	void cellsReferringToOneThemeLineKeepTheirOwnColours() throws Exception {
		Path built = dir.resolve("built.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(built)) {
			// two white 4 x 1 in rows at (1 in, 1 in) under a table style with a first and a last row
			XSLFTable table = show.createSlide().createTable(2, 1);
			table.setAnchor(new Rectangle(72, 72, 288, 144));
			table.setColumnWidth(0, 288);
			for (int r = 0; r < 2; r++) {
				table.getRows().get(r).setHeight(72);
				table.getCell(r, 0).setFillColor(Color.white);
			}
			table.getCTTable().getTblPr().setFirstRow(true);
			table.getCTTable().getTblPr().setLastRow(true);
			table.getCTTable().getTblPr().setTableStyleId("{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}");
			show.write(os);
		}
		// the style draws the left edge of the first row with the theme line in red, of the last row in blue
		Path file = withTableStyle(built, "<a:lastRow><a:tcStyle><a:tcBdr><a:left><a:lnRef idx=\"1\"><a:srgbClr val=\"0000FF\"/></a:lnRef></a:left></a:tcBdr></a:tcStyle></a:lastRow>"
				+ "<a:firstRow><a:tcStyle><a:tcBdr><a:left><a:lnRef idx=\"1\"><a:srgbClr val=\"FF0000\"/></a:lnRef></a:left></a:tcBdr></a:tcStyle></a:firstRow>");
		Snowbnd page = open(file).rasterizePage(0);
		IntPredicate red = rgb -> rgb == 0xFF0000;
		IntPredicate blue = rgb -> rgb == 0x0000FF;
		// the rows span y = 100 to 200 and 200 to 300; their left edges lie on x = 100
		assertTrue(count(page, 90, 110, 110, 190, red) > 60, "the first row's edge is red");
		assertTrue(count(page, 90, 210, 110, 290, blue) > 60, "the last row's edge is blue");
		assertEquals(0, count(page, 90, 210, 110, 290, red), "and not red");
	}

	@Test
	void themeLineReferencesCountFromOne() throws Exception {
		Path built = dir.resolve("built3.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(built)) {
			// one white 4 x 1 in row at (1 in, 1 in) under a table style with a first row
			XSLFTable table = show.createSlide().createTable(1, 1);
			table.setAnchor(new Rectangle(72, 72, 288, 72));
			table.setColumnWidth(0, 288);
			table.getRows().get(0).setHeight(72);
			table.getCell(0, 0).setFillColor(Color.white);
			table.getCTTable().getTblPr().setFirstRow(true);
			table.getCTTable().getTblPr().setTableStyleId("{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}");
			show.write(os);
		}
		// idx 3 is the third and last line of the theme's list
		Path file = withTableStyle(built, "<a:firstRow><a:tcStyle><a:tcBdr><a:left><a:lnRef idx=\"3\"><a:srgbClr val=\"FF0000\"/></a:lnRef></a:left></a:tcBdr></a:tcStyle></a:firstRow>");
		assertTrue(count(open(file).rasterizePage(0), 90, 110, 110, 190, rgb -> rgb == 0xFF0000) > 60, "the row's left edge is drawn");
	}

	/** The file with its table style list replaced by one style, {5C22544A-...}, of the given parts. */
	private Path withTableStyle(Path built, String parts) throws Exception {
		String styles = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
				+ "<a:tblStyleLst xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" def=\"{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}\">"
				+ "<a:tblStyle styleId=\"{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}\" styleName=\"Edges\">"
				+ "<a:wholeTbl><a:tcStyle><a:tcBdr/></a:tcStyle></a:wholeTbl>" + parts + "</a:tblStyle></a:tblStyleLst>";
		Path file = dir.resolve("styled-" + built.getFileName());
		try (ZipFile in = new ZipFile(built.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
			for (ZipEntry e : java.util.Collections.list(in.entries())) {
				byte[] data = in.getInputStream(e).readAllBytes();
				if (e.getName().equals("ppt/tableStyles.xml"))
					data = styles.getBytes("UTF-8");
				out.putNextEntry(new ZipEntry(e.getName()));
				out.write(data);
				out.closeEntry();
			}
		}
		return file;
	}

	@Test
	void arcCentredByItsThirdConnectionLocationIsDrawnInTheSamePlaceEachTime() throws Exception {
		// a 100 x 100 arc at the origin, the default quarter from -90 to 0, centred half way across its 200 x 200 ellipse
		com.quanelix.office.officex.drawing.render.ShapeProperties props = new com.quanelix.office.officex.drawing.render.ShapeProperties();
		props.width = 100f;
		props.height = 100f;
		props.pathConnectLocs = new java.util.ArrayList<>(java.util.List.of(new com.quanelix.office.officex.helper.Point(0, 0),
				new com.quanelix.office.officex.helper.Point(0, 0), new com.quanelix.office.officex.helper.Point(21600, 21600)));
		props.fillColor = new com.quanelix.office.officex.helper.Color(0, 176, 80);
		props.setFilled(true);
		for (int time = 1; time <= 2; time++) {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
			com.quanelix.office.officex.drawing.render.OfficeGraphics.addArc(rasterOnto(image), new com.quanelix.office.officex.helper.Point(0, 0), props);
			// the ellipse's centre is (100, 100), so the quarter fills its upper right
			assertEquals(0x00B050, image.getRGB(150, 50) & 0xffffff, "the quarter is in place on drawing " + time);
		}
	}

	@Test
	void freeformOutlineIsDrawnAsWideAsItsLine() throws Exception {
		Path file = dir.resolve("thickline.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(file)) {
			// an unfilled freeform from (2 in, 1.5 in) to (6 in, 1.5 in), outlined red 9 pt wide
			XSLFFreeformShape line = show.createSlide().createFreeform();
			Path2D.Double outline = new Path2D.Double();
			outline.moveTo(144, 108);
			outline.lineTo(432, 108);
			line.setPath(outline);
			line.setLineColor(Color.red);
			line.setLineWidth(9);
			show.write(os);
		}
		Snowbnd page = open(file).rasterizePage(0);
		// 9 pt is 12.5 px: the 100 px from x = 250 to 350 are red from about y = 144 to 156
		assertTrue(count(page, 250, 140, 350, 160, rgb -> rgb == 0xFF0000) > 1000, "the line is 9 pt wide");
	}

	@Test
	void donutSliceWrittenAsVectorsKeepsItsHole() throws Exception {
		com.quanelix.office.officex.OfficeRender render = new com.quanelix.office.officex.OfficeRender() {
			public void renderDocument() {}
			public com.quanelix.office.officex.OfficeTheme getTheme(int index) { return null; }
		};
		render.setResolution(100);
		// quarters of a 200 px circle: a donut slice 50 px thick, then a pie slice as thick as the circle
		for (double thickness : new double[] {50, 200}) {
			Snow.SNBD_EXTSTREAM stream = new Snow.SNBD_EXTSTREAM();
			stream.setPtr(new byte[4096]);
			stream.setLength(4096);
			new com.quanelix.office.officex.drawing.render.shapes.Arc(new com.quanelix.office.officex.helper.Point(0, 0), 200, 90, -90, thickness,
					new com.quanelix.office.officex.helper.Color(0, 176, 80))
					.draw(new com.quanelix.office.officex.OfficePageRenderInfo(render, null, stream, true, null));
			String drawn = new String(stream.getPtr(), 0, stream.getItpos(), java.nio.charset.StandardCharsets.ISO_8859_1);
			String hole = drawn.substring(drawn.indexOf("/Arc ") + 1);
			assertEquals(thickness < 100, hole.contains("/FillColor 255 255 255") && hole.contains("/Arc "), "a white hole follows the wedge of thickness " + thickness + ": " + drawn);
		}
	}

	@Test
	void wedgeCalloutAwayFromTheOriginLeavesTheSideFacingItsTip() throws Exception {
		// a 200 x 100 box at (200, 20), centred at (300, 70); its tip at (500, 150) lies right of the
		// box's diagonal, so the wedge leaves the right side
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(600, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
		new com.quanelix.office.officex.drawing.render.shapes.WedgeCallout(new com.quanelix.office.officex.helper.Point(200, 20), 200, 100,
				new com.quanelix.office.officex.helper.Color(0, 176, 80), new com.quanelix.office.officex.helper.Color(255, 0, 0), 300, 130, 1)
				.draw(rasterOnto(image));
		assertEquals(0x00B050, image.getRGB(300, 70) & 0xffffff, "the box is filled");
		assertEquals(0x00B050, image.getRGB(460, 128) & 0xffffff, "and so is the wedge");
		assertEquals(0, image.getRGB(500, 125) & 0xffffff, "which does not leave the bottom");
		// the wedge's base runs from 47/80 to 67/80 down the right side, y 79 to 104
		assertEquals(0x00B050, image.getRGB(405, 88) & 0xffffff, "the base is placed along the box's own side");
	}

	@Test
	void bodyCellsUnderAFirstRowKeepTheWholeTableFill() throws Exception {
		Path built = dir.resolve("built38.pptx");
		try (XMLSlideShow show = new XMLSlideShow(); OutputStream os = Files.newOutputStream(built)) {
			// two unfilled 4 x 1 in rows at (1 in, 1 in) under a table style with only a first row
			XSLFTable table = show.createSlide().createTable(2, 1);
			table.setAnchor(new Rectangle(72, 72, 288, 144));
			table.setColumnWidth(0, 288);
			for (int r = 0; r < 2; r++)
				table.getRows().get(r).setHeight(72);
			table.getCTTable().getTblPr().setFirstRow(true);
			table.getCTTable().getTblPr().setTableStyleId("{5C22544A-7EE6-4342-B048-85BDC9FD1C3A}");
			show.write(os);
		}
		// the whole table is green, the first row blue; the later wholeTbl replaces the helper's
		Path file = withTableStyle(built, "<a:wholeTbl><a:tcStyle><a:fill><a:solidFill><a:srgbClr val=\"00B050\"/></a:solidFill></a:fill></a:tcStyle></a:wholeTbl>"
				+ "<a:firstRow><a:tcStyle><a:fill><a:solidFill><a:srgbClr val=\"0000FF\"/></a:solidFill></a:fill></a:tcStyle></a:firstRow>");
		Snowbnd page = open(file).rasterizePage(0);
		assertTrue(count(page, 110, 110, 490, 190, rgb -> rgb == 0x0000FF) > 20000, "the first row is blue");
		assertTrue(count(page, 110, 210, 490, 290, PptxJobTest::green) > 20000, "the body row is green");
	}
}
