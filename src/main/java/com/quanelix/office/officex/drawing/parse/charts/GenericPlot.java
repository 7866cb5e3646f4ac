package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.charts.axes.Axis;
import com.quanelix.office.officex.drawing.parse.charts.axes.CategoryAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.DateAxis;
import com.quanelix.office.officex.drawing.parse.charts.axes.ValueAxis;
import com.quanelix.office.officex.drawing.parse.charts.types.BarPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.LinePlot;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxDateTime;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base for plots: collects series, binds axes by id, and derives axis units and bounds from the
 * series extremes.
 */
public abstract class GenericPlot {

	public ArrayList<ChartSeries> series;
	public Integer maxSeriesLen;
	public Integer currentSeriesNumber;
	public Axis xAxis;
	public Axis yAxis;
	public Axis zAxis;
	protected int axisid1;
	protected int axisid2;
	protected int axisid3;
	public double xMaxSeriesNumber;
	public double xMinSeriesNumber;
	public double yMaxSeriesNumber;
	public double yMinSeriesNumber;
	public double ySeriesSpread;
	public double xSeriesSpread;
	public String grouping;
	
	public boolean isCartesian = false;
	
	private final double majorUnitFactor = 3.0;
	private final double minorUnitFactor = 5.0;
	private final double boundsPadding = 3.0;
	private final double defaultStep = 1.0;

	public DataLabelSet dataLabels;

	public GenericPlot(){
		// Float.MIN_VALUE is the smallest positive float, not the most negative, so an
		// all-negative series never lowers this starting maximum.
		this.xMaxSeriesNumber = Float.MIN_VALUE;
		this.xMinSeriesNumber = Float.MAX_VALUE; // TODO use Float.NEGATIVE_INFINITY?
		this.yMaxSeriesNumber = Float.MIN_VALUE;
		this.yMinSeriesNumber = Float.MAX_VALUE; // TODO use Float.NEGATIVE_INFINITY?
		this.series = new ArrayList<ChartSeries>();
		this.currentSeriesNumber = 0;
		// Starts below any size so the first added series always sets the length.
		this.maxSeriesLen = Integer.MIN_VALUE;
		this.axisid1 = -1;
		this.axisid2 = -1;
		this.axisid3 = -1;			
	}

	public void addAxes(ArrayList<Axis> ax){
		Axis one =  null;
		Axis two  = null;
		Axis three = null;

		//these are assigned/overwritten
		for(Axis a: ax){
			// Only axes whose id matches one of this plot's three ids are kept, in list order; the
			// third match marks a 3D chart.
			if(a.axisId == this.axisid1 || a.axisId == this.axisid2 || a.axisId == this.axisid3){
				if(one == null){
					one = a;
				} else if(two == null){
					two = a;
				} else{
					three = a;
				}
			}
		}
		if(three != null){ //purely visual axis
			// With three axes, the one that no other axis crosses is taken as the depth axis; this
			// indexes positions 0 to 2, so the list must hold at least three entries.
			if(ax.get(0).axisId != ax.get(1).crossAxisId && ax.get(0).axisId != ax.get(2).crossAxisId){
				this.zAxis = ax.get(0);
				one = ax.get(1);
				two = ax.get(2);
			} 
			if(this.zAxis == null && ax.get(1).axisId != ax.get(0).crossAxisId && ax.get(1).axisId != ax.get(2).crossAxisId){
				this.zAxis = ax.get(1);
				one = ax.get(0);
				two = ax.get(2);
			}
			if(this.zAxis == null && ax.get(2).axisId != ax.get(0).crossAxisId && ax.get(2).axisId != ax.get(1).crossAxisId){
				this.zAxis = ax.get(2);
			}
		}
		//check of null here?
		if(one.axisPos.equals("l") || one.axisPos.equals("r")){
			//both charts
			this.yAxis = one;
		} else if(one.axisPos.equals("t") || one.axisPos.equals("b")){
			//xy charts
			this.xAxis = one;
		}
		// An axis positioned l or r becomes the y axis and one at t or b the x axis, so a later
		// axis on the same side replaces the earlier one.
		if(two.axisPos.equals("l") || two.axisPos.equals("r")){
			//both charts
			this.yAxis = two;
		} else if(two.axisPos.equals("t") || two.axisPos.equals("b")){
			//xy charts
			this.xAxis = two;
		}
	}

	/*
	 * TODO: Refactor
	 */
	public void addSeries(ChartSeries chs){
		//the chart series max index is the max data point number among series
		if(this.series == null || chs == null){
			return;
		}
		// maxSeriesLen tracks the longest series seen, measured in data points.
		if(this.maxSeriesLen < chs.dataPoints.size()){
			this.maxSeriesLen = chs.dataPoints.size();
		}
		this.series.add(chs);
	}

	/*
	 * TODO Move this to Rendering Code
	 */
	public void autoFillAxes(){
		if(this.xAxis != null){
			if(this.xAxis instanceof ValueAxis){
				// Bounds fixed in the file take precedence over the min and max collected from the
				// series data.
				this.fillValueAxis((ValueAxis) this.xAxis, this.xSeriesSpread,
						this.xAxis.minBounds != null ? this.xAxis.minBounds : this.xMinSeriesNumber,
						this.xAxis.maxBounds != null ? this.xAxis.maxBounds : this.xMaxSeriesNumber);
			}else if(this.xAxis instanceof CategoryAxis){
				this.fillCategoryAxis((CategoryAxis) this.xAxis);
			} else if(this.xAxis instanceof DateAxis){
				this.fillDateAxis((DateAxis)this.xAxis, 
						this.xAxis.minBounds != null ? this.xAxis.minBounds : this.xMinSeriesNumber,
						this.xAxis.maxBounds != null ? this.xAxis.maxBounds : this.xMaxSeriesNumber);
			}
		}
		if(this.yAxis != null){
			if(this.yAxis instanceof ValueAxis){
				this.fillValueAxis((ValueAxis) this.yAxis, this.ySeriesSpread,
						this.yAxis.minBounds != null ? this.yAxis.minBounds : this.yMinSeriesNumber,
						this.yAxis.maxBounds != null ? this.yAxis.maxBounds : this.yMaxSeriesNumber);
			} else if(this.yAxis instanceof CategoryAxis){
				this.fillCategoryAxis((CategoryAxis) this.yAxis);
			} else if(this.yAxis instanceof DateAxis){
				this.fillDateAxis((DateAxis)this.yAxis,  
						this.yAxis.minBounds != null ? this.yAxis.minBounds : this.yMinSeriesNumber,
						this.yAxis.maxBounds != null ? this.yAxis.maxBounds : this.yMaxSeriesNumber);
			}
		}
	}

	private void fillValueAxis(ValueAxis ax, double spread, double min, double max){
		if(ax.majorUnit == null){
			// Example: for a span of 80, niceStep yields 10, giving 8 parts.
			ax.majorUnit = this.niceStep(Math.max(spread, max-min));
		}
		if(ax.minorUnit == null){
			ax.minorUnit = ax.majorUnit / this.minorUnitFactor;
		}
		if(ax.maxBounds == null){
			// Bounds are rounded to whole multiples of the major unit.
			ax.maxBounds = this.roundUpBound(ax.crossLocation, ax.majorUnit, ax.minorUnit, max);
			//here we check to see if there is an empty space between 0 and the y bounds
			//this is used to get rid of that.
			if(this.shouldResetMax(ax) == true){
				// When an all-negative range sits at least three major units below zero
				// (majorUnitFactor), the top is pinned to 0 and the step is recomputed from the
				// min.
				ax.maxBounds = 0.0;
				ax.majorUnit = this.niceStep(Math.abs(min));
			}
		}
		if(ax.minBounds == null){
			ax.minBounds = this.roundDownBound(ax.crossLocation, ax.majorUnit, ax.minorUnit, min);
			if(this.shouldResetMin(ax) == true){
				// A positive min below half the max, or a negative min within one major unit of
				// zero, is snapped to 0 and the max is recomputed with the new step.
				ax.minBounds = 0.0;
				ax.majorUnit = this.niceStep(Math.abs(ax.maxBounds));
				ax.maxBounds = this.roundUpBound(ax.crossLocation, ax.majorUnit, ax.minorUnit, max);
			}
		}
		ax.rangeBounds = ax.maxBounds - ax.minBounds;
	}

	private void fillCategoryAxis(CategoryAxis ax){
		if (ax.majorUnit == null) {
			ax.majorUnit = defaultStep;
		}
		if (ax.minorUnit == null) {
			ax.minorUnit = defaultStep / 2;
		}
		if (ax.maxBounds == null) {
			// The category count is the highest data-point key in the first series plus one; this
			// throws if that series is empty.
			ax.maxBounds = (double) (this.series.get(0).dataPoints.entrySet().stream().max((x, y)->x.getKey() > y.getKey() ? 1 : -1).get().getKey()+1);
			//category stepping is based on how many max possible ticks we find
			while ((ax.maxBounds / ax.majorUnit) > 80.0){

				// The step widens until there are at most 80 ticks; for example, 200 categories
				// ends with a step of 3, giving about 66.7 ticks.
				ax.majorUnit += defaultStep;
			}
			if (ax.majorUnit > defaultStep) {
				ax.maxBounds = (ax.maxBounds / ax.majorUnit);
				ax.minorUnit = ax.majorUnit / 2.0;}
		}
		if (ax.minBounds == null) {
			ax.minBounds = 0.0;
		}
		ax.rangeBounds = ax.maxBounds - ax.minBounds;
	}

	private void fillDateAxis(DateAxis ax, double min, double max){
		//first we deal with the dates based on the min and max 'bounds': at this point
		//the 'num' values of the bounds will be whatever was picked up by the SpPrs for the axis
		ax.dMin = new XlsxDateTime(min);
		ax.dMax = new XlsxDateTime(max);
		if (ax.majorTimeUnit == null) {
			double range = max-min;
			// 775 days or fewer is shown in days, up to 240 months in months, and longer spans in
			// years.
			if (range <= 775){
				ax.majorTimeUnit = "days";
			} else if(ax.dMax.month_Total()-ax.dMin.month_Total() <= 240){
				ax.majorTimeUnit = "months";
			} else{
				ax.majorTimeUnit = "years";
			}
		}
		if(ax.majorUnit == null){
			if(ax.majorTimeUnit.equals("days")){
				if((max-min) <= 25){
					ax.majorUnit = 1.0;
				} else if ((max-min) <= 50){
					ax.majorUnit = 2.0;
				} else if ((max-min) <= 125){
					ax.majorUnit = 5.0;
				} else if ((max-min) <= 375){
					ax.majorUnit = 15.0;
				} else{
					ax.majorUnit = 31.0;
				}
			} else if (ax.majorTimeUnit.equals("months")){
				if ((ax.dMax.month_Total()-ax.dMin.month_Total()) <= 25.0){
					ax.majorUnit = 1.0;
				}else if ((ax.dMax.month_Total()-ax.dMin.month_Total()) <= 75.0){
					ax.majorUnit = 3.0;
				} else if ((ax.dMax.month_Total()-ax.dMin.month_Total()) <= 125){
					ax.majorUnit = 4.0;
				} else if ((ax.dMax.month_Total()-ax.dMin.month_Total()) <= 175){
					ax.majorUnit = 6.0;
				} else{
					ax.majorUnit = 12.0;
				}
			} else{
				int step = (int) 1.0f;
				// Years step by one more per 25 years of span; for example, 60 years gives a step
				// of 3.
				while(ax.dMax.year-ax.dMin.year >= 25*step){
					step++;
				}
				ax.majorTimeUnit = "years";
				ax.majorUnit = (double) step;
			}
		}
		if(ax.minorTimeUnit == null){
			ax.minorTimeUnit = ax.majorTimeUnit;
		}

		//we set a default minor unit as half the major unit
		if(ax.minorUnit == null){
			//done with the major axis - let's sort out the ticks
			ax.minorUnit = ax.majorUnit / 2;
		}
		/* The process for determining the thing is: 
		 * 1. find the first tick here by cutting extra stuff (the .d in the doc doesn't get used)
		 * 	Here we have to determine where the first tick is (the labels are still decided by range, but that is handled by whoever is handling this chart render type)
		 * 
		 * 2. Find the number of ticks we have here based on the max. By subtracting max and min we know steps. (The max bound by this point will always be a round decimal)
		 * */
		if(ax.minBounds == null){
			//we floor on min since we want the first tick to include the earliest possible value
			if(ax.majorTimeUnit.equals("months")){
				ax.dMin.floorMonthForCharts();
			} else if(ax.majorTimeUnit.equals("years")){
				ax.dMin.floorYearForCharts();
			}
			ax.minBounds = ax.dMin.xlsxnum;
			ax.categoryMinBounds = 0;
		} else{
			//since it's known now, we need to normalize the bounds differently
			//TODO make all of this a function
			if(this.series.get(0).dataPoints.get(0).getLeft().numVal() != null){
				int iter = 0;
				for(Map.Entry ent : this.series.get(0).dataPoints.entrySet()){
					if(((ChartSeries.dpt) ((OfficeHelper.Pair) ent.getValue()).getLeft()).numVal() >= ax.minBounds){
						//idx is never specified past the layer of axis, so i can get away with this
						ax.categoryMinBounds = iter;
						break;
					}
					iter++;
				}
			}
		}
		if(ax.maxBounds == null){
			//figure out how much we're adding - ceil(diff / step) * step
			float numScaleDown = 0;
			if(ax.majorTimeUnit.equals("months")){
				numScaleDown = (float) ((ax.dMax.year - ax.dMin.year) * 12.0 );
				numScaleDown += (ax.dMax.month - ax.dMin.month);
				// A max date on or after day 15 counts as an extra month, and in the years branch
				// a month of 6 or later counts as an extra year, before rounding up to the step.
				numScaleDown += ax.dMax.day >= 15.0 ? 1.0 : 0.0;
				int scaledMonths = (int) (Math.ceil(numScaleDown/ax.majorUnit) * ax.majorUnit);
				//here we add the scaled month difference by adding an XlsxDateTime object to our min date (dMin)
				XlsxDateTime maxDate = ax.dMin.copy();
				maxDate.addMonths(scaledMonths);
				ax.dMax = maxDate;
			} else if(ax.majorTimeUnit.equals("years")){
				// we add 1 -(perform "rounding"), the round down (outside math.ceil)
				numScaleDown = (float) (ax.dMax.year - ax.dMin.year);
				numScaleDown += ax.dMax.month >= 6.0 ? 1.0 : 0.0;
				int scaledYears = (int) (Math.ceil(numScaleDown/ax.majorUnit) * ax.majorUnit);
				//here we add the scaled year difference by adding an XlsxDateTime object to our min date (dMin)
				XlsxDateTime maxDate = ax.dMin.copy();
				maxDate.addYears(scaledYears);
				ax.dMax = maxDate;
			} else{
				int scaledDays = (int) (Math.ceil((ax.dMax.xlsxnum - ax.dMin.xlsxnum)/ax.majorUnit) * ax.majorUnit);
				XlsxDateTime maxDate = ax.dMin.copy();
				maxDate.addDays(scaledDays);	
				ax.dMax = maxDate;
			}
			// One day is added so that the last tick date is inside the range.
			ax.maxBounds = ax.dMax.xlsxnum + 1; 
		}
		ax.categoryMaxBounds = this.series.get(0).dataPoints.size()-1; //since it's units from min to max and their index, this is the number of ticks we have
		ax.categoryRange = ax.categoryMaxBounds - ax.categoryMinBounds + 1;
		ax.rangeBounds = ax.maxBounds - ax.minBounds;
	}

	/**
	 * We step through 1*10^n, 2*10^n and 5*10^n up to the range and keep the largest step 
	 * that divides the range into 5 to 10 parts
	 */
	private double niceStep(double range){
		// Returns 1 when no candidate step gives 5 to 10 parts. Candidates start at 0.01 for
		// ranges of 50 or less; a range of 0 returns 1 immediately.
		double max = this.defaultStep;
		double powIter = 1.0;
		double exp = 1.0; 
		double base = (range > 50 ? 1.0 : 0.01);
		double f;
		while(true){
			f = base * exp * powIter; 
			if(f >= range){
				break;
			}
			int iter = (int) Math.ceil(range/f);
			if(iter >= 5 && iter <= 10){
				max = f;
			}
			if(exp == 5.0){
				exp = 1.0;
				powIter *= 10;
			} else if(exp == 2.0){
				exp = 5.0;
			} else{
				exp = 2.0;
			}
		}
		return max;
	}

	/** 
	 * if we are dealing with a bar here, let's see what's going on. If the difference between the actual bound 
	 * difference is less than whatever amount is in the step, we add another section. This only happens if 
	 * the bar is on the maximum part of the bar chart (otherwise the bound comes later). 
	 */
	private double roundUpBound(String crossLocation, double step, double minor, double boundCandidate){
		// The float cast drops double precision from the rounded bound.
		double currentBounds = (float) Math.ceil((boundCandidate) / step) * step;
		boolean plotTypeModifier = false;
		boolean xPlotTypeModifier = false;
		if(this instanceof BarPlot || this instanceof LinePlot){
			plotTypeModifier = true;
			if(this instanceof BarPlot){
				xPlotTypeModifier = ((BarPlot) this).is3d;
			}
		}
		boolean maxBound = crossLocation.equals("max");
		boolean diffLessThanMinor = (currentBounds-boundCandidate) >= 0 && Math.abs(currentBounds-boundCandidate) <= Math.abs(minor);
		// For 2D bar and line plots that are not crossed at max, a bound within one minor unit
		// above the data gains an extra step of headroom.
		if(plotTypeModifier && !maxBound && diffLessThanMinor && !xPlotTypeModifier){
			currentBounds += step;
		}
		return currentBounds;
	}

	private double roundDownBound(String crossLocation, double step, double minor, double boundCandidate){
		double currentBounds = (float) Math.floor((boundCandidate) / step) * step;
		boolean plotTypeModifier = false;
		if(this instanceof BarPlot || this instanceof LinePlot){
			plotTypeModifier = true;
		}
		boolean minBound = crossLocation.equals("min");
		// An exact multiple also counts as within a minor unit, so a bar or line min of 20 with a
		// step of 10 becomes 10.
		boolean diffLessThanMinor = boundCandidate-currentBounds == 0 || Math.abs(currentBounds-boundCandidate) <= Math.abs(minor);
		if(plotTypeModifier && !minBound && diffLessThanMinor){
			currentBounds -= step;
		}
		return currentBounds;
	}

	private boolean shouldResetMax(Axis ax){
		if(ax.maxBounds < 0 && ax.crossLocation.equals("autoZero")){
			//if we have a -ve value as our max bound and the distance 
			//between 0 and the max bound is at least three major steps, we reset it.
			if(Math.abs(ax.maxBounds)-(ax.majorUnit)*this.majorUnitFactor >= 0){
				return true;
			}
		}
		return false;
	}

	private boolean shouldResetMin(Axis ax){
		if(ax.minBounds != 0 && ax.crossLocation.equals("autoZero")){
			if(ax.minBounds > 0){
				if(ax.minBounds < ax.maxBounds/2){
					return true;
				} 
			} else if(ax.minBounds < 0){
				if((1.0)*(ax.majorUnit)-Math.abs(ax.minBounds) >= 0){
					return true;
				}
			}
		}
		return false;
	}
}
