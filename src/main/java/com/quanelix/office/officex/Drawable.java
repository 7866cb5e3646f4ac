package com.quanelix.office.officex;

import com.quanelix.office.officex.helper.Point;

/**
 * Interface Drawable
 * <p>
 * Interface used to draw items on a page.
 * 
 * @see OfficePageRenderInfo
 * 
 */
public interface Drawable
{
	
	/**
	 * Used to draw an item on a page.
	 * 
	 * @param renderInfo
	 *           OfficePageRenderInfo - Info about the page to be drawn on.
	 * @throws InterruptedException
	 */
	public void draw(OfficePageRenderInfo renderInfo)
		throws InterruptedException;

	/**
	 * Moves an item on a page.
	 * 
	 * @param dt
	 *           Point
	 * @throws InterruptedException
	 */
	public void move(Point dt)
		throws InterruptedException;

	/**
	 * Used to set the position of an Item on a page.
	 * 
	 * @param position
	 *           Point
	 * @throws InterruptedException
	 */
	public void setPosition(Point position)
		throws InterruptedException;

	/**
	 * Gets the position of the item in the page image.
	 * 
	 * @return Point (x, y)
	 */
	public Point getPosition();

}
