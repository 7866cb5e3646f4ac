/*
 * Draws a rectangle with one vertical and one horizontal divider line near its top-left corner.
 * draw first calls setup to recompute the divider offsets from the current box, then adds the
 * outline and, only when stroked, the two dividers. Colours and weight fall back to white, black
 * and 1.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**
 * Internal storage shape.
 */
public class InternalStorage extends Shape {

	/**
	 * Offset of the vertical divider from the left edge, one fifth of the box width. It holds an
	 * old value until setup runs.
	 */
	float colWidth;
	/**
	 * Offset of the horizontal divider from the top edge, one fifth of the box height.
	 */
	float rowHeight;

	/** Constructor. */
	public InternalStorage(ShapeProperties sp) {
		super(sp);
	}

	public void setup() {
		this.colWidth = (getBotRightCorner().getX() - getPosition().getX()) / 5f;
		this.rowHeight = (getBotRightCorner().getY() - getPosition().getY()) / 5f;
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {
		// Setup runs on every draw, so the dividers follow any change of position or size. A 100
		// by 50 box puts them 20 right of the left edge and 10 below the top.
		setup();
		
		Color fillColor = sp.fillColor != null ? sp.fillColor
				.getJavaColor() : Color.white;
		Color strokeColor = sp.strokeColor != null ? sp.strokeColor
				.getJavaColor() : Color.black;
		float weight = sp.strokeWeight != null ? sp.strokeWeight
				.floatValue() : 1f;

		// draws outline
		OfficeGraphics.addRect(rinfo, getPosition().getX(),
				getPosition().getY(), getBotRightCorner().getX()
						- getPosition().getX(), getBotRightCorner().getY()
						- getPosition().getY(),
				sp.isFilled() ? fillColor : null, sp.isStroked() ? strokeColor
						: null, weight);

		// The dividers exist only as lines, so an unstroked shape shows just the outline's fill.
		if (sp.isStroked()) {
			// draw vertical divider
			OfficeGraphics.addLine(rinfo, getPosition().getX() + colWidth,
					getPosition().getY(), getPosition().getX() + colWidth,
					getBotRightCorner().getY(), strokeColor, weight);
			// draw horizontal divider
			OfficeGraphics.addLine(rinfo, getPosition().getX(), getPosition()
					.getY()
					+ rowHeight, getBotRightCorner().getX(), getPosition()
					.getY()
					+ rowHeight, strokeColor, weight);
		}

		super.draw(rinfo);
	}
}
