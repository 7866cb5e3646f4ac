/*
 * Sets the page graphics' colour, composite and stroke from the fill, the outline and the opacity
 * and lineWidth fields, then hands off to Shape.draw; it adds no geometry itself.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;

//experimental ellipse drawn with a translucent composite
public class EllipseTransparency extends Shape
{
  float opacity;
  float lineWidth;

  public EllipseTransparency(ShapeProperties sp)
  {
    super(sp);
  }

  public void draw(OfficePageRenderInfo rinfo) throws InterruptedException
  {
    int count = 0;
    rinfo.getGraphics().setColor(getFill().getJavaColor());
    // Alpha is one minus opacity, so the default opacity of 0 is fully opaque.
    AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0-opacity));
    rinfo.getGraphics().setComposite(composite);
    // The stroke width is lineWidth times 4.
    rinfo.getGraphics().setStroke(new BasicStroke((float)(lineWidth*288.0/72)));
    rinfo.getGraphics().setPaintMode();
    // This replaces the fill colour set above, so the outline colour is current when Shape.draw
    // runs.
    rinfo.getGraphics().setColor(outline.getJavaColor());
    super.draw(rinfo);
  }

}
