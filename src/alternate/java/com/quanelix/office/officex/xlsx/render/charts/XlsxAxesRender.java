/*
 * Builds and draws the axis lines, tick marks, gridlines and tick labels for a two-axis chart
 * plot. The constructor fixes the plot's corner points. buildAxisLines then places each axis from
 * its cross settings and writes the resulting start and end points onto the plot's own axis
 * objects. buildGridsAndLabels picks a date, category or value builder for each axis by its
 * runtime type. Each builder first calls configureXTicks or configureYTicks, which set shared
 * tick-length, offset and visibility fields, and then walks cursors along the axis to fill the
 * gridLines, xLabelBoxes and yLabelBoxes lists. draw later paints axis lines, then gridlines and
 * ticks, then x labels, then y labels.
 */
package com.quanelix.office.officex.xlsx.render.charts;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.helper.EasyDateTime;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxGenericPlot;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxDateAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxValueAxis;
import com.quanelix.office.officex.xlsx.render.XlsxNumPropertyHelper;
import com.quanelix.office.officex.xlsx.render.XlsxTextBox;

import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * All geometry is computed in the constructors, and draw only iterates the finished lists, so draw
 * can be called more than once without rebuilding anything.
 */
public class XlsxAxesRender
{
    /* Settings */
    private XlsxGenericPlot plot;
    /**
     * These refer to the plot's own axis objects, not copies. buildAxisLines writes start, end,
     * crossValue and strokeWeight into them, so after construction the plot's axes carry the
     * computed geometry.
     */
    private XlsxAxis xAxis;
    private XlsxAxis yAxis;
    
    private Color gridColor;
    private double tickStroke; //weight
    private double gridStroke;
    private OfficeFont labelFont;
    private XlsxChartRender chartRender;
    
    /**
     * Used for every point-to-pixel conversion: stroke weights, tick lengths, tick offsets and the
     * label boxes' resolution.
     */
    private int resolution;
    
    // constructor stuff
    private Point topLeft;
    /**
     * plotSize stores width in X and height in Y. The other three corners are derived from topLeft
     * plus these extents, or copied from the chart renderer.
     */
    private Point plotSize;
    private Point topRight, botLeft, botRight;

    //lines for drawing
    ArrayList<Line> axisLines;
    /**
     * Despite its name, gridLines also receives every tick mark. Ticks are drawn with tickStroke
     * and gridlines with gridStroke, so both share one list and one draw pass.
     */
    ArrayList<Line> gridLines;
    ArrayList<XlsxTextBox> xLabelBoxes;
    ArrayList<XlsxTextBox> yLabelBoxes;
    
    /**
     * Tick lengths are signed after configuration: configureXTicks and configureYTicks negate them
     * for ticks that point the other way and double them for crossing ticks. buildGridsAndLabels
     * therefore resets them before configuring each axis.
     */
    private double majorTickLength;
    private double minorTickLength;
    private double tickOffset;
    /**
     * Distance from a label cursor to its text box across the axis, equal to tickOffset plus the
     * major tick length. The sign is chosen by the configure methods according to which side of
     * the plot the axis lies on.
     */
    private double labelOffsetY;
    private double labelOffsetX;
    
    /**
     * Set by the configure methods and read as loop guards by the builders. The category x builder
     * additionally rewrites xLabelsShown on each major tick.
     */
    private boolean majorTicksX;
    private boolean minorTicksX;
    private boolean majorTicksY;
    private boolean minorTicksY;
    private boolean xLabelsShown;
    private boolean yLabelsShown;
    
    /**
     * Fraction of a box's size used to offset labels: x labels not centered on categories shift
     * left by 66% of their width, and value y labels shift up by 66% of their height.
     */
    private final double labelWidthRatio = .66;
    
    /**
     * Constructs an XlsxAxesRender from the given parameters
     * @param plotTopLeft	Top-Left point for the overall drawable area
     * @param plotSize		The size from top-left to bottom-right of the drawable area
     * @param resolution	The current resolution of the image
     * @param g2			The current graphics object
     */
    public XlsxAxesRender(XlsxGenericPlot plot, Point plotTopLeft,
    				  Point plotSize, int resolution, Graphics2D g2)
    {
        // Order matters: the corners must exist before buildAxisLines positions the axes from
        // them, and the axis start points must exist before buildGridsAndLabels starts its tick
        // cursors there.
        this.resolution = resolution;
        this.plot = plot;
        topLeft = plotTopLeft;
        this.plotSize = plotSize;
        // Example: topLeft (10,20) with size (300,200) gives topRight (310,20), botLeft (10,220)
        // and botRight (310,220); screen y grows downward, so the bottom corners have the larger
        // y.
        topRight = topLeft.addCopy(plotSize.getX(), 0F);
        botLeft = topLeft.addCopy(0F, plotSize.getY());
        botRight = topLeft.addCopy(plotSize);
        
        axisLines = new ArrayList<Line>();
        gridLines = new ArrayList<Line>();
        xLabelBoxes = new ArrayList<XlsxTextBox>();
        yLabelBoxes = new ArrayList<XlsxTextBox>();
        
        this.xAxis = plot.xAxis;
        this.yAxis = plot.yAxis;
        
        gridColor = new Color(java.awt.Color.BLACK);
        // Axis ticks use a 1 pt stroke and gridlines a 0.5 pt stroke, both converted to pixels at
        // the current resolution.
        tickStroke = OfficeHelper.pointsToPixF(1, resolution);
        gridStroke = OfficeHelper.pointsToPixF((float)(.5), resolution);
        
        // This constructor uses a fixed Calibri label font sized at 50 points converted to pixels;
        // the other constructor takes the chart renderer's font instead.
        labelFont = FontHelper.buildFont("Calibri", OfficeHelper.pointsToPixF(50, resolution), false, false, "none", false);

        buildAxisLines();
        buildGridsAndLabels();
    }
    
    /**
     * Takes the corners, plot size and label font from chartRender, so those fields must already
     * be set there before this runs; all later steps match the other constructor.
     */
    public XlsxAxesRender(XlsxChartRender chartRender, XlsxGenericPlot plot, int resolution)
    {
    	this.resolution = resolution;
    	this.chartRender = chartRender;
    	this.plot = plot;
        
        topLeft = this.chartRender.topLeft;
        plotSize = this.chartRender.plotSize;
        topRight = this.chartRender.topRight;
        botLeft = this.chartRender.botLeft;
        botRight = this.chartRender.botRight;
        
        xAxis = this.plot.xAxis;
        yAxis = this.plot.yAxis;
        
        axisLines = new ArrayList<Line>();
        gridLines = new ArrayList<Line>();
        xLabelBoxes = new ArrayList<XlsxTextBox>();
        yLabelBoxes = new ArrayList<XlsxTextBox>();
        
        gridColor = new Color(java.awt.Color.BLACK);
        tickStroke = OfficeHelper.pointsToPixF(1, resolution);
        gridStroke = OfficeHelper.pointsToPixF((float)(.5), resolution);
        
        labelFont = chartRender.labelFont;

        buildAxisLines();
        buildGridsAndLabels();
    }
    
    /**
     * Sets the start and end points for the X axes and the Y axes
     */
    private void buildAxisLines()
    {
                
        // Set the start and end points for the x axis
        if (!(xAxis.crossLocation.equals("none")))
        {
            // Any crossLocation other than "none" decides the placement. "autoZero" puts the x
            // axis where y equals zero and records crossValue 0, "max" puts it on the top edge,
            // and every other value puts it on the bottom edge.
            if (xAxis.crossLocation.equals("autoZero"))
            {
                // also for auto, calculate where 0 is - y = 0
            	xAxis.crossValue = 0;
                // If the whole y range is at or below zero, zero lies on the top edge; if it is
                // entirely at or above zero, zero lies on the bottom edge.
                if (yAxis.maxBounds <= 0)
                {
                    xAxis.start = topLeft.copy();
                    xAxis.end = topRight.copy();
                }
                else if (yAxis.minBounds >= 0)
                {
                    xAxis.start = botLeft.copy();
                    xAxis.end = botRight.copy();
                }
                else
                {
                    // neither
                    double percent = (100*(yAxis.rangeBounds - Math.abs(yAxis.minBounds))) / yAxis.rangeBounds;
                    // Mixed-sign range: percent is the share of the range above zero, measured
                    // down from the top. Example: min -20, max 80, range 100 gives (100-20)/100 =
                    // 80%, so the axis sits 80% of the height below the top. The axis's existing
                    // start and end points are updated in place.
                    xAxis.start.setY(topLeft.getY() + (plotSize.getY() * (percent/100)));
                    xAxis.end.setY(xAxis.start.getY());
                    
                    // The mixed case sets every coordinate of both endpoints, so the axis runs the
                    // full plot width at the computed height.
                    xAxis.start.setX(botLeft.getX());
                    xAxis.end.setX(botRight.getX());
                }
            }
            else if (xAxis.crossLocation.equals("max"))
            {
                xAxis.start = topLeft.copy();
                xAxis.end = topRight.copy();
            }
            else
            {
                // default is min
                xAxis.start = botLeft.copy();
                xAxis.end = botRight.copy();
            }
        }
        else if (xAxis.crossesAt != null)
        {
            // If crosses_at is equal to the min
            if (Float.parseFloat(xAxis.crossesAt) == yAxis.minBounds)
            {
                // A crossesAt value equal to the y minimum is exactly the bottom edge, so the
                // corners are copied directly.
                xAxis.start = botLeft.copy();
                xAxis.end = botRight.copy();
            }
            else
            {
                // A crossesAt string that does not parse as a number leaves the axis's start and
                // end as they were before this call.
                try 
                {
                    // Example: min 0, crossesAt 25, range 100 gives percent -25, so y becomes
                    // bottom minus 25% of the height. Because screen y grows downward, the axis
                    // sits a quarter of the way up.
                    double percent = (100*(yAxis.minBounds - Float.parseFloat(xAxis.crossesAt))/ yAxis.rangeBounds);
                    xAxis.start.setY(botLeft.getY() + (plotSize.getY() * (percent/100)));
                    xAxis.end.setY(xAxis.start.getY());
                                    
                    xAxis.start.setX(botLeft.getX());
                    xAxis.end.setX(botRight.getX());
                } 
                catch (NumberFormatException e) 
                {
                	// leave the axis position unchanged
				}
            }
        }
        else
        {
            // With neither a crossLocation nor a crossesAt value, the x axis defaults to the
            // bottom edge.
            xAxis.start = botLeft.copy();
            xAxis.end = botRight.copy();
        }

        // Set the start and end points for the y axis
        if (!yAxis.crossLocation.equals("none"))
        {
            // Mirrors the x-axis logic along x: an x range entirely at or below zero places the y
            // axis on the right edge, and one entirely at or above zero places it on the left
            // edge.
            if (yAxis.crossLocation.equals("autoZero"))
            {
            	yAxis.crossValue = 0;
                // also for auto, calculate where 0 is - y = 0
                if (xAxis.maxBounds <= 0)
                {
                	yAxis.start = botRight.copy();
                	yAxis.end = topRight.copy();
                }
                else if (xAxis.minBounds >= 0)
                {
                	yAxis.start = botLeft.copy();
                	yAxis.end = topLeft.copy();
                }
                else
                {
                    // neither
                    double percent = (100*Math.abs(xAxis.minBounds))/xAxis.rangeBounds;
                    // Example: x min -25 with range 100 gives percent 25, so the y axis sits a
                    // quarter of the width in from the left edge, where x is zero.
                    yAxis.start.setX(botLeft.getX() + (plotSize.getX()*(percent/100)));
                    yAxis.end.setX(yAxis.start.getX());
                    
                    yAxis.start.setY(botLeft.getY());
                    yAxis.end.setY(topLeft.getY());
                }
            }
            else if (yAxis.crossLocation.equals("max"))
            {
            	// "max" puts the y axis on the right edge; every other crossLocation puts it on
            	// the left edge.
            	yAxis.start = botRight.copy();
            	yAxis.end = topRight.copy();
            }
            else
            {
            	yAxis.start = botLeft.copy();
            	yAxis.end = topLeft.copy();
            }
        }
        else if (yAxis.crossesAt != null)
        {
        	try 
        	{
        		
        		//check if the crosses_at < xAxis.minBounds
        		if(Float.parseFloat(yAxis.crossesAt) < xAxis.minBounds)
        		{
        			// A crossesAt value below the x minimum is clamped to the left edge, and the
        			// minimum is recorded as crossValue.
        			yAxis.crossValue = xAxis.minBounds;
        			yAxis.start = botLeft.copy();
        			yAxis.end = topLeft.copy();
        		}
        		else
        		{
        			yAxis.crossValue = Float.parseFloat(yAxis.crossesAt);
        			double percent;
        			if (xAxis instanceof XlsxCategoryAxis)
        			{
        				// category positions are 1-based
        				percent = (xAxis.majorUnit * (float)(Float.parseFloat(yAxis.crossesAt) - 1)) / xAxis.rangeBounds;
        			}
        			else
        			{
        				// Example: crossesAt 30, min 10, range 80 gives (30-10)/80 = 0.25, so the
        				// y axis sits a quarter of the width from the left.
        				percent = ((Float.parseFloat(yAxis.crossesAt) - xAxis.minBounds)/xAxis.rangeBounds);
        			}
        			yAxis.start.setX(botLeft.getX()+(plotSize.getX()*(percent)));
        			yAxis.end.setX(yAxis.start.getX());
        			yAxis.start.setY(botLeft.getY());
        			yAxis.end.setY(topLeft.getY());
        		}
        	
            } 
        	catch (NumberFormatException e) 
        	{
        		// leave the axis position unchanged
			}
        }
        else
        {
        	yAxis.start = botLeft.copy();
        	yAxis.end = topLeft.copy();
        }    
               
        // Make the actual lines, 1 point wide
        xAxis.strokeWeight = OfficeHelper.pointsToPixDouble(1, resolution);
        yAxis.strokeWeight = OfficeHelper.pointsToPixDouble(1, resolution);
        
        // A deleted axis is still positioned above, but no line is added for it, and
        // buildGridsAndLabels skips its ticks and labels as well.
        if(!xAxis.deleted)
        	axisLines.add(new Line(xAxis.start, xAxis.end, xAxis.makeUseableFill(), (float) xAxis.strokeWeight.floatValue()));
        if(!yAxis.deleted)
        	axisLines.add(new Line(yAxis.start, yAxis.end, yAxis.makeUseableFill(), (float)yAxis.strokeWeight.floatValue()));
    }
    
    private void buildGridsAndLabels()
    {
        // X-axis ticks: the major tick is 4 pt, the minor tick three quarters of that (3 pt), and
        // labels sit 1 pt beyond the major tick.
        majorTickLength = OfficeHelper.pointsToPixF(4, resolution);
        minorTickLength = majorTickLength * .75;
        tickOffset = OfficeHelper.pointsToPixF(1, resolution);       		 
        
        if(!xAxis.deleted)
        {
	        // Dispatch is by runtime type. A date axis is tested first, and an axis matching none
	        // of the three types gets no ticks, gridlines or labels.
	        if(xAxis instanceof XlsxDateAxis)
	        	buildDateXLabels();
	        else if(xAxis instanceof XlsxCategoryAxis)
	        	buildCategoryXLabels();
	        else if(xAxis instanceof XlsxValueAxis)
	        	buildValueXLabels();
        }
        
        // The lengths are reset because configureXTicks may have negated or doubled them. The y
        // axis uses a larger 5 pt gap between ticks and labels.
        majorTickLength = OfficeHelper.pointsToPixF(4, resolution);
        minorTickLength = majorTickLength * .75;
        tickOffset = OfficeHelper.pointsToPixF(5, resolution);
        
        if(!yAxis.deleted)
        {
	        if (yAxis instanceof XlsxDateAxis)
	            buildDateYLabels();
	        else if (yAxis instanceof XlsxCategoryAxis)
	            buildCategoryYLabels();
	        else if (yAxis instanceof XlsxValueAxis)
	            buildValueYLabels();
        }
    }
    
    private void buildCategoryXLabels()
    {    	
    	Point gridPos, labelPos, tickPos;
    	
        // All three cursors start at the axis start. configureXTicks may then shift the tick and
        // grid cursors for crossing ticks and move the label cursor to the tickLabelPos anchor.
        tickPos = xAxis.start.copy();
        gridPos = tickPos.copy();
        labelPos = gridPos.copy();
        
        // Check whether the axis lies in the upper half of the chart
        boolean top = !(Math.abs(botLeft.getY() - xAxis.start.getY()) < (plotSize.getY()/2));
        
        // top is true when the axis lies at least half the plot height above the bottom edge.
        // Example: with height 200, an axis 120 px above the bottom counts as top, so its labels
        // go above it.
        configureXTicks(tickPos, gridPos, labelPos, top);
                     
        int minorDistance, majorDistance;
        int minorTick, majorTick;
        float majorTickCategoryName;
        Point start, end;
        start = new Point();
        end = new Point();
        
        // Counts are truncated to whole steps. Example: range 5 with minorUnit 0.5 gives 10 minor
        // steps, and majorUnit 1 gives 5 major steps.
        minorDistance = (int)(xAxis.rangeBounds/xAxis.minorUnit);
        majorDistance = (int)(xAxis.rangeBounds/xAxis.majorUnit);
        
        // When the y axis does not cross on a category, the step counts shrink so that marks land
        // on both plot edges. Example: 5 major steps become 4, giving a step of width/4.
        if (!yAxis.labelOnCategory)
        {
        	//  Subtract off the one at the beginning and the end
        	minorDistance = minorDistance - 2;
        	majorDistance = majorDistance - 1;
        }
        
        float xMinorStep = plotSize.getX()/minorDistance;
        float xMajorStep = plotSize.getX()/majorDistance;
        
        minorTick = majorTick = 0;
        majorTickCategoryName = 0;
        // The loops run only when the matching ticks, gridlines or labels are wanted; xLabelsShown
        // here is the value configureXTicks just set.
        boolean doMinor = (minorTicksX || xAxis.minorGridlines);
        boolean doMajor = (majorTicksX || xAxis.majorGridlines || xLabelsShown);
        
        // The condition is recomputed at the top of each pass, but that pass still finishes, so
        // the loop makes distance+1 marks at offsets 0 through distance steps. Example:
        // majorDistance 4 gives 5 passes with the final one on the right edge.
        while (doMinor)
        {
            doMinor = (minorTick < minorDistance);
            
            if (minorTicksX)
            {
                end = tickPos.addCopy(0, minorTickLength);
                gridLines.add(new Line(tickPos, end, gridColor, (float)tickStroke));
            }
            
            if (xAxis.minorGridlines)
            {
                start = new Point(tickPos.getX(), topLeft.getY() + plotSize.getY());
                end = tickPos.addCopy(0, plotSize.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            minorTick++;                
            tickPos.addRel(xMinorStep, 0);
        }
        
        
        while (doMajor)
        {
        	XlsxTextBox tempTextBox;
            doMajor = (majorTick < majorDistance);
            
            // Figure out if the graph says we should have the label or not for major ticks
            xLabelsShown = plot.series.get(0).dataPoints.containsKey((int)majorTickCategoryName);
            
            if (majorTicksX)
            {
                end = gridPos.addCopy(0, majorTickLength);
                gridLines.add(new Line(gridPos, end, gridColor, (float)tickStroke));
            }
            
            if (xAxis.majorGridlines)
            {
                start = new Point(gridPos.getX(), topLeft.getY() + plotSize.getY());
                end = new Point(gridPos.getX(), topLeft.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            if (xLabelsShown)
            {
                // The label text is the x value of that data point, passed through xAxis.numFmt.
                // createLabelBox keeps the raw text when it does not parse as a number.
                tempTextBox = createLabelBox(plot.series.get(0).dataPoints.get((int)majorTickCategoryName).getX().strVal(), xAxis.numFmt);
                tempTextBox.calcContentWidth();
                // For an axis in the upper half, labelOffsetY is negative, and the box height is
                // added so the offset accounts for the box's extent above the axis.
                if(top)
                {
                    end.setY(labelOffsetY + tempTextBox.getHeight());
                }
                else
                {
                    end.setY(labelOffsetY);
                }
                
                // When the y axis crosses on a category, the label is centered on the tick and
                // then pushed right by one minor step; otherwise it is shifted left by 66% of its
                // width.
                if(yAxis.labelOnCategory)
                {
                	end.setX(-1*(tempTextBox.getWidth()/2) + xMinorStep);
                }
                else
                {
                	end.setX(-1*(tempTextBox.getWidth()*labelWidthRatio));
                }
                
                tempTextBox.move(labelPos.addCopy(end));

                xLabelBoxes.add(tempTextBox);
            }
            // The category index starts at 0 and advances with every major tick, so the nth major
            // tick looks up data point key n.
            majorTickCategoryName++;
            majorTick++;
            gridPos.addRel(xMajorStep, 0);
            labelPos.addRel(xMajorStep, 0);
        }
        // Once all x labels exist, fitLabels rotates them if their combined width would crowd the
        // axis.
        fitLabels(xLabelBoxes);
    }
    
    private void buildDateXLabels()
    {
        Point gridPos, labelPos, tickPos;
        // Uses the same cursor setup and top test as the category builder, with step counts taken
        // from the date span.
        tickPos = xAxis.start.copy();
        gridPos = tickPos.copy();
        labelPos = gridPos.copy();
        
        // Check whether the axis lies in the upper half of the chart
        boolean top = !(Math.abs(botLeft.getY() - xAxis.start.getY()) < (plotSize.getY()/2));
        
        configureXTicks(tickPos, gridPos, labelPos, top);
                     
        double minorDistance, majorDistance;
        int minorTick, majorTick;
        
        Point start, end;
        start = new Point();
        end = new Point();
        
        XlsxDateAxis dateAxis = (XlsxDateAxis)xAxis;
        
        minorDistance = 0;
        majorDistance = 0;
        
        if (dateAxis.minorTimeUnit.equals("months"))
        {
            // Month count uses the year gap times 12 plus the inclusive month gap, plus one more
            // when the end day is the 15th or later. Example: Jan 2020 to Mar 2021 ending on day
            // 20 gives 12 + 3 + 1 = 16.
            minorDistance = minorDistance + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12) + ((dateAxis.dMax.month - dateAxis.dMin.month)+1);
            if (dateAxis.dMax.day >= 15)
            {
                minorDistance++;
            }
        }
        else if (dateAxis.minorTimeUnit.equals("years"))
        {
            // Year count is the year gap plus one when the end month is June (6) or later.
            // Example: 2015 to August 2020 gives 5 + 1 = 6.
            minorDistance = minorDistance + (dateAxis.dMax.year - dateAxis.dMin.year); 
            
            // If the month is June or later, add another to the count
            if (dateAxis.dMax.month >= 6)
            {
                minorDistance ++;
            }
        }
        else
        {
            // For any other time unit the numeric range is used directly as the count.
            minorDistance = xAxis.rangeBounds;
        }
        
        if (dateAxis.majorTimeUnit.equals("months"))
        {
            majorDistance = majorDistance + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12) + ((dateAxis.dMax.month - dateAxis.dMin.month)+1);
            if (dateAxis.dMax.day >= 15)
            {
                majorDistance++;
            }
        }
        else if (dateAxis.majorTimeUnit.equals("years"))
        {
            majorDistance = majorDistance + (dateAxis.dMax.year - dateAxis.dMin.year); 
            
            // If the month is June or later, add another to the count
            if (dateAxis.dMax.month >= 6)
            {
                majorDistance++;
            }
        }
        else
        {
            majorDistance = xAxis.rangeBounds;
        }
        
        // Converts raw month, year or day counts into step counts by dividing by the unit and
        // truncating. Example: 16 months with majorUnit 3 gives 5 steps.
        minorDistance = (int)(minorDistance / xAxis.minorUnit);
        majorDistance = (int)(majorDistance / xAxis.majorUnit);
        
        if (!yAxis.labelOnCategory)
        {
        	//  Subtract off the one at the beginning and the end
        	minorDistance = (int)(minorDistance - (xAxis.minorUnit*2)); 
        	majorDistance = (int)(majorDistance - (xAxis.majorUnit));
        }
        
        double xMinorStep = plotSize.getX()/(int)minorDistance;
        double xMajorStep = plotSize.getX()/(int)majorDistance;
        
        // Label dates start at the axis minimum serial value and advance one major unit per major
        // tick.
        EasyDateTime curDate = new EasyDateTime(xAxis.minBounds);
        
        minorTick = majorTick = 0;
        
        boolean doMinor = (minorTicksX || xAxis.minorGridlines);
        boolean doMajor = (majorTicksX || xAxis.majorGridlines || xLabelsShown);
        
        while(doMinor)
        {
            doMinor = (minorTick < minorDistance);

            if(minorTicksX)
            {
                // Date x ticks use subCopy, so for the same signed length they extend in the
                // opposite direction from the ticks in the category and value builders.
                end = tickPos.subCopy(0, minorTickLength);
                gridLines.add(new Line(tickPos, end, gridColor, (float)tickStroke));
            }

            if(xAxis.minorGridlines)
            {
                start = new Point(tickPos.getX(), topLeft.getY() + plotSize.getY());
                end = new Point(tickPos.getX(), topLeft.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            minorTick++;
            tickPos.addRel(xMinorStep, 0);
        }        
        while (doMajor)
        {
            XlsxTextBox tempTextBox;
            doMajor = (majorTick < majorDistance);

            if (majorTicksX)
            {
                end = gridPos.subCopy(0, majorTickLength);
                gridLines.add(new Line(gridPos, end, gridColor, (float)tickStroke));
            }
            if (xAxis.majorGridlines)
            {
                start = new Point(gridPos.getX(), topLeft.getY() + plotSize.getY());
                end = new Point(gridPos.getX(), topLeft.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            if (xLabelsShown)
            {
                // Each label is the current date's serial value formatted through xAxis.numFmt.
                tempTextBox = makeNumberOrDateBox(curDate.xlsxnum, xAxis.numFmt);
                tempTextBox.calcContentWidth();

                end.setY(labelOffsetY);
                
                if(yAxis.labelOnCategory)
                {
                	end.setX(-1*(tempTextBox.getWidth()/2) + xMinorStep);
                }
                else
                {
                	end.setX(-1*(tempTextBox.getWidth()*labelWidthRatio));
                }
                // This assignment runs after both branches, so every date x label ends up shifted
                // left by 66% of its width.
                end.setX(-1*(tempTextBox.getWidth()*(labelWidthRatio)));
                tempTextBox.move(labelPos.addCopy(end));

                xLabelBoxes.add(tempTextBox);
            }
            majorTick++;
            // The unit is rounded before stepping. Example: majorUnit 1.5 in months advances the
            // date by 2 months per tick.
            if((dateAxis.majorTimeUnit.equals("months")))
            {
            	curDate.addMonths((int)Math.round(xAxis.majorUnit));
            }
            else if ((dateAxis.majorTimeUnit.equals("years")))
            {
            	curDate.addYears((int)Math.round(xAxis.majorUnit));
            }
            else
            {
            	curDate.addDays((int)Math.round(xAxis.majorUnit));
            }
            gridPos.addRel(xMajorStep, 0);
            labelPos.addRel(xMajorStep, 0);
        }
        fitLabels(xLabelBoxes);
    }
    
    private void buildValueXLabels()
    {
    	Point gridPos, labelPos, tickPos;
    	
        tickPos = xAxis.start.copy();
        gridPos = tickPos.copy();
        labelPos = gridPos.copy();
        
        // Check whether the axis lies in the upper half of the chart
        boolean top = !(Math.abs(botLeft.getY() - xAxis.start.getY()) < (plotSize.getY()/2));
        
        configureXTicks(tickPos, gridPos, labelPos, top);
                                     
        float minorDistance, majorDistance;
        int minorTick, majorTick;
        Point start, end;
        start = new Point();
        end = new Point();
        float xMinorStep, xMajorStep;
        double majorTickValue;
        
        // Example: range 100 with majorUnit 20 gives 5 steps of width/5; because the loop runs one
        // extra pass, that produces 6 labels (0 to 100 when the minimum is 0).
        minorDistance = (int)(float)(xAxis.rangeBounds/xAxis.minorUnit);
        majorDistance = (int)(float)(xAxis.rangeBounds/xAxis.majorUnit);
        
        xMinorStep = plotSize.getX()/minorDistance;
        xMajorStep = plotSize.getX()/majorDistance;
        // Tick values start at the axis minimum and grow by majorUnit in double arithmetic.
        majorTickValue = xAxis.minBounds;
        
        minorTick = majorTick = 0;
        
        boolean doMinor = (minorTicksX || xAxis.minorGridlines);
        boolean doMajor = (majorTicksX || xAxis.majorGridlines || xLabelsShown);
        
        while (doMinor)
        {
            doMinor = (minorTick < minorDistance);
            
            if(minorTicksX)
            {
                end = tickPos.addCopy(0, minorTickLength);
                gridLines.add(new Line(tickPos, end, gridColor, (float)tickStroke));
            }
            
            if(xAxis.minorGridlines)
            {
                start = new Point(tickPos.getX(), topLeft.getY() + plotSize.getY());
                end = new Point(tickPos.getX(), topLeft.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            minorTick++;                
            tickPos.addRel(xMinorStep, 0);
        }
        
        while (doMajor)
        {
        	XlsxTextBox tempTextBox;
            doMajor = (majorTick < majorDistance);
            
            if (majorTicksX)
            {
                end = gridPos.addCopy(0, majorTickLength);
                gridLines.add(new Line(gridPos, end, gridColor, (float)tickStroke));
            }
            
            if (xAxis.majorGridlines)
            {
                start = new Point(gridPos.getX(), topLeft.getY() + plotSize.getY());
                end = new Point(gridPos.getX(), topLeft.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            if (xLabelsShown)
            {
                // The value is converted to a float string before formatting, which drops double
                // noise. Example: 0.1+0.2 accumulates to 0.30000000000000004 but prints as "0.3".
                tempTextBox = createLabelBox(String.valueOf((float)majorTickValue), xAxis.numFmt);
                if(top)
                {
                    end.setY(labelOffsetY + tempTextBox.getHeight());
                }
                else
                {
                    end.setY(labelOffsetY);
                }
                // Value labels are centered horizontally under their tick.
                end.setX(-1*(tempTextBox.getWidth()/2));
                
                tempTextBox.move(labelPos.addCopy(end));

                xLabelBoxes.add(tempTextBox);
            }
            majorTick++;
            majorTickValue += xAxis.majorUnit;
            gridPos.addRel(xMajorStep, 0);
            labelPos.addRel(xMajorStep, 0);
        }
        fitLabels(xLabelBoxes);
    }
    
    // Category labels on the y axis are not drawn
    private void buildCategoryYLabels()
    {

    }
    
    private void buildDateYLabels()
    {
        Point gridPos, labelPos, tickPos;
        // Y builders walk upward from the axis start, so every step subtracts from y.
        tickPos = yAxis.start.copy();
        gridPos = tickPos.copy();
        labelPos = gridPos.copy();
        
        // Check whether the axis lies in the right half of the chart
        boolean left = (!(Math.abs(botLeft.getX() - yAxis.start.getX()) < (plotSize.getX()/2)));
        
        configureYTicks(tickPos, gridPos, labelPos, left);
                     
        float minorDistance, majorDistance;
        int minorTick, majorTick;
        Point start, end;
        start = new Point();
        end = new Point();
        
        XlsxDateAxis dateAxis = (XlsxDateAxis)yAxis;
        
        minorDistance = 0;
        majorDistance = 0;
        
        if (dateAxis.minorTimeUnit.equals("months"))
        {
            // Unlike the x date builder, the month gap here is not made inclusive. Example:
            // January to March of the same year ending on day 10 gives 2.
            minorDistance = (float)(minorDistance + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12));
            minorDistance = (float)(minorDistance + (dateAxis.dMax.month - dateAxis.dMin.month));
            if (dateAxis.dMax.day >= 15)
            {
                minorDistance++;
            }
        }
        else if (dateAxis.minorTimeUnit.equals("years"))
        {
            minorDistance = (float)(minorDistance + (dateAxis.dMax.year - dateAxis.dMin.year)); 
            
            // If the month is June or later, add another to the count
            if (dateAxis.dMax.month >= 6)
            {
                minorDistance ++;
            }
        }
        else
        {
            minorDistance = yAxis.rangeBounds.floatValue();
        }
        
        if (dateAxis.majorTimeUnit.equals("months"))
        {
            majorDistance = (float)(majorDistance + ((dateAxis.dMax.year - dateAxis.dMin.year) * 12));
            majorDistance = (float)(majorDistance + (dateAxis.dMax.month - dateAxis.dMin.month));
            if (dateAxis.dMax.day >= 15)
            {
                majorDistance++;
            }
        }
        else if (dateAxis.majorTimeUnit.equals("years"))
        {
            majorDistance = (float)(majorDistance + (dateAxis.dMax.year - dateAxis.dMin.year)); 
            
            // If the month is June or later, add another to the count
            if (dateAxis.dMax.month >= 6)
            {
                majorDistance++;
            }
        }
        else
        {
            majorDistance = yAxis.rangeBounds.floatValue();
        }
        
        minorDistance = (int)(minorDistance / yAxis.minorUnit);
        majorDistance = (int)(majorDistance / yAxis.majorUnit);
        
        // Step sizes are measured along the plot height despite their names.
        float xMinorStep = plotSize.getY()/minorDistance;
        float xMajorStep = plotSize.getY()/majorDistance;
        
        // Label dates start at the axis minimum and advance one major unit per major tick.
        EasyDateTime majorTickValue = new EasyDateTime(yAxis.minBounds);
        
        minorTick = majorTick = 0;
        
        boolean doMinor = (minorTicksY || xAxis.minorGridlines);
        boolean doMajor = (majorTicksY || xAxis.majorGridlines || yLabelsShown);
        
        while (doMinor)
        {
            doMinor = (minorTick < minorDistance);
            
            if(minorTicksY)
            {
                // Y ticks extend horizontally by the signed tick length set in configureYTicks.
                end = tickPos.addCopy(minorTickLength, 0);
                gridLines.add(new Line(tickPos, end, gridColor, (float)tickStroke));
            }
            
            if(dateAxis.minorGridlines)
            {
                start = new Point(topLeft.getX(), tickPos.getY());
                end = new Point(topLeft.getX() + plotSize.getX(), tickPos.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            minorTick++;
            tickPos.subRel(0, xMinorStep);
        }
        
        while (doMajor)
        {
            XlsxTextBox tempTextBox;
            doMajor = (majorTick < majorDistance);
            
            if (majorTicksY)
            {
                end = gridPos.addCopy(majorTickLength, 0);
                gridLines.add(new Line(gridPos, end, gridColor, (float)tickStroke));
            }
            
            if (dateAxis.majorGridlines)
            {
                start = new Point(topLeft.getX(), gridPos.getY());
                end = new Point(topLeft.getX() + plotSize.getX(), gridPos.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            if (yLabelsShown)
            {
                tempTextBox = makeNumberOrDateBox(majorTickValue.xlsxnum, yAxis.numFmt);
                if(left)
                {
                    // When left is true the offset is positive, putting the label to the axis's
                    // right; otherwise the box width is added to the offset.
                    end.setX(labelOffsetX);
                }
                else
                {
                    end.setX(labelOffsetX + tempTextBox.getWidth());
                }
                // Labels are centered vertically on their tick.
                end.setY(-1*(tempTextBox.getHeight()/2));
                
                tempTextBox.move(labelPos.addCopy(end));

                yLabelBoxes.add(tempTextBox);
            }
            majorTick++;
            
            if((dateAxis.majorTimeUnit.equals("months")))
            {
            	majorTickValue.addMonths((int)Math.round(yAxis.majorUnit));
            }
            else if ((dateAxis.majorTimeUnit.equals("years")))
            {
            	majorTickValue.addYears((int)Math.round(yAxis.majorUnit));
            }
            else
            {
            	majorTickValue.addDays((int)Math.round(yAxis.majorUnit));
            }
            
            gridPos.subRel(0, xMajorStep);
            labelPos.subRel(0, xMajorStep);
        }
    }
    
    private void buildValueYLabels()
    {
    	Point gridPos, labelPos, tickPos;
    	
        tickPos = yAxis.start.copy();
        gridPos = tickPos.copy();
        labelPos = gridPos.copy();
        
        // Check whether the axis lies in the right half of the chart
        boolean left = !(Math.abs(botLeft.getX() - yAxis.start.getX()) < (plotSize.getX()/2));
        
        //set the labelOffset and ticks
        configureYTicks(tickPos, gridPos, labelPos, left);
                             
        Point start, end;
        start = new Point();
        end = new Point();
        
        // Example: range 50 with majorUnit 10 gives 5 steps of height/5, and 6 labels from the
        // minimum up to the maximum.
        float minorDistance = (int)(float)(yAxis.rangeBounds/yAxis.minorUnit);
        float majorDistance = (int)(float)(yAxis.rangeBounds/yAxis.majorUnit);
        
        double xMinorStep = plotSize.getY()/minorDistance;
        double xMajorStep = plotSize.getY()/majorDistance;
        
        // BigDecimal.valueOf uses the decimal string of each double, so repeated additions stay
        // exact. Example: 0.1 added three times is 0.3, not 0.30000000000000004.
        BigDecimal majorTickValue = BigDecimal.valueOf(yAxis.minBounds);
        
        int minorTick, majorTick;
        minorTick = majorTick = 0;
        
        boolean doMinor = (minorTicksY || yAxis.minorGridlines);
        boolean doMajor = (majorTicksY || yAxis.majorGridlines || yLabelsShown);
        
        while (doMinor)
        {
            doMinor = (minorTick < minorDistance);
            
            if(minorTicksY)
            {
                end = tickPos.addCopy(minorTickLength, 0);
                gridLines.add(new Line(tickPos, end, gridColor, (float)tickStroke));
            }
            
            if(yAxis.minorGridlines)
            {
                start = new Point(topLeft.getX(), tickPos.getY());
                end = new Point(topLeft.getX() + plotSize.getX(), tickPos.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            
            minorTick++;
            tickPos.subRel(0, xMinorStep);
        }
        
        while (doMajor)
        {
            XlsxTextBox tempTextBox;
            doMajor = (majorTick < majorDistance);
            
            if (majorTicksY)
            {
                end = gridPos.addCopy(majorTickLength, 0);
                gridLines.add(new Line(gridPos, end, gridColor, (float)tickStroke));
            }           
            if (yAxis.majorGridlines)
            {
                start = new Point(topLeft.getX(), gridPos.getY());
                end = new Point(topLeft.getX() + plotSize.getX(), gridPos.getY());
                gridLines.add(new Line(start, end, gridColor, (float)gridStroke));
            }
            if (yLabelsShown)
            {
                // The label text is the float value of the running BigDecimal, passed through
                // yAxis.numFmt.
                tempTextBox = createLabelBox(String.valueOf(majorTickValue.floatValue()), yAxis.numFmt);
                if(left) {
                    end.setX(labelOffsetX);
                }
                else {
                    // When left is false, labelOffsetX is negative and the box width is
                    // subtracted, so the box's right edge ends at the offset point.
                    end.setX(labelOffsetX - tempTextBox.getWidth());
                }
                // Raises the label by 66% of its height relative to its tick.
                end.setY(-1*(tempTextBox.getHeight()*(labelWidthRatio)));
                
                tempTextBox.move(labelPos.addCopy(end));
                yLabelBoxes.add(tempTextBox);
            }
            majorTick++;
            majorTickValue = majorTickValue.add(BigDecimal.valueOf(yAxis.majorUnit));
            gridPos.subRel(0, xMajorStep);
            labelPos.subRel(0, xMajorStep);
        }
    }

    /**
     * Configures the x items (ticks, gridlines, labels) and readjusts label and tick positions based on location
     * should have previously determined if a text box should be top or not top -- used for if that item is shown any oposition
     * or on the normal side
     * 
     * @param tickPos	Current pos for tick
     * @param gridPos	Current pos for grid
     * @param labelPos	Current pos for label
     * @param top		Is the axis crossing either the oposite side of the bottom, or outside of the bot value
     */
    private void configureXTicks(Point tickPos, Point gridPos, Point labelPos, boolean top)
    {
        // Not top means labels go below the axis, so the offset is positive as screen y grows
        // downward. An "in" tick is negated to point up into the plot, and "out" keeps the
        // positive length.
        if (!top)
        {
            labelOffsetY = (tickOffset + majorTickLength);
            if ((xAxis.minorTickMarkType != null) && (!xAxis.minorTickMarkType.equals("none")))
            {
                minorTicksX = true;
                if (xAxis.minorTickMarkType.equals("in"))
                {
                    minorTickLength = minorTickLength * -1;
                }
                else if (xAxis.minorTickMarkType.equals("cross"))
                {
                    // A crossing tick starts one length before the axis and is twice as long.
                    // Example: length 4 gives a start shifted by 4 and a tick of 8 spanning both
                    // sides.
                    tickPos.subRel(0, minorTickLength);
                    minorTickLength = minorTickLength * 2;
                }
            }
            else
            {
                minorTicksX = false;
            }

            if ((xAxis.majorTickMarkType != null) && (!xAxis.majorTickMarkType.equals("none")))
            {
                majorTicksX = true;
                if (xAxis.majorTickMarkType.equals("in"))
                {
                    majorTickLength = majorTickLength * -1;
                }
                else if (xAxis.majorTickMarkType.equals("cross"))
                {
                    gridPos.subRel(0, majorTickLength);
                    majorTickLength = majorTickLength * 2;
                }  
            }
            else
            {
                majorTicksX = false; 
            }

        }
        else
        {
        	// For an axis in the upper half, labels go above it and an "out" tick is negated to
        	// point upward, the reverse of the branch above.
        	labelOffsetY = -1 * (tickOffset + majorTickLength);
            if ((xAxis.minorTickMarkType != null) && (!xAxis.minorTickMarkType.equals("none")))
            {
                minorTicksX = true;
                if (xAxis.minorTickMarkType.equals("out"))
                {
                    minorTickLength = minorTickLength * -1;
                }
                else if (xAxis.minorTickMarkType.equals("cross"))
                {
                    tickPos.subRel(0, minorTickLength);
                    minorTickLength = minorTickLength * 2;
                }
            }
            else
            {
                minorTicksX = false;
            }

            if ((xAxis.majorTickMarkType != null) && (!xAxis.majorTickMarkType.equals("none")))
            {
                majorTicksX = true;
                if (xAxis.majorTickMarkType.equals("out"))
                {
                    majorTickLength = majorTickLength * -1;
                }
                else if (xAxis.majorTickMarkType.equals("cross"))
                {
                    gridPos.subRel(0, majorTickLength);
                    majorTickLength = majorTickLength * 2;
                }  
            }
            else
            {
                majorTicksX = false; 
            }
        }
        
        // A null or "none" tickLabelPos hides the labels. "high" anchors the label cursor at the
        // top-left corner, "low" at the bottom-left, and anything else at the axis start.
        if ((xAxis.tickLabelPos != null) && (!xAxis.tickLabelPos.equals("none")))
        {
        	xLabelsShown = true;
            if (xAxis.tickLabelPos.equals("high"))
            {
                labelPos.setX(topLeft.getX());
                labelPos.setY(topLeft.getY());
            }
            else if (xAxis.tickLabelPos.equals("low"))
            {
                labelPos.setX(botLeft.getX());
                labelPos.setY(botLeft.getY());
            }
            else
            {
            	// Just default this to be next to the axis
            	labelPos.setX(xAxis.start.getX());
            	labelPos.setY(xAxis.start.getY());
            }
        }
        else
            xLabelsShown = false;
    }
    
    private void configureYTicks(Point tickPos, Point gridPos, Point labelPos, boolean left)
    {
        if (!left)
        {
        	// When left is false, labels go to the axis's left with a negative offset, and an
        	// "out" tick is negated to point left.
        	labelOffsetX = -1 * (tickOffset + majorTickLength);
            if ((yAxis.minorTickMarkType != null) && (!yAxis.minorTickMarkType.equals("none")))
            {
                minorTicksY = true;
                if (yAxis.minorTickMarkType.equals("out"))
                {
                    minorTickLength = minorTickLength * -1;
                }
                else if (yAxis.minorTickMarkType.equals("cross"))
                {
                    // A crossing y tick starts one length to the left of the axis and is twice as
                    // long, so it spans both sides.
                    tickPos.subRel(minorTickLength, 0);
                    minorTickLength = minorTickLength * 2;
                }
            }
            else
            {
                minorTicksY = false;
            }

            if ((yAxis.majorTickMarkType != null) && (!yAxis.majorTickMarkType.equals("none")))
            {
                majorTicksY = true;
                if (yAxis.majorTickMarkType.equals("out"))
                {
                    majorTickLength = majorTickLength * -1;
                }
                else if (yAxis.majorTickMarkType.equals("cross"))
                {
                    gridPos.subRel(majorTickLength, 0);
                    majorTickLength = majorTickLength * 2;
                }
                  
            }
            else
            {
                majorTicksY = false; 
            }
        }
        else
        {
        	// When left is true, labels go to the right with a positive offset, and an "in" tick
        	// is negated.
        	labelOffsetX = (tickOffset + majorTickLength);
            if ((yAxis.minorTickMarkType != null) && (!yAxis.minorTickMarkType.equals("none")))
            {
                minorTicksY = true;
                if (yAxis.minorTickMarkType.equals("in"))		// Opposite
                {
                    minorTickLength = minorTickLength * -1;
                }
                else if (yAxis.minorTickMarkType.equals("cross"))
                {
                    tickPos.subRel(minorTickLength, 0);
                    minorTickLength = minorTickLength * 2;
                }
            }
            else
            {
                minorTicksY = false;
            }

            if ((yAxis.majorTickMarkType != null) && (!yAxis.majorTickMarkType.equals("none")))
            {
                majorTicksY = true;
                if (yAxis.majorTickMarkType.equals("in"))
                {
                    majorTickLength = majorTickLength * -1;
                }
                else if (yAxis.majorTickMarkType.equals("cross"))
                {
                    gridPos.subRel(majorTickLength, 0);
                    majorTickLength = majorTickLength * 2;
                }  
            }
            else
            {
                majorTicksY = false; 
            }
        }
        
        // A null or "none" tickLabelPos hides the labels. "high" anchors the label cursor at the
        // bottom-right corner, "low" at the bottom-left, and anything else at the axis start; the
        // builders then step upward from there.
        if ((yAxis.tickLabelPos != null) && (!yAxis.tickLabelPos.equals("none")))
        {
        	yLabelsShown = true;
            if (yAxis.tickLabelPos.equals("high"))
            {
                labelPos.setX(botRight.getX());
                labelPos.setY((botRight.getY()));
            }
            else if (yAxis.tickLabelPos.equals("low"))
            {
                labelPos.setX(botLeft.getX());
                labelPos.setY(botLeft.getY());
            }
            else
            {
            	// Just default this to be next to the axis
            	labelPos.setX(yAxis.start.getX());
            	labelPos.setY(yAxis.start.getY());
            }
        }
        else
            yLabelsShown = false;
    }
    
    private XlsxTextBox createLabelBox(String text, String numFmt)
    {
        ArrayList<String> wd = new ArrayList<String>();
        ArrayList<Color> c = new ArrayList<Color>();
        ArrayList<OfficeFont> f = new ArrayList<OfficeFont>();
        String temp = "";
        
        // An empty format leaves the text as given. Otherwise the text is parsed as a number and
        // formatted, and any exception, such as parsing a category name, falls back to the raw
        // text.
        if (!(numFmt.equals("")))
        {
            XlsxNumPropertyHelper xn = new XlsxNumPropertyHelper();
            
            try
            {
            	temp = xn.simpleConvertForCharts(Double.parseDouble(text), numFmt);
            }
            catch(Exception oops)
            {
            	temp = text;
            }
	}
        else
        {
            temp = text;
        }
        wd.add(temp);
        c.add(new Color(java.awt.Color.BLACK));
        f.add(labelFont); 
        
        // The box is created at a 100 by 100 placeholder size with centered text, then resized to
        // its measured content height and width.
        XlsxTextBox box = new XlsxTextBox(this.resolution, 100, 100,  wd, c, f, "ctr");
        box.setHeight(box.calcContentHeight());
        box.setWidth(box.calcContentWidth());
        return box;
    }
    
    /**
     * Makes the text box for a number or date with its number format.
     * @param date      the number or date that will be used to fill the textbox
     * @param numFmt    the format that will be used for the textbox
     * @return          an XlsxTextBox with any number format applied    
     */
    protected XlsxTextBox makeNumberOrDateBox(double date, String numFmt)
    {
        // Unlike createLabelBox, there is no fallback: the formatter's result for the numeric
        // value is used directly.
        ArrayList<String> wd = new ArrayList<String>();
        ArrayList<Color> c = new ArrayList<Color>();
        ArrayList<OfficeFont> f = new ArrayList<OfficeFont>();

        XlsxNumPropertyHelper nc = new XlsxNumPropertyHelper();
        wd.add(nc.simpleConvertForCharts(date, numFmt));
        c.add(new Color(java.awt.Color.BLACK));
        f.add(labelFont); 

        XlsxTextBox box = new XlsxTextBox(resolution, 100, 100, wd, c, f, "ctr");
        box.setHeight(box.calcContentHeight());
        box.setWidth(box.calcContentWidth());
        return box;
    }
    
    /**
     * Checks the sum of the widths of the labels.  If it is bigger than the range of the axis,
     * then all of the labels are rotated and shifted based on their height
     * @param boxList	ArrayList of the labels to check the combined width for
     */
    private void fitLabels(ArrayList<XlsxTextBox> boxList)
    {
        XlsxTextBox box;
        double totalSize = 0;
        
        Point vec;
        
        // Sums every label width. An empty list sums to 0, so no label is moved.
        Iterator<XlsxTextBox> it = boxList.iterator();
        while(it.hasNext())
        {
            box = it.next();
            totalSize += box.getWidth();
        }
        
        // check against a little less so that some text does not
        // interfere with the edge of the end of the chart.
        if ((totalSize*.9) > (xAxis.end.getX() - xAxis.start.getX()))
        {
            // The labels are rotated when 90% of their total width exceeds the x axis length.
            // Example: ten 60 px labels total 600, and 540 exceeds a 500 px axis, so all of them
            // rotate.
            it = boxList.iterator();
            while(it.hasNext())
            {
                box = it.next();

                // Each box moves right by half its width, rotates, then moves by half of its
                // content height as measured after the rotation.
                vec = new Point(box.getWidth()/2, 0);
                box.move(vec);

                box.rotate();

                vec = new Point((box.calcContentHeight())/2, 0); 
                box.move(vec);
            }
        }
    }
    
    /**
     * Outputs the image as a draw ready set
     *
     * @param pageRenderInfo Information on the current page being rendered
     */
    public void draw(OfficePageRenderInfo pageRenderInfo)
    {   
        // The drawing order is axis lines, then gridlines with tick marks, then x labels, then y
        // labels, so the labels are drawn after every line.
        Iterator<Line> it = axisLines.iterator();
        Line tempLine;
        
        while(it.hasNext())
        {            
            tempLine = it.next();
            tempLine.draw(pageRenderInfo);
        }
        
        it = gridLines.iterator();
        while(it.hasNext())
        {            
            tempLine = it.next();
            tempLine.draw(pageRenderInfo);
        }
        
        Iterator<XlsxTextBox> itText = xLabelBoxes.iterator();
        XlsxTextBox tempText;
        while (itText.hasNext())
        {
            tempText = itText.next();
            tempText.draw(pageRenderInfo);
        }
        
        itText = yLabelBoxes.iterator();
        while (itText.hasNext())
        {
            tempText = itText.next();
            tempText.draw(pageRenderInfo);
        }
        

    }
}
