/*
 * Renders a stacked area chart by turning every series into a filled polygon, which draw paints
 * over the axes. buildPoints picks a percent-stacked or plain stacked layout and returns, for each
 * series, one screen point per data index, with y values accumulated from the bottom.
 * createContent then joins each series to the one below it, so each polygon is the band between
 * two consecutive stacked outlines, and the first band is closed along the plot's bottom edge.
 */
package com.quanelix.office.officex.xlsx.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Polygon;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxAreaPlot;
import com.quanelix.office.officex.xlsx.render.charts.XlsxAxesRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxGenericPlotRender;

import java.util.ArrayList;

public class XlsxAreaPlotRender extends XlsxGenericPlotRender {
    private XlsxAxesRender axesRender;
    private ArrayList<Polygon> polygons = new ArrayList<Polygon>();

    public XlsxAreaPlotRender(XlsxChartRender chart, XlsxGenericPlot plot) {
        super(plot, chart.plotSize, chart.topLeft, chart.resolution);
        axesRender = new XlsxAxesRender(chart, plot, resolution);
        createContent((XlsxAreaPlot) plot, chart.numSeriesRendered);
    }

    /**
     * Requires at least one series, since data.get(0) is read unconditionally. Point order
     * matters: the first polygon runs bottom-right, then bottom-left, then along series 0 from
     * left to right, so its outline closes along the bottom edge of the plot.
     */
    protected void createContent(XlsxAreaPlot plot, int numTotalSeries) {
        ArrayList<ArrayList<Point>> data = buildPoints(plot);

        ArrayList<Point> pts = new ArrayList<Point>();
        pts.add(new Point(pos.getX() + width, pos.getY() + height));
        pts.add(new Point(pos.getX(), pos.getY() + height));
        pts.addAll(data.get(0));
        polygons.add(new Polygon(pts, DEFAULT_SERIES_COLORS[0]));

        // Each later band runs along series i from left to right and returns along series i-1 from
        // right to left, giving a closed outline between the two stacked lines.
        for (int i = 1; i < data.size(); i++) {
            ArrayList<Point> subpts = new ArrayList<Point>();
            subpts.addAll(data.get(i));

            ArrayList<Point> prevSeries = data.get(i - 1);

            // append the previous series in reverse to close the polygon
            for (int j = prevSeries.size() - 1; j >= 0; j--) {
                subpts.add(prevSeries.get(j).copy());
            }

            // The modulus is the palette length, so the colours repeat once every entry is used.
            polygons.add(new Polygon(subpts, DEFAULT_SERIES_COLORS[i % DEFAULT_SERIES_COLORS.length]));
        }
    }

    private ArrayList<ArrayList<Point>> buildPoints(XlsxAreaPlot plot) {
        // Any grouping other than percentStacked, including stacked and unrecognised values, uses
        // the plain stacked layout.
        if (plot.grouping.equals("percentStacked")) {
            return buildPercentStackedPoints(plot);
        } else if (plot.grouping.equals("stacked")) {
            return buildStackedPoints(plot);
        } else {
            return buildStackedPoints(plot);
        }
    }

    /**
     * Returns one list per series, each holding maxSeriesLen points, so shorter series still get a
     * point at every index, taken from the running stack height where their value is missing.
     */
    private ArrayList<ArrayList<Point>> buildStackedPoints(XlsxAreaPlot plot) {
        ArrayList<XlsxChartSeries> series = plot.series;
        int numSeries = series.size();
        int numDataPts = plot.maxSeriesLen;
        double minVal = plot.yAxis.minBounds;
        double maxVal = plot.yAxis.maxBounds;

        // The x step spreads the data indices across the full width, with the first index at the
        // left edge and the last at the right: width 300 with 4 points gives steps of 100, at x
        // offsets 0, 100, 200 and 300.
        double xScale = (width) / (numDataPts - 1);
        // Pixels per y unit: for example, height 200 over bounds 0 to 50 gives 4.
        double yScale = (height) / (maxVal - minVal);

        ArrayList<ArrayList<Point>> allSeries = new ArrayList<ArrayList<Point>>();

        // initialize these structures
        for (int s = 0; s < numSeries; s++) {
            allSeries.add(s, new ArrayList<Point>());

            for (int d = 0; d < numDataPts; d++) {
                allSeries.get(s).add(d, new Point());
            }
        }

        // Running stack height in pixels for each data index. Only its capacity is set here, so
        // the first-series loop must add every index in order before the later loops call get and
        // set.
        ArrayList<Double> currentMin = new ArrayList<Double>(numDataPts);

        // first series is easy

        for (int d = 0; d < numDataPts; d++) {
            try {
                double val = series.get(0).dataPoints.get(d).getY().numVal();
                // With yScale 4 and minVal 0, a value of 10 becomes 40 pixels, and the point lands
                // 40 pixels above the bottom edge because screen y grows downward.
                double scaledVal = (val - minVal) * yScale;

                double y = pos.getY() + (height) - scaledVal;
                double x = pos.getX() + (d * xScale);

                currentMin.add(d, scaledVal);
                allSeries.get(0).set(d, new Point(x, y));
            } catch (Exception e) {
                // make sure all series have data for each point. If we're missing data, set the height of the series to zero
                currentMin.add(d, 0.0);
                allSeries.get(0).set(d, new Point(pos.getX() + (d * xScale), pos.getY() + (height)));
            }
        }

        // rest of the series require checking for missing data points

        for (int d = 0; d < numDataPts; d++) {
            // The data index is the outer loop, so each series adds to the height left by the
            // series below it at the same index: after 40 pixels from series 0, a value of 5 in
            // series 1 puts that point at 60.
            for (int s = 1; s < numSeries; s++) {
                try {
                    double val = series.get(s).dataPoints.get(d).getY().numVal();
                    // minVal is taken off once in the first series, so later layers add their
                    // value as it is.
                    double stackedVal = currentMin.get(d) + val * yScale;

                    double y = pos.getY() + (height) - stackedVal;
                    double x = pos.getX() + (d * xScale);

                    currentMin.set(d, stackedVal);
                    allSeries.get(s).set(d, new Point(x, y));
                } catch (Exception e) {
                    // classic no data set - set the height of the series to zero
                    allSeries.get(s).set(d, new Point(pos.getX() + (d * xScale), pos.getY() + (height) - currentMin.get(d)));
                }
            }
        }

        return allSeries;
    }

    /**
     * Same layout as buildStackedPoints, except that each value is multiplied by a per-index
     * factor so the stacked values at one index fill the whole y range.
     */
    private ArrayList<ArrayList<Point>> buildPercentStackedPoints(XlsxAreaPlot plot) {
        ArrayList<XlsxChartSeries> series = plot.series;
        int numSeries = series.size();
        int numDataPts = plot.maxSeriesLen;
        double minVal = plot.yAxis.minBounds;
        double maxVal = plot.yAxis.maxBounds;

        double xScale = (width) / (numDataPts - 1);
        double yScale = (height) / (maxVal - minVal);

        ArrayList<ArrayList<Point>> allSeries = new ArrayList<ArrayList<Point>>();

        // initialize these structures
        for (int s = 0; s < numSeries; s++) {
            allSeries.add(s, new ArrayList<Point>());

            for (int d = 0; d < numDataPts; d++) {
                allSeries.get(s).add(d, new Point());
            }
        }

        ArrayList<Double> scaleFactors = computeScaleFactors(series, numDataPts, maxVal, minVal);
        ArrayList<Double> currentMin = new ArrayList<Double>(numDataPts);

        // first series is easy

        for (int d = 0; d < numDataPts; d++) {
            try {
                double val = series.get(0).dataPoints.get(d).getY().numVal();
                double scaledVal = val * scaleFactors.get(d) * yScale;

                double y = pos.getY() + (height) - scaledVal;
                double x = pos.getX() + (d * xScale);

                currentMin.add(d, scaledVal);
                // In the catch below, a gap in series 0 is placed on the bottom edge.
                allSeries.get(0).set(d, new Point(x, y));
            } catch (Exception e) {
                // missing data contributes nothing to the stack
                currentMin.add(d, 0.0);
                allSeries.get(0).set(d, new Point(pos.getX() + (d * xScale), pos.getY() + (height)));
            }
        }

        // rest of the series require checking for missing data points

        for (int d = 0; d < numDataPts; d++) {
            double scaleFactor = scaleFactors.get(d);

            for (int s = 1; s < numSeries; s++) {
                try {
                    double val = series.get(s).dataPoints.get(d).getY().numVal();
                    double stackedVal = currentMin.get(d) + val * scaleFactor * yScale;

                    double y = pos.getY() + (height) - stackedVal;
                    double x = pos.getX() + (d * xScale);

                    currentMin.set(d, stackedVal);
                    allSeries.get(s).set(d, new Point(x, y));
                } catch (Exception e) {
                    // missing data point: use the accumulated value
                    allSeries.get(s).set(d, new Point(pos.getX() + (d * xScale), pos.getY() + (height) - currentMin.get(d)));
                }
            }
        }

        return allSeries;
    }

    /**
     * For each index, the factor is the y range divided by the sum of all series' values there, so
     * the scaled values add up to maxVal minus minVal. For example, values 1 and 3 with a range of
     * 0 to 100 give a factor of 25 and stack to 25 and 100, so after yScale the top series reaches
     * the top edge.
     */
    private ArrayList<Double> computeScaleFactors(ArrayList<XlsxChartSeries> series, int numDataPts, double maxVal, double minVal) {
        int numSeries = series.size();
        ArrayList<Double> scaleFactors = new ArrayList<Double>(numDataPts);

        for (int d = 0; d < numDataPts; d++) {
            float total = 0;

            for (int s = 0; s < numSeries; s++) {
                try {
                    total += series.get(s).dataPoints.get(d).getY().numVal();
                } catch (Exception e) {
                    // missing values contribute nothing to the sum
                }
            }

            scaleFactors.add(d, ((maxVal) - (minVal)) / total);
        }

        return scaleFactors;
    }

    @Override
    public void draw(OfficePageRenderInfo pri) {
        // The axes go first so the filled areas are drawn over them, and the bands are drawn from
        // the bottom series upward.
        axesRender.draw(pri);

        for (Polygon polygon : polygons) {
            polygon.draw(pri);
        }
    }
}
