/*
 * Draws a trapezoid that is wide at the top and narrowed at the bottom by one fifth of the width
 * on each side. Its four corners and the shape properties go to addPoly.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class ManualOperation extends Shape
{
  public ManualOperation(ShapeProperties sp)
  {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    // The bottom-right corner is overwritten from position plus getWidth and getHeight on every
    // draw, before any corner is read.
    getBotRightCorner().setX(getPosition().getX() + getWidth());
    getBotRightCorner().setY(getPosition().getY() + getHeight());

    // For a 100-wide box h is 20, so the bottom edge runs from 20 to 80 past the left edge.
    float h = (getBotRightCorner().getX() - getPosition().getX()) / 5;

    int[] x = new int[4];
    int[] y = new int[4];
    
    x[0] = (int)(getPosition().getX());
    y[0] = (int)(getPosition().getY());

    x[1] = (int)(getBotRightCorner().getX());
    y[1] = (int)(getPosition().getY());

    x[2] = (int)(getBotRightCorner().getX() - h);
    y[2] = (int)(getBotRightCorner().getY());

    x[3] = (int)(getPosition().getX() + h);
    y[3] = (int)(getBotRightCorner().getY());

    OfficeGraphics.addPoly(info, x, y, 4, sp);
    super.draw(info);
  }
}
