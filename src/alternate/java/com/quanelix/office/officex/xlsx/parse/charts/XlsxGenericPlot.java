/*
 * Holds the series and the two axes of one chart plot, and fills in any axis scale values the
 * chart left unset: major and minor units, lower and upper bounds, and their range. addAxes picks
 * axes from a map by the plot's two axis ids and sorts them into xAxis or yAxis by position.
 * addSeries appends series and tracks the longest one, and autoFillAxes then sends each axis, by
 * subtype, to a value, category or date fill routine. Those routines read the shared data extents
 * and spreads in the public x and y fields, with explicit axis bounds taking their place. Call
 * addAxes and addSeries before autoFillAxes; category and date filling read the first series, so
 * at least one must be present.
 */
package com.quanelix.office.officex.xlsx.parse.charts;

import com.quanelix.office.officex.xlsx.helper.EasyDateTime;
import com.quanelix.office.officex.xlsx.helper.XlsxHelper;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxCategoryAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxDateAxis;
import com.quanelix.office.officex.xlsx.parse.charts.axes.XlsxValueAxis;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxBarPlot;
import com.quanelix.office.officex.xlsx.parse.charts.types.XlsxLinePlot;

import java.util.ArrayList;
import java.util.Map;

public abstract class XlsxGenericPlot
{
    public String grouping;
    public ArrayList<XlsxChartSeries> series;
    /**
     * Largest dataPoints size among added series; it starts at Integer.MIN_VALUE so the first
     * series always replaces it.
     */
    public Integer maxSeriesLen;
    public Integer currentSeriesNumber;
    public String legendPos;
    public char legendOrientation;
    public int xmlMaxNum;
    public int xmlMinNum;
    public XlsxAxis xAxis;
    public XlsxAxis yAxis;
    /**
     * Ids of the axes this plot uses; addAxes looks both up in the axis map, and -1 stands until
     * an id is assigned.
     */
    protected int axisid1 = -1;
    protected int axisid2 = -1;
    
    public boolean isCartesian;
    
    /**
     * Data extents; autoFillAxes uses them as an axis's min and max whenever that axis has no
     * explicit bound.
     */
    public double xMaxSeriesNumber;
    public double xMinSeriesNumber;
    public double yMaxSeriesNumber;
    public double yMinSeriesNumber;
    public double ySeriesSpread;                                                       // used to compute value axis values
    /**
     * Passed to the x axis fill as the spread from which a value axis derives its major unit.
     */
    public double xSeriesSpread;
    
    //VALUE AXIS PROPERTIES
    private final double baseFactor = 2; 

    
    public XlsxGenericPlot()
    {
        /*
         * These values to compare for simplicity to replace the first values seen
         */
        xMaxSeriesNumber = -Float.MAX_VALUE;
        xMinSeriesNumber= Float.MAX_VALUE;
        yMaxSeriesNumber= -Float.MAX_VALUE;
        yMinSeriesNumber= Float.MAX_VALUE;
        
        series = new ArrayList<XlsxChartSeries>();
        currentSeriesNumber = Integer.valueOf(0);
        maxSeriesLen = Integer.MIN_VALUE;
    }
    
    /**
     * A left or right axis becomes yAxis and a top or bottom axis becomes xAxis; any other
     * position is ignored. If both ids resolve to the same orientation, the axis from axisid2
     * overwrites the one from axisid1, and an id missing from the map leaves that side unchanged.
     */
    public void addAxes(Map<Integer, XlsxAxis> axes)
    {
        XlsxAxis ax = axes.get(axisid1); 
        if (ax != null)
        {
            if(ax.axisPos.equals("l") || ax.axisPos.equals("r"))
                yAxis = ax;
            else if (ax.axisPos.equals("t") || ax.axisPos.equals("b")) //Where are horizontal bar charts deployed? Bottom axis?
                xAxis = ax;
        }

        ax = axes.get( axisid2); 
        if (ax != null)
        {
            if(ax.axisPos.equals("l") || ax.axisPos.equals("r"))
                yAxis = ax;
            else if (ax.axisPos.equals("t") || ax.axisPos.equals("b")) //Where are horizontal bar charts deployed? Bottom axis?
                xAxis = ax;
        }
    }
    
    public void addSeries(XlsxChartSeries s)
    {
        if (series == null || s == null)
            return;
        
        // Keeps the largest point count seen, e.g. adding series of 4, 9 and 6 points leaves 9.
        if (maxSeriesLen < s.dataPoints.size())
            maxSeriesLen =  s.dataPoints.size();
        
        series.add(s);
    }

    /**
     * An explicit minBounds or maxBounds replaces the matching data extent before dispatch, so a
     * fixed bound both survives and steers the derived units. Category axes get no spread, and an
     * axis of any other subtype is left untouched.
     */
    public void autoFillAxes()
    {
        if (xAxis != null)
        {
            if (xAxis instanceof XlsxValueAxis)
                fillValueAxis((XlsxValueAxis)xAxis, xSeriesSpread,
                        (xAxis.minBounds != null ? 
                        xAxis.minBounds.doubleValue(): xMinSeriesNumber), 
                        (xAxis.maxBounds != null ? 
                        xAxis.maxBounds.doubleValue(): xMaxSeriesNumber));
            else if (xAxis instanceof XlsxCategoryAxis)
                fillCategoryAxis((XlsxCategoryAxis)xAxis, 
                        (xAxis.minBounds != null ? 
                        xAxis.minBounds.doubleValue(): xMinSeriesNumber), 
                        (xAxis.maxBounds != null ? 
                        xAxis.maxBounds.doubleValue(): xMaxSeriesNumber));
            else if (xAxis instanceof XlsxDateAxis)
                fillDateAxis((XlsxDateAxis)xAxis, xSeriesSpread, 
                        (xAxis.minBounds != null ? 
                        xAxis.minBounds.doubleValue(): xMinSeriesNumber), 
                        (xAxis.maxBounds != null ? 
                        xAxis.maxBounds.doubleValue(): xMaxSeriesNumber));
        }
        if (yAxis != null)
        {
            if (yAxis instanceof XlsxValueAxis)
                fillValueAxis((XlsxValueAxis)yAxis, ySeriesSpread, 
                        (yAxis.minBounds != null ? 
                        yAxis.minBounds.doubleValue(): yMinSeriesNumber), 
                        (yAxis.maxBounds != null ? 
                        yAxis.maxBounds.doubleValue(): yMaxSeriesNumber));
            else if (yAxis instanceof XlsxCategoryAxis)
                fillCategoryAxis((XlsxCategoryAxis)yAxis, 
                        (yAxis.minBounds != null ? 
                        yAxis.minBounds.doubleValue(): yMinSeriesNumber), 
                        (yAxis.maxBounds != null ? 
                        yAxis.maxBounds.doubleValue(): yMaxSeriesNumber));
            else if (yAxis instanceof XlsxDateAxis)
                fillDateAxis((XlsxDateAxis)yAxis, ySeriesSpread, 
                        (yAxis.minBounds != null ? 
                        yAxis.minBounds.doubleValue(): yMinSeriesNumber), 
                        (yAxis.maxBounds != null ? 
                        yAxis.maxBounds.doubleValue(): yMaxSeriesNumber));
        }
    }
    
    /**
     * Fills unset values in dependency order: the major unit from the spread, the minor unit as a
     * fifth of it, the upper bound, then the lower bound. The lower-bound step may rewrite the
     * major unit and the upper bound again, so the upper bound must be set first. Preset values
     * are kept.
     */
    private void fillValueAxis(XlsxValueAxis val, double maxSpread, 
                                    double minSeriesVal, double maxSeriesVal) 
    {
        if (val.majorUnit == null)
            val.majorUnit = computeMajorUnit(maxSpread);

        if (val.minorUnit == null)
            val.minorUnit = val.majorUnit/5;
        
        if (val.maxBounds == null)  //maximum bound
        {
            val.maxBounds = roundUpBound(val.crossLocation, val.majorUnit, val.minorUnit, maxSeriesVal);
            // With the axis crossing at autoZero and the rounded top at least two major units
            // below zero, the top is pinned at zero and the unit is re-derived from the size of
            // the minimum; e.g. data down to -370 gives a major unit of 50.
            if (shouldResetMax(val))
            {
                val.maxBounds = 0.0;
                val.majorUnit = computeMajorUnit(Math.abs(minSeriesVal));
            }
        }

        if (val.minBounds == null)  //minimum bound
        {
            val.minBounds = roundDownBound(val.crossLocation, val.majorUnit, val.minorUnit, minSeriesVal);
            // When the rounded bottom is nonzero but within two major units of zero, the axis
            // starts at zero instead, and the top is rounded again with a unit re-derived from it.
            // Example: major 50 and minor 10 round data starting at 80 down to 50, and 100 - 50 >
            // 0, so the bottom becomes 0.
            if (shouldResetMin(val))
            {
                val.minBounds = 0.0;
                val.majorUnit = computeMajorUnit(Math.abs(val.maxBounds));
                val.maxBounds = roundUpBound(val.crossLocation, val.majorUnit, val.minorUnit, maxSeriesVal);
            }
        }
        
        val.rangeBounds = val.maxBounds - val.minBounds;    
    }
    
    private void fillCategoryAxis(XlsxCategoryAxis val, double minSeriesVal, double maxSeriesVal)
    {
        if (val.majorUnit == null)
            val.majorUnit = 1d;

        if (val.minorUnit == null)
            val.minorUnit = .5;
        
        if (val.maxBounds == null)
        {
            val.maxBounds = (double) series.get(0).dataPoints.size();
            //check to see if over 50 categories, 
            //if so adjust the major unit so that it can always be 
            //less than 50
            while ((val.maxBounds / val.majorUnit) >= 50)
            {
                    val.majorUnit++;
            }
            // A grown unit also replaces any preset minor unit with half of itself. Example: 120
            // points step the unit through 1, 2 and 3, since 120 and 60 are at least 50 and 40 is
            // not, giving maxBounds 40 and minorUnit 1.5.
            if (val.majorUnit > 1)
            {
                //adjust maxBounds to take into account majorUnit
                val.maxBounds = (double) (val.maxBounds / val.majorUnit);
                val.minorUnit = val.majorUnit / 2;
            }
        }
        
        if (val.minBounds == null)
            val.minBounds = 0d;
        
        val.rangeBounds = val.maxBounds - val.minBounds;
    }
    
    /**
     * dMin and dMax are rebuilt from the passed serial numbers on every call. autoFillAxes passes
     * an explicit bound in place of the data extent, so such a bound also drives the unit choice.
     */
    private void fillDateAxis(XlsxDateAxis val, double maxSpread, double minSeriesVal, double maxSeriesVal)
    {
        val.dMin = new EasyDateTime(minSeriesVal);
        val.dMax = new EasyDateTime(maxSeriesVal);
        
        //assume the whole diff in days
        if (val.majorTimeUnit == null)
        {
            // Spans up to 775 stay in days; otherwise a month_Total difference up to 240 selects
            // months, and anything larger selects years.
            if (maxSeriesVal - minSeriesVal <= 775)
                val.majorTimeUnit = "days";
            else if (val.dMax.month_Total() - val.dMin.month_Total() <= 40 * 6)
                val.majorTimeUnit = "months";
            else
                val.majorTimeUnit = "years";
        }
        
        if (val.majorUnit == null)
        {
            if (val.majorTimeUnit.equals("days"))
            {           
                // Day steps scale with the span; e.g. a 100-day span falls in the up-to-125 band
                // and steps every 5 days.
                if (maxSeriesVal - minSeriesVal <= 25)
                    val.majorUnit = 1d;
                else if (maxSeriesVal - minSeriesVal <= 50)
                    val.majorUnit = 2d;
                else if (maxSeriesVal - minSeriesVal <= 125)
                    val.majorUnit = 5d;
                else if (maxSeriesVal - minSeriesVal <= 375)
                    val.majorUnit = 15d;
                else
                    val.majorUnit = 31d;
            }
            else if (val.majorTimeUnit.equals("months"))
            {
                // Months use the same banding on the month_Total difference; e.g. 60 months gives
                // a step of 3.
                if ((val.dMax.month_Total() - val.dMin.month_Total()) <= 25)
                    val.majorUnit = 1d;
                else if ((val.dMax.month_Total() - val.dMin.month_Total()) <= 75)
                    val.majorUnit = 3d;
                else if ((val.dMax.month_Total() - val.dMin.month_Total()) <= 125)
                    val.majorUnit = 4d;
                else if ((val.dMax.month_Total() - val.dMin.month_Total()) <= 175)
                    val.majorUnit = 6d;
                else 
                    val.majorUnit = 12d;
            }
            else
            {
                //grow the unit in years until at most 25 units span the range
                int i = 1;
                // Example: a 60-year difference fails the checks against 25 and 50 and passes 75,
                // so the unit is 3 years.
                while ((val.dMax.year - val.dMin.year) > (25 * i))
                {
                    i++;
                }
                val.majorTimeUnit = "years";
                val.majorUnit = i * 1d;
            }
        }
        
        // Unset minor values follow the major ones: the same time unit and half the step.
        if (val.minorTimeUnit == null)
            val.minorTimeUnit = val.majorTimeUnit;
        
        if (val.minorUnit == null)
            val.minorUnit = val.majorUnit / 2;
        
        // Without a lower bound, dMin goes through floorMonthForCharts or floorYearForCharts for
        // month or year units before its serial becomes the bound, and the category window starts
        // at the first point.
        if (val.minBounds == null)
        {
            if (val.majorTimeUnit.equals("months"))
                val.dMin.floorMonthForCharts();
            else if (val.majorTimeUnit.equals("years"))
                val.dMin.floorYearForCharts();
            val.minBounds = val.dMin.xlsxnum;
            val.categoryMinBounds = 0;
        }
        else
        {
            //determine the "categoryMinBounds"
            if (series.get(0).dataPoints.get(0).getX().numVal() != null)
            {
                int i = 0;
                for (Map.Entry pt: series.get(0).dataPoints.entrySet())
                {
                    //first category at or above the minimum bound
                    if (((XlsxChartSeries.dpt) ((XlsxHelper.Pair) pt.getValue()).getX()).numVal() >= val.minBounds)
                    {
                        val.categoryMinBounds = i;
                        break;
                    }
                    else
                        i++;
                }
            }
        }

        if (val.maxBounds == null)
        {
            //span from dMin to dMax in time units
            float tCat = (float) 0;
            if (val.majorTimeUnit.equals("months"))
            {
                //compute from dMin to dMax months amount
                //adjust for days that hit 15 or more
                //then round up to a multiple of the major unit amount
                tCat += (val.dMax.year - val.dMin.year) * 12;
                // Example: dMin January 2020 and dMax August 20 2021 with major unit 3 give 12 + 7
                // + 1 = 20 months, rounded up to 21, so dMax becomes dMin plus 21 months.
                tCat += (val.dMax.month - val.dMin.month);
                tCat += (val.dMax.day >= 15 ? 1 : 0);
                tCat = (float)Math.ceil((tCat / val.majorUnit));
                tCat *= val.majorUnit;
                
                EasyDateTime e = val.dMin.copy();
                e.addMonths((int)tCat);
                val.dMax = e;
            }
            else if (val.majorTimeUnit.equals("years"))
            {
                //compute from dMin to dMax years amount, adding one
                //when the month of dMax is 6 or more,
                //then round up to a multiple of the major unit amount
                tCat += (val.dMax.year - val.dMin.year);
                // Example: a 7-year difference with dMax month at 6 or more gives 8, and a major
                // unit of 5 rounds that up to 10 years past dMin.
                tCat += (val.dMax.month >= 6 ? 1: 0);
                tCat = (float)(Math.ceil(tCat / val.majorUnit)); 
                
                tCat = (float) (Math.ceil(tCat) * val.majorUnit);                
                EasyDateTime e = val.dMin.copy();
                e.addYears((int)tCat);
                val.dMax = e;
            }
            else
            {
                //days - compute from dMin to dMax and round up to a multiple of the major unit amount
                tCat = (float) (val.majorUnit * Math.ceil(((val.dMax.xlsxnum - val.dMin.xlsxnum) / val.majorUnit)));
                
                EasyDateTime e = val.dMin.copy();
                e.addDays((int)tCat);
                val.dMax = e;
            }
            // The upper bound becomes the serial of the rebuilt dMax, a whole number of major time
            // units after dMin.
            val.maxBounds = val.dMax.xlsxnum;
        }
        
        // The category window always ends at the last point of the first series, whatever the date
        // bounds.
        val.categoryMaxBounds = series.get(0).dataPoints.size() - 1;
        val.cagetoryRange = val.categoryMaxBounds - val.categoryMinBounds;
        
        val.rangeBounds = val.maxBounds - val.minBounds;
    }
    
    /**
     * Steps start at 0.01 for ranges up to 50 and at 1 above, and the loop runs while the step is
     * below the range. If no step qualifies, as for a range of 0.01 or less, the result is 1.
     * Example: 370 tries 1, 2, 5, 10, 20, then 50 (8 parts, kept), 100 (4 parts) and 200, and
     * stops at 500, returning 50.
     */
    private double computeMajorUnit(double valInRange)
    {
        //try steps of 1, 2 and 5 times a power of ten and keep the last
        //one that splits the range into 5 to 10 parts
        double magnitude = 1;
        double mantissa = 1;
        double maxPctInChartMinor = .01d;
        double majorInChartMinor = 1d;
        
        if (valInRange > 50)
            maxPctInChartMinor = 1d; //100%
        
        while (mantissa * maxPctInChartMinor * magnitude < (valInRange))
        {
            if (Math.ceil(valInRange / (mantissa * maxPctInChartMinor * magnitude)) >= 5
                    && Math.ceil(valInRange / (mantissa * maxPctInChartMinor * magnitude)) <= 10)
                majorInChartMinor = mantissa * maxPctInChartMinor * magnitude;
            
            if (mantissa == 5)
            {
                mantissa = 1;
                magnitude = magnitude * 10;
            }
            else if (mantissa == 2)
            {
                mantissa = 5;
            }
            else if (mantissa == 1)
            {
                mantissa = 2;
            }
        }

        return majorInChartMinor;
    }
    
    /**
     * Rounds the top up to a multiple of the major unit, with the quotient cast to float. For bar
     * and line plots not crossing at "max", a top on or within one minor unit of the data gets
     * another major unit of headroom: with major 50 and minor 10, a max of 200 or 195 gives 250,
     * while 170 gives 200.
     */
    private double roundUpBound(String crossLocation, double majorUnit, double minorUnit, double maxSeriesVal)
    {
        double maxBound = ((float)Math.ceil(maxSeriesVal / majorUnit)) * majorUnit;
        
        if (this instanceof XlsxBarPlot || this instanceof XlsxLinePlot)
            if (!crossLocation.equals("max"))
                if (maxBound == maxSeriesVal || Math.abs(maxBound - maxSeriesVal) <= Math.abs(minorUnit))
                    maxBound = maxBound + majorUnit;

        return maxBound;
    }
    
    /**
     * Rounds down and, for bar and line plots not crossing at "min", moves one major unit lower
     * when the data minimum is on or within one minor unit of the bound; e.g. major 50, minor 10
     * and minimum 60 give 50, then 0.
     */
    private double roundDownBound(String crossLocation, double majorUnit, double minorUnit, double minSeriesVal)
    {        
        double minBound = ((float)Math.floor(minSeriesVal / majorUnit)) * majorUnit;

        if (this instanceof XlsxBarPlot || this instanceof XlsxLinePlot)
            if (!crossLocation.equals("min"))
                if (minBound == minSeriesVal || Math.abs(minBound - minSeriesVal)<= Math.abs(minorUnit))
                    minBound = minBound - majorUnit;

        return minBound;
    }
    
    /**
     * True only when the rounded top is negative, the axis crosses at autoZero and the top lies at
     * least two major units below zero; e.g. -100 with major 50 qualifies, -50 does not.
     */
    private boolean shouldResetMax(XlsxAxis axis)
    {
        if (axis.maxBounds < 0 && axis.crossLocation.equals("autoZero"))
        {
            if (Math.abs(axis.maxBounds) - (axis.majorUnit * 2) >= 0)
                return true;
            else
                return false;
        }
        return false;
    }
    
    /**
     * True when the rounded bottom is nonzero, the axis crosses at autoZero and its magnitude is
     * under two major units; with major 50, bottoms of 50 and -50 qualify, while 100 does not.
     */
    private boolean shouldResetMin(XlsxAxis axis)
    {
        if (axis.minBounds != 0 && axis.crossLocation.equals("autoZero"))
        {
            if ((axis.majorUnit * 2) - Math.abs(axis.minBounds) > 0)
                return true;
            else
                return false;
        }
        return false;
    }
}
