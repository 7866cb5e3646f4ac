package com.quanelix.office;

import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSimpleShape;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Excel 97-2003 workbooks (BIFF8, written by Apache POI) through Snowbnd, format 84. */
class XlsJobTest {

	@TempDir
	Path dir;

	/**
	 * A1 "Label", B1 12345, C1 2.5, A2 777, B2 =B1+C1, C2 14 March 2021 as m/d/yy, and B4 42 in a
	 * cell with thick borders.
	 */
	private Path workbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Data");
		Row r0 = s.createRow(0);
		r0.createCell(0).setCellValue("Label");
		r0.createCell(1).setCellValue(12345);
		r0.createCell(2).setCellValue(2.5);
		Row r1 = s.createRow(1);
		r1.createCell(0).setCellValue(777);
		r1.createCell(1).setCellFormula("B1+C1");
		CellStyle date = wb.createCellStyle();
		date.setDataFormat(wb.createDataFormat().getFormat("m/d/yy"));
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2021, Calendar.MARCH, 14);
		r1.createCell(2).setCellValue(c.getTime());
		r1.getCell(2).setCellStyle(date);
		CellStyle boxed = wb.createCellStyle();
		boxed.setBorderTop(BorderStyle.THICK);
		boxed.setBorderBottom(BorderStyle.THICK);
		boxed.setBorderLeft(BorderStyle.THICK);
		boxed.setBorderRight(BorderStyle.THICK);
		s.createRow(3).createCell(1).setCellValue(42);
		s.getRow(3).getCell(1).setCellStyle(boxed);
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		return write(wb, "cells.xls");
	}

	/** A first sheet of rows numbered 1..rows (number and "rowN"), then a sheet holding 99. */
	private Path twoSheets(int rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Tall");
		for (int r = 0; r < rows; r++) {
			Row row = s.createRow(r);
			row.createCell(0).setCellValue(r + 1);
			row.createCell(1).setCellValue("row" + (r + 1));
		}
		wb.createSheet("Second").createRow(0).createCell(0).setCellValue(99);
		return write(wb, "sheets.xls");
	}

	private static int le16(byte[] b, int p) {
		return (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
	}

	private static void put16(byte[] b, int p, int v) {
		b[p] = (byte) v;
		b[p + 1] = (byte) (v >> 8);
	}

	private static void put32(byte[] b, int p, int v) {
		put16(b, p, v);
		put16(b, p + 2, v >>> 16);
	}

	/**
	 * Row 1 as Excel itself stores numbers: A1 an RK record (12345), B1:C1 one MULRK record (2.5
	 * and 7.77). POI writes NUMBER records only, so its NUMBER records are rewritten in place, each
	 * followed by a filler record that keeps the stream offsets (INDEX, DBCELL) valid. Row 2 holds
	 * the number 5 in A2 and the shared string "xy" in B2.
	 */
	private Path rkWorkbook() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Rk");
		Row r0 = s.createRow(0);
		for (int c = 0; c < 3; c++)
			r0.createCell(c).setCellValue(c + 1);
		Row r1 = s.createRow(1);
		r1.createCell(0).setCellValue(5);
		r1.createCell(1).setCellValue("xy");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		wb.write(bo);
		wb.close();
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(bo.toByteArray()));
		byte[] w;
		try (InputStream in = fs.createDocumentInputStream("Workbook")) {
			w = in.readAllBytes();
		}
		int numbers = 0;
		for (int p = 0; p + 4 <= w.length && numbers < 2; p += 4 + le16(w, p + 2)) {
			if (le16(w, p) != 0x203)
				continue;
			if (numbers++ == 0) {
				// NUMBER (4 + 14 bytes) -> RK (4 + 10) holding the integer 12345, filler (4 + 0)
				put16(w, p, 0x27e);
				put16(w, p + 2, 10);
				put32(w, p + 10, 12345 << 2 | 2);
				put16(w, p + 14, 0x1000);
				put16(w, p + 16, 0);
			} else {
				// two NUMBERs (36 bytes) -> MULRK (4 + 18) of 2.5 (float) and 7.77 (777 / 100), filler (4 + 10)
				int xf = le16(w, p + 8);
				put16(w, p, 0xbd);
				put16(w, p + 2, 18);
				put16(w, p + 6, 1);
				put16(w, p + 8, xf);
				put32(w, p + 10, 0x40040000);
				put16(w, p + 14, xf);
				put32(w, p + 16, 777 << 2 | 3);
				put16(w, p + 20, 2);
				put16(w, p + 22, 0x1000);
				put16(w, p + 24, 10);
			}
		}
		fs.createOrUpdateDocument(new ByteArrayInputStream(w), "Workbook");
		Path file = dir.resolve("rk.xls");
		try (OutputStream os = Files.newOutputStream(file)) {
			fs.writeFilesystem(os);
		}
		fs.close();
		return file;
	}

	private Path write(HSSFWorkbook wb, String name) throws Exception {
		Path file = dir.resolve(name);
		try (OutputStream os = Files.newOutputStream(file)) {
			wb.write(os);
		}
		wb.close();
		return file;
	}

	private static Snowbnd snowbnd(int dpi, int bits) {
		Snowbnd s = new Snowbnd();
		s.IMGLOW_set_document_input(dpi, bits, 84);
		return s;
	}

	private static int pages(Snowbnd s, Path file) throws Exception {
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			return s.IMGLOW_get_pages(in);
		}
	}

	/** The characters of the text stream's %%SOT ... %%EOT runs (%%SOTU: 16-bit characters), joined. */
	private static String text(Snowbnd s, Path file, int page, int[] status) throws Exception {
		int[] length = new int[1];
		byte[] t;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			t = s.IMGLOW_extract_text(in, length, status, page);
		}
		if (t == null)
			return "";
		StringBuilder sb = new StringBuilder();
		boolean inText = false, wide = false;
		for (String line : new String(t, 0, length[0], StandardCharsets.ISO_8859_1).split("\n")) {
			if (line.equals("%%SOT") || line.equals("%%SOTU")) {
				inText = true;
				wide = line.equals("%%SOTU");
			} else if (line.equals("%%EOT"))
				inText = false;
			else if (inText)
				sb.append(wide ? new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16LE) : line);
		}
		return sb.toString();
	}

	/** Dark pixels (all channels below 128) in the rectangle of a 24-bit page. */
	private static int dark(Snowbnd page, int x0, int y0, int x1, int y1) {
		int w = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
		int n = 0;
		for (int y = y0; y < Math.min(y1, page.dis_dib.header.biHeight); y++) {
			page.IMGLOW_get_raster(y, row);
			for (int x = x0; x < Math.min(x1, w); x++) {
				if ((row[3 * x] & 0xff) < 128 && (row[3 * x + 1] & 0xff) < 128 && (row[3 * x + 2] & 0xff) < 128)
					n++;
			}
		}
		return n;
	}

	@Test
	void pageIsDrawnWithTheCellsAndTheBorderedCell() throws Exception {
		Path file = workbook();
		Snowbnd s = snowbnd(100, 24);
		assertEquals(1, pages(s, file));
		assertTrue(s.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		assertEquals(24, s.dis_dib.header.biBitCount);
		// letter size at 100 dpi
		assertEquals(850, s.dis_dib.header.biWidth);
		assertEquals(1100, s.dis_dib.header.biHeight);
		// margins 0.5 in left, 1 in top; columns 72 and rows 17 pixels wide
		assertTrue(dark(s, 50, 100, 122, 118) > 20, "A1 text");
		assertTrue(dark(s, 122, 100, 194, 118) > 20, "B1 number");
		assertEquals(0, dark(s, 0, 0, 850, 95), "nothing above the top margin");
		// the box around B4: its top edge is a line across the cell
		assertTrue(dark(s, 125, 148, 190, 156) > 60, "B4 top border");
		assertEquals(0, dark(s, 50, 136, 122, 150), "empty row 3");
	}

	@Test
	void textHoldsTheValuesTheFormulaResultAndTheDate() throws Exception {
		Path file = workbook();
		int[] status = new int[1];
		String t = text(snowbnd(100, 24), file, 0, status);
		assertEquals(0, status[0]);
		assertTrue(t.startsWith("Label12345"), t);
		assertTrue(t.contains("2.5777"), t);
		assertTrue(t.contains("12347.5"), t);
		assertTrue(t.contains("3/14/2021"), t);
		assertTrue(t.endsWith("42"), t);
	}

	@Test
	void pageAsSvgHoldsItsCellsAndTheMark() throws Exception {
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] svg;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(workbook()))) {
			svg = snowbnd(100, 24).IMG_vector_to_svg(in, length, status, 0);
		}
		assertEquals(0, status[0]);
		String words = DocxJobTest.svgText(svg, length[0]);
		assertTrue(words.startsWith("Label12345") && words.contains("12347.5"), words);
	}

	@Test
	void oneBitPagesAtTheDocumentInputResolution() throws Exception {
		Path file = workbook();
		Snowbnd s = snowbnd(200, 1);
		assertTrue(s.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		assertEquals(1, s.dis_dib.header.biBitCount);
		assertEquals(1700, s.dis_dib.header.biWidth);
		assertEquals(2200, s.dis_dib.header.biHeight);
	}

	@Test
	void longSheetIsCutIntoPagesAndTheNextSheetFollows() throws Exception {
		Path file = twoSheets(150);
		Snowbnd s = snowbnd(100, 24);
		// about 53 rows of 17 pixels fit between the 1 in margins of an 11 in page
		assertEquals(4, pages(s, file));
		int[] status = new int[1];
		String first = text(s, file, 0, status);
		assertTrue(first.startsWith("1row1"), first);
		assertFalse(first.contains("row100"), first);
		String second = text(s, file, 1, status);
		assertFalse(second.contains("row1row"), second);
		assertTrue(second.contains("row100"), second);
		assertEquals("99", text(s, file, 3, status));
		assertTrue(s.IMG_decompress_bitmap(file.toString(), 4) < 0, "no fifth page");
	}

	@Test
	void damagedWorkbookGivesAnErrorCode() throws Exception {
		Path file = workbook();
		byte[] b = Files.readAllBytes(file);
		// the workbook's BOF record: 09 08 10 00 then the BIFF version 0x0600
		int bof = -1;
		for (int i = 512; i + 6 < b.length && bof < 0; i++)
			if (b[i] == 0x09 && b[i + 1] == 0x08 && b[i + 2] == 0x10 && b[i + 3] == 0 && b[i + 4] == 0 && b[i + 5] == 6)
				bof = i;
		assertTrue(bof > 0);
		b[bof + 4] = 0x77;
		b[bof + 5] = 0x77;
		Path bad = dir.resolve("bad.xls");
		Files.write(bad, b);
		Snowbnd s = snowbnd(100, 24);
		assertTrue(s.IMG_decompress_bitmap(bad.toString(), 0) < 0);
		int[] status = new int[1];
		text(s, bad, 0, status);
		assertTrue(status[0] < 0);
	}

	@Test
	void truncatedWorkbookGivesAnErrorCode() throws Exception {
		// POI puts the directory in sector 0 and the FAT in sector 1; the Workbook stream starts
		// at sector 2 (file offset 1536), so a cut after 2048 bytes leaves its later sectors past
		// the end of the file
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("Cut");
		for (int r = 0; r < 200; r++) {
			sheet.createRow(r).createCell(0).setCellValue("row" + r);
			sheet.getRow(r).createCell(1).setCellValue(r);
		}
		byte[] b = Files.readAllBytes(write(wb, "whole.xls"));
		Path cut = dir.resolve("cut.xls");
		Files.write(cut, java.util.Arrays.copyOf(b, 2048));
		Snowbnd s = snowbnd(100, 24);
		assertTrue(s.IMG_decompress_bitmap(cut.toString(), 0) < 0);
		int[] status = new int[1];
		text(s, cut, 0, status);
		assertTrue(status[0] < 0);
	}

	@Test
	void rkMulrkAndSharedStringCellsLandInTheirColumns() throws Exception {
		Path file = rkWorkbook();
		Snowbnd s = snowbnd(100, 24);
		int[] status = new int[1];
		assertEquals("123452.57.775xy", text(s, file, 0, status));
		assertTrue(s.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// row 1: A 12345, B 2.5, C 7.77, nothing in D; row 2: A 5, B "xy", nothing in C
		assertTrue(dark(s, 50, 100, 122, 118) > 20, "A1");
		assertTrue(dark(s, 122, 100, 194, 118) > 10, "B1");
		assertTrue(dark(s, 194, 100, 266, 118) > 10, "C1");
		assertEquals(0, dark(s, 266, 100, 338, 118), "D1");
		assertTrue(dark(s, 122, 118, 194, 135) > 10, "B2");
		assertEquals(0, dark(s, 194, 118, 266, 135), "C2");
	}

	@Test
	void formulaResultsOfEveryKindAreShown() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Row r = wb.createSheet("F").createRow(0);
		r.createCell(0).setCellValue("ab");
		// a text result is stored in a STRING record after the FORMULA record
		r.createCell(1).setCellFormula("A1&\"cd\"");
		r.createCell(2).setCellValue(5);
		r.createCell(3).setCellFormula("1/0");
		r.createCell(4).setCellFormula("C1>1");
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		Path file = write(wb, "formulas.xls");
		int[] status = new int[1];
		assertEquals("ababcd5#DIV/0!TRUE", text(snowbnd(100, 24), file, 0, status));
		assertEquals(0, status[0]);
	}

	/** Columns [from, to), from x0 on, of rows y0..y1 holding pixels that are dark, or red when red is set. */
	private static int[] inkColumns(Snowbnd page, int x0, int y0, int y1, boolean red) {
		int w = page.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
		int from = Integer.MAX_VALUE, to = -1;
		for (int y = y0; y < y1; y++) {
			page.IMGLOW_get_raster(y, row);
			for (int x = x0; x < w; x++) {
				int b = row[3 * x] & 0xff, g = row[3 * x + 1] & 0xff, r = row[3 * x + 2] & 0xff;
				if (red ? r > 150 && g < 100 && b < 100 : r < 128 && g < 128 && b < 128) {
					from = Math.min(from, x);
					to = Math.max(to, x + 1);
				}
			}
		}
		return new int[] {from, to};
	}

	@Test
	void columnWidthsRowHeightsAndMergedCellsPlaceTheText() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Layout");
		// column B 30 characters wide (COLINFO), row 2 40 points high (ROW)
		s.setColumnWidth(1, 30 * 256);
		Row r0 = s.createRow(0);
		r0.createCell(0).setCellValue("A1");
		r0.createCell(1).setCellValue("wide B1");
		r0.createCell(2).setCellValue("C1");
		Row r1 = s.createRow(1);
		r1.setHeightInPoints(40);
		r1.createCell(0).setCellValue("tall");
		s.createRow(2).createCell(0).setCellValue("A3");
		// A5:C5 merged, red bold text centered over the three columns
		CellStyle centered = wb.createCellStyle();
		centered.setAlignment(HorizontalAlignment.CENTER);
		Font f = wb.createFont();
		f.setBold(true);
		f.setColor(IndexedColors.RED.getIndex());
		centered.setFont(f);
		s.createRow(4).createCell(0).setCellValue("merged centered");
		s.getRow(4).getCell(0).setCellStyle(centered);
		s.addMergedRegion(new CellRangeAddress(4, 4, 0, 2));
		Path file = write(wb, "layout.xls");

		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// B1 starts one 72-pixel column after the 50-pixel margin; C1 only after the wide column
		assertTrue(dark(p, 122, 100, 194, 117) > 20, "B1 text at the start of B");
		assertEquals(0, dark(p, 200, 100, 330, 117), "the rest of the wide column");
		int[] c1 = inkColumns(p, 330, 100, 117, false);
		assertTrue(c1[1] > c1[0] && c1[0] < 450, "C1 after the wide column");
		// row 2 is 55 pixels high: its text sits at the bottom, row 3 follows below it
		assertEquals(0, dark(p, 50, 117, 122, 150), "upper part of the high row");
		assertTrue(dark(p, 50, 150, 122, 173) > 10, "bottom of the high row");
		assertTrue(dark(p, 50, 173, 122, 190) > 10, "row 3");
		// the merged text is centered between the margin and the end of column C (C1's text starts
		// a pixel or two into C, which is 72 pixels wide)
		int[] red = inkColumns(p, 0, 195, 235, true);
		assertTrue(red[1] > red[0], "red text");
		int cEnd = c1[0] + 72;
		int center = (red[0] + red[1]) / 2;
		assertTrue(Math.abs(center - (50 + cEnd) / 2) < 12, "center " + center + " of 50.." + cEnd);
	}

	@Test
	void verticallyCenteredTextSitsInTheMiddleOfAHighRow() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Middle");
		s.createRow(0).createCell(0).setCellValue("A1");
		// row 2 40 points high, its text centered vertically
		Row r1 = s.createRow(1);
		r1.setHeightInPoints(40);
		CellStyle middle = wb.createCellStyle();
		middle.setVerticalAlignment(VerticalAlignment.CENTER);
		r1.createCell(0).setCellValue("mid");
		r1.getCell(0).setCellStyle(middle);
		Path file = write(wb, "middle.xls");
		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// row 2 runs from 117 to 172: the text is in its middle, neither at the top nor the bottom
		assertEquals(0, dark(p, 50, 117, 122, 128), "top of the high row");
		assertTrue(dark(p, 50, 128, 162, 162) > 10, "middle of the high row");
		assertEquals(0, dark(p, 50, 163, 122, 172), "bottom of the high row");
	}

	@Test
	void centeredRichTextLeavesItsFormatCenteredForTheNextCell() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Rich");
		CellStyle centered = wb.createCellStyle();
		centered.setAlignment(HorizontalAlignment.CENTER);
		// A1: rich text with a bold run, A2: plain text, both in the same centered format
		Font bold = wb.createFont();
		bold.setBold(true);
		HSSFRichTextString rich = new HSSFRichTextString("ab cd");
		rich.applyFont(3, 5, bold);
		s.createRow(0).createCell(0).setCellValue(rich);
		s.getRow(0).getCell(0).setCellStyle(centered);
		s.createRow(1).createCell(0).setCellValue("x");
		s.getRow(1).getCell(0).setCellStyle(centered);
		Path file = write(wb, "rich.xls");
		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// column A runs from 50 to 122: A2's x is in its middle, not at its left edge
		int[] x = inkColumns(p, 0, 118, 135, false);
		assertTrue(x[1] > x[0], "A2 text");
		assertTrue(Math.abs((x[0] + x[1]) / 2 - 86) < 8, "A2 centered: " + x[0] + ".." + x[1]);
	}

	@Test
	void textOfAPageWidenedByALongCellHasNoPaddingBytes() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Wide");
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 40; i++)
			longText.append("word").append(i).append(' ');
		s.createRow(0).createCell(0).setCellValue(longText.toString().trim());
		s.createRow(1).createCell(0).setCellValue("end");
		Path file = write(wb, "wide.xls");
		int[] length = new int[1];
		int[] status = new int[1];
		byte[] t;
		try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
			t = snowbnd(100, 24).IMGLOW_extract_text(in, length, status, 0);
		}
		assertEquals(0, status[0]);
		String all = new String(t, 0, length[0], StandardCharsets.ISO_8859_1);
		assertTrue(text(snowbnd(100, 24), file, 0, status).contains("word39"), "the long cell is there");
		// the rewritten page header leaves spare room in the buffer, which is not part of the text
		assertTrue(all.indexOf('\0') < 0, "no padding bytes in the text");
	}

	@Test
	void headerAndFooterAreDrawnInTheMargins() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("HF");
		s.getHeader().setCenter("Head");
		// POI stores "&C&LFoot": the empty center part comes before the left part
		s.getFooter().setLeft("Foot");
		s.createRow(0).createCell(0).setCellValue("body");
		Path file = write(wb, "hf.xls");
		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// header: centered in the top margin; footer: at the left margin in the bottom margin
		int[] head = inkColumns(p, 0, 0, 95, false);
		assertTrue(head[1] > head[0], "header text");
		assertTrue(Math.abs((head[0] + head[1]) / 2 - 425) < 10, "header centered: " + head[0] + ".." + head[1]);
		int[] foot = inkColumns(p, 0, 1005, 1100, false);
		assertTrue(foot[1] > foot[0], "footer text");
		assertTrue(foot[0] >= 50 && foot[0] < 60, "footer at the left margin: " + foot[0]);
	}

	@Test
	void workbookStreamKeptInTheMiniStreamIsRead() throws Exception {
		// POI pads "Workbook" to 4096 bytes; other writers leave a short stream, which the compound
		// file keeps in 64-byte mini sectors, here behind another small stream
		byte[] w;
		try (POIFSFileSystem in = new POIFSFileSystem(workbook().toFile())) {
			try (InputStream s = in.createDocumentInputStream("Workbook")) {
				w = s.readAllBytes();
			}
		}
		int end = w.length;
		while (end > 4 && w[end - 1] == 0)
			end--;
		// the trailing EOF record is 0a 00 00 00: keep the three zero bytes after 0a
		end = Math.min(w.length, end + 3);
		POIFSFileSystem out = new POIFSFileSystem();
		out.createDocument(new ByteArrayInputStream(new byte[100]), "Other");
		out.createDocument(new ByteArrayInputStream(java.util.Arrays.copyOf(w, end)), "Workbook");
		Path file = dir.resolve("mini.xls");
		try (OutputStream os = Files.newOutputStream(file)) {
			out.writeFilesystem(os);
		}
		out.close();
		assertTrue(end < 4096);
		int[] status = new int[1];
		assertTrue(text(snowbnd(100, 24), file, 0, status).startsWith("Label12345"));
		assertEquals(0, status[0]);
	}

	@Test
	void sharedStringRowsArePagedAndLongStringTablesAreRead() throws Exception {
		// 1500 shared strings fill several CONTINUE records after the SST record; every other
		// one has 16-bit characters
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet s = wb.createSheet("Strings");
		for (int r = 0; r < 1500; r++)
			s.createRow(r).createCell(0).setCellValue((r % 2 == 0 ? "str" : "Gr\u00fc\u00df\u20ac") + r + "_");
		Path file = write(wb, "strings.xls");
		Snowbnd p = snowbnd(100, 24);
		// 53 rows of 17 pixels a page
		assertEquals(29, pages(p, file));
		int[] status = new int[1];
		String first = text(p, file, 0, status);
		assertTrue(first.startsWith("str0_"), first.substring(0, 20));
		assertTrue(first.contains("str52_") && !first.contains("str54_"), "page 1 stops at its last row");
		String page28 = text(p, file, 27, status);
		assertTrue(page28.contains("str1432_") && !page28.contains("str1430_"), "page 28 starts at row 1432");
		assertTrue(page28.contains("Gr\u00fc\u00df\u20ac1433_"), "16-bit string after the CONTINUE records");
	}

	@Test
	void drawnShapeAndPictureSitAtTheirCellAnchors() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet s = wb.createSheet("Shape");
		s.createRow(0).createCell(0).setCellValue("text");
		// a blue 60 x 40 PNG anchored from B3 to D7
		java.awt.image.BufferedImage blue = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = blue.createGraphics();
		g.setColor(java.awt.Color.BLUE);
		g.fillRect(0, 0, 60, 40);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(blue, "png", png);
		int pic = wb.addPicture(png.toByteArray(), org.apache.poi.ss.usermodel.Workbook.PICTURE_TYPE_PNG);
		// a red-lined rectangle from the top left of E3 to the top left of G7
		org.apache.poi.hssf.usermodel.HSSFPatriarch drawing = s.createDrawingPatriarch();
		drawing.createPicture(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 3, 6), pic);
		HSSFSimpleShape box = drawing.createSimpleShape(new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 6));
		box.setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
		box.setLineStyleColor(255, 0, 0);
		Path file = write(wb, "shape.xls");
		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(file.toString(), 0) >= 0);
		// E starts 4 columns of 72 pixels after the 50-pixel margin, row 3 2 rows of 17 below the
		// 100-pixel one
		int[] x = inkColumns(p, 0, 0, 1100, true);
		assertTrue(Math.abs(x[0] - 338) <= 3 && Math.abs(x[1] - 482) <= 4, "left and right edge: " + x[0] + ".." + x[1]);
		assertEquals(-1, inkColumns(p, 0, 0, 131, true)[1], "nothing red above row 3");
		int[] rowThree = inkColumns(p, 0, 133, 137, true);
		assertTrue(rowThree[1] - rowThree[0] > 130, "top edge along row 3");
		// the picture keeps its 3:2 shape inside the 144 x 68 anchor: 102 x 68 from B3's corner
		int blueFrom = -1, blueTo = -1, blueTop = -1;
		int w = p.dis_dib.header.biWidth;
		byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
		for (int y = 100; y < 300; y++) {
			p.IMGLOW_get_raster(y, row);
			for (int xx = 0; xx < w; xx++) {
				if ((row[3 * xx] & 0xff) > 150 && (row[3 * xx + 1] & 0xff) < 100 && (row[3 * xx + 2] & 0xff) < 100) {
					if (blueTop < 0)
						blueTop = y;
					blueFrom = blueFrom < 0 ? xx : Math.min(blueFrom, xx);
					blueTo = Math.max(blueTo, xx + 1);
				}
			}
		}
		assertTrue(Math.abs(blueTop - 134) <= 2, "picture top " + blueTop);
		assertTrue(Math.abs(blueFrom - 122) <= 2 && Math.abs(blueTo - 224) <= 4, "picture " + blueFrom + ".." + blueTo);
	}

	@Test
	void drawnShapesAreFilledWithTheirOwnOrThePaletteColour() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFPatriarch drawing = wb.createSheet("Fill").createDrawingPatriarch();
		// a red oval lined in blue over E3:G7, and a rectangle keeping POI's default fill (palette
		// index 9, white) over I3:K7
		HSSFSimpleShape oval = drawing.createSimpleShape(new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 6));
		oval.setShapeType(HSSFSimpleShape.OBJECT_TYPE_OVAL);
		oval.setFillColor(255, 0, 0);
		oval.setLineStyleColor(0, 0, 255);
		drawing.createSimpleShape(new HSSFClientAnchor(0, 0, 0, 0, (short) 8, 2, (short) 10, 6))
				.setShapeType(HSSFSimpleShape.OBJECT_TYPE_RECTANGLE);
		Snowbnd p = snowbnd(100, 24);
		assertTrue(p.IMG_decompress_bitmap(write(wb, "fill.xls").toString(), 0) >= 0);
		byte[] row = new byte[SnbdUtil.size_for_long(p.dis_dib.header.biWidth, 24)];
		p.IMGLOW_get_raster(168, row);
		// pixels are blue, green, red
		assertTrue((row[3 * 410 + 2] & 0xff) > 200 && (row[3 * 410 + 1] & 0xff) < 60 && (row[3 * 410] & 0xff) < 60, "red inside");
		int x = 300;
		while (x < 410 && (row[3 * x] & 0xff) > 200 && (row[3 * x + 1] & 0xff) > 200 && (row[3 * x + 2] & 0xff) > 200)
			x++;
		assertTrue((row[3 * x] & 0xff) > 150 && (row[3 * x + 2] & 0xff) < 100, "blue left edge at " + x);
		assertEquals(0, dark(p, 680, 150, 716, 186), "default fill is not black");
	}

}
