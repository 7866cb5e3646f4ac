/*
 * Draws a slide graphic frame by handing a table to a table renderer and a chart to a chart
 * renderer; one frame may hold both. draw casts its argument to PptxPageRenderInfo, so callers
 * must pass that type.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;

public class PptxGraphicFrameRender extends PptxSlideObjectRender{

	PptxGraphicFrame graphicFrame;
	PptxSlide slide;
	
	public PptxGraphicFrameRender (PptxGraphicFrame graphicFrame, PptxSlide slide)
	{
		this.graphicFrame = graphicFrame;
		this.slide = slide;
	}
	
	public void draw(OfficePageRenderInfo ri)
	{
		PptxPageRenderInfo info = (PptxPageRenderInfo)ri;
		// If this graphic frame contains a table, draw it
		if(graphicFrame.getTable() != null)
		{
			PptxTableRender render = new PptxTableRender(info, graphicFrame.getTable(), graphicFrame.getPosition(),  slide);
			render.draw(info);
		}

		if(graphicFrame.getChartId()!= null)
		{
			String chartRel = "";
			String slideName = graphicFrame.getSlideName();
			// Names containing "Master" are tested before "Layout", so a name with both uses
			// master relationships; any other name uses content-slide relationships.
			if(slideName.contains("Master"))
				chartRel = info.getPresentation().slideMasterRels.get(graphicFrame.getSlideName()).get(graphicFrame.getChartId()).target;
			else if(slideName.contains("Layout"))
				chartRel = info.getPresentation().slideLayoutRels.get(graphicFrame.getSlideName()).get(graphicFrame.getChartId()).target;
			else
				chartRel = info.getPresentation().slideRels.get(graphicFrame.getSlideName()).get(graphicFrame.getChartId()).target;

			if(chartRel.length() > 0)
			{
				// Takes the text between the last '/' and the last ".xml", so
				// "../charts/chart1.xml" gives the chart name "chart1".
				String chartName = chartRel.substring(chartRel.lastIndexOf("/") + 1, chartRel.lastIndexOf(".xml"));
				XlsxChart chart = info.getPresentation().getChart(chartName);
				if(chart != null)
				{
					XlsxChartRender render = new XlsxChartRender(chart, graphicFrame.getExtents(), graphicFrame.getPosition(), info.getTheme(), info.getResolution());
					render.draw(info);
				}
			}
		}

	}
}
