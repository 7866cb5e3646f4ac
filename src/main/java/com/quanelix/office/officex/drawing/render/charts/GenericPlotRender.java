package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Point;

/**
 * Base of the plot renders of a chart: the chart render it belongs to, the plot it draws, the
 * axes (for cartesian plots) and the resolution. It covers the plot area of the chart.
 * Subclasses set up their constants, then build their series shapes in createSeries.
 */
public abstract class GenericPlotRender extends Graphics
{
	protected ChartRender render;
	protected GenericPlot plot;
	protected AxesRender axes;
	/**
	 * Taken from the chart render once, in the constructor.
	 */
	protected int resolution;

	public GenericPlotRender(ChartRender render, GenericPlot plot) throws InterruptedException
	{
		this.render = render;
		this.plot = plot;
		this.resolution = render.resolution;
		// Position and size come from the chart render only when it has them. When topLeft or
		// plotSize is null, the inherited fields keep the values Graphics gave them.
		if (render.topLeft != null)
			this.pos = render.topLeft.copy();
		if (render.plotSize != null) {
			this.width = render.plotSize.getX();
			this.height = render.plotSize.getY();
		}
	}

	/** Sets up what the plot needs before its series are built (axes, sizes). */
	protected abstract void setupChartConstants() throws InterruptedException;

	/** Builds the shapes of the plot's series. */
	public abstract void createSeries() throws InterruptedException;

	@Override
	public abstract void draw(OfficePageRenderInfo info) throws InterruptedException;

	@Override
	public void move(Point offset) throws InterruptedException
	{
		super.move(offset);
	}
}
