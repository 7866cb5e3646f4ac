package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**
 * A Flowchart Online Storage Shape
 *
 */
public class OnlineStorage extends Shape {

	/**  
	 * Creates a OnlineStorage shape
	 * @param sp A ShapeProperties object
	 */
	public OnlineStorage (ShapeProperties sp) {
		super (sp);
	}

	/** 
	 * Draws the OnlineStorage shape.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) throws InterruptedException {
		// The inset is a third of the width, so a shape 90 wide gives an inset of 30 and each end
		// arc bulges 15 past its straight edge.
		float inset = ((getBotRightCorner().getX() - getPosition().getX()) / 3);
		Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;

		Color line = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
		float lw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		// The shape is symmetric top to bottom, so only a horizontal component of the flip
		// ("x" from VML, "h" or "b" from DrawingML) mirrors it.
		if (sp.flip == null || !(sp.flip.indexOf('x') >= 0 || sp.flip.equals("h") || sp.flip.equals("b"))) {
			// Fill the entire shape
			if (sp.isFilled ()) {
				// The fill starts half an inset in; the left arc rounds it off and the white right
				// arc cuts the concave notch out of it.
				OfficeGraphics.addRect (pri, getPosition().getX() + (inset / 2), getPosition().getY(), getBotRightCorner().getX()
								- getPosition().getX() - (inset / 2), getBotRightCorner().getY() - getPosition().getY(), fill,
						null, 0f);
			}

			// Fill the arcs on the left
			OfficeGraphics.addArc (pri, getPosition().getX(), getPosition().getY(), inset, (getBotRightCorner().getY() - getPosition()
					.getY()), -90, -180, sp.isFilled() ? fill : null, sp.isStroked() ? line : null, lw);

			// Fill the arcs on the right
			OfficeGraphics.addArc (pri, getBotRightCorner().getX() - (inset / 2), getPosition().getY(), inset, (getBotRightCorner().getY()
							- getPosition().getY()), -90, -180, sp.isFilled() ? Color.white : null, sp.isStroked() ? line : null,
					lw);

			// The top and bottom edges are drawn as separate lines because the rectangle fill
			// above has no stroke.
			if (sp.isStroked()) {
				OfficeGraphics.addLine (pri, getPosition().getX() + (inset / 2), getPosition().getY(), getBotRightCorner().getX(),
						getPosition().getY(), line, lw);
				OfficeGraphics.addLine (pri, getPosition().getX() + (inset / 2), getBotRightCorner().getY(), getBotRightCorner().getX(),
						getBotRightCorner().getY(), line, lw);
			}

		}
		else {
			// Fill the entire shape
			if (sp.isFilled ()) {
				// Mirrored layout: the fill stops half an inset short of the right edge, and the
				// right arc rounds it off.
				OfficeGraphics.addRect (pri, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX()
						- (inset / 2), getBotRightCorner().getY() - getPosition().getY(), fill, null, 0f);
			}

			// Draw the arcs on the left
			OfficeGraphics.addArc (pri, getPosition().getX() - (inset / 2), getPosition().getY(), inset,
					(getBotRightCorner().getY() - getPosition().getY()), 90, -180, sp.isFilled() ? Color.white : null,
					sp.isStroked() ? line : null, lw);

			// Draw the arcs on the right
			OfficeGraphics.addArc (pri, getBotRightCorner().getX() - inset, getPosition().getY(), inset,
					(getBotRightCorner().getY() - getPosition().getY()), 90, -180, sp.isFilled() ? fill : null,
					sp.isStroked() ? line : null, lw);

			if (sp.isStroked()) {
				OfficeGraphics.addLine (pri, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - (inset / 2),
						getPosition().getY(), line, lw);
				OfficeGraphics.addLine (pri, getPosition().getX(), getBotRightCorner().getY(), getBotRightCorner().getX() - (inset / 2),
						getBotRightCorner().getY(), line, lw);
			}
		}
		// The base draw runs last in every branch so anything it adds sits on top of the outline.
		super.draw(pri);
	}
}
