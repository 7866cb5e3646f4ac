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

	/**
	 * Pages start at the given size; a sheet set up for landscape turns it so that the longer
	 * side is the width.
	 */
	protected void setStartingPageDimensions(double width, double height)
	{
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
