/*
 * Draws a block arc: a thick curved band between an outer ellipse that fills the bounding box and
 * a smaller inner ellipse with the same centre. The band is made by filling an arc of the outer
 * ellipse, then painting the same arc of the inner ellipse white over it. When the shape is
 * stroked, both arcs are outlined and joined by two straight end lines. The first adjust value
 * sets the start angle and the second sets the inner half-width.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class BlockArc extends Shape {

  public BlockArc(ShapeProperties sp) {
    super(sp);
  }

  public void draw(OfficePageRenderInfo oi) throws InterruptedException {

    float startAngle;
    float arcAngle;
    int ellipseWidth;
    int ellipseHeight;
    int ellipseX;
    int ellipseY;
    int ellipseCX;
    int ellipseCY;
    int displacement;
    int retractionAngle;
    
    if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
      // 16.16 fixed point angle
      startAngle = (float) (short) (Math.round(sp.adj.get(0)) >> 16 & 65535)
                     + (float) (Math.round(sp.adj.get(0)) & 65535)
                     / (float) 65535;
    }
    else {
      // With no first adjust value the start angle is 180.
      startAngle = 180;
    }
    
    // The sweep shrinks as the start moves away from 90 degrees. A start of 180 gives -180, and a
    // start of 90 gives -360, a full ellipse.
    arcAngle = - (360 - (Math.abs(startAngle - 90)*2)); // Used for arc drawing in the reverse direction
    
    if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
      // The inner half-width is in 1/21600 units of the box width, so 5400 on a 200-wide box gives
      // 50.
      displacement = (int)(Math.round(sp.adj.get(1)) * (getBotRightCorner().getX() - getPosition().getX()) / 21600);
    }
    else {
      // The default inner half-width is a quarter of the box height, truncated to int.
      displacement = (int)((getBotRightCorner().getY() - getPosition().getY()) / 4);
    }
    // take half width and height now to simplify later calculations
    ellipseWidth = (int)(Math.abs(getBotRightCorner().getX() - getPosition().getX()) / 2);
    ellipseHeight = (int)(Math.abs(getBotRightCorner().getY() - getPosition().getY()) / 2);

    // calculate first intersection points using angle and ellipse
    ellipseX = -(int)Math.sqrt(1 / (float)((1 / (Math.tan(((startAngle) * Math.PI / 180)) * Math.tan(((startAngle) * Math.PI / 180)) * ellipseWidth * ellipseWidth)) + (1 / (float)(ellipseHeight * ellipseHeight))));
    ellipseX *= sign((float)Math.sin(startAngle * Math.PI / 180));
    ellipseCX = (int)((getBotRightCorner().getX() + getPosition().getX()) / 2);
    ellipseCY = (int)((getPosition().getY() + getBotRightCorner().getY())/ 2);

    // use x to get y on nonrotated ellipse
    ellipseY = - (int)(ellipseWidth * Math.sqrt(1 - ((ellipseX * ellipseX) / (float)(ellipseHeight * ellipseHeight))));
    ellipseY *= sign((float)Math.cos(startAngle * Math.PI / 180));

    Color fillC = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color strokeC = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
    float strokeW = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1;
    
    if (sp.isFilled()) {

      // The outer arc is filled first, with the start angle negated; the inner arc is painted over
      // it next.
      OfficeGraphics.addArc(oi, getPosition().getX(), getPosition().getY(), sp.width.floatValue(), sp.height.floatValue(), -startAngle, arcAngle, fillC, null, 0);
    }

    // For example, with outer half-sizes 100 and 50 and displacement 50, this gives 25. A
    // half-width of 0 makes this int division throw ArithmeticException.
    retractionAngle = displacement * (ellipseHeight) / ellipseWidth;                                   // half height of the inner ellipse, scaled like the outer one

    // calculate second intersection points using angle and inner ellipse
    ellipseX = -(int)Math.sqrt(1 / (float)((1 / (Math.tan(((startAngle) * Math.PI / 180)) * Math.tan(((startAngle) * Math.PI / 180)) * displacement * displacement)) + (1 / (float)(retractionAngle * retractionAngle))));
    ellipseX *= sign((float)Math.sin(startAngle * Math.PI / 180));

    // use x to get y on nonrotated ellipse
    ellipseY = -(int)(displacement * Math.sqrt(1 - ((ellipseX * ellipseX) / (float)(retractionAngle * retractionAngle))));
    ellipseY *= sign((float)Math.cos(startAngle * Math.PI / 180));

    if (sp.isFilled()) {
      // White, not the background, fills the inner arc, so whatever lies under the shape is
      // covered there.
      OfficeGraphics.addArc(oi, ellipseCX - displacement, ellipseCY-retractionAngle, 2*displacement, 2 * retractionAngle, -startAngle, arcAngle, Color.white, null, 0);
    }
    
    if (sp.isStroked()) {

      // The outlines go on after both fills, so the white inner fill never covers them.
      OfficeGraphics.addArc(oi, getPosition().getX(), getPosition().getY(), sp.width.floatValue(), sp.height.floatValue(), -startAngle, arcAngle, null, strokeC, strokeW);

      OfficeGraphics.addArc(oi, ellipseCX - displacement, ellipseCY-retractionAngle, 2*displacement, 2 * retractionAngle, -startAngle, arcAngle, null, strokeC, strokeW);
      
      // Each end line runs from the inner ellipse to the outer one at the angle -startAngle, and
      // >>>1 halves the truncated box size. With start 180 on a 200-by-100 box, the first line
      // runs from (cx-50, cy) to (cx-100, cy).
      int[] shapePolyX = new int[2];
      int[] shapePolyY = new int[2];

      // draw end lines

      shapePolyX[0] = ellipseCX + (int)(displacement * Math.cos(-startAngle * Math.PI / 180));
     shapePolyY[0] = ellipseCY - (int)(retractionAngle * Math.sin(-startAngle * Math.PI / 180));
      shapePolyX[1] = (int)(ellipseCX + (((int)(getBotRightCorner().getX() - getPosition().getX())>>>1) * Math.cos(-startAngle * Math.PI / 180)));
      shapePolyY[1] = ellipseCY - (int)((((int)(getBotRightCorner().getY() - getPosition().getY())>>>1) * Math.sin(-startAngle * Math.PI / 180)));

      OfficeGraphics.addLine(oi, shapePolyX[0], shapePolyY[0], shapePolyX[1], shapePolyY[1], strokeC, strokeW);
      
//    draw second line

      shapePolyX[0] = ellipseCX - (int)(displacement * Math.cos(-startAngle * Math.PI / 180));
      // The second line negates the x offsets, mirroring the first across the vertical centre
      // line. In the same example it runs from (cx+50, cy) to (cx+100, cy).
      shapePolyY[0] = ellipseCY - (int)(retractionAngle * Math.sin(-startAngle * Math.PI / 180));
      shapePolyX[1] = ellipseCX - (int)((((int)(getBotRightCorner().getX() - getPosition().getX())>>>1) * Math.cos(-startAngle * Math.PI / 180)));
      shapePolyY[1] = ellipseCY - (int)((((int)(getBotRightCorner().getY() - getPosition().getY())>>>1) * Math.sin(-startAngle * Math.PI / 180)));

      OfficeGraphics.addLine(oi, shapePolyX[0], shapePolyY[0], shapePolyX[1], shapePolyY[1], strokeC, strokeW);
      // The base drawing runs only when the shape is stroked.
      super.draw(oi);
    }
  }

  /**
   * Returns +1 above 1E-6, -1 below -1E-5, and 0 in between.
   */
  private int sign(float v) {
    return (v > 1E-6 ? +1 : (v < -1E-5 ? -1 : 0));
  }
}
