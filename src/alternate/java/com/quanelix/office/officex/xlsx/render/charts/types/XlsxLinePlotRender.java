/*
 * Turns a parsed line plot into coloured line segments and draws them together with its axes. The
 * chart-taking constructor runs buildLines once. buildLines maps each pair of neighbouring data
 * points from axis units to pixels, measured from the plot's bottom-left corner. A segment with
 * exactly one end outside the axis bounds is cut at the plot edge first. draw then replays the
 * stored segments and paints the axes over them.
 */
package com.quanelix.office.officex.xlsx.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.render.charts.XlsxAxesRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;
import com.quanelix.office.officex.xlsx.render.charts.XlsxGenericPlotRender;

import java.util.ArrayList;

public class XlsxLinePlotRender extends XlsxGenericPlotRender{
	/**
	 * Segments built once by buildLines in the constructor; draw only iterates them, so this list
	 * must exist before buildLines runs.
	 */
	ArrayList<Line> lines;
	XlsxAxesRender axesRender;
	/**
	 * Stroke of two points converted to pixels at the render resolution, shared by every segment.
	 */
	float strokeWidth;
	
	

	public XlsxLinePlotRender(XlsxGenericPlot plot, Point pos, Point size, int resolution) {
		super(plot, pos, size, resolution);
	}
	
	/**
	 * Fields are set in this order because buildLines reads strokeWidth and appends to lines.
	 */
	public XlsxLinePlotRender(XlsxChartRender chart, XlsxGenericPlot plot){
		super(plot, chart.plotSize, chart.getPosition(), chart.resolution);
		strokeWidth = OfficeHelper.pointsToPixF(2, resolution); // line stroke width
		lines = new ArrayList<Line>();
		axesRender = new XlsxAxesRender(chart,plot,resolution);
		buildLines(chart,plot);
	}

	
	/**
	 * Walks each series pair by pair and adds a Line for every segment whose ends end up inside
	 * the plot, either directly or after clipping.
	 */
	private void buildLines(XlsxChartRender chart, XlsxGenericPlot plot) {
		// find scaling for plotSize -> axes
		double xScale = chart.plotSize.getX() / (plot.xAxis.maxBounds - plot.xAxis.minBounds);
		double yScale = chart.plotSize.getY() / (plot.yAxis.maxBounds - plot.yAxis.minBounds);
		Point p1 = new Point(), p2 = new Point();
		
		// get bottom left corner
		Point botLeft = chart.botLeft.copy();
		// When labels sit between ticks, the origin moves half a step so points are centred in
		// their slot instead of on the tick.
		if (!plot.xAxis.labelOnCategory) // if labels are in-between
			botLeft.addRel(xScale/2.0, 0);
		if (!plot.yAxis.labelOnCategory) // if labels are in-between
			botLeft.addRel(0, yScale/2.0);
		
		for (XlsxChartSeries series : plot.series){
			// Keys may have gaps; a pair is used only when both neighbouring indices are present,
			// so a missing point breaks the line.
			for (int i = 0; i < series.dataPoints.size()-1; i++){			
				if (series.dataPoints.containsKey(i) && series.dataPoints.containsKey(i+1)){ // both dataPoints exist
					XlsxChartSeries.dpt d_x1 = series.dataPoints.get(i).getX();
					XlsxChartSeries.dpt d_y1 = series.dataPoints.get(i).getY();
					XlsxChartSeries.dpt d_x2 = series.dataPoints.get(i+1).getX();
					XlsxChartSeries.dpt d_y2 = series.dataPoints.get(i+1).getY();
					// The index is used as the position when the axis is a category axis or either
					// value is not numeric.
					boolean cat_x = (plot.xAxis instanceof XlsxCategoryAxis) || (d_x1.numVal()==null || d_x2.numVal()==null);
					boolean cat_y = (plot.yAxis instanceof XlsxCategoryAxis) || (d_y1.numVal()==null || d_y2.numVal()==null);
					boolean x1 = false, y1 = false, x2 = false, y2 = false; //in-bounds checks
					if (!cat_x){ // X-axis is X,Y
						x1 = plot.xAxis.minBounds <= d_x1.numVal() && d_x1.numVal() <= plot.xAxis.maxBounds;
						x2 = plot.xAxis.minBounds <= d_x2.numVal() && d_x2.numVal() <= plot.xAxis.maxBounds;
						// Value minus the axis minimum, times scale, offset by the corner; with
						// minBounds 0 and scale 40, the values 1 and 3 give 40 and 120 px.
						p1.setX(((d_x1.numVal()-plot.xAxis.minBounds)*xScale) + botLeft.getX());
						p2.setX(((d_x2.numVal()-plot.xAxis.minBounds)*xScale) + botLeft.getX());
					}
					else{ // X-axis is Categories
						x1 = plot.xAxis.minBounds <= i && i <= plot.xAxis.maxBounds;
						x2 = plot.xAxis.minBounds <= i+1 && i+1 <= plot.xAxis.maxBounds;
						// A category point sits at its index times the step, so index 2 with step
						// 40 sits 80 px right of the corner.
						p1.setX((i*xScale) + botLeft.getX());
						p2.setX(((i+1)*xScale) + botLeft.getX());
						 
					}
					if (!cat_y){ // Y-axis is X,Y
						y1 = plot.yAxis.minBounds <= d_y1.numVal() && d_y1.numVal() <= plot.yAxis.maxBounds;
						y2 = plot.yAxis.minBounds <= d_y2.numVal() && d_y2.numVal() <= plot.yAxis.maxBounds;
						// Screen Y grows downward, so the offset is subtracted: value 5 with scale
						// 20 ends 100 px above the corner.
						p1.setY((-1 * ((d_y1.numVal()-plot.yAxis.minBounds)*yScale)) + botLeft.getY()); 
						p2.setY((-1 * ((d_y2.numVal()-plot.yAxis.minBounds)*yScale)) + botLeft.getY());
					}
							
					// With one end inside and one outside, the segment is shortened to the plot
					// edge; segments with both ends outside are dropped below.
					if ((x1 ^ x2) || (y1 ^ y2)){ // exactly one endpoint outside of [minBounds,maxBounds]x[minBounds,maxBounds]
						// Slope and intercept of the segment in pixel space, so the clipped end
						// can be placed on the same line.
						float slope = (p2.getY() - p1.getY()) / (p2.getX() - p1.getX());
						float c = p2.getY() - slope*p2.getX();
						if (x1 ^ x2){ // exactly one endpoint's X is outside of [minBound,maxBounds]
							// An outside X endpoint is moved to the left or right edge, depending on
							// which side of the inside endpoint it lies.
							if (x1 == false){ // p1 is outside
								// The outside end moves to the left edge when it lies left of the
								// other end, and to the right edge otherwise, with Y taken from
								// the line equation.
								if (p1.getX() < p2.getX()){
									p1.setX(chart.botLeft.getX());
									p1.setY((slope * chart.botLeft.getX()) + c);
								} else {
									p1.setX(chart.botRight.getX());
									p1.setY((slope * chart.botRight.getX()) + c);
								}
								x1 = true;
							}
							if (x2 == false){ // p2 is outside
								if (p2.getX() > p1.getX()){
									p2.setX(chart.botRight.getX());
									p2.setY((slope * chart.botRight.getX()) + c);
								} else {
									p2.setX(chart.botLeft.getX());
									p2.setY((slope * chart.botLeft.getX()) + c);
								}
								x2 = true;
							}
						}
						if (y1 ^ y2){
							if (y1 == false){ // is outside of [minBounds,maxBounds]
								// Y is clipped against the unshifted top and bottom pixel edges by
								// solving the line equation for X; the flag is then set so the
								// segment passes the final check.
								if (p1.getY() < chart.topLeft.getY()){
									p1.setX((chart.topLeft.getY() - c) / slope);
									p1.setY(chart.topLeft.getY());
								}
								else if (p1.getY() > chart.botLeft.getY()){
									p1.setX((chart.botLeft.getY() - c) / slope);
									p1.setY(chart.botLeft.getY());
								}
								y1 = true;
							}
							if (y2 == false){ // p2 is outside
								if (p2.getY() < chart.topLeft.getY()){
									p2.setX((chart.topLeft.getY() - c) / slope);
									p2.setY(chart.topLeft.getY());
								}
								else if (p2.getY() > chart.botLeft.getY()){
									p2.setX((chart.botLeft.getY() - c) / slope);
									p2.setY(chart.botLeft.getY());
								}
								y2 = true;
							}
						}
					}
					if (x1 && x2 && y1 && y2){ // all endpoints are in the plot area
						// Colours cycle through the chart defaults, offset by series already
						// rendered: 3 rendered, index 2 and 6 colours pick entry 5; a theme colour
						// that resolves wins.
						Color seriesColor = chart.defaultSeriesColors.get((chart.numSeriesRendered + series.getIndex()) % chart.defaultSeriesColors.size());
						if (series.getThemeColor() != null && chart.theme.getColor(series.getThemeColor()) != null)
							seriesColor = chart.theme.getColor(series.getThemeColor());
						lines.add(new Line(p1,p2,seriesColor,strokeWidth));
					}
				}
			}
		}
	}
	
	@Override
	public void draw(OfficePageRenderInfo render){
		// Segments are drawn before the axes so the axes appear on top.
		for (Line l : lines)
			l.draw(render);
		axesRender.draw(render);
	}

}
