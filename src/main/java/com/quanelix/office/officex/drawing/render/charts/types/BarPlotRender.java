/*
 * Lays out clustered or stacked bar charts as Rectangle shapes and optional value labels. The
 * results are stored in the shared ChartRender rather than drawn here. The x axis is cut into
 * equal category slots, each holding a 70% bar width with a 15% gap on either side. Bar heights
 * are values measured from the x axis cross value and scaled to plotSize. Stacked bars keep
 * running top and bottom positions per slot so each series builds on the last, while clustered
 * bars split the slot width among the series by series.index.
 */
package com.quanelix.office.officex.drawing.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.DataLabel;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.parse.charts.types.BarPlot;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.charts.AxesRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.GenericPlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Renders Bar charts
 */
public class BarPlotRender extends GenericPlotRender {


    public BarPlotRender(ChartRender render, GenericPlot plot) throws InterruptedException {
        super(render, plot);
        setupChartConstants();
    }

    @Override
    protected void setupChartConstants() throws InterruptedException {
        // These axes are what draw and move act on; the bars go to render.seriesShapes.
        this.axes = new AxesRender(this.render, plot, resolution);
    }

    /**
     * Only "clustered" and "stacked" produce bars; any other grouping leaves this plot with no
     * shapes.
     */
    @Override
    public void createSeries() throws InterruptedException {
        // clustered, stacked
        if (plot.grouping.equals("clustered") || plot.grouping.equals("stacked"))
            layoutBars(render, (BarPlot) plot);
    }

    /**
     * Goes through every data point of every series. For each one it finds the category slot,
     * checks the point against the axis bounds, works out the rectangle's top-left corner and
     * size, then adds the rectangle and, when allowed, a value label.
     */
    private void layoutBars(ChartRender render, BarPlot plot) throws InterruptedException {
        // Scales for the plot size
        boolean dateAxis = plot.xAxis instanceof DateAxis;
        boolean textAxis = plot.xAxis instanceof CategoryAxis;

        // A date axis counts its slots inclusively. Categories 3 to 7 make 5 slots, so a plot 500
        // px wide gives 100 px per slot; other axes divide by max - min.
        double timeScale = dateAxis ?
                render.plotSize.getX() / (1 + ((DateAxis) plot.xAxis).categoryMaxBounds - ((DateAxis) plot.xAxis).categoryMinBounds) :
                render.plotSize.getX() / (plot.xAxis.maxBounds.doubleValue() - plot.xAxis.minBounds.doubleValue());

        double mappedValueScale = render.plotSize.getY() / (plot.yAxis.maxBounds - plot.yAxis.minBounds);

        // With a 100 px slot the bar is 70 px wide with 15 px on each side. halfBarSize is taken
        // before the clustered split, so label centring uses the full 70 px.
        double barSize = timeScale * 0.7;
        double halfBarSize = barSize / 2.0;
        double barBuffer = timeScale * 0.15; // each side
        boolean clustered = plot.grouping.equals("clustered");
        boolean stacked = plot.grouping.equals("stacked");

        // With three series, each clustered bar is 70 / 3 ≈ 23.3 px wide.
        if (clustered)
            barSize /= plot.series.size();

        Point pos = new Point();
        Point sz = new Point();
        // Rectangles are placed relative to the x axis start point. A bar growing upward gets a
        // negative y offset equal to its height.
        Point base = plot.xAxis.start.copy();

        // Position of value along x-axis ( to add stacking values over )
        ArrayList<OfficeHelper.Pair<Point, Point>> stackedPtr = new ArrayList<>();

        // There is one Pair per slot. The positive side holds the top-left of the highest positive
        // bar so far, and the negative side holds the bottom of the lowest negative bar.
        if (dateAxis) {
            int numPtsInRange = ((DateAxis) plot.xAxis).categoryMaxBounds - ((DateAxis) plot.xAxis).categoryMinBounds;
            for (int i = 0; i < numPtsInRange + 1; ++i) {
                stackedPtr.add(new OfficeHelper.Pair<>());
            }
        } else {
            int numPtsInRange = (int) (float) (plot.xAxis.maxBounds - plot.xAxis.minBounds);
            for (int i = 0; i < numPtsInRange + 1; ++i) {
                stackedPtr.add(new OfficeHelper.Pair<>());
            }
        }

        boolean labelOnFloor = true;

        if (plot.xAxis.labelOnCategory) {
            labelOnFloor = true;
        }

        if (plot.yAxis.labelOnCategory) {
            labelOnFloor = true;
        }

        for (ChartSeries series : plot.series) {
            for (int ptIdx : series.dataPoints.keySet()) {
                ChartSeries.dpt xDataVal = series.dataPoints.get(ptIdx).getLeft();
                ChartSeries.dpt yDataVal = series.dataPoints.get(ptIdx).getRight();

                // On a category axis x is never treated as valid, so such points always take the
                // index-based branch below.
                boolean xDataValid = !textAxis && xDataVal.numVal() != null;
                boolean yDataValid = yDataVal.numVal() != null;

                int ptOffset = 0;
                boolean willRender = false;
                // Only a date axis places a point by its numeric x. A valid x on any other axis
                // leaves willRender false, so that point is skipped.
                if (xDataValid) {
                    if (labelOnFloor) {
                        if (dateAxis) {
                            ptOffset = ptIdx - ((DateAxis) plot.xAxis).categoryMinBounds;

                            // check if category in range
                            boolean aboveMin = ((DateAxis) plot.xAxis).categoryMinBounds <= ptIdx;
                            boolean belowMax = ptIdx <= ((DateAxis) plot.xAxis).categoryMaxBounds;
                            willRender = aboveMin && belowMax;

                            if (willRender)
                                pos.setX(ptOffset * timeScale);
                        }
                    }

                } else {
                    // The map key is used as the slot. With minBounds 1, key 3 lands in slot 2,
                    // and it renders only if it lies within the axis bounds.
                    ptOffset = ptIdx - (int) plot.xAxis.minBounds.floatValue();
                    willRender = plot.xAxis.minBounds.doubleValue() <= ptIdx && ptIdx <= plot.xAxis.maxBounds.doubleValue();
                }

                boolean yInRange;
                if (yDataValid) {
                    boolean aboveMin = plot.yAxis.minBounds <= yDataVal.numVal();
                    boolean belowMax = yDataVal.numVal() <= plot.yAxis.maxBounds;
                    yInRange = aboveMin && belowMax;

                    // The height is measured from the x axis cross value. With a cross value of 0,
                    // a value of 40 and a scale of 2, it is 80 px; values below the cross value
                    // give negative heights.
                    if (yInRange)
                        sz.setY((yDataVal.numVal() - plot.xAxis.crossValue) * mappedValueScale);
                } else {
                    // With no valid y value, ptIdx is tested against the y bounds. sz gets a zero
                    // height so no bar is drawn for the point.
                    yInRange = plot.yAxis.minBounds <= ptIdx && ptIdx <= plot.yAxis.maxBounds;
                    sz.setY(0);
                }

                if (!willRender || !yInRange) continue; // outside of viewing window

                sz.setX(barSize);

                // In slot 1 with a 100 px slot and a 15 px buffer, a first positive bar 60 px tall
                // starts at base + (115, -60). A second bar 40 px tall starts 40 px above the
                // stored top, at base + (115, -100).
                if (stacked) {
                    if (sz.getY() > 0) {
                        if (stackedPtr.get(ptOffset).getPositive() == null)
                            pos = base.addCopy(barBuffer + (ptOffset * timeScale), -1 * sz.getY());
                        else
                            pos = stackedPtr.get(ptOffset).getPositive().addCopy(0, -1 * sz.getY());
                        stackedPtr.get(ptOffset).setPositive(pos.copy());
                    } else if (sz.getY() < 0) {
                        // The first negative bar starts on the base line, and later ones start at
                        // the bottom stored by the previous negative bar. The height is flipped to
                        // positive, and the new bottom is saved for the next series.
                        if (stackedPtr.get(ptOffset).getNegative() == null)
                            pos = base.addCopy(barBuffer + (ptOffset * timeScale), 0.0);
                        else
                            pos = stackedPtr.get(ptOffset).getNegative().copy();
                        sz.setY(-1 * sz.getY());
                        stackedPtr.get(ptOffset).setNegative(pos.addCopy(0, sz.getY()));
                    } else {
                        continue; // zero-height bars are not rendered
                    }
                } else if (clustered && yDataValid) {
                    // Each series is shifted right by series.index narrow bar widths inside the
                    // slot. Values below the cross value hang down from the base with their height
                    // made positive.
                    if (yDataVal.numVal() > plot.xAxis.crossValue)
                        pos = base.addCopy(barBuffer + ((ptOffset * timeScale) + (series.index * barSize)), -1 * sz.getY());
                    else if (yDataVal.numVal() < plot.xAxis.crossValue) {
                        pos = base.addCopy(barBuffer + ((ptOffset * timeScale) + (series.index * barSize)), 0.0);
                        sz.setY(-1 * sz.getY());
                    }
                    else
                        continue; // not rendered if value == cross value
                } else {
                    // This branch is reached by a clustered point with no numeric y value.
                    continue;
                }

                // Colour index is series.index plus numSeriesRendered, wrapping around
                // defaultSeriesColors.
                Color color = OfficeHelper.layer(render.defaultSeriesColors[(series.index + render.numSeriesRendered) % render.defaultSeriesColors.length], render.getSeriesColor(series, ptIdx));
                Rectangle rect = new Rectangle(pos, sz, color);

                render.seriesShapes.get(series.order).add(rect);
                if (series.dataLabels != null) {
                    // The label box is one slot wide, since timeScale is passed as its width.
                    TextBodyRender text = createDataLabel(series.dataLabels.dataLabels, yDataVal, timeScale);

                    if (text != null) {
                        // Naive positioning: data labels are placed at the top of the bars
                        text.move(pos.addCopy(halfBarSize - (text.getWidth() / 2F), -(text.getHeight())));
                        render.dataLabels.add(text);
                    }
                }
            }
        }
    }

    // Creates a simple data label showing the value; returns null when the series has explicit data labels
    private TextBodyRender createDataLabel(HashMap<Integer, DataLabel> dataLabels, ChartSeries.dpt numVal, double textWidth) throws InterruptedException {
        // series.dataLabels.dataLabels must be non-null here. A generated label is made only when
        // that map is empty.
        if (!dataLabels.isEmpty()) {
            return null;
        } else {
            RunData run = new RunData();
            // The label shows the data point's string form, not a formatted number.
            run.content = numVal.strVal();

            ParagraphData paragraph = new ParagraphData();
            // Clearing the paragraph first leaves the run as its only content.
            paragraph.getContent().clear();
            paragraph.getContent().add(run);
            paragraph.properties = new ParagraphPropertiesData();
            paragraph.properties.alignment = "left";

            TextBodyData data = new TextBodyData();
            data.paragraphs.add(paragraph);
            data.properties = new TextBodyPropertiesData(resolution);
            // Zero insets and no wrapping let the box size follow the text alone.
            data.properties.leftInset = data.properties.rightInset = data.properties.bottomInset = data.properties.topInset = 0F;
            data.properties.wrapText = false;
            data.paragraphs.get(0).properties.defaultRunProperties = new RunPropertiesData();
            data.paragraphs.get(0).properties.defaultRunProperties.fontSize = 10F; // TODO :: Find actual font size rather than guessing 10

            // The box starts at the origin, as wide as the given width and 100 tall. The caller
            // moves it above the bar afterwards.
            TextBodyRender tr = new TextBodyRender(data, render.theme, new Point(), new Point(textWidth, 100), render.colorMap, resolution);
            // The placeholder height of 100 is replaced with the measured content height.
            tr.setHeight(tr.calcContentHeight());
            tr.fixedCalcAndSetWidth();
            return tr;
        }
    }

    @Override
    public void draw(OfficePageRenderInfo appCtx) throws InterruptedException {
        // Only the axes are drawn here; bars and labels are held in the shared ChartRender.
        this.axes.draw(appCtx);
    }

    @Override
    public void move(Point offset) throws InterruptedException {
        // Only the axes are shifted; the stored rectangles and labels are not moved by this
        // method.
        this.axes.move(offset);
    }
}
