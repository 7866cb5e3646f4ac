/*
 * Holds four float side widths, each read and changed on its own through accessors, plus a copy
 * that duplicates all four.
 */
package com.quanelix.office.officex.layout;

/** Space kept free on the four sides of a box, in pixels. */
public class Margin
{
	private float left;
	private float right;
	private float top;
	private float bottom;

	/**
	 * Every side starts at zero, the default for float fields.
	 */
	public Margin()
	{
	}

	public Margin(float left, float right, float top, float bottom)
	{
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public float getLeft() { return left; }
	public void setLeft(float left) { this.left = left; }
	public float getRight() { return right; }
	public void setRight(float right) { this.right = right; }
	public float getTop() { return top; }
	public void setTop(float top) { this.top = top; }
	public float getBottom() { return bottom; }
	public void setBottom(float bottom) { this.bottom = bottom; }

	/**
	 * The fields are primitives, so changing the copy leaves this margin unchanged.
	 */
	public Margin copy()
	{
		return new Margin(left, right, top, bottom);
	}
}
