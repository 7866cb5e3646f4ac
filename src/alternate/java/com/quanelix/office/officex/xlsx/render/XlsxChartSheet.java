/*
 * Renders a chart sheet as a single page that holds one chart. The constructor keeps the parsed
 * chart-sheet data, the theme and the renderer, and fixes the page count at 1. render then walks
 * the drawing anchors and, for each absolute anchor, builds a ChartRender at the anchor's size and
 * a page of that size carrying it; getChartPage returns that page. The constructor does not set
 * chartData, m_drawingRels or m_drawingAnchors, so they must hold data before render runs.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.ChartsheetData;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;

import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxChartSheet extends XlsxSheet
{

	public Chart chartData;

	public XlsxAbsoluteAnchor xmlAbsoluteAnchor;

	public ChartsheetData chartsheetData;

	Hashtable<Integer, OfficeRelData> m_drawingRels;

	Hashtable<Integer, OfficeRelData> m_extraRels;

	ArrayList<XlsxDrawingAnchor> m_drawingAnchors;

	private OfficeTheme m_theme;

	private OfficeRender m_officeRender;

	private ChartRender m_chartRender;
    
    private XlsxPage m_chartPage;
    
    public XlsxPage getChartPage()
    {
        return m_chartPage;
    }

    public XlsxChartSheet(ChartsheetData chartsheetData, OfficeRender officeRender, OfficeTheme theme)
    {
        this.chartsheetData = chartsheetData;
        this.m_theme = theme;
        pageCount = 1;
        this.m_officeRender = officeRender;
    }

    @Override
    public void render() throws InterruptedException
    {

        // The relationship is looked up by the chart sheet's drawing id; a missing entry leaves
        // officeRelData null, and the next line then throws.
        OfficeRelData officeRelData = m_drawingRels.get(chartsheetData.getDrawingId());
        
        String chartPath = officeRelData.target;
        chartPath = chartPath.substring(chartPath.lastIndexOf('/') + 1, chartPath.lastIndexOf('.'));
        Integer.parseInt(chartPath.substring(chartPath.length() - 1));        

        // Each absolute anchor replaces m_chartRender and m_chartPage, so with several anchors the
        // last one wins. Other anchor types are skipped.
        for (XlsxDrawingAnchor anchor : m_drawingAnchors)
        {
            if (anchor instanceof XlsxAbsoluteAnchor)
            {
                Point extents = ((XlsxAbsoluteAnchor) anchor).getExtents();
                Point anchorPoint = new Point();
                // The chart origin is a fresh Point. The cast requires m_officeRender to be an
                // XlsxRender, whose parsed document supplies the scheme map.
                m_chartRender = new ChartRender(chartData, extents, anchorPoint,
                        m_theme, ((XlsxRender)m_officeRender).parsedDocument.schemeMap, m_officeRender.getResolution());
                // createPage reads m_chartRender's extents, so it has to follow the ChartRender
                // construction. The page is then resized to the anchor extents.
                m_chartPage = createPage(m_officeRender.getResolution());
                m_chartPage.setWidth(extents.getX());
                m_chartPage.setHeight(extents.getY());
                m_chartPage.charts.add(m_chartRender);
            }
        }
    }


    public int getPageCount()
    {
        return pageCount;
    }

    /**
     * Always reports content, even when render found no absolute anchor.
     */
    @Override
    public boolean hasContent()
    {
        return true;
    }

    private XlsxPage createPage(int dpi)
    {
        Point imageExtents = this.m_chartRender.getExtents();
        XlsxPage page = new XlsxPage(dpi);
        page.setHeight(imageExtents.getY());
        page.setWidth(imageExtents.getX());
        return page;
    }
    
}
