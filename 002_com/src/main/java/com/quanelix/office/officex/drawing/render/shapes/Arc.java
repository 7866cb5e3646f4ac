package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Arc shape; the outline comes from OfficeGraphics.addArc, then the base Shape draw runs.
 */
public class Arc extends Shape {

  public Arc(ShapeProperties sp) {
    super(sp);
  }

  public void draw(OfficePageRenderInfo oi) {

    OfficeGraphics.addArc(oi, getPosition(), sp);
    
    // Runs after the arc has been added, so whatever the base class draws sits on top of it.
    super.draw(oi);
  }
}
