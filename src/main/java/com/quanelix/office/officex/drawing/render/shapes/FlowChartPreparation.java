/*
 * Draws a hexagon with pointed left and right ends. The top and bottom edges are inset from each
 * side by a fifth of the width, and both side vertices sit at mid-height.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Flow chart preparation.
 */
public class FlowChartPreparation extends Shape {

	/** Constructor. */
	public FlowChartPreparation(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		// Inset of the top and bottom edges from each end is one fifth of the width. A width of
		// 100 gives 20, leaving a top edge 60 long.
		float distanceCorners = (getBotRightCorner().getX() - getPosition()
				.getX()) / 5f;

		int x[] = new int[7];
		int y[] = new int[7];

		x[0] = (int) getPosition().getX();
		// The left vertex sits at mid-height, the halved sum of top and bottom.
		y[0] = ((int) (getPosition().getY() + getBotRightCorner().getY())) >>> 1;
		x[1] = (int) (getPosition().getX() + distanceCorners);
		y[1] = (int) getPosition().getY();
		x[2] = (int) (getBotRightCorner().getX() - distanceCorners);
		y[2] = (int) getPosition().getY();
		x[3] = (int) getBotRightCorner().getX();
		y[3] = ((int) (getPosition().getY() + getBotRightCorner().getY())) >>> 1;
		x[4] = (int) (getBotRightCorner().getX() - distanceCorners);
		y[4] = (int) getBotRightCorner().getY();
		x[5] = (int) (getPosition().getX() + distanceCorners);
		y[5] = (int) getBotRightCorner().getY();
		// The seventh point repeats the first, so the outline returns to its start. The count of 7
		// passed to addPoly includes it.
		x[6] = (int) getPosition().getX();
		y[6] = ((int) (getPosition().getY() + getBotRightCorner().getY())) >>> 1;
		OfficeGraphics.addPoly(rinfo, x, y, 7, sp);
		super.draw(rinfo);
	}
}
