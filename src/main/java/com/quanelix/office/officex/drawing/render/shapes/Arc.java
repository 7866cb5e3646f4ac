package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Arc shape; the outline comes from OfficeGraphics.addArc, then the base Shape draw runs.
 */
public class Arc extends Shape {

  /** Start angle of a chart slice in degrees, counter-clockwise from 3 o'clock. */
  public double startAngle;
  // ring thickness of a chart slice; a pie slice is as thick as its radius
  private double thickness;

  public Arc(ShapeProperties sp) {
    super(sp);
  }

  /**
   * A pie or donut slice of a chart: the circle of the given diameter with its top left at pos,
   * from startAngle over sweep degrees (negative is clockwise), thickness thick from the rim,
   * filled with color.
   */
  public Arc(Point pos, double diameter, double startAngle, double sweep, double thickness, Color color) throws InterruptedException {
    super();
    setPosition(pos);
    setWidth((float) diameter);
    setHeight((float) diameter);
    this.startAngle = startAngle;
    this.thickness = thickness;
    sp.arcLength = (float) sweep;
    sp.width = (float) diameter;
    sp.height = (float) diameter;
    sp.setFilled(true);
    setFill(color);
  }

  public void draw(OfficePageRenderInfo oi) throws InterruptedException {

    if (thickness > 0) {
      drawSlice(oi);
      return;
    }
    OfficeGraphics.addArc(oi, getPosition(), sp);
    
    // Runs after the arc has been added, so whatever the base class draws sits on top of it.
    super.draw(oi);
  }

  private void drawSlice(OfficePageRenderInfo oi) {
    float x = getPosition().getX(), y = getPosition().getY(), d = getWidth();
    if (oi.isWritingVector()) {
      OfficeGraphics.addArc(oi, x, y, d, d, (float) startAngle, sp.arcLength, getFill() != null ? getFill().getJavaColor() : null, null, 0);
      // a donut slice gets its hole painted white over the wedge, as Donut and BlockArc do
      float hole = (float) (d - 2 * thickness);
      if (hole > 0)
        OfficeGraphics.addArc(oi, x + (float) thickness, y + (float) thickness, hole, hole, (float) startAngle, sp.arcLength, java.awt.Color.white, null, 0);
      return;
    }
    Area slice = new Area(new Arc2D.Double(x, y, d, d, startAngle, sp.arcLength, Arc2D.PIE));
    double inner = d - 2 * thickness;
    if (inner > 0)
      slice.subtract(new Area(new Ellipse2D.Double(x + thickness, y + thickness, inner, inner)));
    oi.getGraphics().setColor(getFill() != null ? getFill().getJavaColor() : java.awt.Color.gray);
    oi.getGraphics().fill(slice);
  }
}
