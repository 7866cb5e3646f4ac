package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**  
 * An "Or" shape.
 * @see com.quanelix.office.officex.drawing.render.ShapeFactory
 * @see com.quanelix.office.officex.drawing.render.OfficeGraphics
 *
 */
public class Or extends Shape {

	/**  Creates a Or shape 
	 */
	public Or (ShapeProperties sp) {
		super (sp);

	}

	/** 
	 * Draws an "Or" shape into the rendering context.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		// The sum is cast to int before the unsigned shift, so the center is truncated and a
		// negative sum would turn into a huge positive value.
		int centerX = ((int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1);
		int centerY = ((int) (getPosition().getY() + getBotRightCorner().getY()) >>> 1);

		Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;

		Color line = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;

		float lw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		// Draw the ellipse (circle)
		OfficeGraphics.addEllipse (pri, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(),
				getBotRightCorner().getY() - getPosition().getY(), sp.isFilled() ? fill : null, sp.isStroked() ? line : null,
				lw);

		// Draw a vertical and a horizontal line through the center
		if (sp.isStroked()) {
			// The cross lines are drawn only when stroked; a fill-only shape shows a plain
			// ellipse.
			OfficeGraphics.addLine (pri, centerX, getPosition().getY(), centerX, getBotRightCorner().getY(), line, lw);
			OfficeGraphics.addLine (pri, getPosition().getX(), centerY, getBotRightCorner().getX(), centerY, line, lw);
		}

		// Calling the base draw after the cross keeps the shape's own drawing under whatever it
		// adds.
		super.draw (pri);
	}
}
