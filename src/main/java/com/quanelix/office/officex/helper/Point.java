package com.quanelix.office.officex.helper;

/** A position on the page in pixels (x to the right, y downwards). */
public class Point
{
	public float x;
	public float y;

	public Point()
	{
	}

	/**
	 * Coordinates are stored as float, so double arguments lose precision beyond about seven
	 * significant digits.
	 */
	public Point(double x, double y)
	{
		this.x = (float) x;
		this.y = (float) y;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void setX(double x)
	{
		this.x = (float) x;
	}

	public void setY(double y)
	{
		this.y = (float) y;
	}

	public Point copy()
	{
		return new Point(x, y);
	}

	/** A new point moved by (dx, dy). */
	public Point addCopy(double dx, double dy)
	{
		// The sum is computed in double and narrowed once; this point stays unchanged.
		return new Point(x + dx, y + dy);
	}

	public Point addCopy(Point p)
	{
		return addCopy(p.x, p.y);
	}

	/** A new point moved back by (dx, dy). */
	public Point subCopy(double dx, double dy)
	{
		return new Point(x - dx, y - dy);
	}

	public Point subCopy(Point p)
	{
		return subCopy(p.x, p.y);
	}

	/** Moves this point by (dx, dy). */
	public Point addRel(double dx, double dy)
	{
		// The double sum is narrowed back to float; returning this allows chained moves.
		x += dx;
		y += dy;
		return this;
	}

	/** Moves this point back by (dx, dy). */
	public Point subRel(double dx, double dy)
	{
		x -= dx;
		y -= dy;
		return this;
	}

	public Point move(Point delta)
	{
		return addRel(delta.x, delta.y);
	}

	public Point moveRight(double d)
	{
		x += d;
		return this;
	}

	public Point moveLeft(double d)
	{
		x -= d;
		return this;
	}

	public Point moveDown(double d)
	{
		y += d;
		return this;
	}

	public Point moveUp(double d)
	{
		y -= d;
		return this;
	}

	@Override
	public boolean equals(Object o)
	{
		// Compares exact float values, so points that differ only by rounding are unequal.
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode()
	{
		return Float.hashCode(x) * 31 + Float.hashCode(y);
	}

	@Override
	public String toString()
	{
		return "(" + x + ", " + y + ")";
	}
}
