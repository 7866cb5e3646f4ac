/*
 * Turns an area plot's series into filled polygons in plot pixel space, in one of three layouts
 * picked by the plot's grouping: overlapping areas, stacked bands or percent-stacked bands.
 * createSeries picks a compute method that maps each series' category values to points, spaced
 * evenly in x from botLeft and measured upward in y from the floor. It then hands those point
 * lists to createStacked or createAreas, which close them into polygons and add them to
 * render.seriesShapes under each series' order. Axis bounds come from the plot's yAxis and
 * geometry from the shared ChartRender; draw and move act only on the AxesRender built in
 * setupChartConstants.
 */
package com.quanelix.office.officex.drawing.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.render.charts.AxesRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.GenericPlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Polygon;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class AreaPlotRender extends GenericPlotRender {
    // Constructor

    public AreaPlotRender(ChartRender render, GenericPlot plot) throws InterruptedException {
        super(render, plot);
        setupChartConstants();
    }

    @Override
    protected void setupChartConstants() throws InterruptedException {
        // These axes are the only thing draw and move act on in this class.
        this.axes = new AxesRender(render, plot, resolution);
    }

    @Override
    public void createSeries() {
        // Any grouping other than "percentStacked" or "stacked" falls through to the
        // overlapping-area layout.
        if (plot.grouping.equals("percentStacked"))
            createStacked(computePercentStackedPoints());
        else if (plot.grouping.equals("stacked"))
            createStacked(computeStackedPoints());
        else
            createAreas(computeStandardPoints());

    }

    /**
     * The first series becomes a shape closed down to the plot floor. Each later series becomes a
     * band between its own line and the line of the series below it, so the bands stack without
     * overlapping.
     */
    protected void createStacked(ArrayList<ArrayList<Point>> pointsPerSeries) {
        ArrayList<Point> points = new ArrayList<>();
        // The floor corners go in right to left, then the series points left to right. With three
        // points the outline is botRight, botLeft, p0, p1, p2, and it closes back to botRight.
        points.add(render.botRight.copy());
        points.add(render.botLeft.copy());
        points.addAll(pointsPerSeries.get(0));

        ChartSeries series = plot.series.get(0);
        // The first series takes defaultSeriesColors[0] directly as its base colour, while later
        // series take index i modulo the palette length.
        Color fillColor = OfficeHelper.layer(render.defaultSeriesColors[0], render.getSeriesColor(series, series.index));

        Color outlineColor = OfficeHelper.layer(null, render.getSeriesLineColor(series, series.index));

        // The outline width stays 0 unless the series has shape properties with an outline.
        float outlineWidth = 0;
        if (series.spPr != null && series.spPr.outline != null)
            outlineWidth = series.spPr.outline.width;

        // Shapes are filed under series.order, not under the series' position in plot.series.
        render.seriesShapes.get(series.order).add(new com.quanelix.office.officex.drawing.render.shapes.Polygon(points, fillColor, outlineColor, outlineWidth));

        for (int i = 1; i < pointsPerSeries.size(); ++i) {
            series = plot.series.get(i);
            points.clear();
            points.addAll(pointsPerSeries.get(i));
            ArrayList<Point> prevPoints = pointsPerSeries.get(i - 1);
            // The previous series is appended in reverse so the outline runs along the upper edge
            // left to right and back along the lower edge. With three categories that is c0, c1,
            // c2, p2, p1, p0.
            for (int j = prevPoints.size() - 1; j >= 0; --j) {
                points.add(prevPoints.get(j).copy());
            }

            fillColor = OfficeHelper.layer(render.defaultSeriesColors[i % render.defaultSeriesColors.length], render.getSeriesColor(series, series.index));
            outlineColor = OfficeHelper.layer(null, render.getSeriesLineColor(series, series.index));
            outlineWidth = 0;

            if (series.spPr != null && series.spPr.outline != null)
                outlineWidth = series.spPr.outline.width;

            render.seriesShapes.get(series.order).add(new com.quanelix.office.officex.drawing.render.shapes.Polygon(points, fillColor, outlineColor, outlineWidth));
        }
    }

    private void createAreas(ArrayList<ArrayList<Point>> pointsPerSeries) {
        ArrayList<Point> points = new ArrayList<>();

        // Series are walked from last to first. Each one gets a full shape down to the floor, so
        // the areas overlap rather than stack.
        for (int i = pointsPerSeries.size() - 1; i >= 0; --i) {
            ChartSeries series = plot.series.get(i);
            points.clear();
            points.add(render.botRight.copy());
            points.add(render.botLeft.copy());
            points.addAll(pointsPerSeries.get(i));

            Color fillColor = OfficeHelper.layer(render.defaultSeriesColors[i % render.defaultSeriesColors.length], render.getSeriesColor(series, series.index));
            Color outlineColor = OfficeHelper.layer(null, render.getSeriesLineColor(series, series.index));
            float outlineWidth = 0;

            if (plot.series.get(i).spPr != null && series.spPr.outline != null)
                outlineWidth = series.spPr.outline.width;

            render.seriesShapes.get(series.order).add(new com.quanelix.office.officex.drawing.render.shapes.Polygon(points, fillColor, outlineColor, outlineWidth));
        }
    }

    /**
     * Builds stacked points. dataPrev keeps, per category, the pixel height reached so far, and
     * each series adds its own scaled value on top of it.
     */
    private ArrayList<ArrayList<Point>> computeStackedPoints() {
        AreaPlot p = (AreaPlot) plot;
        ArrayList<ChartSeries> series = p.series;
        int seriesLen = series.size();
        int numCategories = p.maxSeriesLen;

        double yMin = p.yAxis.minBounds;
        double yMax = p.yAxis.maxBounds;
        // Categories sit at equal steps across the plot width. A width of 400 with 5 categories
        // gives 100 px steps, from botLeft.x up to botLeft.x + 400.
        double timeScale = render.plotSize.getX() / (numCategories - 1);
        // This is pixels per value unit. A plot 200 px tall over an axis from 0 to 100 gives 2.
        double mappedValueScale = render.plotSize.getY() / (yMax - yMin);
        // The lists are pre-filled so that set(valIdx, ...) can write to any category slot.
        ArrayList<ArrayList<Point>> pointsPerSeries = OfficeHelper.fillArrayList(seriesLen, () -> OfficeHelper.fillArrayList(numCategories, Point::new));
        ArrayList<Double> dataPrev = new ArrayList<>(numCategories);

        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            ChartSeries.dpt yData;
            // A missing data point or a null numVal throws here. The catch then puts the point on
            // the floor with a running height of 0.
            try {
                yData = series.get(0).dataPoints.get(valIdx).getRight();
                // Only the first series is offset by yMin. Later series add value *
                // mappedValueScale on top of dataPrev without subtracting yMin.
                double yValue = (yData.numVal() - yMin) * mappedValueScale;

                double yPoint = render.botLeft.getY() - yValue;
                double xPoint = render.botLeft.getX() + (valIdx * timeScale);

                // add(valIdx, ...) acts as an append, because valIdx counts up from 0 and dataPrev
                // starts empty.
                dataPrev.add(valIdx, yValue);
                pointsPerSeries.get(0).set(valIdx, new Point(xPoint, yPoint));
            } catch (Exception ex) {
                dataPrev.add(valIdx, 0.0);
                double yPoint = render.botLeft.getY();
                double xPoint = render.botLeft.getX() + (valIdx * timeScale);
                pointsPerSeries.get(0).set(valIdx, new Point(xPoint, yPoint));
            }
        }

        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            for (int seriesIdx = 1; seriesIdx < seriesLen; seriesIdx++) {
                try {
                    double yValue = series.get(seriesIdx).dataPoints.get(valIdx).getRight().numVal();
                    // With a scale of 2, a first-series value of 30 gives a height of 60 px, and a
                    // value of 20 here raises it to 60 + 40 = 100 px above the floor.
                    yValue = dataPrev.get(valIdx) + (yValue * mappedValueScale);

                    double yPoint = render.botLeft.getY() - yValue;
                    double xPoint = render.botLeft.getX() + (valIdx * timeScale);

                    dataPrev.set(valIdx, yValue);
                    pointsPerSeries.get(seriesIdx).set(valIdx, new Point(xPoint, yPoint));
                } catch (Exception ex) {
                    // missing value: reuse the previous series' point
                    pointsPerSeries.get(seriesIdx).set(valIdx, pointsPerSeries.get(seriesIdx - 1).get(valIdx).copy());
                }
            }
        }

        return pointsPerSeries;
    }

    // Percent stacked: each value is scaled by its share of the category total
    private ArrayList<ArrayList<Point>> computePercentStackedPoints() {
        AreaPlot p = (AreaPlot) plot;
        ArrayList<ChartSeries> series = p.series;
        int seriesLen = series.size();
        int numCategories = p.maxSeriesLen;

        double yMin = p.yAxis.minBounds;
        double yMax = p.yAxis.maxBounds;
        double timeScale = render.plotSize.getX() / (numCategories - 1);
        double mappedValueScale = render.plotSize.getY() / (yMax - yMin);
        ArrayList<ArrayList<Point>> pointsPerSeries = OfficeHelper.fillArrayList(seriesLen, () -> OfficeHelper.fillArrayList(numCategories, Point::new));
        // There is one factor per category, equal to (yMax - yMin) divided by that category's sum,
        // so the scaled values of a category add up to the full plot height.
        ArrayList<Double> totalPositive = computeScaleFactors(series, numCategories, yMax, yMin);

        ArrayList<Double> dataPrev = new ArrayList<>(numCategories);
        // scaled is shared across both loops and is reassigned for each category before use.
        double scaled = 0;
        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            // for every category index, calc up to percent of total per series
            try {
                Double val = 0.0;
                Double yData = series.get(0).dataPoints.get(valIdx).getRight().numVal();

                // A null value leaves val at 0, so the first series' point sits on the floor.
                if (yData != null) {
                    scaled = totalPositive.get(valIdx);
                    val = (yData * scaled) * mappedValueScale;
                }
                // Only the first series is clamped to the plot box; the stacked series below are
                // not.
                double yPoint = OfficeHelper.clampD(render.botLeft.getY() - val, render.topLeft.getY(), render.botLeft.getY());
                double xPoint = OfficeHelper.clampD((render.botLeft.getX() + (valIdx * timeScale)), render.botLeft.getX(), render.botRight.getX());

                dataPrev.add(valIdx, val);
                pointsPerSeries.get(0).set(valIdx, new Point(xPoint, yPoint));

            } catch (Exception ex) {
                // On failure the base point sits on the floor.
                dataPrev.add(valIdx, 0.0);
                pointsPerSeries.get(0).set(valIdx, new Point(render.botLeft.getX() + (valIdx * timeScale), render.botLeft.getY()));
            }
        }

        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            // get the percent per index
            scaled = totalPositive.get(valIdx);
            for (int seriesIdx = 1; seriesIdx < seriesLen; seriesIdx++) {
                try {
                    double yValue = series.get(seriesIdx).dataPoints.get(valIdx).getRight().numVal();
                    // With yMax - yMin = 100, a plot 200 px tall and category values 30 and 70,
                    // the factor is 1. The first series then reaches 60 px and the second reaches
                    // 60 + 140 = 200 px, the full height.
                    yValue = dataPrev.get(valIdx) + (yValue * scaled * mappedValueScale);

                    double yPoint = render.botLeft.getY() - yValue;
                    double xPoint = render.botLeft.getX() + (valIdx * timeScale);

                    dataPrev.set(valIdx, yValue);
                    pointsPerSeries.get(seriesIdx).set(valIdx, new Point(xPoint, yPoint));
                } catch (Exception ex) {
                    // missing value: place the point on the running stacked height
                    pointsPerSeries.get(seriesIdx).set(valIdx, new Point(render.botLeft.getX() + (valIdx * timeScale), render.botLeft.getY() - dataPrev.get(valIdx)));
                }
            }
        }

        return pointsPerSeries;
    }

    /**
     * Builds points with each series measured from yMin on its own, with no stacking.
     */
    private ArrayList<ArrayList<Point>> computeStandardPoints() {
        AreaPlot p = (AreaPlot) plot;
        ArrayList<ChartSeries> series = p.series;
        int seriesLen = series.size();
        int numCategories = p.maxSeriesLen;

        double yMin = p.yAxis.minBounds;
        double yMax = p.yAxis.maxBounds;
        double timeScale = render.plotSize.getX() / (numCategories - 1);
        double mappedValueScale = render.plotSize.getY() / (yMax - yMin);

        ArrayList<ArrayList<Point>> pointsPerSeries = OfficeHelper.fillArrayList(seriesLen, () -> OfficeHelper.fillArrayList(numCategories, Point::new));

        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            for (int seriesIdx = 0; seriesIdx < seriesLen; seriesIdx++) {
                double yValue = 0;
                // There is no catch here, so every series needs an entry for each index from 0 to
                // maxSeriesLen - 1.
                ChartSeries.dpt yData = series.get(seriesIdx).dataPoints.get(valIdx).getRight();

                // A null value keeps yValue at 0, which puts the point on the floor.
                Double yPointVal = yData.numVal();
                if (yPointVal != null) {
                    yValue = (yPointVal - yMin) * mappedValueScale;
                }

                // Points are clamped into the plot box. With an axis from 0 to 50 and a plot 100
                // px tall, a value of 60 maps to 120 px and is pinned to topLeft.y.
                double yPoint = OfficeHelper.clampD(render.botLeft.getY() - yValue, render.topLeft.getY(), render.botLeft.getY());
                double xPoint = OfficeHelper.clampD((render.botLeft.getX() + (valIdx * timeScale)), render.botLeft.getX(), render.botRight.getX());

                pointsPerSeries.get(seriesIdx).set(valIdx, new Point(xPoint, yPoint));
            }
        }

        return pointsPerSeries;
    }

    /**
     * Sums each category across all series. Series with no entry at that index and null values are
     * left out; negative values are added in as they are.
     */
    private ArrayList<Double> computeScaleFactors(ArrayList<ChartSeries> series, int numCategories, double yMax, double yMin) {
        int seriesLen = series.size();
        ArrayList<Double> totalPositive = new ArrayList<>(numCategories);
        for (int valIdx = 0; valIdx < numCategories; valIdx++) {
            // A float accumulator. When every value in a category is null or they sum to 0, the
            // factor is 0.
            float totalScaled = 0;
            for (int seriesIdx = 0; seriesIdx < seriesLen; seriesIdx++) {
                if (!series.get(seriesIdx).dataPoints.containsKey(valIdx))
                    continue;
                Double yDataVal = series.get(seriesIdx).dataPoints.get(valIdx).getRight().numVal();
                if (yDataVal != null)
                    totalScaled += yDataVal;
            }
            // Values 20, 30 and 50 over a range of 100 give a factor of 1.0, and values 10 and 10
            // give 5.0. A zero sum yields 0, which flattens that category.
            totalPositive.add(valIdx, totalScaled == 0 ? 0.0 : (yMax - yMin) / totalScaled);
        }
        return totalPositive;
    }

    @Override
    public void draw(OfficePageRenderInfo info) throws InterruptedException {
        // Only the axes are drawn here; the polygons from createSeries sit in render.seriesShapes.
        this.axes.draw(info);
    }

    @Override
    public void move(Point offset) throws InterruptedException {
        // Only the axes are shifted; the series polygons are not moved by this method.
        this.axes.move(offset);
    }
}
