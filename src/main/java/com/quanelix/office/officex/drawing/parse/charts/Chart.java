/*
 * Builds a chart model from a DOM chartSpace element. The constructor walks the children of
 * chartSpace, and inside the chart element it reads the title, plotArea, legend and plotVisOnly.
 * Each plotArea child becomes one of four things: a plot of the matching kind, an axis, the plot
 * layout, or the plot region shape properties. After the whole plotArea is read, every plot except
 * pie and donut plots receives the full axis list. The relation table and options pass unchanged
 * to each child parser, and numberOfSeries is summed once parsing ends.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import static com.quanelix.office.officex.helper.OfficeHelper.*;

import com.quanelix.office.officex.drawing.parse.charts.axes.Axis;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.SeriesAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.ValueAxis;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.BarPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.LinePlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.parse.charts.types.ScatterPlot;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Node;

public class Chart {
	/**
	 * Filled in document order of the plotArea children, and both hasChart and containsPlot test
	 * it for emptiness.
	 */
	public ArrayList<GenericPlot> plots;
	public ArrayList<Axis> axes;
	public ShapeProperties spChart; // chart shape properties
	public ShapeProperties spPlot; // plot region shape properties
	public LayoutProperties layoutProperties;
	public Title chartTitle;
	public Legend legend;
	public TextBodyData txPr; // text properties
	public boolean plotVisibleOnly = true;
	public String chartThemeOverride;
	/**
	 * Total series over all plots, set at the end of the parsing constructor. It stays 0 when the
	 * no-argument constructor is used.
	 */
	public int numberOfSeries;

	public boolean hasChart() {
		return plots.size() > 0;
	}

	/**
	 * Starts with empty plot and axis lists so that parsing code and callers can add to them
	 * without null checks.
	 */
	public Chart() {
		plots = new ArrayList<GenericPlot>();
		chartTitle = null;
		legend = null;
		axes = new ArrayList<Axis>();
	}

	/**
	 * Children with names that no switch handles are skipped silently at each level, in
	 * chartSpace, chart and plotArea alike.
	 */
	public Chart(Node chartSpace, Hashtable<String, OfficeRelData> r, int options) {
		this();
		for (Node chartNode : listChildren(chartSpace)) {
			switch (getNodeName(chartNode)) {
			case "chart":
				for (Node node : listChildren(chartNode)) {
					switch (getNodeName(node)) {
					case "title":
						chartTitle = new Title(node, r, options);
						break;
					case "plotArea":
						for (Node plotArea: listChildren(node)) {
							GenericPlot plot;
							switch(getNodeName(plotArea)) {
							case "layout":
								layoutProperties=new LayoutProperties(plotArea);
								break;
							case "bar3DChart":
								// A 3D bar chart is parsed exactly like a 2D one and is only
								// flagged as 3D afterwards.
								plot = new BarPlot(plotArea, r, options);
								((BarPlot)plot).is3d = true;
								this.plots.add(plot);
								break;
							case "barChart":
								plots.add(new BarPlot(plotArea, r, options));
								break;
							case "pieChart":
							// Both pie forms map to the same PiePlot, so no 3D marker is kept for
							// pies.
							case "pie3DChart":
								plots.add(new PiePlot(plotArea, r, options));
								break;
							case "lineChart":
								plots.add(new LinePlot(plotArea, r, options));
								break;
							case "scatterChart":
								plots.add(new ScatterPlot(plotArea, r, options));
								break;
							case "areaChart":
								plots.add(new AreaPlot(plotArea, r, options));
								// only the 3D form adds a reversed copy
								break;
							case "area3DChart":
								AreaPlot areaPlot = new AreaPlot(plotArea, r, options);
								// Unlike the 2D case, the 3D area plot has its series order
								// reversed before it is stored.
								areaPlot.reverseSeries();
								plots.add(areaPlot);
								break;
							case "doughnutChart":
								plots.add(new DonutPlot(plotArea, r, options));
								break;
							case "catAx":
								axes.add(new CategoryAxis(plotArea, r, options));
								break;
							case "valAx":
								axes.add(new ValueAxis(plotArea, r, options));
								break;
							case "serAx":
								axes.add(new SeriesAxis(plotArea, r, options));
								break;
							case "dateAx":
								axes.add(new DateAxis(plotArea, r, options));
								break;
							case "spPr":
								spPlot = new ShapeProperties(plotArea, r, options);
								break;
							}
						}
						// Axes are attached only after the whole plotArea loop, so each plot gets
						// every axis of the plot area whatever order the elements appear in. Pie
						// and donut plots get none.
						for ( GenericPlot plot: plots)
						{
							if (!(plot instanceof PiePlot || plot instanceof DonutPlot)) {
								plot.addAxes(axes);
							}
						}
						break;
					case "legend":
						legend = new Legend(node, r, options);
						break;
					case "plotVisOnly":
						// Keeps the default of true unless a plotVisOnly element is present.
						plotVisibleOnly = parseBool(node);
						break;
					}
				}
				break;
			case "spPr":
				spChart = new ShapeProperties(chartNode, r, options);
				break;
			case "txPr":
				txPr = new TextBodyData();
				break;
			case "printSettings":
				// ignored
				break;
			}
		}
		// Runs after all plots exist; with no plots the count stays 0.
		computeNumberOfSeries();
	}

    public boolean containsPlot() {
		return !plots.isEmpty();
    }

	/**
	 * Counts data points across every series of every plot. A chart whose series all lack cat or
	 * val data reports false even when it has plots.
	 */
	public boolean containsSeriesData() {
		int seriesCount=0;
		for(GenericPlot plot : plots) {
			List<ChartSeries> seriesList = plot.series;
			for(ChartSeries series : seriesList) {
				seriesCount += series.dataPoints.size();
			}
		}
		return seriesCount>0;
	}

	private void computeNumberOfSeries() {
		// Adds to the field rather than assigning it, so this must run once per instance; the
		// constructor calls it exactly once.
		this.plots.forEach((plot)->this.numberOfSeries += plot.series.size());

	}

}
