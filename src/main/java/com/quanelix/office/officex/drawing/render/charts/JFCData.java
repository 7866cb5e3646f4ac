package com.quanelix.office.officex.drawing.render.charts;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.data.xy.XYDataset;

/** What JFChart builds for one plot of a chart before the plots are joined into one XYPlot. */
public class JFCData
{
	public Axis xAxis;
	public Axis yAxis;
	public AxisLocation xAxisLoc;
	public AxisLocation yAxisLoc;
	public XYDataset datapoints;
	public String xAxisTitleText;
	public String yAxisTitleText;
	/**
	 * Kept untyped; JFChart casts it to XYItemRenderer when adding it to the XYPlot.
	 */
	public Object renderer;
}
