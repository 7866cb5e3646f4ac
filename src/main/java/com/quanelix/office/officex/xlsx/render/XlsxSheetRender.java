package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

/**
 * What worksheet and chartsheet renders share: the parsed sheet, its place in the workbook,
 * the page size pages start from, the page count and the header/footer renders.
 */
public abstract class XlsxSheetRender
{
	public XlsxSheetData sheetData;
	public int sheetIndexRef;
	public int resolution;
	public int pageCount;
	public boolean hasBeenSetup;
	public float defaultPageWidth;
	public float defaultPageHeight;
	public XlsxHeaderFooterRender hfRender;
	public XlsxVmlDrawingRender hfDrawing;
	public XlsxNumberProcessor numberProcessor;

	/** Paper sizes in inches by the paperSize ids of the page setup; others are letter. */
	private static final int[] PAPER_IDS = {1, 3, 5, 7, 8, 9, 11, 13};
	/**
	 * Rows match PAPER_IDS by position, width before height in inches, portrait. Row 0 is the
	 * letter fallback.
	 */
	private static final double[][] PAPER_INCHES = {{8.5, 11}, {11, 17}, {8.5, 14}, {7.25, 10.5}, {11.69, 16.54},
			{8.27, 11.69}, {5.83, 8.27}, {7.17, 10.12}};

	/**
	 * Pages start at the given size; a side given as 0 (not configured) takes the sheet's paper
	 * size at the render resolution. A sheet set up for landscape turns it so that the longer
	 * side is the width.
	 */
	protected void setStartingPageDimensions(double width, double height)
	{
		if (width <= 0 || height <= 0) {
			double[] paper = PAPER_INCHES[0];
			// With no sheet data, no page setup, or an id not in the table, letter stays chosen.
			for (int i = 0; sheetData != null && sheetData.pageSetup != null && i < PAPER_IDS.length; i++)
				if (PAPER_IDS[i] == sheetData.pageSetup.paperId)
					paper = PAPER_INCHES[i];
			if (width <= 0)
				width = paper[0] * resolution;
			if (height <= 0)
				height = paper[1] * resolution;
		}
		if (sheetData != null && sheetData.pageSetup != null
				&& "landscape".equals(sheetData.pageSetup.orientation) && width < height) {
			double w = width;
			width = height;
			height = w;
		}
		defaultPageWidth = (float) width;
		defaultPageHeight = (float) height;
	}
}
