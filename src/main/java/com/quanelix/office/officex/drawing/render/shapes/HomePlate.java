/*
 * Draws a pentagon pointing right. A rectangular body ends in two edges that meet at mid-height on
 * the right edge, and the first adjustment sets how far across the body reaches.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Home plate.
 * 
 * Adjusts:
 * <ol>
 * <li>Front slope.</li>
 * </ol>
 */
public class HomePlate extends Shape {

	/** Constructor. */
	public HomePlate(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {
		// adjust is the amount of forward slant
		float aheadRatio = .66f;
		if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
			// The adjustment is read on a 0-100000 scale and inverted, so larger values give a
			// longer point. A value of 25000 gives a ratio of 0.75, placing the shoulders three
			// quarters of the way across. Without an adjustment the ratio stays 0.66.
			aheadRatio = 1 - (sp.adj.get(0).floatValue() / 100000f);
		}

		// default vectors are always 5 points
		int x[] = new int[5];
		int y[] = new int[5];

		x[0] = (int) getPosition().getX();
		y[0] = (int) getPosition().getY();
		x[1] = (int) (getPosition().getX() + (getWidth() * aheadRatio));
		y[1] = (int) getPosition().getY();
		x[2] = (int) getBotRightCorner().getX();
		y[2] = (int) (getPosition().getY() + (getHeight() * .5f));
		x[3] = (int) (getPosition().getX() + (getWidth() * aheadRatio));
		y[3] = (int) getBotRightCorner().getY();
		x[4] = (int) getPosition().getX();
		y[4] = (int) getBotRightCorner().getY();
		OfficeGraphics.addPoly(rinfo, x, y, 5, sp);
		super.draw(rinfo);
	}
}
