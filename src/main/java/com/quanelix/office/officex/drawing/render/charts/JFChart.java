/*
 * Renders a parsed Office chart with JFreeChart, either straight onto the page's Graphics2D or as
 * a PNG bitmap for vector output. Each draw rebuilds the chart: it turns every parsed plot into a
 * JFCData holding two axes, a dataset and a renderer. It then stacks all plots on one XYPlot,
 * giving plot i its own dataset, axes and renderer at index i. Category and date axes become
 * numeric NumberAxisOverride axes whose tick labels come from a number format, while value axes
 * become plain NumberAxis. Position and size are fixed at construction; move shifts only the
 * position.
 */
package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.render.numberformat.JavaFormatGenerator;
import com.quanelix.rastermaster.docext;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.ui.RectangleInsets;

public class JFChart extends Graphics {

    public int numSeriesRendered;
    public Color[] defaultSeriesColors;
    private JFreeChart jFreeChart;
    private JFCBuilder chartBuilder;
    private JFCColorHelper colorHelper;
    private Chart chart;
    private Point size;
    private int dpi;

    /**
     * Stores the chart and builds the color helper and builder from theme and overrides. The
     * inherited width and height fields mirror size, which is in pixels at the given dpi.
     */
    public JFChart(Chart chart, Point position, Point size, OfficeTheme theme, Map<String, String> colorOverrides, int dpi) throws InterruptedException {
        this.chart = chart;
        this.colorHelper = new JFCColorHelper(theme, colorOverrides);
        this.chartBuilder = new JFCBuilder(colorHelper, dpi);
        this.setPosition(position);
        this.size = size;
        height = this.size.getY();
        width = this.size.getX();
        this.dpi = dpi;

    }


    /**
     * Returns early without touching jFreeChart when there is no plot or no series data, so before
     * any successful build draw outputs nothing.
     */
    private void buildChart(OfficePageRenderInfo info) throws InterruptedException {

        boolean showLegend = chart.legend != null && chart.containsPlot();
        boolean hasShapeProperties = chart.spChart != null || chart.spPlot != null;
        boolean anyVisible = true;

        if (!chart.containsPlot() || !chart.containsSeriesData()) {
            return;
        }

        // Must run before createAxis, which reads minBounds, maxBounds, majorUnit and numFmt from
        // these axes.
        chart.plots.forEach(GenericPlot::autoFillAxes);

        // One JFCData per parsed plot, kept at the same index as chart.plots so the second loop
        // can pair them.
        ArrayList<JFCData> jfcData = OfficeHelper.fillArrayList(chart.plots.size(), JFCData::new);

        for (int i = 0; i < chart.plots.size(); i++) {

            JFCData data = jfcData.get(i);
            GenericPlot thisPlot = chart.plots.get(i);

            data.xAxis = createAxis(thisPlot.xAxis, thisPlot.series);
            data.yAxis = createAxis(thisPlot.yAxis, thisPlot.series);

            data.xAxisLoc = thisPlot.xAxis.asJFreeChartAxisLocation();
            data.yAxisLoc = thisPlot.yAxis.asJFreeChartAxisLocation();

            // A category on either axis switches chartDataMaker to category mode, even though only
            // the x axis is passed in.
            boolean isCategory = thisPlot.xAxis instanceof CategoryAxis || thisPlot.yAxis instanceof CategoryAxis;

            data.datapoints = chartBuilder.chartDataMaker(thisPlot.series, data.xAxis, isCategory);

            data.xAxisTitleText = OfficeHelper.layer(new String[]{thisPlot.xAxis.getTitleString(), ""});
            data.yAxisTitleText = OfficeHelper.layer(new String[]{thisPlot.yAxis.getTitleString(), ""});

            data.renderer = chartBuilder.chartRendererMaker(info, thisPlot, data.datapoints);

        }


        // Each plot index i becomes dataset, domain axis, range axis and renderer i. The two map
        // calls bind dataset i to axes i, so plots with different scales do not share an axis.
        XYPlot xyPlot = new XYPlot();

        for (int i = 0; i < jfcData.size(); i++) {

            JFCData data = jfcData.get(i);

            xyPlot.setDataset(i, data.datapoints);
            // createAxis only returns NumberAxis or its subclass, both ValueAxis, so this cast
            // holds.
            xyPlot.setDomainAxis(i, (ValueAxis) data.xAxis);
            xyPlot.setDomainAxisLocation(i, chart.plots.get(i).xAxis.asJFreeChartAxisLocation());
            // XYPlot gridline visibility is plot-wide, so when several plots are present the last
            // plot's setting is the one that stays.
            xyPlot.setDomainGridlinesVisible(chart.plots.get(i).xAxis.majorGridlines);

            xyPlot.setRangeAxis(i, (ValueAxis) data.yAxis);
            xyPlot.setRangeAxisLocation(i, chart.plots.get(i).yAxis.asJFreeChartAxisLocation());
            xyPlot.setRangeGridlinesVisible(chart.plots.get(i).yAxis.majorGridlines);

            xyPlot.setRenderer(i, (XYItemRenderer) data.renderer);

            xyPlot.mapDatasetToRangeAxis(i, i);
            xyPlot.mapDatasetToDomainAxis(i, i);

            // The outline gets the background color so no visible border is drawn; both are reset
            // on every pass with the same value.
            xyPlot.setBackgroundPaint(colorHelper.plotBackgroundColor(chart));
            xyPlot.setOutlinePaint(colorHelper.plotBackgroundColor(chart));

        }


        jFreeChart = new JFreeChart(xyPlot);
        jFreeChart.getPlot().setNotify(true);

        // RectangleInsets takes top, left, bottom, right, so the padding is 5% of height
        // vertically and 5% of width horizontally. For a 400x300 chart that gives 15 on top and
        // bottom and 20 on the sides.
        jFreeChart.setPadding(new RectangleInsets(size.getY() * 0.05, size.getX() * 0.05, size.getY() * 0.05, size.getX() * 0.05));
        jFreeChart.setBackgroundPaint(colorHelper.chartBackgroundColor(chart));
        // The title maker receives only the first plot's series.
        chartBuilder.chartTitleMaker(jFreeChart, chart.chartTitle, chart.plots.get(0).series, dpi);
        if (showLegend) {
            chartBuilder.legend(jFreeChart, chart, dpi);
        } else {
            // The JFreeChart(Plot) constructor adds a legend by default, so it has to be removed
            // explicitly when none is wanted.
            jFreeChart.removeLegend();
        }
    }


    /**
     * Category and date axes map to NumberAxisOverride, which honours the label angle; every other
     * axis becomes a plain NumberAxis.
     */
    private Axis createAxis(com.quanelix.office.officex.drawing.parse.charts.axes.Axis simplifiedAxis, ArrayList<ChartSeries> series) {

        if (simplifiedAxis instanceof CategoryAxis || simplifiedAxis instanceof DateAxis) {
            NumberAxisOverride cateAxis = new NumberAxisOverride();
            HashMap<Integer, String> categoryMap = new HashMap<>();
            if (simplifiedAxis instanceof CategoryAxis) {
                CategoryAxis xAxis = (CategoryAxis) simplifiedAxis;
                for (ChartSeries ser : series) {
                    // Slot 0 stays an empty label, so a tick at position 0 shows no text.
                    categoryMap.put(0, "");
                    // Data keys are shifted by one to make room for the leading empty slot;
                    // merge keeps the first series' label when series share a key, unless that entry is an empty padding slot.
                    ser.dataPoints.forEach((key, val) -> categoryMap.merge(key + 1, val.left.strVal(), (old, nw) -> old.isEmpty() ? nw : old));
                    // Adds an empty label just past the series, e.g. 3 points with keys 0 to 2
                    // fill slots 1 to 3 and slot 4 stays blank.
                    categoryMap.putIfAbsent(ser.dataPoints.size() + 1, "");
                }
                cateAxis.setVisible(!simplifiedAxis.deleted);
                cateAxis.setNumberFormatOverride(JavaFormatGenerator.specialCategoryStringFormat(categoryMap));
                // The later setLowerBound and setUpperBound replace this range. The upper bound
                // gets +1 to cover the one-step key shift, e.g. maxBounds 3 gives an axis from min
                // to 4.
                cateAxis.setRange(simplifiedAxis.minBounds, simplifiedAxis.maxBounds);
                cateAxis.setLowerBound(xAxis.minBounds);
                cateAxis.setUpperBound(xAxis.maxBounds + 1);
                // Setting a tick unit turns off JFreeChart's automatic tick selection, so
                // NumberAxisOverride skips selectAutoTickUnit and steps by majorUnit.
                cateAxis.setTickUnit(new NumberTickUnit(xAxis.majorUnit));
                cateAxis.setTickLabelFont(new Font("Arial", Font.PLAIN, 20));
                // When the text is horizontal, angle stays 0 and the override anchors labels
                // TOP_CENTER.
                if (!simplifiedAxis.getTextVertical().equals("horz")) {
                    cateAxis.angle = simplifiedAxis.getAxisRotation();
                }
            } else {
                DateAxis dateAxis = (DateAxis) simplifiedAxis;
                // Date values are counted in days, so majorUnit is converted to days: 3 months
                // gives 3 × 30.4375 = 91.3125, and 2 years gives 730.5. Any unit string other than
                // days or months is treated as years.
                switch (dateAxis.majorTimeUnit) {
                    case "days":
                        cateAxis.setTickUnit(new NumberTickUnit(dateAxis.majorUnit));
                        break;
                    case "months":
                        // Standard # days for one Month assumed to simplify things
                        double monthInDays = 365.25 / 12;
                        cateAxis.setTickUnit(new NumberTickUnit(dateAxis.majorUnit * monthInDays));
                        break;
                    case "years":
                    default:
                        cateAxis.setTickUnit(new NumberTickUnit(dateAxis.majorUnit * 365.25));
                        break;
                }
                cateAxis.setVisible(!simplifiedAxis.deleted);
                cateAxis.setRange(simplifiedAxis.minBounds, simplifiedAxis.maxBounds);
                cateAxis.setLowerBound(dateAxis.minBounds);
                cateAxis.setUpperBound(dateAxis.maxBounds + 1);
                cateAxis.setTickLabelFont(new Font("Arial", Font.PLAIN, 20));
                // Date tick labels come from the axis number format, not from a category map.
                cateAxis.setNumberFormatOverride(JavaFormatGenerator.specialSpecificallyNumberFormat(simplifiedAxis.numFmt));
                if (!simplifiedAxis.getTextVertical().equals("horz")) {
                    cateAxis.angle = simplifiedAxis.getAxisRotation();
                }
            }
            return cateAxis;
        } else {
            NumberAxis numAxis = new NumberAxis();
            numAxis.setVisible(!simplifiedAxis.deleted);
            numAxis.setNumberFormatOverride(JavaFormatGenerator.specialSpecificallyNumberFormat(simplifiedAxis.numFmt));
            numAxis.setRange(simplifiedAxis.minBounds, simplifiedAxis.maxBounds);
            numAxis.setLowerMargin(10);
            numAxis.setUpperMargin(10);
            numAxis.setLowerBound(simplifiedAxis.minBounds);
            numAxis.setUpperBound(simplifiedAxis.maxBounds);
            // As with category axes, the explicit tick unit disables automatic tick selection.
            numAxis.setTickUnit(new NumberTickUnit(simplifiedAxis.majorUnit));
            numAxis.setTickLabelFont(new Font("Arial", Font.PLAIN, 20));
            return numAxis;
        }
    }

    @Override
    public void move(Point delta) throws InterruptedException {
        // Only the position moves; size and the built chart are unchanged.
        pos.move(delta);

    }

    @Override
    public void setPosition(Point input) throws InterruptedException {
        pos = input.copy();
    }


    @Override
    public void draw(OfficePageRenderInfo info) throws InterruptedException {

        // The chart is rebuilt on every draw, so it always reflects the current parsed chart and
        // render info.
        buildChart(info);

        if (jFreeChart != null) {
            // Vector output embeds a raster: the chart is rendered to PNG at its pixel size,
            // registered as an image and then placed with position and size converted from pixels
            // to points using dpi.
            if (info.isWritingVector()) {
                try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                    ChartUtils.writeChartAsPNG(out, jFreeChart, (int) size.getX(), (int) size.getY());
                    byte[] buf = out.toByteArray();

                    docext.snbd_add_image(info.getExtractStream(), buf, buf.length, (int) size.getX(), (int) size.getY(), info.getBitDepth(), docext.SNBDDOC_IMAGE, 0, 1.0F);

                    docext.snbd_draw_bitmap(info.getExtractStream(),
                            OfficeHelper.pixFToPoints(pos.getX(), dpi),
                            OfficeHelper.pixFToPoints(pos.getY(), dpi),
                            OfficeHelper.pixFToPoints(size.getX(), dpi),
                            OfficeHelper.pixFToPoints(size.getY(), dpi));
                } catch (Exception e) {
                    System.out.println("no chart");
                }
            } else {
                // Float position and size are truncated to whole pixels for the AWT rectangle.
                Rectangle bounds = new Rectangle((int) pos.getX(), (int) pos.getY(), (int) size.getX(), (int) size.getY());
                jFreeChart.draw(info.getGraphics(), bounds);
            }
        }

    }

}
