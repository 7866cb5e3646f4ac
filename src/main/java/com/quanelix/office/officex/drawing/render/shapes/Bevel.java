/*
 * Draws a bevelled box. The outer rectangle is painted first, then four trapezoid faces between
 * its edges and an inner rectangle inset by the bevel depth. The top and left faces use the
 * shape's own fill and stroke. The right face is shaded to 80% of the fill colour and the bottom
 * face to 90%. The inner rectangle shows the outer rectangle's fill, since no face covers it.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Bevel extends Shape {

  public Bevel(ShapeProperties sp) {
    super(sp);

  }

  public void draw(OfficePageRenderInfo oi) throws InterruptedException {

    float adjVal;
    // The bevel depth is in 1/21600 units of the shorter side. For example, 2700 on a 120-by-240
    // box gives 15. A null first entry falls back to the default depth.
    if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
      adjVal = sp.adj.get(0);
      // scale the value by the shorter side
      if (Math.abs(getBotRightCorner().getX() - getPosition().getX())
      <= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
        // The signed difference is used, so a box whose corners are reversed gives a negative
        // depth.
        adjVal = adjVal * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      }
      else {
        adjVal = adjVal * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
    }
    else {
      // if no adj values, use default value
      if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) 
      <= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
         // The default depth is a sixth of the shorter side, so a 120-by-240 box gets 20.
         adjVal = (getBotRightCorner().getX() - getPosition().getX()) / 6;
      }
      else {
        adjVal = (getBotRightCorner().getY() - getPosition().getY()) / 6;
        }
    }

   // create outer rectangle
   OfficeGraphics.addRect(oi, getPosition(), sp);

   // top side

    int[] shapePolyX = new int[4];
    int[] shapePolyY = new int[4];

    // Top face corners: outer top-left, inner top-left, inner top-right, outer top-right. With
    // depth 20 on (0,0)-(120,240) these are (0,0), (20,20), (100,20), (120,0). Each value is
    // truncated to int.
    shapePolyX[0] = (int) getPosition().getX();
    shapePolyY[0] = (int) getPosition().getY();
    shapePolyX[1] = (int) (getPosition().getX() + adjVal);
    shapePolyY[1] = (int) (getPosition().getY() + adjVal);
    shapePolyX[2] = (int) (getBotRightCorner().getX() - adjVal);
    shapePolyY[2] = (int) (getPosition().getY() + adjVal);
    shapePolyX[3] = (int) getBotRightCorner().getX();
    shapePolyY[3] = (int) getPosition().getY();

    // This overload takes fill and stroke from sp, so the top face keeps the unshaded colour. The
    // arrays are reused, and each face rewrites all four entries before its call.
    OfficeGraphics.addPoly(oi, shapePolyX, shapePolyY, 4, sp, "round");

   // left side

    shapePolyX[0] = (int) getPosition().getX();
    shapePolyY[0] = (int) getPosition().getY();
    shapePolyX[1] = (int) getPosition().getX();
    shapePolyY[1] = (int) getBotRightCorner().getY();
    shapePolyX[2] = (int) (getPosition().getX() + adjVal);
    shapePolyY[2] = (int) (getBotRightCorner().getY() - adjVal);
    shapePolyX[3] = (int) (getPosition().getX() + adjVal);
    shapePolyY[3] = (int) (getPosition().getY() + adjVal);

    OfficeGraphics.addPoly(oi, shapePolyX, shapePolyY, 4, sp, "round");

    // These fallbacks are used only by the shaded right and bottom faces.
    Color fillC = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color strokeC = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
    float strokeW = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1;

  // right side
     int b = fillC.getBlue();
     int g = fillC.getGreen();
     int r = fillC.getRed();

    shapePolyX[0] = (int) getBotRightCorner().getX();
    shapePolyY[0] = (int) getPosition().getY();
    shapePolyX[1] = (int) (getBotRightCorner().getX() - adjVal);
    shapePolyY[1] = (int) (getPosition().getY() + adjVal);
    shapePolyX[2] = (int) (getBotRightCorner().getX() - adjVal);
    shapePolyY[2] = (int) (getBotRightCorner().getY() - adjVal);
    shapePolyX[3] = (int) getBotRightCorner().getX();
    shapePolyY[3] = (int) getBotRightCorner().getY();

    // Each channel is scaled with integer division, so 200 becomes 160, and the new colour is
    // opaque. The face gets no fill when the shape is unfilled and no outline when it is
    // unstroked.
    OfficeGraphics.addPoly(oi, shapePolyX, shapePolyY, 4, sp.isFilled() ? new Color(r * 8 / 10, g * 8 / 10, b * 8 / 10) : null, sp.isStroked() ? strokeC : null, strokeW, "round");

// bottom side

    b = fillC.getBlue();
    // The channels are read again from the same fillC, so they hold the same values as for the
    // right face.
    g = fillC.getGreen();
    r = fillC.getRed();

    shapePolyX[0] = (int) getPosition().getX();
    shapePolyY[0] = (int) getBotRightCorner().getY();
    shapePolyX[1] = (int) (getPosition().getX() + adjVal);
    shapePolyY[1] = (int) (getBotRightCorner().getY() - adjVal);
    shapePolyX[2] = (int) (getBotRightCorner().getX() - adjVal);
    shapePolyY[2] = (int) (getBotRightCorner().getY() - adjVal);
    shapePolyX[3] = (int) getBotRightCorner().getX();
    shapePolyY[3] = (int) getBotRightCorner().getY();

    // The bottom face uses 9/10 per channel, so 200 becomes 180.
    OfficeGraphics.addPoly(oi, shapePolyX, shapePolyY, 4, sp.isFilled() ? new Color(r  * 9 / 10, g  * 9 / 10, b  * 9 / 10) : null, sp.isStroked() ? strokeC : null, strokeW, "round");
    // The base drawing runs after all four faces are painted.
    super.draw(oi);
  }
}
