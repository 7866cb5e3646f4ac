package com.quanelix.office.officex.xlsx.helper;

import com.quanelix.office.officex.helper.Color;

public class XlsxHelper
{
	private XlsxHelper()
	{
	}
	
	// ======================================================================
	// Static Classes
	// ======================================================================
	public static class Pair<XPOS,YPOS>
	{
		private XPOS xValue;
		private YPOS yValue;
		
		public Pair()
		{
			xValue = null;
			yValue = null;
		}
		
		public Pair ( XPOS first, YPOS second )
		{
			xValue = first;
			yValue = second;
		}
		
		public XPOS getX()
		{
			return xValue;
		}
		
		public YPOS getY()
		{
			return yValue;
		}
		
		public XPOS getTop()
		{
			return xValue;
		}
		
		public YPOS getBot()
		{
			return yValue;
		}

		public XPOS getPositive()
		{
			return xValue;
		}
		
		public YPOS getNegative()
		{
			return yValue;
		}
		
		public void setX( XPOS value )
		{
			xValue = value;
		}
		
		public void setY( YPOS value )
		{
			yValue = value;
		}
		
		public void setTop( XPOS value )
		{
			xValue = value;
		}
		
		public void setBot( YPOS value )
		{
			yValue = value;
		}

		public void setPositive( XPOS value )
		{
			xValue = value;
		}
		
		public void setNegative( YPOS value )
		{
			yValue = value;
		}
	}
	
	public static class ColoredCell
	{
		public String Number;
		public Color Color;
		
		public ColoredCell()
		{
			Number = "";
			Color = null;
		}
		
		public ColoredCell( String number )
		{
			Number = number;
			Color = null;
		}
		
		public ColoredCell( String number, Color color )
		{
			Number = number;
			Color = color;
		}
	}
	
	/**
	 * Rounds the number to the given power of ten.
	 * @param number the number to round
	 * @param precision the power of ten to round to
	 * @return the rounded number
	 */
	public static long roundDigit( int number, int precision)
	{
		long longval = (long) number;
		// Adds half of a step and truncates; precision 2 turns 149 into 100 and 150 into 200.
		long digit = (long) (longval+5*Math.pow( 10, precision-1)); // add half of the rounding step
		// Truncation moves toward zero, so negative inputs are not rounded symmetrically.
		digit = (long) (digit / Math.pow( 10, precision )); // truncate the digits below the precision
		digit *= (long) Math.pow( 10, precision ); // scale back up
		
		return digit;
	}
	
	public static double roundDigit(double number, int precision)
	{
		// The first cast drops fractions before the division, so this only rounds to powers of ten
		// of at least 1.
		double digit = (long) (number+5*Math.pow( 10, precision-1)); // add half of the rounding step
		digit = (long) (digit / Math.pow( 10, precision )); // truncate the digits below the precision
		digit *= (long) Math.pow( 10, precision ); // scale back up
		
		return digit;
	}
	
	public static long eyeballRound(double number)
	{
		return Math.round( number ); // rounds for the passed number
	}
	
	// Euclid's Greatest Common Denominator

	public static int greatestCommonDenominator (int x, int y) {
		// Euclid's algorithm; with y = 0 it returns x, and with negative input the result can be
		// negative.
		return (y==0) ? x : greatestCommonDenominator(y, x % y);
	}
	
	// recursive version of Euclid's Greatest Common Denominator
	
	public static double greatestCommonDenominator (double x, double y) {
		// Using floating-point remainder means non-integer inputs can end on a value near zero
		// rather than exactly 0.
		return (y==0) ? x : greatestCommonDenominator(y, x % y);
	}
}
