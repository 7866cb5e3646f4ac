/*
 * Draws a cylinder from its bounding box. setup computes the height of the elliptical caps. draw
 * then optionally fills a body rectangle, a full top ellipse and the lower half of a bottom
 * ellipse. After that it optionally strokes the two sides, the whole top ellipse and the bottom
 * half-arc. Filling and stroking are controlled separately by isFilled and isStroked.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Can extends Shape {

	/**
	 * Full vertical size of each cap ellipse; the sides start and end at half this value from the
	 * top and bottom.
	 */
	float capHeight;

	public Can(ShapeProperties shapeProperties) {
		super(shapeProperties);
	}

	public void setup() {
		// Default cap is one sixth of the height, e.g. height 180 gives 30; an adjustment of 5400
		// on the same height gives 5400 * 180 / 21600 = 45.
		if (this.sp.adj.isEmpty() || this.sp.adj.get(0) == null)
			capHeight = (getBotRightCorner().getY() - getPosition().getY()) / 6;
		else {
			capHeight = this.sp.adj.get(0).floatValue();
			capHeight = (float) (capHeight * (getBotRightCorner().getY() - getPosition().getY()) / 21600);
		}
	}

	@Override
	public void draw(OfficePageRenderInfo docRenderInfo) {
		setup();
		Color fillColor = (this.sp.fillColor != null ? this.sp.fillColor.getJavaColor() : Color.white);
		Color strokeColor = (this.sp.strokeColor != null ? this.sp.strokeColor.getJavaColor() : Color.black);
		float strokeWeight = (this.sp.strokeWeight != null ? this.sp.strokeWeight.floatValue() : 1);
		// The body rectangle runs from the top cap's centre line down to the bottom cap's centre
		// line plus one unit, and is filled before the caps so the caps paint over its ends; the
		// bottom arc sweeps 180 degrees from 180, covering only the lower half.
		if (this.sp.isFilled()) {
			// draw body
			OfficeGraphics.addRect(docRenderInfo, getPosition().getX(), getPosition().getY() +capHeight/2, getBotRightCorner().getX() - getPosition().getX(),
					getBotRightCorner().getY() - getPosition().getY() - capHeight + 1, fillColor, null, 0);

			// draw cap
			// top
			OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(), capHeight, fillColor,
					null, 0);
			// bottom
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getBotRightCorner().getY() - capHeight, getBotRightCorner().getX() - getPosition().getX(), capHeight, 180,
					180, fillColor, null, 0);
		}
		// Sides join the two cap centre lines; the bottom cap is stroked only on its lower half,
		// so the rear edge of the bottom ellipse is never outlined.
		if (this.sp.isStroked()) {
			OfficeGraphics.addLine(docRenderInfo, getPosition().getX(), getPosition().getY() + capHeight/2, getPosition().getX(),
					getBotRightCorner().getY() - capHeight/2, strokeColor, strokeWeight);
			OfficeGraphics.addLine(docRenderInfo, getBotRightCorner().getX(), getPosition().getY() + capHeight/2, getBotRightCorner().getX(),
					getBotRightCorner().getY() - capHeight/2, strokeColor, strokeWeight);
			OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(), capHeight, null,
					strokeColor, strokeWeight);
			// bottom
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getBotRightCorner().getY() - capHeight, getBotRightCorner().getX() - getPosition().getX(), capHeight, 180,
					180, null, strokeColor, strokeWeight);
		}
		// Base drawing runs last, after fill and outline.
		super.draw(docRenderInfo);

	}

}
