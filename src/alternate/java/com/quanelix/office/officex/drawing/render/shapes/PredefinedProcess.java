package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/** 
 * A Predefined Process shape
 *
 */
public class PredefinedProcess extends Shape {

	float inset;

	/** Creates a PredefinedProcess shape
	 * @param sp A ShapeProperties object
	 */
	public PredefinedProcess (ShapeProperties sp) {
		super (sp);

	}

	/**
	 * Compute the inset distance for the interior side bars
	 */
	public void setup() {
		// Each side bar sits an eighth of the width in, so a width of 80 puts the bars 10 from
		// each edge.
		inset = ((getBotRightCorner().getX() - getPosition().getX()) / 8);
	}

	/**
	 * Draws the PredefinedProcess into the rendering context.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		// The inset is recomputed on each draw so it follows any resize.
		setup();
		Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;

		Color line = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
		float lw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		// Fill the main rectangle
		OfficeGraphics.addRect (pri, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(),
				getBotRightCorner().getY() - getPosition().getY(), sp.isFilled() ? fill : null, sp.isStroked() ? line
						: null, lw);

		// The side bars are drawn only when stroked; a fill-only shape looks like a plain
		// rectangle.
		if (sp.isStroked()) {
			// Add a vertical internal line at the left
			OfficeGraphics.addLine (pri, getPosition().getX() + inset, getPosition().getY(), getPosition().getX() + inset, getBotRightCorner()
					.getY(), line, lw);

			// Add a vertical internal line at the right
			OfficeGraphics.addLine (pri, getBotRightCorner().getX() - inset, getPosition().getY(), getBotRightCorner().getX() - inset,
					getBotRightCorner().getY(), line, lw);
		}

		super.draw (pri);
	}
}
