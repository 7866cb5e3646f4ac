package com.quanelix.office.officex.drawing.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.GenericPlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Arc;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

/**
 * Draws a pie from the first series only, one arc per numeric data point, clockwise from 90
 * degrees.
 */
public class PiePlotRender extends GenericPlotRender {
	// this ArrayList will contain, for each slice, its share of the
	// circle in degrees and the color of that slice
	// the area of the pie drawn will correspond to the value as a fraction of the
	// sum of all the data points
	private ArrayList<OfficeHelper.Pair<Double, Color>> slices;

	public PiePlotRender(ChartRender render, GenericPlot plot) throws InterruptedException {
		super(render, plot);

		slices = new ArrayList<OfficeHelper.Pair<Double, Color>>();

		setupChartConstants();
	}

	@Override
	protected void setupChartConstants() throws InterruptedException {
		// figure out the collective total so we can go ahead and
		// multiply each slice by 360 now
		double total = 0;
		for (Integer key : plot.series.get(0).dataPoints.keySet()) {
			Double value = plot.series.get(0).dataPoints.get(key).getRight().numVal();
			// Non-numeric points are skipped, so slice i's color index can differ from its data
			// point key.
			if (value != null) {
				OfficeHelper.Pair<Double, Color> density = new OfficeHelper.Pair<Double, Color>();
				density.left = value;
				total += value;
				slices.add(density);
			}
		}

		// now convert values to "chunks up a circle"
		for (int i = 0; i < slices.size(); i++) {
			// This converts each value to its sweep in degrees; values 1, 1 and 2 give 90, 90 and
			// 180. A zero total yields NaN.
			slices.get(i).left = (slices.get(i).left / total) * 360.0;
			slices.get(i).right = OfficeHelper.layer(render.defaultSeriesColors[(i % render.defaultSeriesColors.length)],
					render.getSeriesColor(plot.series.get(0), i));
		}		
	}


	// create one arc shape per slice of the series
	@Override
	public void createSeries() throws InterruptedException {
		float pieOffset = OfficeHelper.pointsToPixF(2.5f, resolution);
		float widthOffset = OfficeHelper.pointsToPixF(25f, resolution);

		// figure out our radius in pixels
		double radius = Math.min((render.plotSize.getX() - 1.5 * pieOffset),
				(render.plotSize.getY() - 1.5 * widthOffset)) / 2.0;
		Point center = new Point((render.plotSize.getX() / 2.0f) - radius, (render.plotSize.getY() / 2.0f) - radius);

		// The pie is drawn at half the fitted radius, offset inward by that inset to stay
		// centered.
		double inset = radius / 2.0;

		Point pos = render.topLeft.addCopy(center).addCopy(inset, inset);

		double diameter = (radius - inset) * 2.0;

		double startAngle = 90;

		for (OfficeHelper.Pair<Double, Color> slice : slices) {
			// paint the shape!
			render.seriesShapes.get(plot.series.get(0).order)
					.add(new Arc(pos, diameter, startAngle, -slice.left, diameter, slice.right));
			startAngle = startAngle - slice.left;
		}
	}

	@Override
	public void draw(OfficePageRenderInfo oRenderInfo) throws InterruptedException {
		// not drawing anything because this method is inherited
		// and therefore other implementations of this are going to need it
		// we do all of the drawing whe we make the series
	}

}
