package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**
 * Dead simple heart.
 */
public class Heart extends Shape {

	/** Constructor. */
	public Heart(ShapeProperties sp) {
		super(sp);
	}

	/**
	 * APPROACH
	 * 
	 * <li>vectors are always 3 points</li>
	 * 
	 * <li>draw a line coming down on the upper left of the two circles (minus
	 * an angle)</li>
	 * 
	 * <li>draw an x coming down from the upper right of the left circle to the
	 * mid bottom (minus an angle equal to the angle above)</li>
	 */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		float leftX = 0;
		float topY = 0;

		float springAngle = .1915f;

		// default vectors are always 3 points
		int x[] = new int[3];
		int y[] = new int[3];

		float quarterWidth = Math.abs(getBotRightCorner().getX()
				- getPosition().getX()) / 4f;
		float quarterHeight = Math.abs(getBotRightCorner().getY()
				- getPosition().getY()) / 4f;

		float midX = ((int) (getPosition().getX() + getBotRightCorner().getX())) >>> 1;
		// poiX is computed but nothing below reads it.
		float poiX = springAngle * Math.abs(getBotRightCorner().getX() - getPosition().getX());
		// poiY is 0.617 of a quarter height; with height 400 that is about 61.7.
		float poiY = .617f * Math.abs(getBotRightCorner().getY() - getPosition().getY()) / 4f;

		float circleWidth = Math.abs(getBotRightCorner().getX()
				- getPosition().getX()) / 4f;
		float circleHeight = Math.abs(getBotRightCorner().getY()
				- getPosition().getY()) / 4f;
		// The filler widens each lobe by 0.383 of a quarter width so the two ellipses overlap in
		// the middle.
		float fillerWidth = .383f * circleWidth;
		// Ellipse relation: this horizontal reach shrinks as poiY nears circleHeight; if poiY
		// exceeded circleHeight the square root would be NaN.
		float bottomMidY = (float) Math.sqrt(1 - ((poiY * poiY) / (circleHeight * circleHeight)))
				* (circleWidth + (fillerWidth / 2f));
		float leftMidX = (getPosition().getX() + getBotRightCorner().getX()) / 2f;

		// left arm of x
		x[0] = (int) ((getPosition().getX() + circleWidth + (fillerWidth / 2)) - bottomMidY);
		// Both arms of the V start poiY below the lobes' centre line.
		y[0] = (int) (getPosition().getY() + circleHeight + poiY);
		// right arm of x
		x[1] = (int) ((getBotRightCorner().getX() - circleWidth - (fillerWidth / 2)) + bottomMidY);
		y[1] = (int) (getPosition().getY() + circleHeight + poiY);
		// bottom tip of X
		x[2] = ((int) (getPosition().getX() + getBotRightCorner().getX())) >>> 1;
		y[2] = (int) getBotRightCorner().getY();

		Color fillColor = sp.fillColor != null ? sp.fillColor
				.getJavaColor() : Color.white;
		Color strokeColor = sp.strokeColor != null ? sp.strokeColor
				.getJavaColor() : Color.black;
		float weight = sp.strokeWeight != null ? sp.strokeWeight
				.floatValue() : 1f;

		// filled poly and two circles
		if (sp.isFilled()) {
			OfficeGraphics.addPoly(rinfo, x, y, 3, fillColor, null, 0.0f);
			// left side circle
			OfficeGraphics.addEllipse(rinfo, getPosition().getX(),
					getPosition().getY(),
					(getBotRightCorner().getX() - getPosition().getX()) / 2f
							+ fillerWidth,
					(getBotRightCorner().getY() - getPosition().getY()) / 2f,
					fillColor, null, 0f);
			// right side circle
			OfficeGraphics.addEllipse(rinfo,
					leftMidX - fillerWidth, getPosition().getY(),
					(getBotRightCorner().getX() - getPosition().getX()) / 2f
							+ fillerWidth,
					(getBotRightCorner().getY() - getPosition().getY()) / 2f,
					fillColor, null, 0f);
		}
		// The stroke traces only the outer outline: the two lines of the V plus two half arcs
		// starting 45 degrees off, so no inner circle edges are drawn.
		if ( sp.isStroked() ){
			// left arm of bottom X
			OfficeGraphics.addLine(rinfo,
					(getPosition().getX() + circleWidth + (fillerWidth / 2))
							- bottomMidY, getPosition().getY() + circleHeight
							+ poiY, (getPosition().getX() + getBotRightCorner()
							.getX()) / 2f, getBotRightCorner().getY(),
					strokeColor, weight);
			// right arm of bottom X
			OfficeGraphics.addLine(rinfo, 
					(getPosition().getX() + getBotRightCorner().getX()) / 2f,
					getBotRightCorner().getY(),
					(getBotRightCorner().getX() - circleWidth - (fillerWidth / 2))
							+ bottomMidY, getPosition().getY() + circleHeight
							+ poiY, strokeColor, weight);
			// left side arc
			OfficeGraphics.addArc(rinfo, getPosition().getX(), getPosition()
			.getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f
			+ fillerWidth, (getBotRightCorner().getY() - getPosition().getY()) / 2f,
			225f, -180f, null, strokeColor,
			weight);
			// right side arc
			OfficeGraphics.addArc(rinfo, leftMidX - fillerWidth, getPosition().getY(),
					(getBotRightCorner().getX() - getPosition().getX()) / 2f
							+ fillerWidth,
					(getBotRightCorner().getY() - getPosition().getY()) / 2f,
					-45f, 180f, null, strokeColor, weight);
		}


		super.draw(rinfo);
	}
}
