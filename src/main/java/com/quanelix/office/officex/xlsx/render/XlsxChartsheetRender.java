/*
 * Prepares a chartsheet for rendering. The constructor stores the parsed data, sheet index and
 * resolution, fills in default page margins when none were parsed, and sets the starting page
 * size. createChartPage then builds a header/footer renderer when the data has one and wraps this
 * sheet in a single XlsxPage.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.xlsx.parse.XlsxChartsheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxMargins;

public class XlsxChartsheetRender extends XlsxSheetRender{
	public XlsxChartsheetData sheetData;
	public XlsxAbsoluteAnchorRender anchor;
	
	public XlsxChartsheetRender(XlsxChartsheetData sheetData, int sheetIndexRef, double width, double height,XlsxRender render) {
		super.sheetData = sheetData;
		this.sheetData = (XlsxChartsheetData)super.sheetData;
		this.sheetIndexRef = sheetIndexRef;
		this.sheetData = sheetData;
		resolution = render.getResolution();
		if(this.sheetData.pageMargins == null){
			this.sheetData.pageMargins = XlsxMargins.getDefaults(resolution);
		}
		setStartingPageDimensions(width, height);
	}
	
	public XlsxPage createChartPage() throws InterruptedException {
		if(sheetData.headerFooter != null){
			hfRender = new XlsxHeaderFooterRender(sheetData.headerFooter,hfDrawing,pageCount,resolution);
		}
	
		// The interrupt check comes after the header/footer is built, so an interrupted thread
		// gets no page.
		if (Thread.currentThread().isInterrupted()) {
			throw new InterruptedException();
		}
		return new XlsxPage(this);
	}

}
