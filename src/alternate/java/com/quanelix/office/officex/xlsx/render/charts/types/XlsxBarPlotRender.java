/*
 * Renders a bar chart as axis lines plus a list of filled rectangles. For clustered or stacked
 * grouping, createGroupedBars turns each data point into a rectangle placed from the x axis start
 * point. Its width comes from the category slot and its height from the value's distance to the y
 * axis cross value. createNormal is a separate layout that measures bars from a shifted axis
 * centre.
 */
package com.quanelix.office.officex.xlsx.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxDateAxis;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxBarPlot;
import com.quanelix.office.officex.xlsx.render.charts.XlsxAxesRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxGenericPlotRender;

import java.util.ArrayList;

public class XlsxBarPlotRender extends XlsxGenericPlotRender {
    private XlsxAxesRender axesRender;
    private ArrayList<Rectangle> rectangles = new ArrayList<Rectangle>();

    public XlsxBarPlotRender(XlsxChartRender chart, XlsxGenericPlot plot) {
        super(plot, chart.plotSize, chart.getPosition(), chart.resolution);
        axesRender = new XlsxAxesRender(chart, plot, resolution);
        createBars(chart, (XlsxBarPlot) plot);

    }

    /**
     * Only clustered and stacked groupings create rectangles; percentStacked and any other value
     * leave the list empty, so draw shows just the axes.
     */
    private void createBars(XlsxChartRender chart, XlsxBarPlot plot) {
        if (plot.grouping.equals("clustered") || plot.grouping.equals("stacked")) {
            createGroupedBars(chart, plot);
        } else if (plot.grouping.equals("percentStacked")) {
            // percent-stacked bars are not drawn
        }
    }

    private void createGroupedBars(XlsxChartRender chart, XlsxBarPlot plot) {
        boolean dateAxis = (plot.xAxis instanceof XlsxDateAxis);
        boolean categoryAxis = (plot.xAxis instanceof XlsxCategoryAxis);

        // Width of one category slot in pixels. A date axis counts categories inclusively, so 300
        // pixels over categories 0 to 4 gives 60; other axes divide by max minus min, so bounds 0
        // to 4 give 75.
        double xSize = 0;
        if (dateAxis) {
            xSize = chart.plotSize.getX() / (1 + ((XlsxDateAxis) plot.xAxis).categoryMaxBounds - ((XlsxDateAxis) plot.xAxis).categoryMinBounds);
        } else {
            xSize = chart.plotSize.getX() / (plot.xAxis.maxBounds - plot.xAxis.minBounds);
        }

        double ySize = chart.plotSize.getY() / (plot.yAxis.maxBounds - plot.yAxis.minBounds);
        // Each slot leaves 15% empty on the left and gives the bar 70%: a 60 pixel slot gives a 9
        // pixel gap and a 42 pixel bar.
        double barWidth = xSize * 0.7;
        double barGap = xSize * 0.15;

        boolean useClusterBars = false;
        boolean useStackedBars = false;
        Point barSize = new Point();
        Point barPos = new Point();

        Point start = plot.xAxis.start.copy();
        // One entry per category slot, indexed by the same x used for placement. Each entry holds
        // the top edge of the positive stack and the bottom edge of the negative stack, so the
        // next stacked bar can continue from them. On a numeric axis the span is truncated to int,
        // so bounds 0 to 4 give five slots.
        ArrayList<XlsxHelper.Pair> accumulatedBarVals = new ArrayList<XlsxHelper.Pair>();
        if (dateAxis) {
            int size = ((XlsxDateAxis) plot.xAxis).categoryMaxBounds - ((XlsxDateAxis) plot.xAxis).categoryMinBounds;
            for (int i = 0; i < size + 1; i++) {
                accumulatedBarVals.add(new XlsxHelper.Pair());
            }
        } else {
            int size = (int) (float) (plot.xAxis.maxBounds - plot.xAxis.minBounds);
            for (int i = 0; i < size + 1; i++) {
                accumulatedBarVals.add(new XlsxHelper.Pair());
            }
        }

        if (plot.grouping.equals("clustered")) {
            useClusterBars = true;
            // Clustered bars share the 70% width, so three series in a 42 pixel bar get 14 pixels
            // each, side by side.
            barWidth /= plot.series.size();
        }

        if (plot.grouping.equals("stacked")) {
            useStackedBars = true;
        }

        if (plot.xAxis.labelOnCategory) {
        }

        if (plot.yAxis.labelOnCategory) {
        }

        for (XlsxChartSeries series : plot.series) {
            for (int idx : series.dataPoints.keySet()) {
                XlsxChartSeries.dpt pointX = series.dataPoints.get(idx).getX();
                XlsxChartSeries.dpt pointY = series.dataPoints.get(idx).getY();

                // Only a non-category axis with a numeric x value takes the first branch. There, a
                // date axis maps the index to a slot and range-checks it, and any other axis drops
                // the point.
                boolean xDraw = (!categoryAxis && pointX.numVal() != null);
                boolean yDraw = (pointY.numVal() != null);

                int x = 0;
                if (xDraw) {
                    if (dateAxis) {
                        x = idx - ((XlsxDateAxis) plot.xAxis).categoryMinBounds;
                        xDraw = ((XlsxDateAxis) plot.xAxis).categoryMinBounds <= idx && idx <= ((XlsxDateAxis) plot.xAxis).categoryMaxBounds;
                        if (xDraw) {
                            barPos.setX(x * xSize);
                        }
                    } else {
                        xDraw = false;
                    }
                } else {
                    // Otherwise the data index itself picks the slot, offset by the axis minimum
                    // truncated to int, and is checked against the axis bounds: with bounds 0 to
                    // 4, index 2 goes to slot 2 and index 5 is dropped.
                    x = idx - (int) plot.xAxis.minBounds.floatValue();
                    xDraw = (plot.xAxis.minBounds <= idx && idx <= plot.xAxis.maxBounds);
                }

                if (yDraw) {
                    // Values outside the y axis bounds are not drawn. The signed height is
                    // positive above the cross value and negative below it: with ySize 4 and cross
                    // 0, a value of 10 gives 40 and a value of -5 gives -20.
                    yDraw = (plot.yAxis.minBounds <= pointY.numVal() && pointY.numVal() <= plot.yAxis.maxBounds);
                    if (yDraw) {
                        // The cross value is subtracted on both sides of the crossing, so the bar
                        // height equals the distance from the cross.
                        if (pointY.numVal() > plot.yAxis.crossValue) {
                            barSize.setY((pointY.numVal() - plot.yAxis.crossValue) * ySize);
                        } else {
                            barSize.setY((pointY.numVal() - plot.yAxis.crossValue) * ySize);
                        }
                    }
                } else {
                    // With no y value, no bar is drawn for this point.
                    yDraw = false;
                }

                if (xDraw && yDraw) {
                    if (useStackedBars) {
                        // Positive values grow upward from the axis start. The first bar's
                        // top-left corner sits its height above start, and each later bar in that
                        // slot sits on the stored top: with start y 300, heights 40 and then 20
                        // give tops at 260 and 240.
                        if (barSize.getY() > 0) {
                            if (accumulatedBarVals.get(x).getPositive() == null) {
                                barPos = start.addCopy(barGap + ((x) * xSize), -1 * barSize.getY());
                                accumulatedBarVals.get(x).setPositive(barPos.copy());
                                barSize.setX(barWidth);
                            } else {
                                barPos = ((Point) accumulatedBarVals.get(x).getPositive()).addCopy(0, -1 * barSize.getY());
                                accumulatedBarVals.get(x).setPositive(barPos.copy());
                                barSize.setX(barWidth);
                            }
                        } else if (barSize.getY() < 0) {
                            if (accumulatedBarVals.get(x).getNegative() == null) {
                                barPos = start.addCopy(barGap + ((x) * xSize), 0);
                                barSize.setY(-1 * barSize.getY());
                                accumulatedBarVals.get(x).setNegative(barPos.addCopy(0, barSize.getY()));
                                barSize.setX(barWidth);
                            } else {
                                barPos = ((Point) accumulatedBarVals.get(x).getNegative()).copy();
                                barSize.setY(-1 * barSize.getY());
                                accumulatedBarVals.get(x).setNegative(barPos.addCopy(0, barSize.getY()));
                                barSize.setX(barWidth);
                            }
                        } else {
                            // A value exactly at the cross value has zero height and adds nothing
                            // to the stack.
                            continue;
                        }
                    } else if (useClusterBars) {
                        if (barSize.getY() > 0) {
                            barPos = start.addCopy(barGap + ((x) * xSize + series.getIndex() * barWidth), -1 * barSize.getY());
                            barSize.setX(barWidth);
                        } else if (barSize.getY() < 0) {
                            barPos = start.addCopy(barGap + ((x) * xSize + series.getIndex() * barWidth), 0);
                            barSize.setY(-1 * barSize.getY());
                            barSize.setX(barWidth);
                        }
                    } else {
                        continue;
                    }

                    // The palette index adds the chart's numSeriesRendered count to the series
                    // index and wraps by the palette size. A theme colour replaces it only when
                    // the chart theme resolves it to a non-null colour.
                    Color seriesColor = chart.defaultSeriesColors.get((series.getIndex() + chart.numSeriesRendered) % chart.defaultSeriesColors.size());
                    if (series.getThemeColor() != null && chart.theme.getColor(series.getThemeColor()) != null) {
                        seriesColor = chart.theme.getColor(series.getThemeColor());
                    }
                    rectangles.add(new Rectangle(barPos, barSize, seriesColor));
                }
            }
        }
    }

    /**
     * Lays out unstacked bars that may overlap across series: each bar takes 80% of its slot after
     * a 10% margin. Heights are measured from an axis centre that moves half a slot right when the
     * x axis labels on categories, and half a y unit down when the y axis does not.
     */
    public void createNormal(XlsxChartRender chart, XlsxBarPlot plot) {
        double xSize = 0;

        if (plot.xAxis instanceof XlsxDateAxis) {
            xSize = chart.plotSize.getX() / (1 + ((XlsxDateAxis) plot.xAxis).categoryMaxBounds - ((XlsxDateAxis) plot.xAxis).categoryMinBounds);
        } else {
            xSize = chart.plotSize.getX() / (plot.xAxis.maxBounds - plot.xAxis.minBounds);
        }

        double ySize = chart.plotSize.getY() / (plot.yAxis.maxBounds - plot.yAxis.minBounds);

        Point barSize = new Point();
        Point barPos = new Point();
        Point axisCenter = plot.xAxis.start.copy();
        if (plot.xAxis.labelOnCategory) {
            axisCenter.addRel(xSize / 2, 0);
        }

        if (!plot.yAxis.labelOnCategory) {
            axisCenter.addRel(0, ySize / 2);
        }

        for (XlsxChartSeries series : plot.series) {
            for (int idx : series.dataPoints.keySet()) {
                XlsxChartSeries.dpt pointX = series.dataPoints.get(idx).getX();
                XlsxChartSeries.dpt pointY = series.dataPoints.get(idx).getY();

                boolean xDraw = !(plot.xAxis instanceof XlsxCategoryAxis) && pointX.numVal() != null;
                boolean yDraw = !(plot.yAxis instanceof XlsxCategoryAxis) && pointY.numVal() != null;

                if (xDraw) {
                    if (plot.xAxis instanceof XlsxDateAxis) {
                        xDraw = ((XlsxDateAxis) plot.xAxis).categoryMinBounds <= idx && idx <= ((XlsxDateAxis) plot.xAxis).categoryMaxBounds;

                        barPos.setX(axisCenter.getX() + (idx - ((XlsxDateAxis) plot.xAxis).categoryMinBounds) * xSize + xSize * 0.1);
                        barSize.setX(xSize * 0.8);
                    } else {
                        xDraw = plot.xAxis.minBounds <= pointX.numVal() && pointX.numVal() <= plot.xAxis.maxBounds;
                    }
                } else {
                    xDraw = plot.xAxis.minBounds <= idx && idx <= plot.xAxis.maxBounds;
                    barPos.setX(axisCenter.getX() + idx * xSize + xSize * 0.1);
                    barSize.setX(xSize * 0.8);
                }

                if (yDraw) {
                    yDraw = (plot.yAxis.minBounds <= pointY.numVal() && pointY.numVal() <= plot.yAxis.maxBounds);
                    // The bar top is the centre minus the signed height. A negative size means the
                    // value lies below the cross, so the size is flipped and the bar starts at the
                    // centre: with centre 300 and ySize 4, a value of 10 spans 260 to 300 and -5
                    // spans 300 to 320.
                    barPos.setY(axisCenter.getY() - ((pointY.numVal() - plot.yAxis.crossValue) * ySize));
                    barSize.setY(axisCenter.getY() - barPos.getY());

                    if (barSize.getY() < 0) {
                        barSize.setY(barSize.getY() * -1f);
                        barPos.setY(axisCenter.getY());
                    }
                } else {
                    yDraw = (plot.yAxis.minBounds <= idx && idx <= plot.yAxis.maxBounds);

                }

                // Zero-height bars are skipped. The colour comes from the series index alone, and
                // a set theme colour always replaces it.
                if (xDraw && yDraw && barSize.getY() != 0) {
                    Color seriesColor = chart.defaultSeriesColors.get(series.getIndex() % chart.defaultSeriesColors.size());

                    if (series.getThemeColor() != null) {
                        seriesColor = chart.theme.getColor(series.getThemeColor());
                    }

                    rectangles.add(new Rectangle(barPos, barSize, seriesColor));
                }
            }
        }
    }

    @Override
    public void draw(OfficePageRenderInfo pri) {
        // Axes first, then rectangles in creation order, so later series paint over earlier ones
        // where they overlap.
        axesRender.draw(pri);

        for (Rectangle rect : rectangles) {
            rect.draw(pri);
        }
    }
}
