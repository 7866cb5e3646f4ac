/*
 * Draws a crescent from two half-ellipse arcs, each as tall as the box and both centred on its
 * right edge. The outer arc is twice the box width wide. The inner arc starts innerArcOffset
 * further right and, when filled, is filled white to hollow out the crescent.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Moon extends Shape {
  public Moon(ShapeProperties sp) {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException {
    float innerArcOffset;
    // adj[0] is scaled from a 21600 range to the box width, so 5400 on a 200-wide box gives 50.
    // The default of a quarter of the width gives the same 50.
    if (sp.adj.size() > 0 && sp.adj.get( 0) != null) {
			innerArcOffset = sp.adj.get(0).floatValue();
			innerArcOffset = innerArcOffset * (getBotRightCorner().getX() - getPosition().getX()) / 21600f;
    }
    else {
      innerArcOffset = (getBotRightCorner().getX() - getPosition().getX()) / 4f;
    }

		// The width is doubled so that the half of the ellipse swept by the 180-degree arc spans
		// exactly the box width.
		int w = (int)((getBotRightCorner().getX() - getPosition().getX()) * 2);
		int h = (int)(getBotRightCorner().getY() - getPosition().getY());

    Color c = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color sc = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float sw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		OfficeGraphics.addArc(info, getPosition().getX(), getPosition().getY(), w, h, 90, 180,
				sp.isFilled() ? c : null, sp.isStroked() ? sc : null, sw);


		// The inner width is twice the remaining width, keeping its centre on the right edge. It
		// is drawn second so its white fill covers the outer fill.
		OfficeGraphics.addArc(info, getPosition().getX() + innerArcOffset, getPosition().getY(),
				(getBotRightCorner().getX() - getPosition().getX() - innerArcOffset) * 2,
				h, 90, 180,
				sp.isFilled() ? Color.white : null,
				sp.isStroked() ? sc : null, sw);

    super.draw(info);
  }
}
