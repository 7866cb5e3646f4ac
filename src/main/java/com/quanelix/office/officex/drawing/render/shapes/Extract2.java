/*
 * Draws a triangle filling the shape's box, with its apex at the middle of the top edge and its
 * base along the bottom edge.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Flow chart extract.
 */
public class Extract2 extends Shape {

	/** Constructor. */
	public Extract2(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		int x[] = new int[3];
		int y[] = new int[3];

		// The apex x is the left plus right edge, truncated to int and halved by the shift; left
		// 10 and right 31 give 41, so the apex is at 20.
		x[0] = ((int) (getPosition().getX() + getBotRightCorner().getX())) >>> 1;
		y[0] = (int) getPosition().getY();
		x[1] = (int) getPosition().getX();
		y[1] = (int) getBotRightCorner().getY();
		x[2] = (int) getBotRightCorner().getX();
		y[2] = (int) getBotRightCorner().getY();
		OfficeGraphics.addPoly(rinfo, x, y, 3, sp);
		super.draw(rinfo);
	}
}
