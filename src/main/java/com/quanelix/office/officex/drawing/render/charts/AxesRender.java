package com.quanelix.office.officex.drawing.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.axes.Axis;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.ValueAxis;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.render.XlsxTextBox;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxDateTime;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Render objects for axes
 */
public class AxesRender 
{

	//================ member variables ================

	private int resolution; //arbitrary x or y resolution in DPI
	private ChartRender chart; //owning chart render
	private GenericPlot plot; //parsed Plot object
	public Axis xAxis; //X-Axis parse data object
	public Axis yAxis; //Y-Axis parse data object
	private Point origin; //top left corner of chart object
	private Point plotSize; //size of plot area

	private ArrayList<Line> axisLines;
	/**
	 * This holds tick marks as well as grid lines.
	 */
	private ArrayList<Line> gridLines;
	private ArrayList<TextBodyRender> labels;
	private ArrayList<XlsxTextBox> textBoxes;
	private XlsxTextBox titleBox;

	/**
	 * This font is used only by the y axis text boxes; x labels take their size from the axis text
	 * properties.
	 */
	public OfficeFont labelFont;

	/**
	 * The setup methods may negate or double these sizes, and layoutTicks resets them before each
	 * axis.
	 */
	private double majorTickSize;
	private double minorTickSize;
	private double labelPadding; //(margin)
	/**
	 * Positive means below or right of the axis, negative means above or left.
	 */
	private double xLabelOffset;
	private double yLabelOffset;

	private boolean showMajorTicks; //tick marks, should we draw them?
	private boolean showMinorTicks;
	private boolean showYMajorTicks;
	private boolean showYMinorTicks;
	private boolean showXLabels; //X axis labels
	private boolean showYLabels; //Y axis labels

	private double majorLineWidth; //in pixels
	private double minorLineWidth;

	private XlsxNumberProcessor numberProcessor;
	private final double labelHeightRatio; //part of a y label's height it is shifted up by

	private Color gridColor;

	//=============== constructor ===============

	/**
	 * Constructor
	 * @param chart (ChartRender) - owning ChartRender
	 * @param plot  (GenericPlot) - parsed Plot object
	 * @param resolution (int) - rendering resolution in DPI
	 */
	public AxesRender(ChartRender chart, GenericPlot plot, int resolution) throws InterruptedException
	{

		this.resolution = resolution;
		this.chart = chart;
		this.plot = plot;

		numberProcessor = new XlsxNumberProcessor();
		labelHeightRatio = 0.66;

		origin = this.chart.topLeft;
		plotSize = this.chart.plotSize;
		xAxis = this.plot.xAxis;
		yAxis = this.plot.yAxis;
		axisLines = new ArrayList<Line>();
		gridLines = new ArrayList<Line>();
		labels = new ArrayList<TextBodyRender>();
		textBoxes = new ArrayList<XlsxTextBox>();
		gridColor = new Color(java.awt.Color.BLACK);
		majorLineWidth = OfficeHelper.pointsToPixF(1.0f, resolution);
		minorLineWidth = OfficeHelper.pointsToPixF(0.5f, resolution);
		labelFont = chart.labelFont;

		// The order of these steps matters. positionAxes sets the start, end and stroke weight
		// that the axis lines and layoutTicks read, so it must run first.
		positionAxes();
		
		createTitles();

		if(!xAxis.deleted)
			this.axisLines.add(new Line(xAxis.start, xAxis.end, xAxis.makeUseableFill(), xAxis.getStrokeWeight()));

		if(!yAxis.deleted)
			this.axisLines.add(new Line(yAxis.start, yAxis.end, yAxis.makeUseableFill(), yAxis.getStrokeWeight()));

		layoutTicks();

	} 
	
	/**
	 * finds appropriate positions for both the x and y axes
	 */
	private void positionAxes()
	{

		//get the location of the intercept of the x axis on the y axis.
		if(!xAxis.crossLocation.equals("none")) //if there's no crosses location, fall back on crossesAt.
		{
			if(xAxis.crossLocation.equals("autoZero")) //if the x axis is supposed to cross at 0
			{
				if(yAxis.maxBounds <= 0.0) //if the entire y-axis is negative
				{
					xAxis.start = chart.topLeft.copy();
					xAxis.end = chart.topRight.copy();
					// An all-negative y axis puts the x axis at the top, so the crossing value is
					// the maximum.
					xAxis.crossValue = Math.min(0.0, yAxis.maxBounds);
				}
				else if(yAxis.minBounds >= 0.0) //if the entire y-axis is positive
				{
					xAxis.start = chart.botLeft.copy();
					xAxis.end = chart.botRight.copy();
					xAxis.crossValue = Math.max(0.0, yAxis.minBounds);
				}
				else //if the y axis has both positive and negative values
				{
					// Screen y grows downward, so this is the share of the plot height from the
					// top down to zero. With min -20, max 80 and range 100 it gives 80, putting
					// the axis 80% of the way down.
					double crossPercent = ((yAxis.rangeBounds - Math.abs(yAxis.minBounds)) * 100) / yAxis.rangeBounds;
					xAxis.start.setY(chart.topLeft.getY() + plotSize.getY() * (crossPercent / 100));
					xAxis.end.setY(xAxis.start.getY());

					xAxis.start.setX(chart.botLeft.getX());
					xAxis.end.setX(chart.botRight.getX());
				}
			}
			else if(xAxis.crossLocation.equals("max")) //if the x axis is supposed to cross at the max value
			{
				xAxis.start = chart.topLeft.copy();
				xAxis.end = chart.topRight.copy();
			}
			else //otherwise the x axis crosses at the min value
			{
				xAxis.start = chart.botLeft.copy();
				xAxis.end = chart.botRight.copy();
			}
		}
		else if(xAxis.crossesAt != null) //if the crossesAt tag has been used instead
		{
			if(Float.parseFloat(xAxis.crossesAt) == yAxis.minBounds) //if the crossesAt == base of y axis
			{
				xAxis.start = chart.botLeft.copy();
				xAxis.end = chart.botRight.copy();
			}
			else //if isn't equal to the min bounds
			{
				try //this is to catch non-parseable Strings
				{
					// The result is negative when crossesAt is above the minimum, so adding it to
					// the bottom edge moves the axis up. With min 0, range 50 and crossesAt 10 it
					// gives -20, which is 20% of the plot height above the bottom.
					double crossPercent = ((yAxis.minBounds - Float.parseFloat(xAxis.crossesAt)) * 100) / yAxis.rangeBounds;
					xAxis.start.setY(chart.botLeft.getY() + plotSize.getY() * (crossPercent / 100));
					xAxis.end.setY(xAxis.start.getY());

					xAxis.start.setX(chart.botLeft.getX());
					xAxis.end.setX(chart.botRight.getX());
				}
				catch(NumberFormatException e)
				{
				}
			}
		}
		else //there was no crossLocation or crossesAt data in the source file
		{
			xAxis.start = chart.botLeft.copy(); //then the axis sits at the bottom of the plot
			xAxis.end  = chart.botRight.copy();
		}

		if(!yAxis.crossLocation.equals("none"))
		{
			if(yAxis.crossLocation.equals("autoZero"))
			{
				// The value stays 0 only in the mixed-sign case; the two branches below overwrite
				// it.
				yAxis.crossValue = 0.0;
				if(xAxis.maxBounds <= 0.0)
				{
					yAxis.start = chart.botRight.copy();
					yAxis.end = chart.topRight.copy();
					yAxis.crossValue = Math.min(0.0, xAxis.maxBounds);
				}
				else if(xAxis.minBounds >= 0.0)
				{
					yAxis.start = chart.botLeft.copy();
					yAxis.end = chart.topLeft.copy();
					yAxis.crossValue = Math.max(0.0, xAxis.minBounds);
				}
				else
				{
					// The share of the plot width from the left edge to zero. With min -10, max 30
					// and range 40 it gives 25, so the axis sits a quarter of the way across.
					double crossPercent = ((Math.abs(xAxis.minBounds)) * 100) / xAxis.rangeBounds;
					yAxis.start.setX(chart.botLeft.getX() + plotSize.getX() * (crossPercent / 100));
					yAxis.end.setX(yAxis.start.getX());

					yAxis.start.setY(chart.botLeft.getY());
					yAxis.end.setY(chart.topLeft.getY());
				}
			}
			else if(yAxis.crossLocation.equals("max")) //if the y axis crossLocation is max value
			{
				yAxis.start = chart.botRight.copy();
				yAxis.end = chart.topRight.copy();
			}
			else //otherwise the y axis crosses at the min value
			{
				yAxis.start = chart.botLeft.copy();
				yAxis.end = chart.topLeft.copy();
			}
		}
		else if(yAxis.crossesAt != null)
		{
			try{
				// A crossing point below the axis minimum is clamped to the left edge.
				if(Float.parseFloat(yAxis.crossesAt) < xAxis.minBounds)
				{
					yAxis.crossValue = xAxis.minBounds;
					yAxis.start = chart.botLeft.copy();
					yAxis.end = chart.topLeft.copy();
				}
				else
				{
					yAxis.crossValue = Float.parseFloat(yAxis.crossesAt);
					
					double crossPercent;
					// On a category axis crossesAt is a 1-based category number, so it is scaled
					// by majorUnit from the first category. With majorUnit 1, range 4 and
					// crossesAt 3 this is 0.5, the middle of the plot. The result here is a
					// fraction, not a percent.
					if (xAxis instanceof CategoryAxis)
						crossPercent = (( xAxis.majorUnit  * (Float.parseFloat(yAxis.crossesAt) - 1)) / xAxis.rangeBounds);
					else
						crossPercent = ((Float.parseFloat(yAxis.crossesAt) - xAxis.minBounds) / xAxis.rangeBounds);
					yAxis.start.setX(chart.botLeft.getX() + plotSize.getX() * (crossPercent));
					yAxis.end.setX(yAxis.start.getX());

					yAxis.start.setY(chart.botLeft.getY());
					yAxis.end.setY(chart.topLeft.getY());
				}
			}
			catch(NumberFormatException e)
			{
			}
		}
		else //there was no crossLocation or crossesAt data in the source file
		{
			yAxis.start = chart.botLeft.copy(); //then the axis sits at the left of the plot
			yAxis.end = chart.topLeft.copy();
		}
		// These weights are read by getStrokeWeight when the axis lines are built in the
		// constructor.
		xAxis.strokeWeight = OfficeHelper.pointsToPixDouble(1.0, resolution);
		yAxis.strokeWeight = OfficeHelper.pointsToPixDouble(1.0, resolution);

	}
	
	private void createTitles() throws InterruptedException
	{
		if(xAxis.title != null)
		{
			if(xAxis.title.text != null)
			{
				TextBodyRender tr = new TextBodyRender(xAxis.title.text.getRichContent(),
						chart.theme, 
						chart.getPosition(),
						chart.plotSize,
						chart.colorMap, 
						chart.resolution);
				
				tr.fixedCalcAndSetWidth();
				tr.setHeight(tr.calcContentHeight());
				tr.alignParagraphs();
				if(xAxis.title.layout != null)
				{
					// layout x and y are fractions of the chart size, so 0.5 on a 400px-wide chart
					// gives 200. A coordinate without a value is left unset.
					Point topLeft = new Point();
					if(xAxis.title.layout.x != null)
						topLeft.setX(xAxis.title.layout.x.floatValue() * chart.getWidth());
					if(xAxis.title.layout.y != null)
						topLeft.setY(xAxis.title.layout.y.floatValue() * chart.getHeight());
					
					tr.move(topLeft);
				}
				chart.titles.add(tr);
			}
		}
		if(yAxis.title != null)
		{
			if(yAxis.title.text != null)
			{
				TextBodyRender tr = new TextBodyRender(yAxis.title.text.getRichContent(),
						chart.theme, 
						chart.getPosition(),
						chart.plotSize,
						chart.colorMap, 
						chart.resolution);
				tr.fixedCalcAndSetWidth();
				tr.setHeight(tr.calcContentHeight());
				if(yAxis.title.layout != null)
				{
					Point topLeft = new Point();
					if(yAxis.title.layout.x != null)
						topLeft.setX(yAxis.title.layout.x.floatValue() * chart.getWidth());
					if(yAxis.title.layout.y != null)
						topLeft.setY(yAxis.title.layout.y.floatValue() * chart.getHeight());
					
					tr.move(topLeft);
				}
				chart.titles.add(tr);
			}
		}
	}
	
	
	/**
	 * Figures out how to position the tick marks
	 * @throws InterruptedException 
	 */
	private void layoutTicks() throws InterruptedException 
	{

		//x axis tickmarks
		this.majorTickSize = OfficeHelper.pointsToPixF(4f, resolution);
		// Minor ticks are 75% of the major length, so 4pt becomes 3pt.
		this.minorTickSize = this.majorTickSize * .75f;
		this.labelPadding = OfficeHelper.pointsToPixF(1f, resolution);

		if(!xAxis.deleted) // deleted with <c:delete val="1" /> 
		{
			if(xAxis instanceof DateAxis)
				layoutDateXAxis();
			else if(xAxis instanceof CategoryAxis)
				layoutCategoryXAxis();
			else if(xAxis instanceof ValueAxis)
				layoutValueXAxis();
		}

		// The sizes are reset because setupXTickMarks may have negated or doubled them. The y axis
		// gets 5 points of label padding, where the x axis gets 1.
		this.majorTickSize = OfficeHelper.pointsToPixF(4f, resolution);
		this.minorTickSize = this.majorTickSize * .75f;
		this.labelPadding = OfficeHelper.pointsToPixF(5f, resolution);

		if(!yAxis.deleted)
		{
			if(yAxis instanceof DateAxis)
				layoutDateYAxis();
			else if (yAxis instanceof CategoryAxis)
				layoutCategoryYAxis();
			else if (yAxis instanceof ValueAxis)
				layoutValueYAxis();
		}
	}

	/**
	 * Lays out the ticks, gridlines and labels of a category x axis
	 */
	private void layoutCategoryXAxis() throws InterruptedException
	{ 

		Point next = xAxis.start.copy();
		Point newMajor = next.copy();
		Point newLabel = newMajor.copy();
		// This is true when the axis is at least half the plot height above the bottom edge.
		// Labels and outward ticks then flip to the upper side.
		boolean overTop = !(Math.abs(chart.botLeft.getY() - xAxis.start.getY()) < chart.plotSize.getY() / 2);
		Point tickEnd = new Point(); //tick mark end point, also reused as the label offset
		
		this.setupXTickMarks(next, newMajor, newLabel, overTop);

		int minorCount = (int) (xAxis.rangeBounds / xAxis.minorUnit);
		int majorCount = (int) (xAxis.rangeBounds / xAxis.majorUnit);

		// When the y axis is not set on categories, two minor steps and one major step are
		// dropped. The labels are then moved left by half a step at the spot where they are
		// placed.
		if (yAxis.labelOnCategory == false)
		{
			minorCount -= 2;
			majorCount -= 1;
		}

		// This is float division, so a count of 0 yields an infinite spacing rather than an
		// exception. A 400px plot with 8 steps gives 50px.
		float nextMinorX = this.plotSize.getX() / minorCount;
		float nextMajorX = this.plotSize.getX() / majorCount;
		float categoryIndex = 0;
		boolean axisShowsLabels = showXLabels; //labels not disabled by the axis
		int major = 0;
		int minor = 0;

		boolean drawMinors = true;
		boolean drawMajors = true;

		if (!showMinorTicks && !xAxis.minorGridlines)
			drawMinors = false;

		if (!showMajorTicks && !xAxis.majorGridlines && !showXLabels)
			drawMajors = false;

		// The body runs once more after this test turns false, so minorCount intervals give
		// minorCount + 1 ticks with one at each end of the axis. With minorCount 4 the ticks sit
		// at 0, 1, 2, 3 and 4 steps.
		while (drawMinors)
		{
			drawMinors = minor < minorCount;

				if (showMinorTicks)
				{
					//make a new point for the bottom end of the tick mark
					tickEnd = next.addCopy(0, minorTickSize); 
					
					gridLines.add(new Line(next, tickEnd, gridColor, (float)majorLineWidth));
				}
				
				//if minor gridlines, erm, draw them
				if (xAxis.minorGridlines)
				{
					Point yStart = new Point(next.getX(), origin.getY() + (this.plotSize.getY()) ); //bottom of minor gridline
					tickEnd = next.addCopy(0, this.plotSize.getY()); //some distance down
					gridLines.add(new Line(yStart, tickEnd, gridColor, (float) this.minorLineWidth));
				}
				minor++;
				//next is the displacement from the left (used to place ticks)
				next.addRel(nextMinorX, 0);
		}

		// As with the minor loop, majorCount intervals yield majorCount + 1 major ticks and
		// labels, the last one at the far end of the axis.
		while (drawMajors)
		{
			drawMajors = major < majorCount;

			// Labels are switched on or off per category, while axisShowsLabels keeps the axis
			// setting. A category missing from the first series then hides only its own label, not
			// every label after it.
			showXLabels = axisShowsLabels && this.plot.series.get(0).dataPoints.containsKey((int) categoryIndex); //allows for sparse series
				if (showMajorTicks)
				{
					//make a new point for the end of the major tick mark
					tickEnd = newMajor.addCopy(0, this.majorTickSize);
					
					gridLines.add(new Line(newMajor, tickEnd, gridColor, (float)majorLineWidth));
				}
				
				//if major gridlines
				if (xAxis.majorGridlines)
				{
					Point gridStart = new Point(newMajor.getX(), origin.getY() + this.plotSize.getY());
					tickEnd = new Point(newMajor.getX(), origin.getY());
					gridLines.add(new Line(gridStart, tickEnd, gridColor, (float)minorLineWidth));
				}

				if (showXLabels)
				{
					
					TextBodyRender labelRender = createLabel(
							this.plot.series.get(0).dataPoints.get((int)categoryIndex).getLeft().strVal(),
							xAxis.txPr,
							new Point(nextMajorX, 100));

					// tickEnd is reused here as the label offset, and both coordinates are
					// overwritten. Above the axis, the label's height is added, with the offset
					// being negative there.
					if(overTop)
						tickEnd.setY(xLabelOffset + labelRender.getHeight());
					else
						tickEnd.setY(xLabelOffset);

					if (!yAxis.labelOnCategory) //then categories are drawn behind ticks and values
					{
						// The label is moved half a major step left, so it sits centred between
						// two ticks rather than on one.
						tickEnd.setX(-nextMajorX / 2);
					}
					else
					{
						tickEnd.setX(0);
					}

					labelRender.move(newLabel.addCopy(tickEnd));
					labels.add(labelRender);
				}
				
				//update all the points
				categoryIndex++;
				major++;
				newMajor.addRel(nextMajorX, 0);
				newLabel.addRel(nextMajorX, 0);
		}

		rotateLabelsIfCrowded(this.labels);

	}

	/**
	 * Lays out the ticks, gridlines and labels of a date x axis,
	 * counting in the axis' minor and major time units
	 * @throws InterruptedException 
	 */
	private void layoutDateXAxis() throws InterruptedException
	{
		Point next = this.xAxis.start.copy();
		Point newMajor = next.copy();
		Point newLabel = newMajor.copy();
		boolean overTop = !(Math.abs(chart.botLeft.getY() - this.xAxis.start.getY()) < chart.plotSize.getY() / 2);

		//default numeric formatting
		boolean hasFormat = !this.xAxis.numFmt.equals("");

		this.setupXTickMarks(next, newMajor, newLabel, overTop); //this sets showXLabels too

		Point tickEnd = new Point(); //tick mark end point, also reused as the label offset
		int minorCount;
		int majorCount;

		//minor variables
		double mMonths = 0.0;
		double mYears = 0.0;

		//major variables
		double Months = 0.0;
		double Years = 0.0;

		DateAxis dateAxis = (DateAxis) this.xAxis;
		
		if (dateAxis.minorTimeUnit.equals("months"))
		{
			// The month span is whole years times 12, plus the inclusive month difference, plus 1
			// when the last day is the 15th or later. Jan 2020 to Mar 2021 on day 20 gives 12 + 3
			// + 1 = 16.
			mMonths = mMonths + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12.0) +
			(dateAxis.dMax.month - dateAxis.dMin.month + 1.0) + 
			(dateAxis.dMax.day >= 15.0 ? 1.0 : 0.0);
			minorCount = (int) (mMonths / this.xAxis.minorUnit);
		}
		else if(dateAxis.minorTimeUnit.equals("years"))
		{
			// The year span is the year difference, plus 1 when the last month is June or later.
			// 2019 to July 2021 gives 2 + 1 = 3.
			mYears = mYears + (dateAxis.dMax.year - dateAxis.dMin.year) + (dateAxis.dMax.month >= 6.0 ? 1.0 : 0.0);
			minorCount = (int) (mYears / this.xAxis.minorUnit);
		}
		else //days
		{
			minorCount = (int) (this.xAxis.rangeBounds / this.xAxis.minorUnit); //xAxis.rangeBounds itself is a double
		}

		if (dateAxis.majorTimeUnit.equals("months"))
		{
			Months = Months + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12.0) + 
			(dateAxis.dMax.month - dateAxis.dMin.month + 1.0) + 
			(dateAxis.dMax.day >= 15.0 ? 1.0 : 0.0);
			majorCount = (int) (Months / this.xAxis.majorUnit);
		}
		else if(dateAxis.majorTimeUnit.equals("years"))
		{
			Years = Years + (dateAxis.dMax.year - dateAxis.dMin.year) + (dateAxis.dMax.month >= 6.0 ? 1.0 : 0.0);
			majorCount = (int) (Years / this.xAxis.majorUnit);
		}
		else //days
		{
			majorCount = (int) (this.xAxis.rangeBounds / this.xAxis.majorUnit); //xAxis.rangeBounds itself is a double
		}
		
		if (yAxis.labelOnCategory == false)
		{
			// This subtracts unit sizes, not step counts, so with a minorUnit of 1 it removes two
			// minor steps.
			minorCount = (int) (minorCount - (this.xAxis.minorUnit * 2));
			majorCount = (int) (majorCount - this.xAxis.majorUnit);
		}

		boolean drawMinors = true;
		boolean drawMajors = true;

		double nextMinorX = this.plotSize.getX() / minorCount;
		double nextMajorX = this.plotSize.getX() / majorCount;
		// Labels are formatted from this date's spreadsheet serial number.
		XlsxDateTime currentDate = new XlsxDateTime(this.xAxis.minBounds); //first date. For labels.

		int major = 0;
		int minor = 0;

		if (!showMinorTicks && !this.xAxis.minorGridlines)
			drawMinors = false;

		if (!showMajorTicks && !this.xAxis.majorGridlines && !showXLabels)
			drawMajors = false;

		while (drawMinors)
		{
			drawMinors = minor < minorCount;

			if (showMinorTicks)
			{
				//make a new point for the end of the tick mark
				tickEnd = next.subCopy(0, minorTickSize); 
				gridLines.add(new Line(next, tickEnd, gridColor, (float)majorLineWidth));
			}
			
			//if minor gridlines, erm, draw them
			if (this.xAxis.minorGridlines)
			{
				Point gridLineStart = new Point(next.getX(), origin.getY() + (this.plotSize.getY()) ); //bottom of minor gridline
				tickEnd = new Point(next.getX(), origin.getY()); //top of the plot
				gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) this.minorLineWidth));
			}
			minor++;
			next.addRel(nextMinorX, 0);
		}

		while (drawMajors)
		{
			drawMajors = major < majorCount;

			if (showMajorTicks)
			{
				tickEnd = newMajor.subCopy(0, majorTickSize);
				gridLines.add(new Line(newMajor, tickEnd, gridColor, (float)majorLineWidth));
			}
			
			//if major gridlines
			if (this.xAxis.majorGridlines)
			{
				Point gridLineStart = new Point(newMajor.getX(), origin.getY() + (this.plotSize.getY()));
				tickEnd = new Point(newMajor.getX(), origin.getY());
				gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float)minorLineWidth));
			}

			if (showXLabels)
			{
				String category; //this is the label's text
				if (hasFormat)
				{
					try {
						category = numberProcessor.simpleConvertForCharts(currentDate.xlsxnum, this.xAxis.numFmt);
					} catch (Exception e) { //if conversion fails
						category =  String.valueOf(currentDate.xlsxnum);
					}
				}
				else
				{
					//else just append the current date object's serial number
					category = String.valueOf(currentDate.xlsxnum);
				}
				TextBodyRender labelRender = createLabel(
						category,
						this.xAxis.txPr, 
						new Point(nextMajorX, 100));
				
				if(overTop)
					tickEnd.setY(xLabelOffset + labelRender.getHeight());
				else
					tickEnd.setY(xLabelOffset);

				if (!this.xAxis.labelOnCategory) //then categories are drawn behind ticks and values
					tickEnd.setX(-nextMajorX / 2);
				else
					tickEnd.setX(0);

				labelRender.move(newLabel.addCopy(tickEnd));
				labels.add(labelRender);
			}

			//update
			major++;
			//advance the current date by one major unit
			if(dateAxis.majorTimeUnit.equals("months"))
			{
				// Dates advance in whole units, so a majorUnit of 1.5 months becomes 2.
				currentDate.addMonths((int) Math.round(this.xAxis.majorUnit));
			}
			else if(dateAxis.majorTimeUnit.equals("years"))
			{
				currentDate.addYears((int) Math.round(this.xAxis.majorUnit));
			}
			else //default="days"
			{
				currentDate.addDays((int) Math.round(this.xAxis.majorUnit));
			}
			newMajor.addRel(nextMajorX, 0);
			newLabel.addRel(nextMajorX, 0);
		}

		rotateLabelsIfCrowded(this.labels);

	}
	
	/**
	 * Lays out the ticks, gridlines and labels of a value x axis
	 * @throws InterruptedException 
	 */
	private void layoutValueXAxis() throws InterruptedException
	{

		Point next = xAxis.start.copy();
		Point newMajor = next.copy();
		Point newLabel = newMajor.copy();

		Point tickEnd = new Point(); //tick mark end point, also reused as the label offset
		boolean overTop = !(Math.abs(chart.botLeft.getY() - xAxis.start.getY()) < chart.plotSize.getY() / 2);

		//default numeric formatting
		boolean hasFormat = !xAxis.numFmt.equals("");

		this.setupXTickMarks(next, newMajor, newLabel, overTop); //this sets showXLabels too

		// The quotient passes through float first, so a result just short of a whole number rounds
		// up before truncation. 0.3 / 0.1 is 2.9999999999999996 as a double, which gives 2, but as
		// a float it is 3.0, which gives 3.
		int minorCount = (int) (float) (xAxis.rangeBounds / xAxis.minorUnit);
		int majorCount = (int) (float) (xAxis.rangeBounds / xAxis.majorUnit);

		boolean drawMinors = true;
		boolean drawMajors = true;

		double nextMinorX = this.plotSize.getX() / minorCount;
		double nextMajorX = this.plotSize.getX() / majorCount;
		double currentValue = xAxis.minBounds; //first value. For labels.

		int major = 0;
		int minor = 0;

		if (!showMinorTicks && !xAxis.minorGridlines) drawMinors = false;

		if (!showMajorTicks && !xAxis.majorGridlines && !showXLabels) drawMajors = false;

		while (drawMinors)
		{
			drawMinors = minor < minorCount;

			if (showMinorTicks)
			{
				//make a new point for the bottom end of the tick mark
				tickEnd = next.addCopy(0, minorTickSize); 				
				gridLines.add(new Line(next, tickEnd, gridColor, (float)majorLineWidth));
			}
			
			//if minor gridlines, erm, draw them
			if (xAxis.minorGridlines)
			{
				Point gridLineStart = new Point(next.getX(), origin.getY() + (this.plotSize.getY()) ); //bottom of minor gridline
				tickEnd = new Point(next.getX(), origin.getY()); //top of the plot
				gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) this.minorLineWidth));
			}
			minor++;
			
			//next is the displacement from the left (used to place ticks)
			next.addRel(nextMinorX, 0);
		}

		while (drawMajors)
		{
			drawMajors = major < majorCount;

			if (showMajorTicks)
			{
				//make a new point for the end of the major tick mark
				tickEnd = newMajor.addCopy(0, this.majorTickSize);
				gridLines.add(new Line(newMajor, tickEnd, gridColor, (float)majorLineWidth));
			}
			
			//if major gridlines
			if (xAxis.majorGridlines)
			{
				Point gridLineStart = new Point(newMajor.getX(), origin.getY() + (this.plotSize.getY()));
				tickEnd = new Point(newMajor.getX(), origin.getY());
				gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float)minorLineWidth));
			}

			if (showXLabels)
			{
				String valStr; //this is the label's text
				if (hasFormat)
				{
					try {
						valStr = numberProcessor.simpleConvertForCharts(currentValue, xAxis.numFmt);
					} catch (Exception e) { //if conversion fails
						valStr =  String.valueOf(currentValue);
					}
				}
				else
				{
					valStr = String.valueOf(currentValue);
				}
				TextBodyRender labelRender =
						createLabel(valStr, 
								xAxis.txPr, 
								new Point(nextMajorX, 100));
	
				if(overTop)
					tickEnd.setY(xLabelOffset + labelRender.getHeight());
				else
					tickEnd.setY(xLabelOffset);
				
				if (yAxis.labelOnCategory == false) //then categories are drawn behind ticks and values
					tickEnd.setX(-nextMajorX / 2);
				else
					tickEnd.setX(0);

				labelRender.move(newLabel.addCopy(tickEnd));
				labels.add(labelRender);
				
			}

			//update
			major++;
			currentValue += xAxis.majorUnit;
			newMajor.addRel(nextMajorX, 0);
			newLabel.addRel(nextMajorX, 0);
		}

		rotateLabelsIfCrowded(this.labels);

	}

	private void layoutCategoryYAxis()
	{

	}

	/**
	 * Lays out the ticks, gridlines and labels of a date y axis
	 * @throws InterruptedException 
	 */
	private void layoutDateYAxis() throws InterruptedException
	{

		Point next = this.yAxis.start.copy();
		Point newMajor = next.copy();
		Point newLabel = newMajor.copy();
		boolean overTop = !(Math.abs(chart.botLeft.getX() - this.yAxis.start.getX()) < chart.plotSize.getX() / 2);

		this.setupYTickMarks(next, newMajor, newLabel, overTop); //this sets showYLabels too

		Point tickEnd = new Point(); //tick mark end point, also reused as the label offset

		//axis span in minor time units
		float minorSpan = 0;

		//axis span in major time units
		float majorSpan = 0;

		DateAxis dateAxis = (DateAxis) this.yAxis;
		
		if (dateAxis.minorTimeUnit.equals("months"))
		{
			// Unlike the x date axis, the month difference here is not inclusive. Jan to Mar of
			// one year, ending on day 10, gives 2.
			minorSpan = (float) ((float) (minorSpan + (dateAxis.dMax.year - dateAxis.dMin.year) * 12.0) +
			(dateAxis.dMax.month - dateAxis.dMin.month)) + 
			(dateAxis.dMax.day >= 15.0 ? 1.0f : 0.0f); //correction
		}
		else if(dateAxis.minorTimeUnit.equals("years"))
		{
			minorSpan = (float) (minorSpan + (dateAxis.dMax.year - dateAxis.dMin.year)) + (dateAxis.dMax.month >= 6.0 ? 1.0f : 0.0f); //correction
		}
		else //default="days"
		{
			minorSpan = this.yAxis.rangeBounds.floatValue();
		}

		if (dateAxis.majorTimeUnit.equals("months"))
		{
			majorSpan = (float) ((float) (majorSpan + (dateAxis.dMax.year - dateAxis.dMin.year) * 12.0) + 
			(dateAxis.dMax.month - dateAxis.dMin.month)) + 
			(dateAxis.dMax.day >= 15.0 ? 1.0f : 0.0f);
		}
		else if(dateAxis.majorTimeUnit.equals("years"))
		{
			majorSpan = (float) (majorSpan + (dateAxis.dMax.year - dateAxis.dMin.year)) + (dateAxis.dMax.month >= 6.0 ? 1.0f : 0.0f);
		}
		else //default="days"
		{
			majorSpan = this.yAxis.rangeBounds.floatValue();
		}

		int minorCount = (int) (minorSpan / this.yAxis.minorUnit);
		int majorCount = (int) (majorSpan / this.yAxis.majorUnit);

		float nextMinorX = plotSize.getY() / minorCount; //minorCount may be 0!
		float nextMajorX = plotSize.getY() / majorCount;
		XlsxDateTime currentDate = new XlsxDateTime(this.yAxis.minBounds); //first date. For labels.

		int major = 0;
		int minor = 0;

		boolean drawMinors = true;
		boolean drawMajors = true;
		if (!showYMinorTicks && !xAxis.minorGridlines)
			drawMinors = false;

		if (!showYMajorTicks && !xAxis.majorGridlines && !showYLabels)
			drawMajors = false;

		while (drawMinors)
		{
			drawMinors = minor < minorCount;

				if (showYMinorTicks)
				{
					tickEnd = next.addCopy(minorTickSize, 0); //make a new point for the end of the tick mark
					gridLines.add(new Line(next, tickEnd, gridColor, (float) majorLineWidth));
				}
				
				//if minor gridlines, erm, draw them
				if (this.yAxis.minorGridlines)
				{
					Point gridLineStart = new Point(origin.getX(), next.getY());
					tickEnd = new Point(origin.getX() + plotSize.getX(), next.getY());
					gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) minorLineWidth));
				}
				minor++;
				
				next.subRel(0,nextMinorX);
		}

		while (drawMajors)
		{
			drawMajors = major < majorCount;

				if (showYMajorTicks)
				{
					tickEnd = newMajor.addCopy(majorTickSize, 0);
					gridLines.add(new Line(newMajor, tickEnd, gridColor, (float) majorLineWidth));
				}
				
				//if major gridlines
				if (this.yAxis.majorGridlines)
				{
					Point gridLineStart = new Point(origin.getX(), newMajor.getY());
					tickEnd = new Point(origin.getX() + plotSize.getX(), newMajor.getY());
					gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) minorLineWidth));
				}

				if (showYLabels)
				{
					// Formatting failures are not caught here and reach the caller.
					XlsxTextBox currentString = makeNumberOrDateBox(currentDate.xlsxnum, this.yAxis.numFmt);
					if (overTop)
						tickEnd.setX(yLabelOffset);
					else
						tickEnd.setX(yLabelOffset - currentString.getWidth());
					
					tickEnd.setY( -1 * (currentString.getHeight() / 2));
					currentString.move(newLabel.addCopy(tickEnd));
					this.textBoxes.add(currentString);
				}

				//update
				major++;
				//advance the current date by one major unit
				if(dateAxis.minorTimeUnit.equals("months"))
				{
					currentDate.addMonths((int) Math.round(this.yAxis.majorUnit));
				}
				else if(dateAxis.majorTimeUnit.equals("years"))
				{
					currentDate.addYears((int) Math.round(this.yAxis.majorUnit));
				}
				else //default="days"
				{
					currentDate.addDays((int) Math.round(this.yAxis.majorUnit));
				}
				newMajor.subRel(0, nextMajorX);
				newLabel.subRel(0, nextMajorX); 
		}

	}

	/**
	 * Lays out the ticks, gridlines and labels of a value y axis
	 * @throws InterruptedException 
	 */
	private void layoutValueYAxis() throws InterruptedException
	{
		
		Point next = yAxis.start.copy();
		Point newMajor = next.copy();
		Point newLabel = newMajor.copy();

		Point tickEnd = new Point(); //tick mark end point, also reused as the label offset
		boolean overTop = !(Math.abs(chart.botLeft.getX() - yAxis.start.getX()) < chart.plotSize.getX() / 2);

		this.setupYTickMarks(next, newMajor, newLabel, overTop); //this sets showYLabels too

		int minorCount = (int) (float) (yAxis.rangeBounds / yAxis.minorUnit);
		int majorCount = (int) (float) (yAxis.rangeBounds / yAxis.majorUnit);

		double nextMinorX = plotSize.getY() / minorCount; //minorCount may be 0!
		double nextMajorX = plotSize.getY() / majorCount;
		// BigDecimal keeps repeated steps exact. Adding 0.1 three times gives 0.3, not
		// 0.30000000000000004, so labels don't pick up binary drift.
		BigDecimal currentValue = BigDecimal.valueOf(this.yAxis.minBounds); //first value. For labels.

		int major = 0;
		int minor = 0;

		boolean drawMinors = true;
		boolean drawMajors = true;
		if (!showYMinorTicks && !yAxis.minorGridlines)
			drawMinors = false;

		if (!showYMajorTicks && !yAxis.majorGridlines && !showYLabels)
			drawMajors = false;

		while (drawMinors)
		{
			drawMinors = minor < minorCount;

				if (showYMinorTicks)
				{
					//new point for the end of the tick mark
					tickEnd = next.addCopy(minorTickSize, 0); 					
					gridLines.add(new Line(next, tickEnd, gridColor, (float) majorLineWidth));
				}
				
				//if minor gridlines, erm, draw them
				if (yAxis.minorGridlines)
				{
					Point gridLineStart = new Point(this.origin.getX(), next.getY());
					tickEnd = new Point(this.origin.getX() + plotSize.getX(), next.getY());
					gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) minorLineWidth));
				}
				minor++;
				next.subRel(0,nextMinorX);
		}

		while (drawMajors)
		{
			drawMajors = major < majorCount;

				if (showYMajorTicks)
				{
					tickEnd = newMajor.addCopy(majorTickSize, 0);				
					gridLines.add(new Line(newMajor, tickEnd, gridColor, (float) majorLineWidth));
				}
				
				//if major gridlines
				if (yAxis.majorGridlines)
				{
					Point gridLineStart = new Point(this.origin.getX(), newMajor.getY());
					tickEnd = new Point(this.origin.getX() + plotSize.getX(), newMajor.getY());
					gridLines.add(new Line(gridLineStart, tickEnd, gridColor, (float) minorLineWidth));
				}
				if (showYLabels)
				{
					XlsxTextBox currentString = createTextBox(String.valueOf(currentValue.floatValue()), yAxis.numFmt);

					if (overTop)
						tickEnd.setX(yLabelOffset); 
					else
						tickEnd.setX(yLabelOffset - currentString.getWidth());
					
					// The label is raised by 66% of its height so its text lines up with the tick.
					// The date y axis uses half the height instead.
					tickEnd.setY(-1 * (currentString.getHeight() * labelHeightRatio));
					
					currentString.move(newLabel.addCopy(tickEnd));
					this.textBoxes.add(currentString);
				}

				//update
				major++;
				currentValue = currentValue.add(BigDecimal.valueOf(yAxis.majorUnit));
				newMajor.subRel(0,nextMajorX);
				newLabel.subRel(0,nextMajorX);
		}

	}
	
	/**
	 * figures out where the tickmarks and ticklabels should be drawn
	 * @param next start of the minor tick marks
	 * @param newMajor start of the major tick marks
	 * @param newLabel anchor of the labels
	 * @param overTop whether the axis lies in the upper half of the plot
	 */
	private void setupXTickMarks(Point next, Point newMajor, Point newLabel, boolean overTop)
	{
		// When the axis lies in the lower half, positive y offsets point down and out of the plot.
		// "in" is negated so it points up into the plot.
		if (!overTop)
		{
			xLabelOffset = labelPadding + majorTickSize;

			if (xAxis.minorTickMarkType != null && !xAxis.minorTickMarkType.equals("none"))
			{
				showMinorTicks = true; 

				if (xAxis.minorTickMarkType.equals("in"))
					minorTickSize *= -1;
				else if (xAxis.minorTickMarkType.equals("cross"))
				{
					// For a crossing tick the start moves one tick length up and the length
					// doubles, so the tick straddles the axis. A 4pt tick runs from 4pt above to
					// 4pt below.
					next.subRel(0, minorTickSize); //special move task
					minorTickSize *= 2;
				}
					
			}
			else
				showMinorTicks = false;

			if (xAxis.majorTickMarkType != null && !xAxis.majorTickMarkType.equals("none"))
			{
				showMajorTicks = true;
			
				if (xAxis.majorTickMarkType.equals("in"))
					majorTickSize *= -1;
				else if (xAxis.majorTickMarkType.equals("cross"))
				{
					newMajor.subRel(0, majorTickSize); //special move operation
					majorTickSize *= 2;
				}
			}
			else
				showMajorTicks = false;

		}
		else
		{
			// When the axis lies in the upper half, labels go above it. Here "out" is negated
			// instead, so outward ticks point up.
			xLabelOffset = -1 * (labelPadding + majorTickSize);

			if (xAxis.minorTickMarkType != null && !xAxis.minorTickMarkType.equals("none"))
			{
				showMinorTicks = true;
				if (xAxis.minorTickMarkType.equals("out"))
					minorTickSize *= -1;
				else if (xAxis.minorTickMarkType.equals("cross"))
				{
					next.subRel(0, minorTickSize); //special move task
					minorTickSize *= 2;
				}
			}
			else
				showMinorTicks = false;

			if (xAxis.majorTickMarkType != null && !xAxis.majorTickMarkType.equals("none"))
			{
				showMajorTicks = true;
				if (xAxis.majorTickMarkType.equals("out"))
					majorTickSize *= -1;
				else if (xAxis.majorTickMarkType.equals("cross"))
				{
					newMajor.subRel(0, majorTickSize); //special move operation
					majorTickSize *= 2;
				}
			}
			else
				showMajorTicks = false;
		}

		// "high" anchors labels at the plot's top left and "low" at its bottom left. Any other
		// value anchors them at the axis start.
		if (xAxis.tickLabelPos != null && !xAxis.tickLabelPos.equals("none"))
		{
			showXLabels = true;
			if (xAxis.tickLabelPos.equals("high"))
			{
				newLabel.setX(chart.topLeft.getX());
				newLabel.setY(chart.topLeft.getY());
			}
			else if (xAxis.tickLabelPos.equals("low"))
			{
				newLabel.setX(chart.botLeft.getX());
				newLabel.setY(chart.botLeft.getY());
			}
			else //nextTo, default and must be
			{
				newLabel.setX(xAxis.start.getX());
				newLabel.setY(xAxis.start.getY());
			}
		}
		else
			showXLabels = false;
		//end x axis stuff
	}
	
	private void setupYTickMarks(Point next, Point newMajor, Point newLabel, boolean overTop)
	{
		// y axis stuff
		if (!overTop)
		{
			//yLabelOffset is the offset from the y axis, or the label placement position
			yLabelOffset = -1 * (labelPadding + majorTickSize);

			if (yAxis.minorTickMarkType != null && !yAxis.minorTickMarkType.equals("none"))
			{
				showYMinorTicks = true; 

				if (yAxis.minorTickMarkType.equals("out"))
					minorTickSize *= -1;
				else if (yAxis.minorTickMarkType.equals("cross"))
				{
					next.subRel(minorTickSize, 0); //special move task
					minorTickSize *= 2;
				}
			}
			else
				showYMinorTicks = false;

			if (yAxis.majorTickMarkType != null && !yAxis.majorTickMarkType.equals("none"))
			{
				showYMajorTicks = true;
				if (yAxis.majorTickMarkType.equals("out"))
					majorTickSize *= -1; //draw left if didn't flip.
				else if (yAxis.majorTickMarkType.equals("cross"))
				{
					newMajor.subRel(majorTickSize, 0); //special move operation
					majorTickSize *= 2;
				}
			}
			else
				showYMajorTicks = false;

		}
		else
		{
			// When the y axis lies in the right half, labels and outward ticks go right, so only
			// "in" is negated.
			yLabelOffset = labelPadding + majorTickSize;

			if (yAxis.minorTickMarkType != null && !yAxis.minorTickMarkType.equals("none"))
			{
				showYMinorTicks = true; 

				if (yAxis.minorTickMarkType.equals("in"))
					minorTickSize *= -1; //draw left
				else if (yAxis.minorTickMarkType.equals("cross"))
				{
					next.subRel(minorTickSize, 0);
					minorTickSize *= 2;
				}
			}
			else
				showYMinorTicks = false;

			if (yAxis.majorTickMarkType != null && !yAxis.majorTickMarkType.equals("none"))
			{
				showYMajorTicks = true;
				if (yAxis.majorTickMarkType.equals("in"))
					majorTickSize *= -1; //draw left
				else if (yAxis.majorTickMarkType.equals("cross"))
				{
					newMajor.subRel(majorTickSize, 0); //special move operation
					majorTickSize *= 2;
				}
			}
			else
				showYMajorTicks = false;
		}

		// For the y axis, "high" anchors labels at the plot's bottom right and "low" at its bottom
		// left.
		if (yAxis.tickLabelPos != null && !yAxis.tickLabelPos.equals("none"))
		{
			showYLabels = true;
			if (yAxis.tickLabelPos.equals("high"))
			{
				newLabel.setX(chart.botRight.getX());
				newLabel.setY(chart.botRight.getY());
			}
			else if (yAxis.tickLabelPos.equals("low"))
			{
				newLabel.setX(chart.botLeft.getX());
				newLabel.setY(chart.botLeft.getY());
			}
			else //nextTo, default and must be
			{
				newLabel.setX(yAxis.start.getX());
				newLabel.setY(yAxis.start.getY());
			}
		}
		else
			showYLabels = false;
		//end y axis stuff
	}
	
	/**
	 * creates a single-line axis label
	 * @param text the label's text
	 * @param txPr text properties of the axis, may be null
	 * @param maxWidth the size available to the label
	 * @return the label render
	 * @throws InterruptedException 
	 */
	private TextBodyRender createLabel(String text, TextBodyData txPr, Point maxWidth) throws InterruptedException
	{
		//make a run
		RunData label = new RunData();
		label.content = text;
		
		//put the run in a paragraph
		ParagraphData labelPara = new ParagraphData();
		labelPara.getContent().add(label);
		labelPara.properties = new ParagraphPropertiesData();
		// Alignment always comes from the x axis; only the x layout methods create these labels.
		labelPara.properties.alignment = xAxis.labelAlign;
		
		//put the paragraph in a body
		TextBodyData body = new TextBodyData();
		body.paragraphs.add(labelPara);
		body.properties = new TextBodyPropertiesData(resolution);
		body.properties.wrapText = false;
		
		//specify fontsize
		body.paragraphs.get(0).properties.defaultRunProperties = new RunPropertiesData();
		body.paragraphs.get(0).properties.defaultRunProperties.fontSize = 10f;
		// When txPr is given, its first paragraph must have properties and default run properties.
		// Otherwise the label keeps the 10pt default.
		if(txPr != null)
			if(txPr.paragraphs.get(0).properties.defaultRunProperties.fontSize != null)
				body.paragraphs.get(0).properties.defaultRunProperties.fontSize = 
						txPr.paragraphs.get(0).properties.defaultRunProperties.fontSize;
        
		
		TextBodyRender res = new TextBodyRender(body, chart.theme, new Point(), maxWidth, chart.colorMap, resolution);
		res.setHeight(res.calcContentHeight());
		res.fixedCalcAndSetWidth();
		
		return res;
	}
	
	/**
	 * create a single label or preformatted number Textbox. If the number
	 * format can't be applied, the text is used as is.
	 * @param text the label's text
	 * @param format the number format, empty for none
	 * @return a XlsxTextBox
	 * @throws InterruptedException 
	 */
	private XlsxTextBox createTextBox(String text, String format) throws InterruptedException
	{
		
		ArrayList<String> contentText = new ArrayList<String>();
		ArrayList<Color> contentColors = new ArrayList<Color>();
		ArrayList<OfficeFont> contentFonts = new ArrayList<OfficeFont>();
		double num;
		
		// A non-empty format requires the text to parse as a number. Any failure while parsing or
		// formatting leaves the text unchanged, and format must not be null.
		if(!format.equals(""))
		{
			try{
				num = Double.parseDouble(text);
				text = numberProcessor.simpleConvertForCharts(num, format);
			}
			catch (Exception e) {//if conversion fails
				//just append as is.
			}
		}

		contentText.add(text);
		contentColors.add(new Color(java.awt.Color.BLACK));
		contentFonts.add(labelFont);
		XlsxTextBox res = new XlsxTextBox(
				this.resolution, 
				100, 
				100,  
				contentText, 
				contentColors, 
				contentFonts, 
				"ctr");
		
		res.setHeight(res.calcContentHeight());
		res.setWidth(res.calcContentWidth());
		return res;
	}
	
	//Just assume format will not fail. If it does fail, just let it fail.
	protected XlsxTextBox makeNumberOrDateBox(double doubleNum, String format) throws InterruptedException
	{
		ArrayList<String> dText = new ArrayList<String>();
		ArrayList<Color>  dColor = new ArrayList<Color>();
		ArrayList<OfficeFont> dOff = new ArrayList<OfficeFont>();
		dText.add(numberProcessor.simpleConvertForCharts(doubleNum, format));
		dColor.add(new Color(java.awt.Color.BLACK));
		dOff.add(this.labelFont);
		XlsxTextBox res = new XlsxTextBox(
				this.resolution, 
				100, 100,  
				dText, 
				dColor,
				dOff, 
				"ctr");
		res.setHeight(res.calcContentHeight());
		res.setWidth(res.calcContentWidth());
		return res;
	}
	
	/**
	 * if the labels are crowded, rotate 'n' shift
	 */
	private void rotateLabelsIfCrowded(ArrayList<TextBodyRender> labels) throws InterruptedException
	{
		double totalLabelWidth = 0;
		//if there are too many labels to fit in the space, all are rotated
		for (TextBodyRender tbr: labels)
			totalLabelWidth += tbr.getWidth();

		// Labels rotate when 90% of their combined width exceeds the axis length. Twelve 50px
		// labels give 540, which rotates them on a 500px axis.
		if ( (totalLabelWidth* 0.9) > (xAxis.end.getX() - xAxis.start.getX()))
		{
			for (TextBodyRender tbr: labels)
			{
				tbr.rotate();
				// After rotation each label is moved right by its content height.
				tbr.move(new Point(tbr.calcContentHeight(), 0));
			}
		}
	}
	
	//============= render methods ==============

	public void draw(OfficePageRenderInfo pageInfo) throws InterruptedException
	{

		// Drawing order sets what is painted on top: grid lines and ticks over the axis lines,
		// then the labels, boxes and title over both.
		for(Line line: this.axisLines)
			line.draw(pageInfo);

		for(Line line: this.gridLines)
			line.draw(pageInfo);

		for(TextBodyRender tb: this.labels)
			tb.draw(pageInfo);

		for(XlsxTextBox tb: this.textBoxes)
			tb.draw(pageInfo);
		
		if(this.titleBox != null)
			titleBox.draw(pageInfo);
	}

	public void move(Point difference) throws InterruptedException 
	{
		
		for(Line line: axisLines)
			line.move(difference);

		for(Line line: gridLines)
			line.move(difference);

		for(TextBodyRender tb: labels)
			tb.move(difference);

		for(XlsxTextBox tb: textBoxes)
			tb.move(difference);
		
	}

}
