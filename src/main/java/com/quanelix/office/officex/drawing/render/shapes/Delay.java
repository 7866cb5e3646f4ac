/*
 * Builds the outline as one closed integer polygon, rotates it and passes it to
 * OfficeGraphics.addPoly before Shape.draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Draws the flowchart delay symbol: a box whose right half is rounded into a half ellipse.
 */
public class Delay extends Shape
{
	private static final int STEPS = 24;

	public Delay(ShapeProperties prop)
	{
		super(prop);
	}

	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		float x = getPosition().getX(), y = getPosition().getY(), w = getWidth(), h = getHeight();
		// Points: top-left corner, STEPS + 1 arc points, bottom-left corner and the first point
		// again to close it.
		int n = STEPS + 4;
		int[] xs = new int[n], ys = new int[n];
		xs[0] = (int) x; ys[0] = (int) y;
		for (int i = 0; i <= STEPS; i++) {
			// Angles run from minus half pi (top) through zero (right) to half pi (bottom), 7.5
			// degrees apart.
			double a = -Math.PI / 2 + Math.PI * i / STEPS;
			xs[i + 1] = (int) (x + w / 2 + Math.cos(a) * w / 2);
			ys[i + 1] = (int) (y + h / 2 + Math.sin(a) * h / 2);
		}
		xs[n - 2] = (int) x; ys[n - 2] = (int) (y + h);
		xs[n - 1] = (int) x; ys[n - 1] = (int) y;
		rotate(xs, ys);
		OfficeGraphics.addPoly(ri, xs, ys, n, sp);
		super.draw(ri);
	}
}
