package com.quanelix.office.officex.helper;

/** The rectangle taken by something on the page, as x and y extents. */
public class Range
{
	private float xMin;
	private float xMax;
	private float yMin;
	private float yMax;

	/**
	 * Width and height are added to the top-left corner, so (10, 20) with width 5 and height 3
	 * gives x 10..15 and y 20..23.
	 */
	public Range(Point topLeft, double width, double height)
	{
		this.xMin = topLeft.getX();
		this.yMin = topLeft.getY();
		this.xMax = (float) (xMin + width);
		this.yMax = (float) (yMin + height);
	}

	public Range(Point topLeft, Point bottomRight)
	{
		this.xMin = topLeft.getX();
		this.yMin = topLeft.getY();
		this.xMax = bottomRight.getX();
		this.yMax = bottomRight.getY();
	}

	public float getxMin()
	{
		return xMin;
	}

	public void setxMin(float xMin)
	{
		this.xMin = xMin;
	}

	public float getxMax()
	{
		return xMax;
	}

	public void setxMax(float xMax)
	{
		this.xMax = xMax;
	}

	public float getyMin()
	{
		return yMin;
	}

	public float getyMax()
	{
		return yMax;
	}

	public boolean containsYPosition(float y)
	{
		// Both ends are inclusive, so a y equal to yMin or yMax counts as inside.
		return y >= yMin && y <= yMax;
	}

	/** True when the two ranges do not overlap horizontally or vertically. */
	public static boolean areRangesSeparate(Range a, Range b)
	{
		// Ranges that only touch along an edge count as separate.
		return a.xMax <= b.xMin || b.xMax <= a.xMin || a.yMax <= b.yMin || b.yMax <= a.yMin;
	}

	/** True when the two ranges share some horizontal extent; y is not looked at. */
	public static boolean doRangesXOverlap(Range a, Range b)
	{
		// The comparison is strict, so ranges sharing only an edge do not overlap.
		return a.xMin < b.xMax && b.xMin < a.xMax;
	}

	@Override
	public String toString()
	{
		return "Range[" + xMin + ".." + xMax + ", " + yMin + ".." + yMax + "]";
	}
}
