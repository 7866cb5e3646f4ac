/*
 * Draws a rectangle with its top-left corner cut off diagonally. The five-point polygon runs from
 * the left edge up to the top edge and then round the other three corners.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Flow chart punched card.
 */
public class FlowChartPunchedCard extends Shape {

	/** Constructor. */
	public FlowChartPunchedCard(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		int x[] = new int[5];
		int y[] = new int[5];
		// The cut spans one fifth of the width and one fifth of the height, each truncated to int.
		// A 100 by 50 box cuts from 10 below the corner to 20 right of it.
		int stepX = (int) ((getBotRightCorner().getX() - getPosition().getX()) / 5f);
		int stepY = (int) ((getBotRightCorner().getY() - getPosition().getY()) / 5f);

		x[0] = (int) getPosition().getX();
		y[0] = (int) (getPosition().getY() + stepY);
		x[1] = (int) (getPosition().getX() + stepX);
		y[1] = (int) getPosition().getY();
		x[2] = (int) getBotRightCorner().getX();
		y[2] = (int) getPosition().getY();
		x[3] = (int) getBotRightCorner().getX();
		y[3] = (int) getBotRightCorner().getY();
		x[4] = (int) getPosition().getX();
		y[4] = (int) getBotRightCorner().getY();
		OfficeGraphics.addPoly(rinfo, x, y, 5, sp);
		super.draw(rinfo);
	}
}
