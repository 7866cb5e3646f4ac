package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.Drawable;
import com.quanelix.office.officex.helper.Point;

/**
 * Anything that is placed on a text line: characters, words and inline graphics. It has a
 * position (top left, in pixels) and a size.
 */
public abstract class LineContent implements Drawable
{
	/**
	 * pos may be null until the content is placed.
	 */
	public Point pos;
	public float width;
	public float height;

	@Override
	public Point getPosition()
	{
		return pos;
	}

	@Override
	public void setPosition(Point position) throws InterruptedException
	{
		this.pos = position == null ? null : position.copy();
	}

	/** Moves by the offset dt. */
	@Override
	public void move(Point dt) throws InterruptedException
	{
		// Throws NullPointerException while pos is null, which is why callers in Line check
		// getPosition first.
		this.pos = pos.addCopy(dt);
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

	/** Height above the baseline; content without a font stands on the baseline. */
	public float getAscendingHeight()
	{
		return getHeight();
	}

	/** Height below the baseline. */
	public float getDescendingHeight()
	{
		return 0;
	}

	/** Space kept between this line and the next. */
	public float getLeading()
	{
		return 0;
	}
}
