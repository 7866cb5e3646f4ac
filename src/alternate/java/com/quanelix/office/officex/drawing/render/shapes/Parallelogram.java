package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * A 4 sided Parallelogram shape
 *
 */
public class Parallelogram extends Shape {

	/** Creates a Parallelogram shape
	 * @param sp A ShapeProperties object
	 */

	public Parallelogram (ShapeProperties sp) {

		super (sp);
	}

	/** Draws the Parallelogram shape.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		// If the document has associated geom settings, apply them
		float offset;
		if (sp.adj != null && sp.adj.size() > 0) {
			// The first adjust value is a fraction of 21600; for example 5400 on a width of 100
			// gives an offset of 25.
			offset = (getBotRightCorner().getX() - getPosition().getX()) * (sp.adj.get (0).floatValue() / 21600f);
		}
		else {
			// Without adjust values the slant defaults to a fifth of the width, so a width of 100
			// gives 20.
			offset = ((getBotRightCorner().getX() - getPosition().getX()) / 5f);
		}
		int[] xCoords = new int[5];
		int[] yCoords = new int[5];

		// Lay out the points
		xCoords[0] = (int) (getPosition().getX() + offset);
		yCoords[0] = (int) getPosition().getY();

		xCoords[1] = (int) getBotRightCorner().getX();
		yCoords[1] = (int) getPosition().getY();

		xCoords[2] = (int) (getBotRightCorner().getX() - offset);
		yCoords[2] = (int) getBotRightCorner().getY();

		xCoords[3] = (int) getPosition().getX();
		yCoords[3] = (int) getBotRightCorner().getY();

		// The last point repeats the first to close the outline, which is why five points are
		// passed.
		xCoords[4] = (int) (getPosition().getX() + offset);
		yCoords[4] = (int) getPosition().getY();

		// Draw the parallelogram
		OfficeGraphics.addPoly (pri, xCoords, yCoords, 5, sp);
		super.draw (pri);

	}
}
