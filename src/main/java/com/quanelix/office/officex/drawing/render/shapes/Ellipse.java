/*
 * Draws a plain ellipse by passing the shape's position and properties to
 * OfficeGraphics.addEllipse, then runs the base Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Ellipse extends Shape
{
  public Ellipse(ShapeProperties sp)
  {
    super(sp);
  }

  public void draw(OfficePageRenderInfo rinfo) throws InterruptedException
  {
    OfficeGraphics.addEllipse(rinfo,getPosition(),sp);
    super.draw(rinfo);
  }
}
