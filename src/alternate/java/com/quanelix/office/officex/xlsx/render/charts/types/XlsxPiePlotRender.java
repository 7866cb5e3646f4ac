/*
 * Draws the first series of a pie plot as a ring of arcs, one per numeric value. The constructor
 * computes slice angles and the size and offset of the pie square once. draw walks the angles,
 * starting each slice where the last one stopped. Slices are coloured by position from the default
 * series colours.
 */
package com.quanelix.office.officex.xlsx.render.charts.types;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChartSeries;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxPiePlot;
import com.quanelix.office.officex.xlsx.render.charts.XlsxGenericPlotRender;

import java.util.ArrayList;

public class XlsxPiePlotRender extends XlsxGenericPlotRender{
	float radius;
	Point center;
	ArrayList<Double> sliceAngles;
	
	public XlsxPiePlotRender(XlsxGenericPlot plot, Point pos, Point size, int resolution) {
		super(plot, pos, size, resolution);
		createChart( (XlsxPiePlot) plot);
	}
	
	/**
	 * Only the first series is used, and pos, width, height and resolution must already be set by
	 * the superclass constructor.
	 */
	public void createChart(XlsxPiePlot plot){
		sliceAngles = computeSliceAngles(plot.series.get(0));
		float margin = OfficeHelper.pointsToPixF(25, resolution);
		float vMargin = OfficeHelper.pointsToPixF(2.5f, resolution);
		
		// Radius is half the smaller of the height less two 25 pt margins and the width less two
		// 2.5 pt margins, both converted to pixels.
		radius = ( Math.min(height-(2f*margin), width-(2f*vMargin)) )/2f;

		// Offset of the top-left of the pie's bounding square, which centres a square of side 2 ×
		// radius in the area.
		float xRad = ( width/2f ) - radius;
		float yRad = ( height/2f) - radius;
		center = new Point(xRad,yRad);
	}
	
	@Override
	public void draw(OfficePageRenderInfo render){
		double saX = pos.getX() + center.getX();
		double saY = pos.getY() + center.getY();
		double width = (double)radius*2f;
		// The first slice starts at 90 degrees; each later start is lowered by the previous angle,
		// so angles 90, 90 and 180 start at 90, 0 and -90.
		double startArc = 90;
		int i = 0;
		int colorsLeng = DEFAULT_SERIES_COLORS.length;
		for (Double angle : sliceAngles){
			OfficeGraphics.addArc(render, (float)saX, (float)saY, (float)width, (float)width, (float)startArc, (float)-angle, DEFAULT_SERIES_COLORS[(i++)%colorsLeng].getJavaColor(), null, 0);
			startArc -= angle;
		}
	}
	
	/**
	 * Keeps only non-null numeric Y values and scales each by 360 over their sum: values 1, 1 and
	 * 2 sum to 4 and become 90, 90 and 180 degrees.
	 */
	private ArrayList<Double> computeSliceAngles(XlsxChartSeries series){
		ArrayList<Double> yVals = new ArrayList<Double>();
		for(int key : series.dataPoints.keySet()){
			if (series.dataPoints.get(key).getY().numVal() != null)
				yVals.add(series.dataPoints.get(key).getY().numVal());
		}
		float sum = 0f;
		for (Double val : yVals)
			sum+=val;
		int s = yVals.size();
		for (int i = 0; i < s; i++){
			yVals.set(i, yVals.get(i)/sum * 360.0);
		}
		return yVals;
	}

}
