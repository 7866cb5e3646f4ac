package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;

/**
 * A block laid out on the page (container, paragraph, table, cell, barrier): its top left
 * position in pixels, its size, its borders and whether it runs right to left.
 */
public abstract class OnScreen
{
	/**
	 * These are public fields; subclasses such as Paragraph assign pos and width directly.
	 */
	public Point pos;
	public float width;
	public float height;
	protected Borders borders;
	protected boolean rToL;

	public Point getPosition()
	{
		return pos;
	}

	public void setPosition(Point pos) throws InterruptedException
	{
		this.pos = pos == null ? null : pos.copy();
	}

	/** Moves by the offset delta. */
	public void move(Point delta) throws InterruptedException
	{
		// Throws NullPointerException while pos is null; Paragraph overrides this to skip unplaced
		// paragraphs.
		this.pos = pos.addCopy(delta);
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	public float getHeight()
	{
		return height;
	}

	public void setHeight(float height)
	{
		this.height = height;
	}

	public Borders getBorders()
	{
		return borders;
	}

	public void setBorders(Borders borders)
	{
		this.borders = borders;
	}

	public boolean getrToL()
	{
		return rToL;
	}

	public void setrToL(boolean rToL)
	{
		this.rToL = rToL;
	}

	/** Draws the block; a block that only takes room (a barrier) draws nothing. */
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
	}

	/** The rectangle taken on the page. */
	public Range getRange()
	{
		// A null position is passed on as is.
		return new Range(pos, width, height);
	}
}
