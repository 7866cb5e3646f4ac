/*
 * Draws a quadrilateral whose top edge slopes up from left to right, then runs the base Shape
 * draw. The top-left point is lowered by one fifth of the box height, and the other points sit on
 * box corners. The fifth point repeats the first to close the outline before it goes to addPoly
 * with the shape properties.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class ManualInput extends Shape
{
  public ManualInput(ShapeProperties sp)
  {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    // For a box 100 high, h is 20, so the left side starts 20 below the top.
    float h = (getBotRightCorner().getY() - getPosition().getY()) / 5;

    int x[] = new int[5];
    int y[] = new int[5];

    x[0] = (int)(getPosition().getX());
    y[0] = (int)(getPosition().getY() + h);

    x[1] = (int)(getBotRightCorner().getX());
    y[1] = (int)(getPosition().getY());

    x[2] = (int)(getBotRightCorner().getX());
    y[2] = (int)(getBotRightCorner().getY());

    x[3] = (int)(getPosition().getX());
    y[3] = (int)(getBotRightCorner().getY());

    x[4] = (int)(getPosition().getX());
    y[4] = (int)(getPosition().getY() + h);

    OfficeGraphics.addPoly(info, x, y, 5, sp);

    super.draw(info);
  }
}
