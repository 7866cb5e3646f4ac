/*
 * Turns parsed XLSX chart data into drawable pieces: a title, chart and plot backgrounds, a
 * legend, and a renderer for each of up to two plots. The constructor stores the data and derives
 * scaleConstant from the chart area, then buildChart runs in a fixed order. It sorts numeric
 * series, computes the plot corners, sizes and fonts, then builds the title, backgrounds and
 * legend, and finally the plot renderers. Later steps read what earlier ones set (fonts, plotSize,
 * corners, LEGEND_SIZE), so that order must be kept. draw and move then pass each call to every
 * child that was built.
 */
package com.quanelix.office.officex.xlsx.render.charts;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPar;
import com.quanelix.office.officex.xlsx.parse.XlsxDrRun;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxDateAxis;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxAreaPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxBarPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxLinePlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxPiePlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxScatterPlot;
import com.quanelix.office.officex.xlsx.render.XlsxNumPropertyHelper;
import com.quanelix.office.officex.xlsx.render.XlsxTextBox;
import com.quanelix.office.officex.xlsx.render.charts.types.XlsxAreaPlotRender;
import com.quanelix.office.officex.xlsx.render.charts.types.XlsxBarPlotRender;
import com.quanelix.office.officex.xlsx.render.charts.types.XlsxLinePlotRender;
import com.quanelix.office.officex.xlsx.render.charts.types.XlsxPiePlotRender;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Parent class for all chart rendering objects for XLSX files. It is given a set of
 * chart data and dimensions, builds the title, background and legend, and creates
 * the renderer needed for each plot of the chart.
 */
public class XlsxChartRender extends Graphics {
    /**
     * Parsed chart model. It is also written to during building: fill colors are replaced,
     * spChart/spPlot sizes are set, axes are auto-filled and data points are reordered.
     */
    protected XlsxChart chartData;

    /**
     * Dots per inch of the output; createStyledFont multiplies point sizes by resolution/72.
     */
    public Integer resolution;
    public OfficeTheme theme;

    protected String legendPos; //t/b/tr/l/r
    /**
     * 'v' for legend codes l, r and tr, and 'h' for t and b. Otherwise it stays at the default
     * '\0', and createLegend then builds nothing.
     */
    protected char legendOrientation;
    /**
     * Width and height of the whole chart area. The scale constant, the corners, the legend band
     * and the backgrounds are all derived from it.
     */
    protected Point extents;

    protected OfficeFont titleFont;
    protected OfficeFont labelFont;
    protected OfficeFont legendFont;
    /**
     * Renderer for plot1. It stays null when plot1 is absent or its type matches none of the
     * branches in buildChart; draw and move skip it then.
     */
    private XlsxGenericPlotRender primaryPlotRender;
    private XlsxGenericPlotRender secondaryPlotRender;

    /**
     * Legend band size, set only for the recognised legend codes. createLegend uses its X as the
     * width of each legend label box.
     */
    public Point LEGEND_SIZE;
    /**
     * Plot box size: 80% of extents by default, or the manual layout fractions when they are
     * given.
     */
    public Point plotSize;

    //print area constants
    public Point topLeft, topRight, botLeft, botRight;

    public final Integer AUTO_MIN_BARS = 5, AUTO_MAX_BARS = 10;

    ////////////////////////////////////////////////
    //defines
    protected final Float scaleConstant;
    /**
     * Sizes in points; createStyledFont converts them to pixels.
     */
    protected Float TITLE_FONT_SIZE, LABEL_FONT_SIZE, LEGEND_FONT_SIZE, LEGEND_ICON_SIZE;
    /**
     * Filled by scaledLineWidth in calculateChartAreaConstants, so they depend on scaleConstant.
     */
    public Float SER_LINE_WIDTH, AXIS_LINE_WIDTH, GRID_LINE_WIDTH, TICK_MARK_LENGTH, TICK_MARK_WIDTH;
    protected String FONT_FAMILY;
    ///////////////////////////////////////////////////////

    public ArrayList<Color> defaultSeriesColors;

    /**
     * These stay null unless the chart has spChart/spPlot shape data; draw and move check for
     * null.
     */
    public Rectangle chartBackgroundRect, plotBackgroundRect;
    //Data structures for what to render
    public ArrayList<XlsxTextBox> labels, titles, legendLabels;
    /**
     * One icon per series. It lines up index by index with legendLabels only when every series
     * produced a label box, since empty names give no label.
     */
    public ArrayList<Rectangle> legendIcons;
    /**
     * Counts only plot1's series; plot2's series are not added.
     */
    public int numSeriesRendered;

    protected final Color blk = new Color(java.awt.Color.BLACK);

    /**
     * setPosition runs before any child exists, and buildChart runs last because it reads every
     * field set above, including scaleConstant.
     */
    public XlsxChartRender(XlsxChart cD, Point ext, Point pt, OfficeTheme t, int d){
        setPosition(pt);
        extents = ext;
        chartData = cD;
        resolution = d;
        theme = t; //theme colors
        // Grows with chart area. For example, 2337 x 2500 gives 5,842,500 / 5.8425E06 = 1, and
        // halving both sides gives 0.25.
        scaleConstant = (ext.getX()*ext.getY())/5.8425E06F;

        chartBackgroundRect = null;
        plotBackgroundRect = null;

        // These lists must exist before buildChart, because createTitle and createLegend add to
        // them and the shift loops in createLegend go over them.
        titles = new ArrayList<XlsxTextBox>();
        labels = new ArrayList<XlsxTextBox>();
        legendIcons = new ArrayList<Rectangle>();
        legendLabels = new ArrayList<XlsxTextBox>();
        buildChart();
    }

    //////////////////////////////////////
    //Parser to Renderer functions
    //////////////////////////////////////

    //selects and creates the plot renderer for each plot of the chart.
    private void buildChart(){
        // Sorting comes first so renderers see ordered points. The area constants must precede
        // title, background and legend, which need the fonts, plotSize, corners and LEGEND_SIZE.
        finalizeAndOrderSeries();
        calculateChartAreaConstants();
        createTitle(chartData.chartTitle);
        createBackground();
        //legend needs to be built before axes


        ArrayList<XlsxChartSeries> chartSeries = new ArrayList<>();

        if (chartData.plot1 !=null && chartData.plot1.series != null){
            chartSeries.addAll(chartData.plot1.series);
        }
        if (chartData.plot2 !=null && chartData.plot2.series != null){
            chartSeries.addAll(chartData.plot2.series);
        }
        // The legend is built from the series of both plots, in plot order. A series at index i
        // takes default color i, wrapping around the list, when it has no usable theme color.
        createLegend(chartSeries);

        // Line and scatter plots share the line renderer. For plot2 only line, bar and area types
        // are matched.
        if (chartData.plot1!= null){
            if (chartData.plot1.isCartesian){
                // Axes are filled before the renderer is built, and before plot2 copies this
                // plot's x-axis scale below.
                chartData.plot1.autoFillAxes();
                if (chartData.plot1 instanceof XlsxLinePlot || chartData.plot1 instanceof XlsxScatterPlot){
                    primaryPlotRender = new XlsxLinePlotRender(this, chartData.plot1);
                }
                else if (chartData.plot1 instanceof XlsxBarPlot){
                    primaryPlotRender = new XlsxBarPlotRender(this, chartData.plot1);
                }
                else if (chartData.plot1 instanceof XlsxAreaPlot){
                    primaryPlotRender = new XlsxAreaPlotRender(this, chartData.plot1);
                }
            }
            else{
                if (chartData.plot1 instanceof XlsxPiePlot){
                    // The pie renderer gets the extents, position and resolution directly rather
                    // than this chart object.
                    primaryPlotRender = new XlsxPiePlotRender(chartData.plot1, extents, pos, resolution);
                }
            }
            numSeriesRendered = chartData.plot1.series.size();
        }

        if (chartData.plot2!= null){
            if (chartData.plot2.isCartesian){
                // plot2's x axis takes plot1's bounds and units before its own auto-fill, so both
                // plots share one horizontal scale. This needs plot1 to be present when plot2 is
                // cartesian.
                copyAxisScale(chartData.plot1.xAxis, chartData.plot2.xAxis);
                chartData.plot2.autoFillAxes();
                if (chartData.plot2 instanceof XlsxLinePlot){
                    secondaryPlotRender = new XlsxLinePlotRender(this, chartData.plot2);
                }
                else if (chartData.plot2 instanceof XlsxBarPlot){
                    secondaryPlotRender = new XlsxBarPlotRender(this, chartData.plot2);
                }
                else if (chartData.plot2 instanceof XlsxAreaPlot){
                    secondaryPlotRender = new XlsxAreaPlotRender(this, chartData.plot2);
                }
            }
            else{
                if (chartData.plot2 instanceof XlsxPiePlot){
                    secondaryPlotRender = new XlsxPiePlotRender(chartData.plot2, extents, pos, resolution);
                }
            }
        }
    }

    /**
     * Only plots whose x axis is not a category axis are sorted, and only series whose first point
     * has a numeric X. dataPoints is treated as keyed 0..size-1, so a series with no point at key
     * 0 cannot be checked.
     */
    protected void finalizeAndOrderSeries(){
        //sort series whose x values are numeric by those values
        if (chartData.plot1 != null && !(chartData.plot1.xAxis instanceof XlsxCategoryAxis)) {
            for (XlsxChartSeries series : chartData.plot1.series) {
                if (series.dataPoints.get(0).getX().numVal() != null)
                    quickSortSeries(series.dataPoints, 0, series.dataPoints.size() - 1);
            }
        }
        if (chartData.plot2 != null && !(chartData.plot2.xAxis instanceof XlsxCategoryAxis)) {
            for (XlsxChartSeries series : chartData.plot2.series) {
                if (series.dataPoints.get(0).getX().numVal() != null)
                    quickSortSeries(series.dataPoints, 0, series.dataPoints.size() - 1);
            }
        }
    }

    /**
     * In-place quicksort by ascending numeric X. The Pair objects stay at their keys and only
     * their X/Y contents move.
     */
    private void quickSortSeries(Map<Integer, XlsxHelper.Pair<XlsxChartSeries.dpt, XlsxChartSeries.dpt>> series, int first,
                                 int last){
        // Recursively run the quick sort algorithm
        if (first < last){
            int pivotNdx = partitionSeries(series, first, last);
            quickSortSeries(series, first, pivotNdx - 1);
            quickSortSeries(series, pivotNdx + 1, last);
        }
    }

    /**
     * Lomuto partition with the last entry as pivot. For X values [3,1,2] at keys 0..2: pivot 2,
     * only 1 qualifies, giving [1,3,2]. The pivot is then swapped into key 1, giving [1,2,3], and
     * 1 is returned.
     */
    private int partitionSeries(Map<Integer, XlsxHelper.Pair<XlsxChartSeries.dpt, XlsxChartSeries.dpt>> series, int first,
                                int last){
        // The pivot keeps its X during the loop because storeNdx and i both stay below last, so
        // key last is never swapped until the end.
        XlsxHelper.Pair<XlsxChartSeries.dpt, XlsxChartSeries.dpt> pivot = series.get(last);

        int storeNdx = first - 1;
        for (int i = first; i < last; i++) {
            // Every point's X must have a numeric value here, since the comparison unboxes
            // numVal(). Equal values go to the left side.
            if (series.get(i).getX().numVal() <= pivot.getX().numVal()) {
                storeNdx++;
                // X and Y are swapped together so each point keeps its own Y value.
                XlsxChartSeries.dpt temp = series.get(storeNdx).getX();
                XlsxChartSeries.dpt tempY = series.get(storeNdx).getY();

                series.get(storeNdx).setX(series.get(i).getX());
                series.get(storeNdx).setY(series.get(i).getY());

                series.get(i).setX(temp);
                series.get(i).setY(tempY);
            }
        }

        //swap storeNdx + 1 and last
        XlsxChartSeries.dpt temp = series.get(storeNdx+1).getX();
        XlsxChartSeries.dpt tempY = series.get(storeNdx+1).getY();
        series.get(storeNdx+1).setX(series.get(last).getX());
        series.get(storeNdx+1).setY(series.get(last).getY());

        series.get(last).setX(temp);
        series.get(last).setY(tempY);
        // storeNdx+1 is now the pivot's final key; the recursive calls sort the keys on each side
        // of it.
        return ++storeNdx;
    }

    /**
     * The default plot box leaves a 10% margin on every side. With pos (0,0) and extents
     * (1000,800): topLeft (100,80), botRight (900,720), plotSize (800,640).
     */
    protected void calculateChartAreaConstants(){
        if (extents!=null){
            topLeft = pos.addCopy(0.1F*extents.getX(), 0.1F*extents.getY());
            topRight = pos.addCopy(0.9F*extents.getX(), 0.1F*extents.getY());
            botLeft = pos.addCopy(0.1F*extents.getX(), 0.9F*extents.getY());
            botRight = pos.addCopy(0.9F*extents.getX(), 0.9F*extents.getY());

            plotSize = new Point(0.8F*extents.getX(), 0.8F*extents.getY());

            //manual layout
            if (chartData.layoutProperties != null) {
                // Layout values are fractions of extents: x and y as offsets from pos, w and h as
                // sizes. The other three corners are then rebuilt from topLeft and plotSize. For
                // example, x=0.2 and w=0.5 on width 1000 give left 200 and right 700.
                if (chartData.layoutProperties.x != null) {
                    topLeft.setX(pos.getX() + extents.getX() * chartData.layoutProperties.x.floatValue());
                }
                if (chartData.layoutProperties.y != null) {
                    topLeft.setY(pos.getY() + extents.getY() * chartData.layoutProperties.y.floatValue());
                }
                if (chartData.layoutProperties.w != null) {
                    plotSize.setX(extents.getX() * chartData.layoutProperties.w.floatValue());
                }
                if (chartData.layoutProperties.h != null) {
                    plotSize.setY(extents.getY() * chartData.layoutProperties.h.floatValue());
                }
                topRight = topLeft.addCopy(plotSize.getX(), 0F);
                botLeft = topLeft.addCopy(0F, plotSize.getY());
                botRight = topLeft.addCopy(plotSize);
            }

            //set up legend
            if (chartData.legendPos != null){
                // Vertical codes reserve a band 10% of the width by 90% of the height; t and b
                // reserve 90% of the width by 10% of the height. Any other code leaves LEGEND_SIZE
                // null and the orientation unchanged.
                if (chartData.legendPos.equals("l") || chartData.legendPos.equals("r") || chartData.legendPos.equals("tr")){
                    LEGEND_SIZE = new Point(0.1F * extents.getX(), 0.9F*extents.getY());
                    legendOrientation = 'v';
                }
                else if (chartData.legendPos.equals("t") || chartData.legendPos.equals("b")){
                    LEGEND_SIZE = new Point(0.9F*extents.getX(), 0.1F*extents.getY());
                    legendOrientation = 'h';
                }
                else if (chartData.legendPos == null){
                    LEGEND_SIZE = null;
                    legendOrientation = '\0';
                }
            }
        }



        // This built-in color list holds nine entries, and createLegend indexes it by series
        // position. A tenth series with no theme color wraps back to the first entry.
        if (defaultSeriesColors == null){
            defaultSeriesColors = new ArrayList<>();
            defaultSeriesColors.add(new Color(74,126,187));
            defaultSeriesColors.add(new Color(198,98,95));
            defaultSeriesColors.add(new Color(152,185,84));
            defaultSeriesColors.add(new Color(128,100,162));
            defaultSeriesColors.add(new Color(75,172,198));
            defaultSeriesColors.add(new Color(247,150,70));

            defaultSeriesColors.add(new Color(44,77,117));
            defaultSeriesColors.add(new Color(119,44,42));
            defaultSeriesColors.add(new Color(95,117,48));
        }

        //basic default scalings
        SER_LINE_WIDTH = scaledLineWidth(1F, 5F);
        AXIS_LINE_WIDTH = scaledLineWidth(2F, 5F);
        GRID_LINE_WIDTH = scaledLineWidth(2F, 1F);
        TICK_MARK_LENGTH = scaledLineWidth(4F, 15F);
        TICK_MARK_WIDTH = scaledLineWidth(4F, 5F);

        // These are recomputed on each call from scaleConstant. The fonts below must be made
        // afterwards, since they read these sizes.
        TITLE_FONT_SIZE = scaledLineWidth(7.5F, 15F);
        LABEL_FONT_SIZE = scaledLineWidth(10F, 12F);
        LEGEND_FONT_SIZE = scaledLineWidth(5F, 10F);
        LEGEND_ICON_SIZE = scaledLineWidth(15F, 30F);



        // The family must be set before the fonts below and before createTitleBox, which both read
        // it.
        FONT_FAMILY = "Calibri";

        titleFont = createFontForSize(TITLE_FONT_SIZE);
        labelFont = createFontForSize(LABEL_FONT_SIZE);
        legendFont = createFontForSize(LEGEND_FONT_SIZE);
    }

    /**
     * A fill color with transforms is replaced by its transformed color. Otherwise a scheme-named
     * fill is looked up in the theme, which must then be a PptxTheme. The chart background covers
     * extents at pos, and the plot background covers plotSize at topLeft, so the area constants
     * must be computed first.
     */
    protected void createBackground(){
        if (chartData.spChart!=null){
            if (chartData.spChart.fillColor!=null){
                if (chartData.spChart.fillColor.getColorTransforms().size() > 0)
                    chartData.spChart.fillColor = chartData.spChart.fillColor.getTransformedColor();
                else if (chartData.spChart.fillColor.getSchemeName() != null) {
                    chartData.spChart.fillColor = ((PptxTheme)theme).getColor(chartData.spChart.fillColor.getSchemeName()).getTransformedColor();
                }
            }
            // Sizes are written into the parsed shape before the Rectangle is built from it.
            chartData.spChart.width = extents.getX();
            chartData.spChart.height = extents.getY();
            chartBackgroundRect = new Rectangle(chartData.spChart);
            chartBackgroundRect.setPosition(pos);
        }
        if (chartData.spPlot!=null){
            if (chartData.spPlot.fillColor!=null){
                if (chartData.spPlot.fillColor.getColorTransforms().size() > 0)
                    chartData.spPlot.fillColor = chartData.spPlot.fillColor.getTransformedColor();
                else if (chartData.spPlot.fillColor.getSchemeName() != null) {
                    chartData.spPlot.fillColor = ((PptxTheme)theme).getColor(chartData.spPlot.fillColor.getSchemeName()).getTransformedColor();
                }
            }

            chartData.spPlot.width = plotSize.getX();
            chartData.spPlot.height = plotSize.getY();
            plotBackgroundRect = new Rectangle(chartData.spPlot);
            plotBackgroundRect.setPosition(topLeft);
        }
    }

    //text functions
    protected void createTitle(XlsxDrPar titleParagraph){
        // No title paragraph means no title box. Otherwise the box is built chart-wide and 10
        // scaled units high, shrunk to its content width, then moved to centre it. For example,
        // extents 1000 and content 300 give an x offset of pos.x + 350; the y offset is content
        // height + 10.
        if (titleParagraph==null) return;
        if (titles == null){
            titles = new ArrayList<XlsxTextBox>();
        }
        XlsxTextBox title = createTitleBox(titleParagraph.runs, extents.getX(), 10F*scaleConstant, "l");

        title.setWidth(title.calcContentWidth());

        title.move(new Point(pos.getX() + ((extents.getX()-title.getWidth())/2), pos.getY() + title.calcContentHeight() + 10.0));
        titles.add(title);
    }

    /**
     * Icons are stacked from y 0, two icon heights apart. Each label sits 30 scaled units right of
     * its icon and half an icon up. Afterwards everything is shifted down: for tr by 10% of the
     * plot height, otherwise so the summed label heights are centred. For example, plot height 600
     * and three 20-high labels give pos.y + 270.
     */
    protected void createLegend(ArrayList<XlsxChartSeries> seriesLabels){
        if (legendOrientation == 'v'){
            Float legendIconX, legendIconY;
            // A left legend starts its icons 25 scaled units from the chart's left edge, while other
            // vertical positions start in the legend band at the chart's right edge.
            legendIconX = chartData.legendPos.equals("l") ? (pos.getX()+25F*scaleConstant) : (pos.getX()+extents.getX()-LEGEND_SIZE.getX());
            legendIconY = 0F;
            float legendHeight = 0F;
            for (int i=0; i<seriesLabels.size(); i++){
                // Series i takes default color i modulo the list size, unless the theme resolves
                // its theme color.
                Color c = defaultSeriesColors.get(i % defaultSeriesColors.size());
                if (seriesLabels.get(i).getThemeColor()!= null && theme.getColor(seriesLabels.get(i).getThemeColor())!=null)
                    c = theme.getColor(seriesLabels.get(i).getThemeColor());

                Rectangle r = new Rectangle(new Point(legendIconX, legendIconY), LEGEND_ICON_SIZE, LEGEND_ICON_SIZE, c);
                legendIcons.add(r);
                XlsxTextBox l = createLabelBox(seriesLabels.get(i).getName(), blk, legendFont, LEGEND_SIZE.getX(), LEGEND_ICON_SIZE, "l");

                // createLabelBox returns null for an empty name; that series still gets an icon
                // but adds nothing to legendHeight.
                if (l!= null) {
                    l.move(new Point(legendIconX + LEGEND_ICON_SIZE + 30F*scaleConstant, legendIconY-LEGEND_ICON_SIZE/2));
                    legendLabels.add(l);
                    legendHeight += l.calcContentHeight();
                }

                legendIconY += r.getHeight()*2F;
            }
            float res = pos.getY() + (chartData.legendPos.equals("tr") ? plotSize.getY()*0.1F : (plotSize.getY()-legendHeight)/2F);
            for (Rectangle rr : legendIcons){
                rr.move(new Point(0F, res));
            }
            for (OfficeContainer lbl : legendLabels){
                lbl.move(new Point(0F, res));
            }
        }
        else if (legendOrientation == 'h'){
            Float legendIconX, legendIconY;
            legendIconX = 0F;
            // Icons run left to right from x 0. The row height is clamped near topLeft for t and
            // below botLeft for b.
            legendIconY = chartData.legendPos.equals("t") ?
                    OfficeHelper.clamp(topLeft.getY() - 75F*scaleConstant, topLeft.getY()/2F+1, 0.75F*topLeft.getY()) :
                    OfficeHelper.clamp(0.99F*extents.getY()-75F*scaleConstant, botLeft.getY()+75F*scaleConstant, plotSize.getY() + 0.9F*botLeft.getY());
            float legendWidth = 0F;
            for (int i=0; i<seriesLabels.size(); i++){
                Color c = defaultSeriesColors.get(i % defaultSeriesColors.size());
                if (seriesLabels.get(i).getThemeColor()!= null)
                    c = theme.getColor(seriesLabels.get(i).getThemeColor());

                Rectangle r = new Rectangle(new Point(legendIconX, legendIconY), LEGEND_ICON_SIZE, LEGEND_ICON_SIZE, c);
                legendIcons.add(r);
                XlsxTextBox l = createLabelBox(seriesLabels.get(i).getName(), blk, legendFont, LEGEND_SIZE.getX(), LEGEND_ICON_SIZE, "l");
                // A series with no label box leaves legendIconX unchanged, so the next icon is
                // placed at the same x.
                if (l!= null) {
                    l.move(new Point(legendIconX + LEGEND_ICON_SIZE + 15F*scaleConstant, legendIconY - LEGEND_ICON_SIZE/2));
                    legendLabels.add(l);
                    legendWidth += l.calcContentWidth();
                    legendIconX += (r.getWidth()+ l.calcContentWidth())*1.25F;
                }
            }
            // Only label widths are summed, not icons or gaps. The row is offset by half the plot
            // width left over from that sum, measured from topLeft's x.
            float res = topLeft.getX() + (plotSize.getX()-legendWidth)/2F;
            for (Rectangle r : legendIcons){
                r.move(new Point(res, 0));
            }
            for (XlsxTextBox l : legendLabels){
                l.move(new Point(res, 0));
            }
        }
    }

    /**
     * min*scaleConstant is handed to OfficeHelper.clamp with pt and min. At scaleConstant 1 the
     * first argument equals min.
     */
    public Float scaledLineWidth(Float pt, Float min){
        return OfficeHelper.clamp(min*scaleConstant, pt,  min);
    }

    protected Float getScaledFontSize(Float min, Float pt){
        return OfficeHelper.clamp(pt*scaleConstant, min,  pt);
    }


    /**
     * Bounds and units are always copied. Major and minor time units are copied only when both
     * axes are date axes.
     */
    private void copyAxisScale(XlsxAxis src, XlsxAxis target){
        target.minBounds = src.minBounds;
        target.maxBounds = src.maxBounds;
        target.majorUnit = src.majorUnit;
        target.minorUnit = src.minorUnit;
        if (target instanceof XlsxDateAxis && src instanceof XlsxDateAxis){
            ((XlsxDateAxis)target).majorTimeUnit = ((XlsxDateAxis)src).majorTimeUnit;
            ((XlsxDateAxis)target).minorTimeUnit = ((XlsxDateAxis)src).minorTimeUnit;
        }
    }


/////////////////////////////
//Shared Methods
//////////////////////////////////

    @Override
    public void draw(OfficePageRenderInfo renderInfo){
        // The call order sets the stacking: chart background, then plot background at the bottom,
        // then text and legend, with the plot renderers painted last on top.
        if (chartBackgroundRect!=null)
            chartBackgroundRect.draw(renderInfo);
        if (plotBackgroundRect!=null)
            plotBackgroundRect.draw(renderInfo);

        for (XlsxTextBox label : labels){
            label.draw(renderInfo);
        }
        for (XlsxTextBox title : titles){
            title.draw(renderInfo);
        }
        for (XlsxTextBox label : legendLabels){
            label.draw(renderInfo);
        }
        for (Rectangle icon : legendIcons){
            icon.draw(renderInfo);
        }
        if (primaryPlotRender !=null) primaryPlotRender.draw(renderInfo);
        if (secondaryPlotRender !=null) secondaryPlotRender.draw(renderInfo);
    }

    /**
     * Formats the value with numFormat through XlsxNumPropertyHelper into one black run in
     * labelFont, in a fixed 100 by 100 box anchored centre. labelFont must already be built.
     */
    protected XlsxTextBox makeNumberOrDateBox(double value, String numFormat){
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<Color> colors = new ArrayList<Color>();
        ArrayList<OfficeFont> fonts = new ArrayList<OfficeFont>();

        strings.add(new XlsxNumPropertyHelper().simpleConvertForCharts(value, numFormat));
        colors.add(new Color(java.awt.Color.BLACK));
        fonts.add(labelFont);

        return new XlsxTextBox(resolution, 100F, 100F, strings, colors, fonts, "ctr");
    }

    /**
     * The value is parsed as a float and formatted when possible. Any exception keeps the raw
     * text: "12.5" is formatted, "Q1" is shown as is, and null stays null.
     */
    protected XlsxTextBox makeTextBox(String value, String numFormat){
        ArrayList<String> strings = new ArrayList<String>();
        ArrayList<Color> colors = new ArrayList<Color>();
        ArrayList<OfficeFont> fonts = new ArrayList<OfficeFont>();
        XlsxNumPropertyHelper h = new XlsxNumPropertyHelper();
        String result;
        try {
            result = h.simpleConvertForCharts(Float.parseFloat(value), numFormat);
        }
        catch (Exception ignored){
            result = value;
        }

        strings.add(result);
        colors.add(new Color(java.awt.Color.BLACK));
        fonts.add(labelFont);

        return new XlsxTextBox(resolution, 100F, 100F, strings, colors, fonts, "ctr");
    }

    public Point getExtents (){
        return extents ;
    }

    @Override
    public float getWidth() {
        // A chart with no extents reports zero size.
        return extents != null ? extents.getX() : 0F;
    }

    @Override
    public float getHeight() {
        return extents != null ? extents.getY() : 0F ;
    }

    @Override
    public void move(Point offset) {
        // Only children are shifted; pos, the corner points and plotSize keep their values.
        if (chartBackgroundRect!=null) chartBackgroundRect.move(offset);
        if (plotBackgroundRect!=null) plotBackgroundRect.move(offset);
        for (XlsxTextBox label : labels){
            label.move(offset);
        }
        for (XlsxTextBox title : titles){
            title.move(offset);
        }
        for (XlsxTextBox label : legendLabels){
            label.move(offset);
        }
        for (Rectangle icon : legendIcons){
            icon.move(offset);
        }
        if (primaryPlotRender !=null) primaryPlotRender.move(offset);
        if (secondaryPlotRender !=null) secondaryPlotRender.move(offset);
    }

    @Override
    public void setPosition(Point newPos) {
        // The first call only records newPos. Later calls shift the children by the difference;
        // for example, moving from (10,20) to (30,50) moves them by (20,30).
        if (getPosition()!=null){
            // move is overridden to shift only the child elements and does not change pos itself,
            // so pos is updated here after the children are shifted.
            float tempY = newPos.getY() - getPosition().getY();
            float tempX = newPos.getX() - getPosition().getX();

            move(new Point(tempX, tempY));
            pos = newPos.copy();
        }
        else{
            pos = newPos.copy();
        }
    }


    //returns a plain font of the chart font family with the given size
    private OfficeFont createFontForSize(Float size){

        // The font is not bold, not italic, not struck through, and has the underline style
        // "none".
        return createStyledFont(FONT_FAMILY, size, false, false, "none", false);

    }

    //return new OfficeFont object matching the given parameters
    private OfficeFont createStyledFont(String face, Float size, Boolean bold, Boolean italics, String underline, Boolean strike){
        Hashtable<TextAttribute, Object> fontAttr = new Hashtable<TextAttribute, Object>();
        // Converts points to pixels, so 12 pt at resolution 96 becomes 16. The OfficeFont below
        // keeps the unscaled point size. Non-bold text gets WEIGHT_LIGHT rather than regular
        // weight.
        fontAttr.put(TextAttribute.SIZE, size * resolution / 72.0f);
        fontAttr.put(TextAttribute.POSTURE, italics ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
        fontAttr.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT);
        fontAttr.put(TextAttribute.FAMILY, face);

        Font font = new Font(fontAttr);
        return new OfficeFont(font, face, underline, size, bold, strike);
    }

    //creates a textbox for labels, which have only one run. Handles null checking for width, height, and style before
    //generating a textbox.
    private XlsxTextBox createLabelBox(String text, Color c, OfficeFont f, Float width, Float height, String anchor){
        // Returns null when the text is null or empty, any style argument is null, or the width or
        // height is not positive. createLegend skips the label in that case.
        if (text != null && !text.isEmpty() && c != null && f != null && anchor != null && !(width <= 0) && !(height <= 0)){
            ArrayList<String> texts = new ArrayList<String>();
            ArrayList<Color> colors = new ArrayList<Color>();
            ArrayList<OfficeFont> fonts = new ArrayList<OfficeFont>();

            texts.add(text);
            colors.add(c);
            fonts.add(f);
            return createTextBoxFromLists(texts, colors, fonts, width, height, anchor);
        }
        return null;
    }

    //creates a textbox from the given params. Doesn't handle anything other than null checking before passing the given
    //parameters into the XlsxTextBox constructor.
    private XlsxTextBox createTextBoxFromLists(ArrayList<String> s, ArrayList<Color> c, ArrayList<OfficeFont> f, Float width, Float height, String anchor){
        // A null s or f, an empty s or c, a null anchor, or a non-positive size gives null instead
        // of a box.
        if (s != null && !s.isEmpty() && !c.isEmpty() && f != null && anchor != null && !(width <= 0) && !(height <= 0)){
            return new XlsxTextBox(resolution, width, height, s, c, f, anchor);
        }
        return null;
    }

    //creates a single multi-run textbox, used for the chart title. Each run gets its own font and color,
    //then the lists are passed into the XlsxTextBox constructor.
    private XlsxTextBox createTitleBox(ArrayList<XlsxDrRun> runs, Float width, Float height, String anchor){
        // Each run gets a title-size font with its own bold, italic, underline and strike
        // settings. A run's theme color replaces its direct color whenever a theme is present.
        // Runs are not checked for null.
        ArrayList<String> texts = new ArrayList<String>();
        ArrayList<Color> colors = new ArrayList<Color>();
        ArrayList<OfficeFont> fonts = new ArrayList<OfficeFont>();

        for (int i = 0; i < runs.size(); i++){
            XlsxDrRun r = runs.get(i);
            OfficeFont f = createStyledFont(FONT_FAMILY, TITLE_FONT_SIZE, r.bold, r.italics, r.underline, r.strike);
            Color c = r.color;

            if (r.themeColor!= null && theme != null){
                c = theme.getColor(r.themeColor);
            }
            texts.add(r.text);
            fonts.add(f);
            colors.add(c);
        }
        return new XlsxTextBox(resolution, width, height, texts, colors, fonts, anchor);
    }

}
