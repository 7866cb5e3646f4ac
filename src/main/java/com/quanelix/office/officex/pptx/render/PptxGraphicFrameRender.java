/*
 * Draws one graphic frame by passing each kind of content it holds to its own renderer: a table,
 * then a chart, then a diagram, each only when present, so a frame holding several draws them in
 * that order. Charts are found in the presentation by the local name of the frame's chart
 * reference, and diagrams by drawing name. A diagram is drawn as a group shape placed by the
 * frame's transform.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.JFChart;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShapeProperties;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

public class PptxGraphicFrameRender extends PptxSlideObjectRender {

    PptxGraphicFrame graphicFrame;
    PptxSlide slide;

    public PptxGraphicFrameRender(PptxGraphicFrame graphicFrame, PptxSlide slide){
        this.graphicFrame = graphicFrame;
        this.slide = slide;
    }

    @Override
    public void draw(OfficePageRenderInfo pageInfo) throws InterruptedException {
        // The cast requires a PptxPageRenderInfo, which supplies the presentation, theme, color
        // map and resolution used below.
        PptxPageRenderInfo ppPage = (PptxPageRenderInfo)pageInfo;
        if (graphicFrame.getTable() != null) {
            PptxTableRender tableRender = new PptxTableRender(ppPage, graphicFrame.getTable(), graphicFrame.getPosition(), slide);
            tableRender.draw(ppPage);
        }
        if (graphicFrame.getChartName()!=null) {
            String rId = graphicFrame.getChartName();
            // Only the local part of the reference is used as the chart key; an empty result skips
            // the chart.
            String chartName = OfficeHelper.getLocalName(rId);
            if (chartName.length() > 0) {
                Chart chart = ppPage.getPresentation().getChart(chartName);
                if (chart != null && chart.hasChart()) {
                    OfficeTheme chartTheme;
                    // A chart theme override is looked up by name among the presentation's themes;
                    // without one the slide's theme applies.
                    if (chart.chartThemeOverride != null)
                        chartTheme = ppPage.getPresentation().themes.get(chart.chartThemeOverride);
                    else
                        chartTheme = ppPage.getTheme();
                    GenericPlot plot= chart.plots.get(0);
                    // The first plot alone picks the renderer: pie, donut and area plots go to
                    // ChartRender, any other plot type to JFChart, whose constructor takes
                    // position before extents.
                    if (plot instanceof PiePlot || plot instanceof DonutPlot || plot instanceof AreaPlot) {
                        ChartRender chartRender = new ChartRender(chart, graphicFrame.getExtents(), graphicFrame.getPosition(), chartTheme, ppPage.colorMap, ppPage.getResolution());
                        chartRender.draw(ppPage);
                    }
                    else{
                        JFChart chartRender = new JFChart(chart, graphicFrame.getPosition(), graphicFrame.getExtents(), chartTheme, ppPage.colorMap,ppPage.getResolution());
                        chartRender.draw(ppPage);
                    }
                }
            }
        }
        if (graphicFrame.diagramDrawingName != null) {
            String drawingId = graphicFrame.diagramDrawingName;
            if (drawingId.length() > 0) {
                // The diagram is copied before its properties and transform are set below, rather
                // than changing the one the presentation holds.
                PptxGroupShape diagram = ppPage.getPresentation().getDiagram(drawingId).copy();
                if (diagram.getProperties() == null)
                    diagram.setProperties(new PptxGroupShapeProperties());
                // The group renderer uses the diagram's transform without a null check, so one is
                // always set here: the frame's transform if the diagram has none, the diagram's
                // transform adjusted by the frame's if both exist, or a new Transform if neither
                // does.
                if (graphicFrame.getTransform()!=null) {
                    if ( diagram.getProperties().transform == null)
                        diagram.getProperties().transform = graphicFrame.getTransform();
                    else
                        diagram.getProperties().transform.groupAdjust(graphicFrame.getTransform());
                }
                else if (diagram.getProperties().transform==null)
                    diagram.getProperties().transform = new Transform();
                PptxGroupShapeRender dgrRender = new PptxGroupShapeRender(diagram, slide);
                dgrRender.draw(ppPage);
            }
        }
    }

}
