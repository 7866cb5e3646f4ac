package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * A '+' shaped Shape
 *
 */
public class Plus extends Shape {
	/**
	 * The arm length is recomputed by setup on every draw, so changes to size or adjust values
	 * take effect.
	 */
	float arm;

	/** Creates a Plus shape
	 * @param sp A ShapeProperties object
	 */
	public Plus (ShapeProperties sp) {

		super (sp);
	}

	/**
	 *  A setup method called from draw() to compute the position of the upright bar and the arm bar
	 *
	 */

	public void setup() {
		// If the document has specified geometry settings, apply them
		if (! sp.adj.isEmpty() && sp.adj.get (0) != null) {
			arm = sp.adj.get (0).floatValue();
			// The arm scales by the shorter side, so the bars stay proportional on a narrow box.
			if (Math.abs (getBotRightCorner().getX() - getPosition().getX()) <= Math.abs (getBotRightCorner().getY() - getPosition()
							.getY())) {
				// An adjust value of 5400 on a width of 80 gives an arm of 20.
				arm = (arm * (getBotRightCorner().getX() - getPosition().getX())) / 21600f;
			}
			else {
				arm = (arm * (getBotRightCorner().getY() - getPosition().getY())) / 21600f;
			}
		}
		else {
			// Otherwise use default values
			if (Math.abs (getBotRightCorner().getX() - getPosition().getX()) <= Math.abs (getBotRightCorner().getY() - getPosition()
							.getY())) {
				// With no adjust value the arm is a quarter of the shorter side, so a 100 by 60
				// box gives 15.
				arm = (getBotRightCorner().getX() - getPosition().getX()) / 4f;
			}
			else {
				arm = (getBotRightCorner().getY() - getPosition().getY()) / 4f;
			}
		}
	}

	/**
	 * Draws the '&#43;' sign into the rendering context.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		setup();

		int[] x = new int[13];
		int[] y = new int[13];

		// work clockwise from top upright to top arm
		x[0] = (int) (getPosition().getX() + arm);
		y[0] = (int) getPosition().getY();

		x[1] = (int) (getBotRightCorner().getX() - arm);
		y[1] = (int) getPosition().getY();

		x[2] = (int) (getBotRightCorner().getX() - arm);
		y[2] = (int) (getPosition().getY() + arm);

		x[3] = (int) getBotRightCorner().getX();
		y[3] = (int) (getPosition().getY() + arm);

		x[4] = (int) getBotRightCorner().getX();
		y[4] = (int) (getBotRightCorner().getY() - arm);

		x[5] = (int) (getBotRightCorner().getX() - arm);
		y[5] = (int) (getBotRightCorner().getY() - arm);

		x[6] = (int) (getBotRightCorner().getX() - arm);
		y[6] = (int) getBotRightCorner().getY();

		x[7] = (int) (getPosition().getX() + arm);
		y[7] = (int) getBotRightCorner().getY();

		x[8] = (int) (getPosition().getX() + arm);
		y[8] = (int) (getBotRightCorner().getY() - arm);

		x[9] = (int) getPosition().getX();
		y[9] = (int) (getBotRightCorner().getY() - arm);

		x[10] = (int) getPosition().getX();
		y[10] = (int) (getPosition().getY() + arm);

		x[11] = (int) (getPosition().getX() + arm);
		y[11] = (int) (getPosition().getY() + arm);

		//wrap around for closed path
		x[12] = (int) (getPosition().getX() + arm);
		y[12] = (int) getPosition().getY();

		// Only 12 points are passed; the closing point 12 is left out, and the polygon closes back
		// to point 0 on its own.
		OfficeGraphics.addPoly (pri, x, y, 12, sp);
		super.draw (pri);
	}

}
