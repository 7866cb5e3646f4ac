/*
 * Lays out and draws one parsed chart inside a given rectangle. The constructor stores the
 * position, size, theme and color map, and derives a scale factor from the chart area. If the
 * chart has a plot and series data, it then runs a fixed pipeline: sort the x values, compute the
 * plot box and the scaled sizes, and build the title, the backgrounds, the legend and finally one
 * renderer per plot. The title and legend steps call calcConstants, which rebuilds the shared plot
 * corners and plotSize to leave room for them. The plot renderers receive this object and read
 * that state. draw and move then walk every built element.
 */
package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.ChartSeries;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.Title;
import com.quanelix.office.officex.drawing.parse.charts.axes.Axis;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.BarPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.LinePlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.parse.charts.types.ScatterPlot;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.charts.types.AreaPlotRender;
import com.quanelix.office.officex.drawing.render.charts.types.BarPlotRender;
import com.quanelix.office.officex.drawing.render.charts.types.DonutPlotRender;
import com.quanelix.office.officex.drawing.render.charts.types.LinePlotRender;
import com.quanelix.office.officex.drawing.render.charts.types.PiePlotRender;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficeFont;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * Extends Graphics, so pos, width, height and zIndex come from that base; getWidth and getHeight
 * are overridden to report extents instead.
 */
public class ChartRender extends Graphics{
	/**
	 * Parsed chart. createBackground writes resolved fill colors and sizes back into its spChart
	 * and spPlot, and finalizeAndOrderSeries reorders its data points in place.
	 */
	protected Chart chartData;
	/**
	 * Dots per inch. createFont uses it to turn point sizes into pixels, and it is passed to every
	 * TextBodyRender and TextBodyPropertiesData built here.
	 */
	public int resolution;
	public OfficeTheme theme;
	/**
	 * Built from the map given to the constructor, or null when none was given; it is passed along
	 * with every theme color lookup.
	 */
	public Hashtable<String, String> colorMap;
	/**
	 * Chart width in X and height in Y, in the same units as pos; the margins and legend bounds
	 * are fractions of it.
	 */
	protected Point extents;
	
	/**
	 * Default fonts built by calculateChartAreaConstants from FONT_FAMILY and the scaled sizes;
	 * they are null until that step has run.
	 */
	protected OfficeFont  titleFont, labelFont, legendFont;

	/**
	 * One renderer per supported plot, filled by createPlotRenders in plot order and drawn and
	 * moved with the chart.
	 */
	private ArrayList<GenericPlotRender> plotRenders;

	/**
	 * Plot area box: four corners in absolute coordinates, plus plotSize as width in X and height
	 * in Y. calculateChartAreaConstants sets them first, calcConstants recomputes them after the
	 * title and legend, and plot renderers read them.
	 */
	public Point plotSize, 
				 topLeft, 
				 topRight, 
				 botLeft, 
				 botRight; 

	/**
	 * scaleConstant is the chart area divided by 5.8425e6, and scaleConst30 is thirty times it,
	 * used as the usual gap around legend parts; a 1000 by 1000 chart gives about 0.1712 and 5.13.
	 */
	protected float scaleConstant, scaleConst30;
	
	
	/**
	 * Sizes in points from scaledLineWidth. They feed the default fonts, and LABEL_FONT_SIZE also
	 * shifts bottom legend labels down.
	 */
	protected Float TITLE_FONT_SIZE, LABEL_FONT_SIZE, LEGEND_FONT_SIZE;
	/**
	 * Side of each square legend icon and the basis for legend row heights.
	 */
	protected float LEGEND_ICON_SIZE;
	
	/**
	 * Scaled stroke sizes set in calculateChartAreaConstants; they are public so plot renderers
	 * can read them.
	 */
	public Float SER_LINE_WIDTH, AXIS_LINE_WIDTH, GRID_LINE_WIDTH, TICK_MARK_LENGTH, TICK_MARK_WIDTH;
	protected String FONT_FAMILY;
	
	/**
	 * Fallback colors picked by legend entry index modulo their count.
	 */
	public Color[] defaultSeriesColors;
	
	/**
	 * Background shapes built by createBackground. Each stays null when the chart lacks the
	 * matching shape properties, and draw and move then skip it.
	 */
	public Rectangle chartBackgroundRect, plotBackgroundRect;
	/**
	 * Title renders; calcConstants measures only the first one.
	 */
	public ArrayList<TextBodyRender> titles;
	public boolean isTitleFloating;

	public ArrayList<OfficeHelper.Pair<Rectangle, TextBodyRender>> legends;
	/**
	 * Drawn after the series shapes and moved with the chart.
	 */
	public ArrayList<TextBodyRender> dataLabels;
	/**
	 * legendIcons and legendLabels are filled pairwise by layoutLegend, so the icon and label of
	 * one entry share an index.
	 */
	public ArrayList<Rectangle> legendIcons;
	public ArrayList<TextBodyRender> legendLabels;
	/**
	 * Extra shapes drawn after everything else.
	 */
	public ArrayList<Shape> debug = new ArrayList<Shape>();
	/**
	 * One shape list per series, sized to chartData.numberOfSeries in the constructor.
	 */
	public ArrayList<ArrayList<Shape>> seriesShapes;
 	public int numSeriesRendered;
	
	protected final Color blk = new Color(java.awt.Color.BLACK);
	protected final Color blue = new Color(java.awt.Color.BLUE);
	protected final Color red = new Color(java.awt.Color.RED);
	protected final Color green = new Color(java.awt.Color.GREEN);

	/**
	 * Calls the private constructor first, so every list exists before setPosition, which may move
	 * them. scaleConstant must be set before createPlotRenders, because
	 * calculateChartAreaConstants derives line widths and font sizes from it. A chart without plot
	 * or series data keeps empty lists and null backgrounds.
	 */
	public ChartRender(Chart chartData, Point extents, Point position, OfficeTheme theme, Map<String, String> map, int resolution) throws InterruptedException{		
		this();
		this.setPosition(position);
	
		this.extents = extents;
		// The inherited width and height hold the chart size too; title layout offsets are scaled
		// by them.
		height = this.extents.getY();
		width = this.extents.getX();
		this.chartData = chartData;
		this.resolution = resolution;
		this.theme = theme;
		// Without a map, colorMap stays null and theme lookups receive null.
		if(map != null)
		{
			this.colorMap = new Hashtable<String, String>(map);
		}
		this.seriesShapes = OfficeHelper.fillArrayList(chartData.numberOfSeries, () -> new ArrayList<Shape>());		
		// The factor is area based, so doubling one side doubles it: 2000 by 1000 gives about
		// 0.342.
		this.scaleConstant = (extents.getX()*extents.getY())/5.8425e6f;
		this.scaleConst30 = scaleConstant * 30;
		
		// Both are needed, since the title step reads the first plot's series and the legend reads
		// series colors.
		if(chartData.containsPlot() && chartData.containsSeriesData()) { //title may be null, but need plot
			createPlotRenders(); 
		}
	}	

	/**
	 * The order matters. Series are sorted before any renderer reads them, and the plot box and
	 * sizes exist before the title is measured. The title's calcConstants runs before the
	 * backgrounds read topLeft and plotSize. The legend is laid out before any plot renderer is
	 * built, so renderers see the plot box after the legend's calcConstants.
	 */
	private void createPlotRenders() throws InterruptedException {
		//order series appropriate to bar/line/scatter
		finalizeAndOrderSeries();
		calculateChartAreaConstants();
		//title
		organizeAndCreateTitle();
		//background
		createBackground();
		//legend
		organizeAndCreateLegend();
		for(int i = 0; i < chartData.plots.size(); i++) {
			GenericPlot curPlot = chartData.plots.get(i);
			// Each plot after the first takes the x axis bounds and units of the one before it, so
			// the plots share one x range; this happens before autoFillAxes runs on that plot.
			if(i > 0) 
				copyAxisBounds(chartData.plots.get(i-1).xAxis, curPlot.xAxis); 
			// The first plot's flag picks the branch for every plot, so the whole list is treated
			// as cartesian or as non-cartesian. Plot types not matched below get no renderer.
			if(chartData.plots.get(0).isCartesian) {			
				curPlot.autoFillAxes();	
				if(curPlot instanceof LinePlot || curPlot instanceof ScatterPlot) {
					// Line and scatter plots share one renderer type.
					LinePlotRender curLinePlot = new LinePlotRender(this, curPlot);
					readjustAreaConstants(curLinePlot);//update labelSize and plotArea size
					curLinePlot.createSeries();
					plotRenders.add(curLinePlot);
				}
				else if(curPlot instanceof BarPlot) {
					BarPlotRender curBarPlot = new BarPlotRender(this, curPlot);
					readjustAreaConstants(curBarPlot);//update labelSize and plotArea size
					curBarPlot.createSeries();
					plotRenders.add(curBarPlot);
				}
				else if(curPlot instanceof AreaPlot) {
					AreaPlotRender curAreaPlot = new AreaPlotRender(this, curPlot);
					readjustAreaConstants(curAreaPlot);//update labelSize and plotArea size
					curAreaPlot.createSeries();
					plotRenders.add(curAreaPlot);
				}
			}	
			else { //non-cartesian
				if(curPlot instanceof PiePlot) {
					PiePlotRender curPiePlot = new PiePlotRender(this, curPlot);
					readjustAreaConstants(curPiePlot);//update labelSize and plotArea size
					curPiePlot.createSeries();
					plotRenders.add(curPiePlot);
				}
				else if(curPlot instanceof DonutPlot) {
					DonutPlotRender curDonutPlot = new DonutPlotRender(this, curPlot);
					readjustAreaConstants(curDonutPlot);//update labelSize and plotArea size
					curDonutPlot.createSeries();
					plotRenders.add(curDonutPlot);
				}
			}
		}
	}
	
	//places the series from each plot in ascending order (for line/scatter where the order matters)
	protected void finalizeAndOrderSeries() {
		// Skips null plots and plots whose x axis is a CategoryAxis; their points keep their given
		// order.
		for(GenericPlot curPlot : this.chartData.plots) {
			if(curPlot == null || curPlot.xAxis instanceof CategoryAxis)//bar plot 
				continue;
			for (ChartSeries series : curPlot.series) {
				// Sorts only series with at least two points whose first x value is numeric. Only
				// the first point is checked, so every later point must also have a numeric x,
				// since the values are compared directly.
				if(!series.dataPoints.isEmpty() && series.dataPoints.size() > 1 && series.dataPoints.get(0).getLeft().numVal() != null)				
					quickSortSeries(series.dataPoints, 0, series.dataPoints.size()-1);
			}
		}
	}
	
	//quicksort implementation - end result: data pts in ascending order, still paired with their y/z vals
	private void quickSortSeries(Map<Integer, OfficeHelper.Pair<ChartSeries.dpt, ChartSeries.dpt>> map, int start, int end) {
		// Sorts the inclusive range from start to end by recursing on both sides of the partition
		// index. Keys must run from 0 to size minus 1, since entries are fetched by position.
		if(start < end) {
			int pivotI = partitionSeries(map, start, end);
			quickSortSeries(map, start, pivotI-1);
			quickSortSeries(map, pivotI+1, end);
		}
	}
	
	/**
	 * Lomuto partition using the last entry's x as pivot. It swaps the contents of the Pair
	 * objects rather than the map entries, so key i keeps its Pair and each x stays with its y.
	 * With x values 3, 1, 2 the pivot is 2: r=1 finds 1 and swaps it to slot 0, giving 1, 3, 2,
	 * and the final swap puts 2 in slot 1 and returns 1.
	 */
	private int partitionSeries(Map<Integer, OfficeHelper.Pair<ChartSeries.dpt, ChartSeries.dpt>> map, int start, int end) {
		OfficeHelper.Pair<ChartSeries.dpt, ChartSeries.dpt> pivot = map.get(end);
		int l = start-1;
		ChartSeries.dpt tempXVal, tempYVal;
	
		for(int r = start; r < end; r++) {
			// Values equal to the pivot also move left, so ties end up before it.
			if(map.get(r).getLeft().numVal() <= pivot.getLeft().numVal()) {
				l++;
				//store current lptr vals in temp, replace with current rptr vals, then set rptr to temp,
				//swapping the contents of l and r
				tempXVal = map.get(l).left;
				tempYVal = map.get(l).right;
				
				//store contents of rptr in lptr
				map.get(l).left = map.get(r).left;
				map.get(l).right = map.get(r).right;
				
				//store contents of temp (lptr contents) in rptr
				map.get(r).left = tempXVal;
				map.get(r).right = tempYVal;
			}
		}
		//swap the [l+1] value with pivot (end),
		tempXVal = map.get(l+1).left;
		tempYVal = map.get(l+1).right;
			
		//store contents of rptr in lptr
		map.get(l+1).left = map.get(end).left;
		map.get(l+1).right = map.get(end).right;
			
		//store contents of temp (lptr contents) in rptr
		map.get(end).left = tempXVal;
		map.get(end).right = tempYVal;
		return l+1;
		
	}
	
	/**
	 * Rebuilds the plot box from the default 10 to 90 percent margins, without the manual layout
	 * applied by calculateChartAreaConstants, then pulls edges in for the title and legend. An
	 * offset sets an edge measured from the chart's own edge; it does not add to the default
	 * margin.
	 */
	protected void calcConstants() {
		topLeft = pos.addCopy(extents.getX() * (.1f), extents.getY() * (.1f));
		topRight = pos.addCopy(extents.getX() * (.9f), extents.getY() * (.1f));
		botLeft = pos.addCopy(extents.getX() * (.1f), extents.getY() * (.9f));
		botRight = pos.addCopy(extents.getX() * (.9f), extents.getY() * (.9f));
		double legendXOffset = 0, 
			   plotXOffset = 0, 
			   legendYOffset = 0, 
			   plotYOffset = 0;
	
		// Title space is reserved only when a title was built, it is not floating, and the chart
		// has layout properties. The space is the title height plus a quarter, capped at a tenth
		// of the chart width: a title 40 high gives 50, and on a chart 800 wide the cap is 80.
		if(chartData.chartTitle != null && !chartData.chartTitle.isFloating 
				&& !titles.isEmpty() && chartData.layoutProperties != null) {
			legendYOffset = OfficeHelper.clampD(titles.get(0).getHeight()+(titles.get(0).getHeight()/4), 0, extents.getX() * (.1));
		}
		// Legend space needs built icons and labels. The call made from the title step runs before
		// the legend exists, so it skips this block.
		if(chartData.legend != null && !chartData.legend.isFloating 
				&& !legendLabels.isEmpty() && !legendIcons.isEmpty() && chartData.layoutProperties != null) {
			// Top adds to the top offset, bottom reserves four times the legend height, left and
			// right use the legend width, and top right uses both. Each is capped at 40 percent of
			// the chart width, and other positions reserve nothing.
			switch(chartData.legend.position) {
			case "t": legendYOffset += OfficeHelper.clampD(legendHeight, 0,	extents.getX() * (.4));
					  break;
			case "r": legendXOffset += OfficeHelper.clampD(legendWidth,0, extents.getX() * (.4));
					  break;
			case "l": plotXOffset += OfficeHelper.clampD(legendWidth, 0,extents.getX() * (.4));
					  break;
			case "b": plotYOffset += OfficeHelper.clampD((legendHeight * 4), 0, extents.getX() * (.4));
					  break;
			case "tr":legendYOffset += OfficeHelper.clampD(legendHeight, 0, extents.getX() * (.4));
					  legendXOffset += OfficeHelper.clampD(legendWidth, 0, extents.getX() * (.4));
			}
		}	
					
		// With pos y at 0, a title offset of 50 plus a top legend of 30 puts the top edge at y 80
		// instead of the default 10 percent line.
		if(legendYOffset > 0) {
			topLeft = new Point(topLeft.getX(), pos.getY() + legendYOffset);
			topRight = new Point(topRight.getX(), pos.getY() + legendYOffset);
		}
		if(plotYOffset > 0) {
			botLeft = new Point(botLeft.getX(), pos.getY() + extents.getY() - plotYOffset);
			botRight = new Point(botRight.getX(), pos.getY() + extents.getY() - plotYOffset);
		}
		if(plotXOffset > 0) {
			topLeft = new Point(pos.getX() + plotXOffset, topLeft.getY());
			botLeft = new Point(pos.getX() + plotXOffset, botLeft.getY());
	 	}
		if(legendXOffset > 0) {
			topRight = new Point(pos.getX() +extents.getX() - legendXOffset, topRight.getY());
			botRight = new Point(pos.getX() + extents.getX() - legendXOffset, botRight.getY());
		}
		
		// Width is measured between the top corners, and height between the left corners.
		plotSize = new Point(topRight.getX()-topLeft.getX(), botLeft.getY()-topLeft.getY()); 
	}
	
	/**
	 * Sets the first plot box and every scaled size and font. Layout fractions are taken of the
	 * chart size and added to pos: extents 1000 by 600 at the origin with x 0.05, y 0.1, w 0.8 and
	 * h 0.7 give topLeft (50, 60), plotSize (800, 420) and botRight (850, 480). Missing fractions
	 * keep the default margins.
	 */
	protected void calculateChartAreaConstants() {
		if(extents != null) {
			topLeft = pos.addCopy(extents.getX() * (.1f), extents.getY() * (.1f));
			topRight = pos.addCopy(extents.getX() * (.9f), extents.getY() * (.1f));
			botLeft = pos.addCopy(extents.getX() * (.1f), extents.getY() * (.9f));
			botRight = pos.addCopy(extents.getX() * (.9f), extents.getY() * (.9f));		
			// The default plot size is 80 percent of the chart in each direction.
			plotSize = botRight.subCopy(topLeft);
			
			if(this.chartData.layoutProperties != null) {
				if(chartData.layoutProperties.x != null)
					topLeft.setX(pos.getX() + extents.getX() * chartData.layoutProperties.x.floatValue());
				if(chartData.layoutProperties.y != null)
					topLeft.setY(pos.getY() + extents.getY() * chartData.layoutProperties.y.floatValue());
				if(this.chartData.layoutProperties.w != null)
					plotSize.setX(extents.getX() * chartData.layoutProperties.w.floatValue());
				if(this.chartData.layoutProperties.h != null)
					plotSize.setY(extents.getY() * chartData.layoutProperties.h.floatValue());
				
				// The other corners are rebuilt from topLeft and plotSize, so the box stays
				// rectangular after partial overrides.
				topRight = topLeft.addCopy(plotSize.getX(), 0);
				botLeft = topLeft.addCopy(0,plotSize.getY());
				botRight = topLeft.addCopy(plotSize);
			}
		}
				
		// Each size is max times scaleConstant, handed to OfficeHelper.clamp with min and max as
		// bounds; on a 1000 by 1000 chart the series line product is 5 times 0.1712, about 0.86.
		this.SER_LINE_WIDTH = scaledLineWidth(1f, 5f);
		this.AXIS_LINE_WIDTH = scaledLineWidth(2f, 5f);
		this.GRID_LINE_WIDTH = scaledLineWidth(2f, 1f);
		this.TICK_MARK_LENGTH = scaledLineWidth(4f, 15f);
		this.TICK_MARK_WIDTH = scaledLineWidth(4f, 5f); 
			
		TITLE_FONT_SIZE = scaledLineWidth(7.5f, 15f);
		LABEL_FONT_SIZE = scaledLineWidth(8f, 13f);
		LEGEND_FONT_SIZE = scaledLineWidth(5f, 10f);
		LEGEND_ICON_SIZE = scaledLineWidth(25f, 30f);
		// FONT_FAMILY must be set before the fonts below, since createDefaultFont reads it.
		FONT_FAMILY = "Calibri";
	
		titleFont = createDefaultFont(TITLE_FONT_SIZE);
		labelFont = createDefaultFont(LABEL_FONT_SIZE);
		legendFont = createDefaultFont(LEGEND_FONT_SIZE);
	}
	
	/**
	 * Has an empty body here, so its calls in createPlotRenders change nothing unless a subclass
	 * overrides it. It is called after each plot renderer is built and before that renderer's
	 * series are created.
	 */
	protected void readjustAreaConstants(GenericPlotRender curRender) {
		
	}
	
	/**
	 * Resolves each fill color, then sizes the chart shape to extents at pos and the plot shape to
	 * plotSize at topLeft. It writes the resolved color and size back into chartData. It uses the
	 * plot box as it stands when this step runs, after the title step and before the legend step.
	 */
	protected void createBackground() throws InterruptedException {
		if(chartData.spChart != null) {
			if(chartData.spChart.fillColor != null) {
				// A color with transforms is replaced by its transformed form. Otherwise a scheme
				// name is looked up in the theme through colorMap and then transformed. A plain
				// color with no transforms is left as is.
				if(chartData.spChart.fillColor.getColorTransforms().size() > 0)
					chartData.spChart.fillColor = chartData.spChart.fillColor.getTransformedColor();
				else if(chartData.spChart.fillColor.getSchemeName() != null)
					chartData.spChart.fillColor = theme.getColor(chartData.spChart.fillColor.getSchemeName(), colorMap).getTransformedColor();
			}
			chartData.spChart.width = this.extents.getX();
			chartData.spChart.height = this.extents.getY();
			chartBackgroundRect = new Rectangle(chartData.spChart);
			chartBackgroundRect.setPosition(pos);
		}
		//set plot area
		if(chartData.spPlot != null) {
			if(chartData.spPlot.fillColor != null) {
				if(chartData.spPlot.fillColor.getColorTransforms().size() > 0)
					chartData.spPlot.fillColor = chartData.spPlot.fillColor.getTransformedColor();
				else if(chartData.spPlot.fillColor.getSchemeName() != null)
					chartData.spPlot.fillColor = theme.getColor(chartData.spPlot.fillColor.getSchemeName(), colorMap).getTransformedColor();
			}
			chartData.spPlot.width = this.plotSize.getX();
			chartData.spPlot.height = this.plotSize.getY();
			plotBackgroundRect = new Rectangle(chartData.spPlot);
			plotBackgroundRect.setPosition(topLeft);
		}
	}
		
	/**
	 * Explicit title text comes first. When there is none, a first plot holding exactly one named
	 * series lends that series name. Otherwise no title is built and titles stays empty.
	 */
	protected void organizeAndCreateTitle() throws InterruptedException {
		if(this.chartData.chartTitle != null) {
			if(this.chartData.chartTitle.text != null)
				createTitleFromTitle(chartData.chartTitle);
			else if(chartData.plots.get(0).series.size() == 1 
					&& chartData.plots.get(0).series.get(0).name != null)
				createTitleFromSingleSeriesName(chartData.chartTitle, chartData.plots.get(0).series.get(0).name);
		}
	}

	/**
	 * Text made only of spaces, newlines and tabs yields no title. The title starts at the plot's
	 * left edge at the chart top, bounded by the band between the chart top and the plot's top
	 * right corner, and then takes its content's width and height.
	 */
	protected void createTitleFromTitle(Title primeTitle) throws InterruptedException {
		if(primeTitle.text.getRichContent().toString().replace(" ", "").replace("\n", "").replace("\t", "").isEmpty())
			return;
			
		Point topLeftBound = new Point(topLeft.getX(), pos.getY());
		Point botRightBound = topRight.copy();  //assume height is above plot
		Point bounds = botRightBound.subCopy(topLeftBound);
		TextBodyRender curTitle = new TextBodyRender(
							primeTitle.text.getRichContent().copy(), this.theme,topLeftBound, 
								bounds, this.colorMap, resolution);	
	
		curTitle.fixedCalcAndSetWidth();
		curTitle.setHeight(curTitle.calcContentHeight());
		
		//reposition based on manual layout if present
		if(primeTitle.layout != null) {
			// Layout x and y are fractions of the chart width and height, applied as a move from
			// the default place rather than as an absolute position.
			Point movePoint = new Point();
			if(primeTitle.layout.x != null)
				movePoint.setX(primeTitle.layout.x.floatValue() * this.width);
			if(primeTitle.layout.y != null)
				movePoint.setY(primeTitle.layout.y.floatValue() * this.height);
			curTitle.move(movePoint);
		}
		titles.add(curTitle);
		calcConstants(); //update topLeft, topRight, and bottomY based on the title height
	}
	
	/**
	 * Needs the title's text properties; without them no title is built. It copies them and
	 * appends a run holding the series name to the copy's first paragraph, so the copy must hold
	 * at least one paragraph.
	 */
	protected void createTitleFromSingleSeriesName(Title primeTitle, String seriesName) throws InterruptedException {
		if(primeTitle.txPr != null) {
			TextBodyData primeTxBodyData = primeTitle.txPr.copy();
			RunData r = new RunData();
			r.content = seriesName;
			ParagraphData p = new ParagraphData();
			p.getContent().add(r);
			p.properties = new ParagraphPropertiesData();
			p.properties.alignment = "ctr";
			ParagraphPropertiesData.overlay(primeTxBodyData.paragraphs.get(0).properties, p.properties);
			primeTxBodyData.paragraphs.get(0).getContent().add(r);
		
			Point topLeftBound = new Point(topLeft.getX(), pos.getY());
			Point botRightBound = topRight.copy();  //assume height is above plot
			Point bounds = botRightBound.subCopy(topLeftBound);
			TextBodyRender curTitle = new TextBodyRender(
								primeTxBodyData, this.theme, topLeftBound, 
									bounds, this.colorMap, resolution);	
			
			curTitle.fixedCalcAndSetWidth();
			curTitle.setHeight(curTitle.calcContentHeight());

			// The net shift of the two moves is half the bound width minus the title width: a
			// bound of 800 and a title of 200 move it right by 200.
			Point newPos = new Point(bounds.getX() / 2, 0); //shift toward the center
			curTitle.move(newPos);
			newPos = new Point(-curTitle.getWidth(), 0);
			curTitle.move(newPos);
			
			//reposition based on manual layout if present
			if(primeTitle.layout != null) {
				Point movePoint = new Point();
				if(primeTitle.layout.x != null)
					movePoint.setX(primeTitle.layout.x.floatValue() * this.width);
				if(primeTitle.layout.y != null)
					movePoint.setY(primeTitle.layout.y.floatValue() * this.height);
				curTitle.move(movePoint);
			}
			titles.add(curTitle);
			calcConstants(); //update topLeft, topRight, and bottomY based on the title height
		}
	}
		
	/**
	 * Builds one text and color pair per legend entry and hands the list to layoutLegend.
	 * Cartesian plots give one entry per series; other plots give one per data point of their
	 * first series. Entries from several plots are appended in plot order.
	 */
	protected void organizeAndCreateLegend() throws InterruptedException {
		if(this.chartData.legend == null || !this.chartData.containsPlot()) 
			return;
		
		ArrayList<OfficeHelper.Pair<TextBodyData, Color>> legendData = new ArrayList<OfficeHelper.Pair<TextBodyData, Color>>();
		//pie/donut charts display data point names and the corresponding color, rather than series name/color
		for(GenericPlot curPlot : chartData.plots) {
			if(curPlot.isCartesian) {
				for (int i = 0; i < curPlot.series.size(); i++) {				
					Color curColor = null;
					RunData r = new RunData();
					r.content = curPlot.series.get(i).name;
					ParagraphData p = new ParagraphData();
					p.properties = new ParagraphPropertiesData();
					p.properties.defaultRunProperties = new RunPropertiesData();
					// The default size is scaleConst30, replaced below by the legend's own font
					// size when it has one.
					p.properties.defaultRunProperties.fontSize = this.scaleConst30;
					p.getContent().add(r);
				
					TextBodyData curLegendValue = new TextBodyData();
					curLegendValue.paragraphs.add(p);
					curLegendValue.properties = new TextBodyPropertiesData(resolution);
					curLegendValue.properties.wrapText = true;
					
					if(this.chartData.legend.txPr != null) {
						// Reads the default run properties of the legend text's first paragraph,
						// so that chain must be present whenever txPr is set.
						RunPropertiesData overRunProp = this.chartData.legend.txPr.paragraphs.get(0).properties
								.defaultRunProperties;
						if(overRunProp.fontSize != null)
							curLegendValue.paragraphs.get(0).properties.defaultRunProperties.fontSize = overRunProp.fontSize;
					}
					
					//get corresponding color from series if bar or line
					curColor = OfficeHelper.layer(new Color[] {defaultSeriesColors[i % defaultSeriesColors.length], this.getSeriesColor(curPlot.series.get(i), curPlot.series.get(i).index),
							this.getSeriesLineColor(curPlot.series.get(i), curPlot.series.get(i).index)});
					// The color comes from OfficeHelper.layer over three candidates: the palette
					// entry for this position, then the series fill, then the series outline. The
					// series lookups use the series' own index.
					legendData.add(new OfficeHelper.Pair<TextBodyData,Color>(curLegendValue,curColor));				
				}			
				
			}
			else {
				// Only the first series is read. Its points are fetched by loop index, so they
				// must be keyed 0 to n minus 1. Each label is the point's category string.
				ChartSeries curSeries = curPlot.series.get(0);
				for(int i = 0; i < curSeries.dataPoints.values().size(); i++) {		
					Color curColor = null;
					RunData r = new RunData();
					r.content = curSeries.dataPoints.get(i).left.strVal();
					ParagraphData p = new ParagraphData();
					p.getContent().add(r);
					
					TextBodyData curLegendValue = new TextBodyData();
					curLegendValue.paragraphs.add(p);
					curLegendValue.properties = new TextBodyPropertiesData(resolution);
					curLegendValue.properties.wrapText = false;
					// Here the whole legend text body is overlaid, not just the font size, and
					// wrapping is off.
					if(this.chartData.legend.txPr != null)
						TextBodyData.overlay(this.chartData.legend.txPr, curLegendValue);

					// The fill is looked up by point index, so each point gets its own override or
					// accent color.
					curColor = OfficeHelper.layer(new Color[] {defaultSeriesColors[i % defaultSeriesColors.length], this.getSeriesColor(curSeries, i)});					
				
					legendData.add(new OfficeHelper.Pair<TextBodyData,Color>(curLegendValue,curColor));				
				}
			}
		}
		// An empty list builds no icons or labels, so calcConstants later reserves no legend
		// space.
		if(!legendData.isEmpty())
			layoutLegend(legendData);
	}
	
	/**
	 * Size of the laid-out legend, read by calcConstants. Stacked layouts store the widest label
	 * and the summed row heights; single-row layouts store the total entry width and the icon
	 * height.
	 */
	private double legendWidth, legendHeight;
	/**
	 * Each case first builds icons and labels at local coordinates starting from (0, 0), measures
	 * them and picks an origin; after the switch every icon and label is moved by that origin. A
	 * position not covered by a case builds no entries. Inside the loops a local Point named pos
	 * hides the field, so the origin math uses this.pos.
	 */
	private void layoutLegend(ArrayList<OfficeHelper.Pair<TextBodyData, Color>> legendData) throws InterruptedException {
		Point origin = this.pos.copy();
		Point outsizeBounds = this.extents.copy(); //bounds based on chart/plot size
		Point newOrigin = new Point();
		
		// Without a manual layout, side positions bound label width to 40 percent of the chart,
		// and top or bottom positions bound label height to 40 percent; top right does both. With
		// a layout, the full chart size is the bound.
		if(this.chartData.legend.layout == null) { //no manual layout - use specified position
			if(this.chartData.legend.position.equals("tr") 
					|| this.chartData.legend.position.equals("r") 
					|| this.chartData.legend.position.equals("l")) {
				outsizeBounds.setX(outsizeBounds.getX() *(.4));
			}
			if(this.chartData.legend.position.equals("tr") 
					|| this.chartData.legend.position.equals("b") 
					|| this.chartData.legend.position.equals("t")) {
				outsizeBounds.setY(outsizeBounds.getY() * (.4));
			}
		}

		switch(this.chartData.legend.position) {
		case "b":
			double curLegendY, 
				   curLegendX, 
				   runningHeight, 
				   runningWidth, 
				   totalHeight, 
				   totalWidth;
			curLegendY = curLegendX = runningHeight = runningWidth = totalHeight = totalWidth = 0;
			double maxSingHeight, maxSingWidth; maxSingHeight = maxSingWidth = 0;
			//create an icon and a label for each entry and sum up their sizes
			for(OfficeHelper.Pair<TextBodyData, Color> dataPair : legendData) {	
				// Entries are placed in one row. Each label starts right after its icon, with its
				// y half an icon above the row line and then lowered by LABEL_FONT_SIZE.
				Rectangle legendIcon = new Rectangle(new Point(runningWidth,runningHeight), LEGEND_ICON_SIZE,LEGEND_ICON_SIZE, dataPair.right);//square icon
				// Every icon is built with the same size, so this ends as the icon height.
				maxSingHeight = legendIcon.getHeight();
				legendIcons.add(legendIcon); 
				Point pos = new Point(runningWidth + LEGEND_ICON_SIZE, 
										runningHeight - (LEGEND_ICON_SIZE/2f) + LABEL_FONT_SIZE);
								
				TextBodyRender curLegendV = new TextBodyRender(dataPair.left, theme,pos, outsizeBounds, colorMap, resolution);
				curLegendV.setHeight(curLegendV.calcContentHeight());
				curLegendV.fixedCalcAndSetWidth();
				// totalWidth counts the icon and label of each entry, while runningWidth also
				// leaves one icon width of gap after each label.
				totalWidth += legendIcon.getWidth()+curLegendV.getWidth();
				this.legendLabels.add(curLegendV);
				//update x and y offsets
				runningWidth += legendIcon.getWidth() * 2 + curLegendV.getWidth();
			}
			
			//too wide, stack the entries vertically
			if(totalWidth > this.extents.getX() * .95) {
				// Past 95 percent of the chart width, entries are restacked one per row. Each row
				// is as tall as the larger of its label and twice the icon, and each label sits
				// scaleConst30 past its icon.
				runningWidth = runningHeight = totalHeight = 0;
				maxSingWidth = 0;
				for(int i = 0; i < legendIcons.size() || i < legendLabels.size(); i++) {
					legendIcons.get(i).setPosition(new Point(runningWidth, runningHeight));
					this.legendLabels.get(i).setPosition(
							new Point(runningWidth+LEGEND_ICON_SIZE+this.scaleConst30, runningHeight - LEGEND_ICON_SIZE/2f));
					
					//sum height
					maxSingWidth = Math.max(maxSingWidth,legendLabels.get(i).getWidth());
					totalHeight += Math.max(legendLabels.get(i).getHeight(),legendIcons.get(i).getHeight() * 2);
					runningHeight += Math.max(legendLabels.get(i).getHeight(),legendIcons.get(i).getHeight() * 2);
				}
				
				this.legendWidth = maxSingWidth;
				this.legendHeight = totalHeight;
				
				//move origin (not pos) into the center and below
				curLegendX = this.pos.getX() + this.extents.getX()/2f - maxSingWidth / 2f;
				// Centers the stack on its widest label and puts its bottom scaleConst30 above the
				// chart bottom.
				curLegendY = this.pos.getY() + this.extents.getY() - scaleConst30 - totalHeight; 
				newOrigin = new Point(curLegendX, curLegendY);
			}
			else {
				this.legendWidth = totalWidth;
				this.legendHeight = maxSingHeight;
				
				// For a single row, the x centers totalWidth: on a chart 1000 wide at x 0, a
				// totalWidth of 400 starts at x 300. The row line sits scaleConst30 plus half an
				// icon above the chart bottom.
				curLegendX = this.pos.getX() + this.extents.getX()/2f - totalWidth / 2f;
				curLegendY = this.pos.getY() + this.extents.getY() - scaleConst30 - maxSingHeight/2f; 
				newOrigin = new Point(curLegendX, curLegendY);
			}
			break;
		case "t":
			runningHeight = 0;
			runningWidth = 0;
			totalHeight = 0;
			totalWidth = 0;
			maxSingHeight = 0;
			maxSingWidth = 0;
			//create an icon and a label for each entry and sum up their sizes
			for(OfficeHelper.Pair<TextBodyData, Color> dataPair : legendData) {	
				Rectangle legendIcon = new Rectangle(new Point(runningWidth,runningHeight), LEGEND_ICON_SIZE,LEGEND_ICON_SIZE, dataPair.right);//square icon
				maxSingHeight = legendIcon.getHeight();
				legendIcons.add(legendIcon); 
				// Unlike the bottom case, the label gap is 15 times scaleConstant, and each entry
				// also adds scaleConst30 to both widths.
				Point pos = new Point(runningWidth +LEGEND_ICON_SIZE + 15 * this.scaleConstant, runningHeight - (LEGEND_ICON_SIZE/2f));
								
				TextBodyRender curLegendV = new TextBodyRender(dataPair.left, theme,pos, outsizeBounds, colorMap, resolution);
				curLegendV.setHeight(curLegendV.calcContentHeight());
				curLegendV.fixedCalcAndSetWidth();
				totalWidth += legendIcon.getWidth()+curLegendV.getWidth() + this.scaleConst30;
				this.legendLabels.add(curLegendV);
				//update x and y offsets
				runningWidth += legendIcon.getWidth() + curLegendV.getWidth() + this.scaleConst30;
			}
			
			//too wide, stack the entries vertically
			if(totalWidth > this.extents.getX() * .95) {
				// Same restacking rule as the bottom case.
				runningWidth = runningHeight = totalHeight = 0;
				maxSingWidth = 0;
				for(int i = 0; i < legendIcons.size() || i < legendLabels.size(); i++) {
					legendIcons.get(i).setPosition(new Point(runningWidth, runningHeight));
					this.legendLabels.get(i).setPosition(
							new Point(runningWidth+LEGEND_ICON_SIZE+this.scaleConst30, runningHeight - LEGEND_ICON_SIZE/2f));
					
					//sum height
					maxSingWidth = Math.max(maxSingWidth,legendLabels.get(i).getWidth());
					totalHeight += Math.max(legendLabels.get(i).getHeight(),legendIcons.get(i).getHeight() * 2);
					runningHeight += Math.max(legendLabels.get(i).getHeight(),legendIcons.get(i).getHeight() * 2);
				}
				
				this.legendWidth = maxSingWidth;
				this.legendHeight = totalHeight;
				
				//center horizontally at the top
				curLegendX = this.pos.getX() + this.extents.getX()/2f - maxSingWidth / 2f;
				// The stack top sits scaleConst30 below the chart top.
				curLegendY = this.pos.getY() + this.scaleConst30;
				newOrigin = new Point(curLegendX, curLegendY);
			}
			else {
				this.legendWidth = totalWidth;
				this.legendHeight = maxSingHeight;
				
				// As with "b", this subtracts half the width, so a single-row top legend is centered.
				curLegendX = this.pos.getX() + this.extents.getX()/2f - totalWidth / 2;
				curLegendY = this.pos.getY() + this.scaleConst30 + maxSingHeight/2;
				newOrigin = new Point(curLegendX, curLegendY);
			}
			break;
		case "r":
			runningHeight = 0;
			runningWidth = 0;
			totalHeight = 0;
			totalWidth = 0;
			maxSingWidth = 0;
			//create an icon and a label for each entry and sum up their sizes
			for(OfficeHelper.Pair<TextBodyData, Color> dataPair : legendData) {	
				// The right position always stacks entries, one per row.
				Rectangle legendIcon = new Rectangle(new Point(runningWidth,runningHeight), LEGEND_ICON_SIZE,LEGEND_ICON_SIZE, dataPair.right);//square icon
				legendIcons.add(legendIcon); 
				Point pos = new Point(runningWidth + LEGEND_ICON_SIZE + this.scaleConst30, runningHeight - (LEGEND_ICON_SIZE/2f));
								
				TextBodyRender curLegendV = new TextBodyRender(dataPair.left, theme,pos, outsizeBounds, colorMap, resolution);
				curLegendV.setHeight(curLegendV.calcContentHeight());
				curLegendV.fixedCalcAndSetWidth();
				maxSingWidth = Math.max(maxSingWidth, curLegendV.getWidth());
				totalHeight += Math.max(curLegendV.getHeight(),legendIcon.getHeight() * 2);
				this.legendLabels.add(curLegendV);
				//update x and y offsets
				runningHeight += Math.max(curLegendV.getHeight(), legendIcon.getHeight() * 2);
			}
			this.legendWidth = maxSingWidth;
			this.legendHeight = totalHeight;
			// Right aligned: the left edge is the chart's right edge, less scaleConst30, less the
			// widest label capped at the width bound. On a chart 1000 wide at x 0, with a gap of 5
			// and a widest label of 200, this gives x 795.
			curLegendX = this.pos.getX() + this.extents.getX() - this.scaleConst30 - Math.min(maxSingWidth, outsizeBounds.getX());
			
			//center vertically
			curLegendY = origin.getY() + this.extents.getY()/2f - totalHeight/2f; 
			
			// The y above uses origin, a copy of pos taken on entry, so the stack is centered on
			// the chart height.
			newOrigin = new Point(curLegendX, curLegendY);
			
			break;
		case "tr": 
			// Same stacking and x as the right case; only the vertical start differs, at
			// scaleConst30 below the chart top.
			runningHeight = 0;
			runningWidth = 0;
			totalHeight = 0;
			totalWidth = 0;
			maxSingWidth = 0;
			//create an icon and a label for each entry and sum up their sizes
			for(OfficeHelper.Pair<TextBodyData, Color> dataPair : legendData) {	
				Rectangle legendIcon = new Rectangle(new Point(runningWidth,runningHeight), LEGEND_ICON_SIZE,LEGEND_ICON_SIZE, dataPair.right);//square icon
				legendIcons.add(legendIcon); 
				Point pos = new Point(runningWidth +LEGEND_ICON_SIZE + this.scaleConst30, runningHeight - (LEGEND_ICON_SIZE/2f));
								
				TextBodyRender curLegendV = new TextBodyRender(dataPair.left, theme,pos, outsizeBounds, colorMap, resolution);
				curLegendV.setHeight(curLegendV.calcContentHeight());
				curLegendV.fixedCalcAndSetWidth();
				maxSingWidth = Math.max(maxSingWidth, curLegendV.getWidth());
				totalHeight += Math.max(curLegendV.getHeight(),legendIcon.getHeight() * 2);
				this.legendLabels.add(curLegendV);
				//update x and y offsets
				runningHeight += Math.max(curLegendV.getHeight(), legendIcon.getHeight() * 2);
			}
			this.legendWidth = maxSingWidth;
			this.legendHeight = totalHeight;
			curLegendX = this.pos.getX() + this.extents.getX() - this.scaleConst30 - Math.min(maxSingWidth, outsizeBounds.getX());
			
			//top of the chart
			curLegendY = this.pos.getY()+this.scaleConst30; 
			
			newOrigin = new Point(curLegendX, curLegendY);
			
			break;
		case "l":
			runningHeight = 0;
			runningWidth = 0;
			totalHeight = 0;
			totalWidth = 0;
			maxSingWidth = 0;
			//create an icon and a label for each entry and sum up their sizes
			for(OfficeHelper.Pair<TextBodyData, Color> dataPair : legendData) {	
				Rectangle legendIcon = new Rectangle(new Point(runningWidth,runningHeight), LEGEND_ICON_SIZE,LEGEND_ICON_SIZE, dataPair.right);//square icon
				legendIcons.add(legendIcon); 
				Point pos = new Point(runningWidth + LEGEND_ICON_SIZE + this.scaleConst30, runningHeight - (LEGEND_ICON_SIZE/2f));
								
				TextBodyRender curLegendV = new TextBodyRender(dataPair.left, theme,pos, outsizeBounds, colorMap, resolution);
				curLegendV.setHeight(curLegendV.calcContentHeight());
				curLegendV.fixedCalcAndSetWidth();
				maxSingWidth = Math.max(maxSingWidth, curLegendV.getWidth());
				totalHeight += Math.max(curLegendV.getHeight(),legendIcon.getHeight() * 2);
				this.legendLabels.add(curLegendV);
				//update x and y offsets
				runningHeight += Math.max(curLegendV.getHeight(), legendIcon.getHeight() * 2);
			}
			this.legendWidth = maxSingWidth;
			this.legendHeight = totalHeight;
			// The left edge sits scaleConst30 inside the chart, and the stack is centered
			// vertically below.
			curLegendX = this.pos.getX() + this.scaleConst30;
			
			//center vertically
			curLegendY = this.pos.getY() + this.extents.getY()/2f - totalHeight/2f;
			
			newOrigin = new Point(curLegendX, curLegendY);
			break;
		}

		// Shifts the entries from local to chart coordinates.
		for(TextBodyRender curTBR : this.legendLabels) {
			curTBR.move(newOrigin);
		}
		for(Rectangle curRect : this.legendIcons) {
			curRect.move(newOrigin);
		}
		this.calcConstants(); //fix appropriate scales after calculation
	}
	
	/**
	 * Resolution order: the data point's fill override, then the series fill, then an accent
	 * color. Data points without an override fall back to accent 1 to 6 by index modulo 6, even
	 * when the series has its own fill. The method returns null for a series index of 6 or more
	 * when there is no fill, or when there is no theme to give an accent, and layer then keeps an
	 * earlier color.
	 */
	public Color getSeriesColor(ChartSeries series, int index) {
		// Point overrides are consulted only when the series has some. An index missing from them,
		// or one whose override has no fill, goes straight to an accent color.
		if(!series.dptProps.isEmpty()) {//check for over ride color for single data point
			if(!series.dptProps.containsKey(index) || series.dptProps.get(index).spPr == null 
					|| series.dptProps.get(index).spPr.getFill() == null){
				// Point index 7 gives 7 modulo 6 = 1, so accent2.
				int newIndex = index % 6;
				//use theme color
				return theme == null ? null : theme.getColor("accent" + (newIndex + 1),colorMap).getTransformedColor();
			}
			else if(series.dptProps.get(index).spPr.getFill() instanceof SolidFill) { 
				SolidFill curSolidFill = (SolidFill) series.dptProps.get(index).spPr.getFill();
				if(curSolidFill.getColor() != null) {
					if(curSolidFill.getColor().getSchemeName() != null)
						return theme.getColor(curSolidFill.getColor().getSchemeName(), this.colorMap);
					else
						return curSolidFill.getColor().getTransformedColor();
				}
			}
		}
		// Reached when there are no point overrides, or when the override is a fill other than
		// SolidFill, or a solid fill with no color.
		if(series.spPr != null && series.spPr.getFill() != null 
				&& series.spPr.getFill() instanceof SolidFill) {
			SolidFill curSolidFill = (SolidFill) series.spPr.getFill();
            if(curSolidFill.getColor() != null)
            if(curSolidFill.getColor().getSchemeName() != null)
                return theme.getColor(curSolidFill.getColor().getSchemeName(), this.colorMap).getTransformedColor();
            else
                return curSolidFill.getColor().getTransformedColor();
		}
		// Uses the series' own index, not the index argument.
		if(theme != null && series.index >=0 && series.index < 6){
			return theme.getColor("accent" + (series.index + 1),colorMap).getTransformedColor();
		}
		return null;
	}
	
	/**
	 * Works like getSeriesColor but reads outline fills and has no accent fallback. It returns
	 * null unless a solid outline color is set on the point or on the series.
	 */
	public Color getSeriesLineColor(ChartSeries series, int index) {
		if(!series.dptProps.isEmpty() && series.dptProps.containsKey(index)) {//check for over ride color for single data point
			 if(series.dptProps.get(index).spPr != null
				&& series.dptProps.get(index).spPr.getOutline() != null
				&& series.dptProps.get(index).spPr.getOutline().fill != null
				&& series.dptProps.get(index).spPr.getOutline().fill instanceof SolidFill) { 
					SolidFill curSolidFill = (SolidFill) series.dptProps.get(index).spPr.getOutline().fill;
					if(curSolidFill.getColor() != null) {
						if(curSolidFill.getColor().getSchemeName() != null)
							return theme.getColor(curSolidFill.getColor().getSchemeName(), this.colorMap).getTransformedColor();
						else
							return curSolidFill.getColor().getTransformedColor();
					}
			}
		}
		// Reached when the point has no solid outline with a color.
		if(series.spPr != null && series.spPr.getOutline() != null
				&& series.spPr.getOutline().fill != null
				&& series.spPr.getOutline().fill instanceof SolidFill) {
			SolidFill curSolidFill = (SolidFill) series.spPr.getOutline().fill;
			if(curSolidFill.getColor() != null)
				if(curSolidFill.getColor().getSchemeName() != null)
					return theme.getColor(curSolidFill.getColor().getSchemeName(), this.colorMap).getTransformedColor();
				else
					return curSolidFill.getColor().getTransformedColor();
		}
		return null;
	}
	
	/**
	 * Same formula as getScaledFontSize; calculateChartAreaConstants shows worked values.
	 */
	public Float scaledLineWidth(Float min, Float max) {
		return OfficeHelper.clamp(max * scaleConstant, min, max);
	}
	
	protected Float getScaledFontSize(Float min, Float max) {
		return OfficeHelper.clamp(max * scaleConstant, min, max);
	}
	
	/**
	 * Overwrites the copy axis bounds and units with the base axis values; time units are copied
	 * only when both axes are date axes.
	 */
	private void copyAxisBounds(Axis baseAxis, Axis copyAxis) {
		copyAxis.minBounds = baseAxis.minBounds;
		copyAxis.maxBounds = baseAxis.maxBounds;
		copyAxis.majorUnit = baseAxis.majorUnit;
		copyAxis.minorUnit = baseAxis.minorUnit;
		if(copyAxis instanceof DateAxis && baseAxis instanceof DateAxis) {
			((DateAxis)copyAxis).majorTimeUnit = ((DateAxis)baseAxis).majorTimeUnit;
			((DateAxis)copyAxis).minorTimeUnit = ((DateAxis)baseAxis).minorTimeUnit;
		}
	}
	
	/**
	 * Draws in a fixed order: chart and plot backgrounds, titles, legend labels and icons, plot
	 * renderers, series shapes, data labels, then debug shapes.
	 */
	@Override
	public void draw(OfficePageRenderInfo officePageInfo) throws InterruptedException{
		if(this.chartBackgroundRect != null)
			chartBackgroundRect.draw(officePageInfo);
		if(this.plotBackgroundRect != null)
			plotBackgroundRect.draw(officePageInfo);
		for(TextBodyRender curTitle : this.titles) {
			curTitle.draw(officePageInfo);
		}
		for(TextBodyRender curLegend : legendLabels) {
			curLegend.draw(officePageInfo);
		}
		for(Rectangle curRect : legendIcons) 
			curRect.draw(officePageInfo);
		
		
		for(GenericPlotRender curPlot : plotRenders) {
			curPlot.draw(officePageInfo);
		}
		for(ArrayList<Shape> curSeries : seriesShapes) {
			for(Shape curShape : curSeries) {
				curShape.draw(officePageInfo);
			}
		}
		for(TextBodyRender curLabel : dataLabels) {
			curLabel.draw(officePageInfo);
		}
			
		for(Shape curDebug : this.debug)
			curDebug.draw(officePageInfo);
	}
	   
	public Point getExtents() {
		return extents;
	}
	
	@Override
	public float getWidth() {
		return ((extents != null)? extents.getX() : 0);
	}
	
	@Override
	public float getHeight() {
		return ((extents != null)? extents.getY() : 0);
	}

	/**
	 * Shifts pos and every built element by the same change so the chart stays together. A new
	 * element list needs handling here as well as in draw.
	 */
	@Override
	public void move(Point change) throws InterruptedException {
		this.pos.move(change);
		if(this.chartBackgroundRect != null)
			chartBackgroundRect.move(change);
		if(this.plotBackgroundRect != null)
			plotBackgroundRect.move(change);
		for(TextBodyRender t : this.titles) {
			t.move(change);
		}
		for(TextBodyRender t : this.dataLabels) {
			t.move(change);
		}
		for(TextBodyRender t : this.legendLabels) {
			t.move(change);
		}
		for(Rectangle r : this.legendIcons) {
			r.move(change);
		}
		for(ArrayList<Shape> curSeries : seriesShapes) {
			for(Shape curShape : curSeries) { 
				curShape.move(change);
			}
		}
		for(GenericPlotRender curPlot : this.plotRenders)
			curPlot.move(change);
	}
	
	/**
	 * When a position is already set, computes the difference and moves everything by it, so the
	 * children follow. Otherwise it stores position.copy() as the first position.
	 */
	@Override
	public void setPosition(Point position) throws InterruptedException{
		if(this.getPosition() != null) {
			float yDiff = position.getY() - this.getPosition().getY();
			float xDiff = position.getX() - this.getPosition().getX();
			move(new Point(xDiff, yDiff));
		}
		else
			this.pos = position.copy();
	}	
	
	/**
	 * Creates the lists and the palette. The public constructor calls it first, so setPosition and
	 * the build steps find them ready.
	 */
	private ChartRender() {
		this.zIndex = 0; 	//initial background should be on bottom,
							//title, legend, axes, lines/bars/labels etc. layered on top 
		chartBackgroundRect = null;
		plotBackgroundRect = null;
		isTitleFloating = true;
		this.dataLabels = new ArrayList<TextBodyRender>();
		this.titles = new ArrayList<TextBodyRender>();
		
		this.legends = new ArrayList<OfficeHelper.Pair<Rectangle, TextBodyRender>>();
		this.legendIcons = new ArrayList<Rectangle>();
		this.legendLabels = new ArrayList<TextBodyRender>();
		
		this.plotRenders = new ArrayList<>();
		
		// Nine RGB entries, cycled by legend entry index.
		defaultSeriesColors = new Color[] { new Color(74,126,187),
				new Color(198,98,95),
				new Color(152,185,84),
				new Color(128,100,162),
				new Color(75,172,198),
				new Color(247,150,70),
				new Color(44,77,117),
				new Color(119,44,42),
				new Color(95,117,48)};
	}

	/**
	 * Default style for createFont: FONT_FAMILY, not bold, not italic, no underline and no
	 * strikethrough.
	 */
	private OfficeFont createDefaultFont(Float fontSize) {
		return (createFont(FONT_FAMILY,fontSize,false,
				false,"none",false));
	}
	
	private OfficeFont createFont(String fontFamily, Float fontSize, Boolean isBold,
			Boolean isItalic, String underlineType, Boolean isStrikethru) {
		Hashtable<TextAttribute, Object> fontAttributes = new Hashtable<TextAttribute, Object>();
		// Points times resolution over 72 gives pixels: 10 points at 96 dots per inch is about
		// 13.33.
		fontAttributes.put(TextAttribute.SIZE,fontSize * this.resolution / 72f); 
		//set the font attributes - size, weight, style, family, etc.
		fontAttributes.put(TextAttribute.POSTURE,
						  		((isItalic)?TextAttribute.POSTURE_OBLIQUE:TextAttribute.POSTURE_REGULAR)); 
		// Non-bold text gets the light weight, not the regular one.
		fontAttributes.put(TextAttribute.WEIGHT, 
				  			((isBold)?TextAttribute.WEIGHT_BOLD:TextAttribute.WEIGHT_LIGHT));
		fontAttributes.put(TextAttribute.FAMILY, fontFamily);		

		Font f = new Font(fontAttributes);
		// Keeps the point size and the style flags alongside the AWT font.
		OfficeFont finalFont = new OfficeFont(f, fontFamily, underlineType, fontSize, isBold, isStrikethru);
		return finalFont;
	}
}
