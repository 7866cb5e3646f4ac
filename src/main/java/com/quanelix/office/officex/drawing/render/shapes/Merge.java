/*
 * Draws a downward-pointing triangle from the two top corners of the box and a bottom vertex at
 * the horizontal midpoint, styled by addPoly from the shape properties.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Merge extends Shape
{
  public Merge(ShapeProperties sp)
  {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    int x[] = new int[3];
    int y[] = new int[3];

    // The unsigned shift halves the truncated sum, so left 10 and right 50.6 give 60 and then 30.
    int mx = (int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1;

    x[0] = (int)(getPosition().getX());
    y[0] = (int)(getPosition().getY());

    x[1] = (int)(getBotRightCorner().getX());
    y[1] = (int)(getPosition().getY());

    x[2] = mx;
    y[2] = (int)(getBotRightCorner().getY());

		OfficeGraphics.addPoly(info, x, y, 3, sp);

		super.draw(info);
  }
}
