/*
 * Draws a horizontal drum shape inside the bounding box, where h is one sixth of the box width. A
 * borderless body rectangle is laid down first. A left half-ellipse arc and a full right ellipse
 * form the two ends. When stroked, two horizontal lines close the top and bottom edges between the
 * end centres, and the base Shape draw runs last.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class MagneticDrum extends Shape {
  public MagneticDrum(ShapeProperties sp) {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException {
    // For a 120-wide box h is 20 and h2 is 10, so the body spans from 10 to 110 past the left
    // edge.
    float h = (getBotRightCorner().getX() - getPosition().getX()) / 6.0f;
    float h2 = h/2;

    Color c = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color sc = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float sw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		// The body gets no stroke colour, leaving the outline to the end pieces and the edge
		// lines.
		OfficeGraphics.addRect(info, getPosition().getX() + h2, getPosition().getY(),
				getBotRightCorner().getX() - getPosition().getX() - h,
				getBotRightCorner().getY() - getPosition().getY(),
				sp.isFilled() ? c : null,
				null, 0);


		OfficeGraphics.addArc(info, getPosition().getX() + 2, getPosition().getY(),
				h,
				getBotRightCorner().getY() - getPosition().getY(),
				90, 180,
				sp.isFilled() ? c : null,
				sp.isStroked() ? sc : null,
				sw);

		// The right end is a whole ellipse drawn after the body, so its outline shows on top of
		// the body fill.
		OfficeGraphics.addEllipse(info, getBotRightCorner().getX() - h, getPosition().getY(),
				h,
				getBotRightCorner().getY() - getPosition().getY(),
				sp.isFilled() ? c : null,
				sp.isStroked() ? sc : null,
				sw);

    if (sp.isStroked()) {
			OfficeGraphics.addLine(info, getPosition().getX() + h2, getPosition().getY(),
					getBotRightCorner().getX() - h2, getPosition().getY(),
					sc, sw);

			OfficeGraphics.addLine(info, getPosition().getX() + h2, getBotRightCorner().getY(),
					getBotRightCorner().getX() - h2, getBotRightCorner().getY(),
					sc, sw);
    }
    super.draw(info);
  }
}
