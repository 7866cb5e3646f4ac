package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**
 * Folded corner.
 * 
 * Adjusts:
 * <ol>
 * <li>Fold ratio.</li>
 * </ol>
 */
public class FoldedCorner extends Shape {

	/** Constructor. */
	public FoldedCorner(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		// get the adjustments from the shape properties
		// this defines the percentage that the upper part takes up in the
		// shape, on a 0-21600 scale.
		float aheadRatio = .9f;
		// The adjustment is on a 0-21600 scale; e.g. 18900 gives a ratio of 0.875, and a missing
		// value keeps 0.9.
		if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
			aheadRatio = sp.adj.get(0).floatValue() / 21600f;
		}
		// get the difference because this percentage is really the percentage
		// of shape below.
		float fullRatio = 1f;
		// The fold size is the remainder, so a ratio of 0.9 makes the fold 10% of width and
		// height.
		float deltaRatio = fullRatio - aheadRatio;

		float aheadX = deltaRatio * sp.width;
		float aheadY = deltaRatio * sp.height;

		// default vectors are always 5 points
		int x[] = new int[5];
		int y[] = new int[5];

		// set the defaults
		Color fillColor = sp.fillColor != null ? sp.fillColor
				.getJavaColor() : Color.white;
		Color strokeColor = sp.strokeColor != null ? sp.strokeColor
				.getJavaColor() : Color.black;
		float weight = sp.strokeWeight != null ? sp.strokeWeight
				.floatValue() : 1f;

		// draw the background shape
		x[0] = (int) getPosition().getX();
		y[0] = (int) getPosition().getY();
		x[1] = (int) getBotRightCorner().getX();
		y[1] = (int) getPosition().getY();
		x[2] = (int) getBotRightCorner().getX();
		y[2] = (int) (getBotRightCorner().getY() - aheadY);
		x[3] = (int) (getBotRightCorner().getX() - aheadX);
		y[3] = (int) getBotRightCorner().getY();
		x[4] = (int) getPosition().getX();
		y[4] = (int) getBotRightCorner().getY();
		OfficeGraphics.addPoly(rinfo, x, y, 5, sp.isFilled() ? fillColor : null,
				sp.isStroked() ? strokeColor : null, weight);

		// draw the fold, in a darker shade of the fill color
		int r = fillColor.getBlue();
		int g = fillColor.getGreen();
		int b = fillColor.getRed();

		// Each channel drops to 90%, e.g. 200 becomes 180, giving a darker fold tint.
		r = (r * 9) / 10;
		g = (g * 9) / 10;
		b = (b * 9) / 10;
		Color spring = new Color(b, g, r);

		// the fold uses the first 3 points and has a round join
		x[0] = (int) getBotRightCorner().getX();
		y[0] = (int) (getBotRightCorner().getY() - aheadY);
		x[1] = (int) (getBotRightCorner().getX() - aheadX);
		y[1] = (int) getBotRightCorner().getY();
		// The third fold point sits 0.617 of the fold width in from the right edge, at the top of
		// the fold.
		x[2] = (int) (getBotRightCorner().getX() - (.617 * aheadX));
		y[2] = (int) (getBotRightCorner().getY() - aheadY);
		// The fold is drawn after the background so it paints over the cut corner.
		OfficeGraphics.addPoly(rinfo, x, y, 3, sp.isFilled() ? spring : null,
				sp.isStroked() ? strokeColor : null, weight, "round");

		super.draw(rinfo);
	}
}
