/*
 * Draws the off-page connector as a five-point polygon. The rectangle's sides stop short of the
 * bottom, and two edges close it, meeting at a point in the middle of the bottom edge.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/** Flow chart off-page connector. */
public class FlowChartOffPageConnector extends Shape {
	
	/** Constructor. */
	public FlowChartOffPageConnector(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		int x[] = new int[5];
		int y[] = new int[5];
		// Depth of the bottom point is 0.1915 of the box height, truncated. A box 100 tall gives
		// 19, so the side edges end 19 above the bottom.
		int stepY = (int) ((getBotRightCorner().getY() - getPosition().getY()) * .1915);

		x[0] = (int) getPosition().getX();
		y[0] = (int) (getBotRightCorner().getY() - stepY);
		x[1] = (int) getPosition().getX();
		y[1] = (int) getPosition().getY();
		x[2] = (int) getBotRightCorner().getX();
		y[2] = (int) getPosition().getY();
		x[3] = (int) getBotRightCorner().getX();
		y[3] = (int) (getBotRightCorner().getY() - stepY);
		// The tip's x is the halved sum of the left and right edges, computed as in the other
		// shapes.
		x[4] = ((int) (getPosition().getX() + getBotRightCorner().getX())) >>> 1;
		y[4] = (int) getBotRightCorner().getY();
		OfficeGraphics.addPoly(rinfo, x, y, 5, sp);
		super.draw(rinfo);
	}
}
