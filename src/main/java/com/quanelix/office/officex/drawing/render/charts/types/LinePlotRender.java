package com.quanelix.office.officex.drawing.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.render.charts.AxesRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.GenericPlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

/**
 * Draws each series as straight segments between consecutive data point keys, clipped to the plot
 * area, on top of the axes.
 */
public class LinePlotRender extends GenericPlotRender {
	// width of the line in pixels
	float lineWidth;

	public LinePlotRender(ChartRender render, GenericPlot plot) throws InterruptedException {
		super(render, plot);
		lineWidth = OfficeHelper.pointsToPixF(2.0f, resolution);

		setupChartConstants();
	}

	@Override
	protected void setupChartConstants() throws InterruptedException {
		axes = new AxesRender(render, plot, resolution);
	}

	@Override
	public void createSeries() {
		// figure out the ratio between units on the chart and real width
		double xAxisRatio = render.plotSize.getX() / (plot.xAxis.maxBounds - plot.xAxis.minBounds);
		double yAxisRatio = render.plotSize.getY() / (plot.yAxis.maxBounds - plot.yAxis.minBounds);
		Point startPoint = new Point();
		Point endPoint = new Point();
		Point origin = render.botLeft.copy();
		for (ChartSeries lps : plot.series) {
			// A segment needs both keys i and i+1, so a missing point breaks the line. The loop
			// runs up to the highest key present.
			int maxKey = -1;
			for (int key : lps.dataPoints.keySet()) {
				maxKey = Math.max(maxKey, key);
			}
			for (int i = 0; i < maxKey; i++) {
				if (lps.dataPoints.containsKey(i) && lps.dataPoints.containsKey(i + 1)) {

					ChartSeries.dpt point1X = lps.dataPoints.get(i).getLeft();
					ChartSeries.dpt point1Y = lps.dataPoints.get(i).getRight();
					ChartSeries.dpt point2X = lps.dataPoints.get(i + 1).getLeft();
					ChartSeries.dpt point2Y = lps.dataPoints.get(i + 1).getRight();

					boolean xAxisNumeric = (!(plot.xAxis instanceof CategoryAxis));
					boolean yAxisNumeric = (!(plot.yAxis instanceof CategoryAxis));

					// update the value in case we couldn't get a value for this axis
					xAxisNumeric = (xAxisNumeric && point1X.numVal() != null && point2X.numVal() != null);
					// A non-numeric value on either end falls back to index positions for x. For
					// y, it leaves the previous segment's coordinates in place, and both inside
					// flags stay false, so the segment is skipped.
					yAxisNumeric = (yAxisNumeric && point1Y.numVal() != null && point2Y.numVal() != null);

					// bounds 1 is true if point 1 is within the axis bounds
					boolean xStartIsInside = false;
					boolean xEndIsInside = false;
					if (xAxisNumeric) {
						xStartIsInside = (plot.xAxis.minBounds <= point1X.numVal()
							&& point1X.numVal() <= plot.xAxis.maxBounds);
						xEndIsInside = (plot.xAxis.minBounds <= point2X.numVal()
							&& point2X.numVal() <= plot.xAxis.maxBounds);

						startPoint.setX(origin.getX() + ((point1X.numVal() - plot.xAxis.minBounds) * xAxisRatio));
						endPoint.setX(origin.getX() + ((point2X.numVal() - plot.xAxis.minBounds) * xAxisRatio));
					} else {
						// On a category or non-numeric x axis the point index acts as the x value.
						xStartIsInside = (plot.xAxis.minBounds <= i && i <= plot.xAxis.maxBounds);
						xEndIsInside = (plot.xAxis.minBounds <= (i + 1) && (i + 1) <= plot.xAxis.maxBounds);

						startPoint.setX(origin.getX() + (i * xAxisRatio));
						endPoint.setX(origin.getX() + ((i + 1) * xAxisRatio));
					}

					// similarly for points 1 and 2 in the y axis
					boolean yStartIsInside = false;
					boolean yEndIsInside = false;
					if (yAxisNumeric) {
						yStartIsInside = (plot.yAxis.minBounds <= point1Y.numVal()
							&& point1Y.numVal() <= plot.yAxis.maxBounds);
						yEndIsInside = (plot.yAxis.minBounds <= point2Y.numVal()
							&& point2Y.numVal() <= plot.yAxis.maxBounds);

						// negate the offset because y grows downwards from the origin
						startPoint.setY(origin.getY() + (-1 *
							((point1Y.numVal() - plot.yAxis.minBounds) * yAxisRatio)));
						endPoint.setY(origin.getY() + (-1 *
							((point2Y.numVal() - plot.yAxis.minBounds) * yAxisRatio)));
					}

					// if either bound is beyond the other, we need to clip
					// where we don't have a leg hanging off the graph
					if ((xStartIsInside ^ xEndIsInside) || (yStartIsInside ^ yEndIsInside)) {
						// use point/slope form to move dimension

						// m=(y2-y1)/(x2-x1)
						float m = ((endPoint.getY() - startPoint.getY())
							/ (endPoint.getX() - startPoint.getX()));
						// b = y2 - m*x2, so that y = mx+b and x = (y-b)/m
						float b = endPoint.getY() - (m * endPoint.getX());

						// if the left or right bound is out of range in x, shift in towards that
						// point in an effort to make that 1-dimensional
						if (xStartIsInside ^ xEndIsInside) {
							if (!xStartIsInside) {
								// clamp to the edge on the start point's side
								float edgeX = startPoint.getX() < endPoint.getX() ? render.botLeft.getX() : render.botRight.getX();
								startPoint.setX(edgeX);
								// y = mx+b
								startPoint.setY((m * edgeX) + b);
								xStartIsInside = true;
							}
							if (!xEndIsInside) {
								// clamp to the edge on the end point's side
								float edgeX = endPoint.getX() > startPoint.getX() ? render.botRight.getX() : render.botLeft.getX();
								endPoint.setX(edgeX);
								// y = mx+b
								endPoint.setY((m * edgeX) + b);
								xEndIsInside = true;
							}
						}
						if (yStartIsInside ^ yEndIsInside) {
							// now the same for points 1 and 2 of the y axis
							if (!yStartIsInside) {

								// Y clipping uses the pixel y after any x clamp. If that y is
								// already between top and bottom, only the flag is set.
								if (startPoint.getY() < render.topLeft.getY()) {
									// top
									startPoint.setX((render.topLeft.getY() - b) / m);
									startPoint.setY(render.topLeft.getY());
								} else if (startPoint.getY() > render.botLeft.getY()) {
									// bottom
									startPoint.setX((render.botLeft.getY() - b) / m);
									startPoint.setY(render.botLeft.getY());
								}
								yStartIsInside = true;
							}

							if (!yEndIsInside) {
								// set to min or max

								if (endPoint.getY() < render.topLeft.getY()) {
									// top
									endPoint.setX((render.topLeft.getY() - b) / m);
									endPoint.setY(render.topLeft.getY());
								} else if (endPoint.getY() > render.botLeft.getY()) {
									// bottom
									endPoint.setX((render.botLeft.getY() - b) / m);
									endPoint.setY(render.botLeft.getY());
								}
								yEndIsInside = true;
							}
						}
					}

					// don't draw the line if it is out of bounds
					if (!(xStartIsInside && xEndIsInside && yStartIsInside && yEndIsInside))
						continue; // short circuit
					// create a base color
					Color baseColor = render.defaultSeriesColors[(render.numSeriesRendered + lps.index)
						% render.defaultSeriesColors.length];

					// paint the shape!
					Color c = OfficeHelper.layer(baseColor, render.getSeriesColor(lps, i),
						render.getSeriesLineColor(lps, lps.index));
					// Line gets the shared startPoint and endPoint objects; both are mutated again
					// on the next iteration.
					render.seriesShapes.get(lps.order).add(new Line(startPoint, endPoint, c, lineWidth));
				}
			}
		}
	}


	// draw the axes of the chart
	@Override
	public void draw(OfficePageRenderInfo oRenderInfo) throws InterruptedException {
		axes.draw(oRenderInfo);
	}

	// moves the axes by the given offset
	@Override
	public void move(Point i) throws InterruptedException {
		axes.move(i);
	}
}
