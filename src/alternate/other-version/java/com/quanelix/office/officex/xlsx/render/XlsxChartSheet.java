package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxTheme;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartsheetData;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Class XlsxChart Sheet is a Chart Sheet, and not Worksheet 
 * Which follows that this Sheet does not contain
 * any rows or cells, but does contain a chart whose 
 * data can be on another worksheet.
 */
public class XlsxChartSheet extends XlsxSheet {
	
	/**
	 * chartsheetData is a Java object representing the Chartsheet.
	 */
	public XlsxChartsheetData chartsheetData;
	
	/**
	 * chartData is a Java object representing the chart to render in the Chartsheet.
	 */
	public XlsxChart chartData;
	
	/**
	* xmlAbsoluteAnchor is a Java object containing the location of where to render
	* the chart on the Chartsheet. XlsxAbsoluteAnchor typically specifies the chart's
	* X, Y position and height, width. 
	*/
	public XlsxAbsoluteAnchor xmlAbsoluteAnchor;
	
	/**
	 * drawingRels contains the path to the drawing 
	 */
	Hashtable<Integer, OfficeRelData> drawingRels;
	
	/**
	 * sheetRels is a table of sheet rID's and its values
	 */
	Hashtable<Integer, OfficeRelData> sheetRels;
	
	/**
	 * anchors is a list of drawing anchors used in the drawing 
	 *
	 */
	ArrayList<XlsxDrawingAnchor> anchors;
	
	/**
	 * chartRender is a Java Object that contains all code that deals with the actual rendering,
	 * or rather drawing the chart. 
	 */
	private XlsxChartRender chartRender;
	
	/**
	 * chartPage defines the rendered output of the chartsheet.
	 */
	private XlsxPage chartPage;
	
	/**
	 * theme contains the theme information of the workbook.
	 * */
	private XlsxTheme theme;
	
	private OfficeRender officeRender; 
	
	/**
	 * getChartPage returns the object containing the actual render of the chartSheet
	 */
	public XlsxPage getChartPage(){
		return chartPage;
	}
	@Override
	public void render() {
		/**To future developers: With the way this is currently coded, the anchors Array List will always contain one item for 
		 * chartsheets. So forgive me for making my list never seem to get used.
		 */
		OfficeRelData ord = drawingRels.get(chartsheetData.getDrawingId());
		// Keeps only the file name of the drawing target: the text after the last '/' and before
		// the last '.'. A target with no '/' starts at index 0; one with no '.' makes endIndex -1
		// and substring throws.
		int startIndex = ord.target.lastIndexOf('/') + 1;
		int endIndex = ord.target.lastIndexOf('.');
		String drawingNumber = ord.target.substring(startIndex, endIndex);
		// The trailing digits of the file name are parsed, so a name ending in "12" gives 12.
		// A non-digit last character throws NumberFormatException.
		int digitStart = drawingNumber.length();
		while (digitStart > 0 && Character.isDigit(drawingNumber.charAt(digitStart - 1))) digitStart--;
		int i = Integer.parseInt(drawingNumber.substring(digitStart));
		/** We loop through the anchors of the drawing and look up the drawing number in the sheet relations.
		 * This will rarely be a loop since the chartsheet points to a single drawing anchor, which is defined by a single absolute anchor.
		 */
		for(XlsxDrawingAnchor anchor : anchors){
			// A chart page is built only for an absolute anchor whose drawing number is also a key
			// in sheetRels; otherwise chartPage stays null and getChartPage returns null.
			if (anchor instanceof XlsxAbsoluteAnchor && sheetRels.containsKey(Integer.valueOf(i))) {
				Point p = ((XlsxAbsoluteAnchor) anchor).getExtents();
				Point off = new Point();		
				// The chart is drawn with a zero offset, so it sits at the page origin and takes
				// the anchor's extents as its size.
				chartRender = new XlsxChartRender(chartData,p, off,theme, officeRender.getResolution());
				// createPage reads the extents back from chartRender, so chartRender must be
				// assigned before this call.
				chartPage = createPage(officeRender.getResolution());
				// Width and height are set again from the anchor extents, which also feed
				// chartRender, so both agree.
				chartPage.setWidth(p.getX());
				chartPage.setHeight(p.getY());
				chartPage.charts.add(chartRender);
			}
		}
	}
	
	/**
	 * Precondition: There is always one chartsheet.
	 */
	public int getPageCount(){
		// Always 1 after construction, because the constructor sets it and nothing here changes
		// it.
		return pageCount;
	}
	
	/**
	* chartsheets by definition contain a chart, thus, this function will always return true.
	*/
	@Override
	public boolean hasContent(){
		return true;
	}
	
	/**
	* XlsxChartSheet Constructor 
	* @param ørender - pass the document render object which contains package info and the list of Sheets
	* @param theTheme - used later to reference this theme when rendering the chart
	*/
	public XlsxChartSheet(XlsxChartsheetData cht, OfficeRender ørender, XlsxTheme theTheme){
		//Set me to the Sheet that was recently created and that is being passed in as a parameter.
		chartsheetData = cht;
		officeRender = ørender;
		theme = theTheme;
		// A chartsheet always renders as one page.
		pageCount = 1;
	}
	
	/**
	 * createChart Creates a chart.
	 * @param xmlChart - chart object that has been parsed from the XLSX package and is ready to be rendered
	 * @param resolution - the resolution to render at
	 * @param g2d - the graphics object constructed to do the rendering
	 * @param extents - the size of the chart
	 * @param theme - the theme of the containing XLSX document
	 * @return the chart object
	 */
	public static XlsxChartRender createChart(
		XlsxChart xmlChart,
		int resolution,
		Graphics2D g2d,
		Point extents,
		OfficeTheme theme)  
	{
		// Each missing or invalid argument gives null rather than an exception, so callers must
		// check the result. g2d is checked but not passed on.
		if (xmlChart == null) return null;
		// A resolution of 0 passes this check; only negative values are turned away.
		if (resolution < 0) return null;
		if (g2d==null) return null;
		if (extents==null) return null;
		Point off = new Point();
		return new XlsxChartRender(xmlChart, extents, off, theme,  resolution);
	}
	
	/**
	 * Creates an XLSX Page based on the current XLSX chart render max extents
	 * @param resolution - the resolution of this document
	 * @return the page object
	 */
	private XlsxPage createPage(int resolution) {
		// Needs chartRender to be set; called before that, this throws NullPointerException.
		Point maxExtents = chartRender.getExtents();
		XlsxPage ret = new XlsxPage(resolution);
		ret.setHeight(maxExtents.getY());
		ret.setWidth(maxExtents.getX());
		return ret;
	}
}
