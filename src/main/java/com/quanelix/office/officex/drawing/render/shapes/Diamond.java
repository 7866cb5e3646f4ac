/*
 * Computes five integer points from the shape's box, rotates them and adds the polygon through
 * OfficeGraphics.addPoly before Shape.draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Draws a diamond: the box's four edge midpoints joined.
 */
public class Diamond extends Shape
{
	public Diamond(ShapeProperties prop)
	{
		super(prop);
	}

	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		float x = getPosition().getX(), y = getPosition().getY(), w = getWidth(), h = getHeight();
		// Order: top, right, bottom, left, then top again, so the fifth point closes the outline;
		// coordinates are cut to int.
		int[] xs = { (int) (x + w / 2), (int) (x + w), (int) (x + w / 2), (int) x, (int) (x + w / 2) };
		int[] ys = { (int) y, (int) (y + h / 2), (int) (y + h), (int) (y + h / 2), (int) y };
		rotate(xs, ys);
		OfficeGraphics.addPoly(ri, xs, ys, xs.length, sp);
		super.draw(ri);
	}
}
