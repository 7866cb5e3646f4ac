package com.quanelix.office.officex;

import com.quanelix.office.officex.helper.Point;

/**
 * Defines the draw, move, setPosition and getPosition methods which all shapes need for rendering.
 */
public interface 	Drawable
{
	/**
	 * Draws the screen content by rendering lines, shapes, text etc onto the information gain from the info parameter.
	 * 
	 * @param info
	 *            Information gain from the render or container class
	 */
	public void draw(OfficePageRenderInfo info);

	/**
	 * moves the screen content to the point given
	 * 
	 * @param point
	 *            the point which the screen content will be moved to
	 */
	public void move(Point point);

	/**
	 * Sets the position of the screen content to the point given
	 * 
	 * @param position
	 *            the point which the screen content will be set to
	 */
	public void setPosition(Point position);

	/**
	 * Allows access to the screen content position point
	 * 
	 * @return the current point of this content
	 */
	public Point getPosition();
}
