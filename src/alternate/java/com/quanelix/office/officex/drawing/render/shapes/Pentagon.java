package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/** 
 * A 5 sided Pentagon Shape
 *
 */
public class Pentagon extends Shape {

	/** Creates a Pentagon shape
	 * @param sp A ShapeProperties object
	 */
	public Pentagon (ShapeProperties sp) {

		super (sp);
	}

	/** Draws a Pentagon shape
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {

		float xCut = 0f, yCut = 0f;
		int[] xCoords = new int[6];
		int[] yCoords = new int[6];

		// distance of x cut from left edge and right edge
		xCut = Math.abs (getBotRightCorner().getX() - getPosition().getX()) * 0.1915f;

		// distance of y cut from top edge
		yCut = Math.abs (getBotRightCorner().getY() - getPosition().getY()) * 0.383f;

		// set up the coordinates for the poly shape
		xCoords[0] = (int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		// The apex is centred horizontally; its x truncates to int before the unsigned shift, as
		// in Or.
		yCoords[0] = (int) getPosition().getY();

		xCoords[1] = (int) getBotRightCorner().getX();
		// The side corners sit about 38% of the height down from the top.
		yCoords[1] = (int) (getPosition().getY() + yCut);

		xCoords[2] = (int) (getBotRightCorner().getX() - xCut);
		yCoords[2] = (int) getBotRightCorner().getY();

		xCoords[3] = (int) (getPosition().getX() + xCut);
		yCoords[3] = (int) getBotRightCorner().getY();

		xCoords[4] = (int) getPosition().getX();
		yCoords[4] = (int) (getPosition().getY() + yCut);

		// The apex repeats here to close the path, giving six points for five sides.
		xCoords[5] = (int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		yCoords[5] = (int) getPosition().getY();

		OfficeGraphics.addPoly (pri, xCoords, yCoords, 6, sp);
		super.draw (pri);
	}
}
