package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.Title;
import com.quanelix.office.officex.drawing.parse.charts.types.BarPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.ScatterPlot;
import com.quanelix.office.officex.helper.OfficeHelper;

import java.awt.BasicStroke;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds the JFreeChart parts of a parsed chart: the data set of a plot, its renderer (bars,
 * lines or markers in the series colors), the title and the legend.
 */
public class JFCBuilder
{
	private final JFCColorHelper colors;
	private final int dpi;

	public JFCBuilder(JFCColorHelper colors, int dpi)
	{
		this.colors = colors;
		this.dpi = dpi;
	}

	/**
	 * One XY series per chart series. On a category axis the x value is the category number
	 * plus one (the axis keeps an empty slot in front); otherwise it is the numeric x value.
	 * Points without a numeric value are left out.
	 */
	public XYDataset chartDataMaker(ArrayList<ChartSeries> series, Axis xAxis, boolean isCategory)
	{
		XYSeriesCollection dataset = new XYSeriesCollection();
		HashSet<String> keys = new HashSet<String>();
		for (int s = 0; s < series.size(); s++) {
			ChartSeries cs = series.get(s);
			// A series without a name is keyed by its one-based position, so the third unnamed
			// series becomes "Series3".
			String key = cs.name != null && !cs.name.isEmpty() ? cs.name : "Series" + (s + 1);
			// XYSeriesCollection refuses a second series with a key it already holds, so repeats
			// get trailing spaces: two series named "Sales" become "Sales" and "Sales ".
			while (!keys.add(key))
				key = key + " ";
			// Auto-sort is off and duplicate x values are allowed, so points stay in the order
			// added and two points on one x both plot.
			XYSeries xy = new XYSeries(key, false, true);
			// The TreeMap puts the points in ascending index order, since the series itself will
			// not sort them.
			for (Map.Entry<Integer, OfficeHelper.Pair<ChartSeries.dpt, ChartSeries.dpt>> e : new TreeMap<>(cs.dataPoints).entrySet()) {
				Double y = e.getValue().right != null ? e.getValue().right.numVal() : null;
				if (y == null)
					continue;
				Double x = isCategory || e.getValue().left == null ? null : e.getValue().left.numVal();
				// In category mode, or when there is no numeric x, the x value is the index plus
				// one: point 0 sits at 1 and point 2 at 3.
				xy.add(x != null ? x.doubleValue() : e.getKey() + 1, y.doubleValue());
			}
			// The series is added even when it has no points, so series i of the dataset stays
			// series i of the plot and of the renderer colors.
			dataset.addSeries(xy);
		}
		if (isCategory)
			dataset.setIntervalWidth(0.8);
		return dataset;
	}

	/** Bars for a bar plot, markers for a scatter plot, lines otherwise; in the series colors. */
	public Object chartRendererMaker(OfficePageRenderInfo info, GenericPlot plot, XYDataset data)
	{
		float lineWidth = OfficeHelper.pointsToPixF(2f, dpi);
		if (plot instanceof BarPlot) {
			ClusteredXYBarRenderer bars = new ClusteredXYBarRenderer();
			bars.setBarPainter(new StandardXYBarPainter());
			bars.setShadowVisible(false);
			bars.setDrawBarOutline(false);
			for (int i = 0; i < plot.series.size(); i++)
				bars.setSeriesPaint(i, colors.seriesColor(plot.series.get(i), i));
			return bars;
		}
		boolean scatter = plot instanceof ScatterPlot;
		// Scatter plots draw shapes only; all other plots draw lines only.
		XYLineAndShapeRenderer lines = new XYLineAndShapeRenderer(!scatter, scatter);
		for (int i = 0; i < plot.series.size(); i++) {
			lines.setSeriesPaint(i, colors.seriesLineColor(plot.series.get(i), i));
			lines.setSeriesStroke(i, new BasicStroke(lineWidth));
		}
		return lines;
	}

	/**
	 * The chart title: the title's text, or for a chart of one series without title text the
	 * series name. No title element, no title.
	 */
	public void chartTitleMaker(JFreeChart chart, Title title, ArrayList<ChartSeries> series, int dpi)
	{
		if (title == null)
			return;
		String text = null;
		if (title.text != null && title.text.hasRichContent())
			text = title.text.getRichContent().toString().trim();
		else if (series.size() == 1)
			text = series.get(0).name;
		// A single series with no name leaves text null, so no title is set.
		if (text != null && !text.isEmpty())
			chart.setTitle(new TextTitle(text, new Font("Arial", Font.BOLD, Math.round(OfficeHelper.pointsToPixF(14f, dpi)))));
	}

	/** The legend at the side the chart names (r, l, t, b; tr is put at the right). */
	public void legend(JFreeChart chart, Chart data, int dpi)
	{
		LegendTitle legend = chart.getLegend();
		// A chart without a legend has nothing to place.
		if (legend == null)
			return;
		// A missing position is read as right. Any value other than l, t or b, "tr" included, also
		// ends up on the right.
		String pos = data.legend.position != null ? data.legend.position : "r";
		legend.setPosition(pos.equals("l") ? RectangleEdge.LEFT : pos.equals("t") ? RectangleEdge.TOP
				: pos.equals("b") ? RectangleEdge.BOTTOM : RectangleEdge.RIGHT);
		legend.setItemFont(new Font("Arial", Font.PLAIN, Math.round(OfficeHelper.pointsToPixF(10f, dpi))));
	}
}
