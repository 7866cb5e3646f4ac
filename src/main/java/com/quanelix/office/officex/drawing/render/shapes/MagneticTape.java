/*
 * Draws an ellipse with a rectangular tail along its lower right. setup splits the box into units
 * one thirty-second of the width and one sixth of the height, and draw calls it first so the units
 * follow the current corners. A fill-only rectangle joins the ellipse to the tail, and when
 * stroked, three lines trace the tail's top, right side and bottom.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class MagneticTape extends Shape
{
  /**
   * One thirty-second of the box width, refreshed by setup on every draw.
   */
  float unitWidth;
  /**
   * One sixth of the box height.
   */
  float unitHeight;

  public MagneticTape(ShapeProperties sp)
  {
    super(sp);
  }

  public void setup()
  {
    unitWidth = (getBotRightCorner().getX() - getPosition().getX()) / 32f;
    unitHeight = (getBotRightCorner().getY() - getPosition().getY()) / 6f;
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    setup();

    float centerX = getPosition().getX() + sp.width / 2;
    // The unsigned shift halves the truncated width, so a width of 101.5 becomes 101 and radiusX
    // 50.
    float radiusX = (int)(getBotRightCorner().getX() - getPosition().getX()) >>> 1;
    float radiusY = (int)(getBotRightCorner().getY() - getPosition().getY()) >>> 1;
    float x;

    Color c = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color sc = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float sw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		OfficeGraphics.addEllipse(info, getPosition().getX(), getPosition().getY(),
				getBotRightCorner().getX() - getPosition().getX(), getBotRightCorner().getY() - getPosition().getY(),
				sp.isFilled() ? c : Color.white,
				sp.isStroked() ? sc : null, sw);

		OfficeGraphics.addRect(info, centerX, getBotRightCorner().getY() - unitHeight, new Float(sp.width.floatValue()).floatValue() / 2 - unitWidth, unitHeight,
				sp.isFilled() ? c : Color.white, null, 0);


    // These three steps find the horizontal distance from the centre to where the ellipse meets
    // the line one unitHeight above the bottom: radiusX times sqrt(1 - ((radiusY -
    // unitHeight)/radiusY)^2). With radiusY 30 and unitHeight 10 that is sqrt(1 - 0.444), about
    // 0.745 of radiusX.
    x = radiusY - unitHeight;
    x = (float)Math.sqrt(1 - (x / radiusY) * (x / radiusY));
    x *= radiusX;
    if (sp.isStroked() )
    {
			// The tail's top line starts on the ellipse edge at centreX + x, so it does not cut
			// across the ellipse.
			OfficeGraphics.addLine(info, centerX + x, getBotRightCorner().getY() - unitHeight,  getBotRightCorner().getX() - unitWidth, getBotRightCorner().getY() - unitHeight, sc, sw);

			OfficeGraphics.addLine(info, getBotRightCorner().getX() - unitWidth, getBotRightCorner().getY() - unitHeight, getBotRightCorner().getX() - unitWidth, getBotRightCorner().getY(), sc, sw);

			OfficeGraphics.addLine(info, getBotRightCorner().getX() - unitWidth, getBotRightCorner().getY(), centerX, getBotRightCorner().getY(), sc, sw);
    }
    super.draw(info);
  }
}
