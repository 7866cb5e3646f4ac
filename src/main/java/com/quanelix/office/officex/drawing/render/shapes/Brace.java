/*
 * Draws a curly brace as four quarter-ellipse arcs and two straight arms, with outline only and no
 * fill. setup, called at the start of every draw, normalizes the rotation stored in sp. It then
 * converts the two adjust values into pixel sizes along the side the brace runs: tipSize for the
 * curl height at each end, and midOffset for the middle point's distance from the top. draw places
 * the arcs on either side of the vertical centre line according to leftBrace, then finishes with
 * the base shape's drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Brace extends Shape {
  /**
   * Height of the curl at each end, in pixels after setup.
   */
  float tipSize;
  /**
   * Distance in pixels from the top of the box to the brace's middle point.
   */
  float midOffset;
  /**
   * Chosen at construction; it selects which of the two mirrored arc layouts draw uses.
   */
  boolean leftBrace;


  public Brace(ShapeProperties sp, boolean left) {
    super(sp);
    leftBrace = left;
  }

  /**
   * Reads the raw adjust values, brings the rotation into 0 to 360, then scales both values by the
   * box height when the rotation is near 0 or 180 and by the width otherwise. Because the raw
   * values are re-read from sp.adj each call, repeated draws do not compound the scaling.
   */
  public void setup() {

    if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
      tipSize = sp.adj.get(0);
    }
    if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
      midOffset = sp.adj.get(1);
    }
    // if rotation is greater than 360 or less than -360, mod it by 360
    if (sp.rotation > 360 || sp.rotation < -360) {
      // Java's % keeps the sign, so -450 becomes -90 here and then 270 below, while 405 becomes
      // 45.
      sp.rotation = sp.rotation % 360;
    }
    // if rotation is negative, adjust to positive equal
    if (sp.rotation < 0) {
      sp.rotation += 360;
    }
     // scale the adjust values by the side the brace runs along
    if (sp.rotation <= 45 || sp.rotation >= 315) {
      // no rotation
      if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
        // This branch covers rotations of at most 45 or at least 315, and the sizes scale by
        // height. For example, 1800 on a 240-high box gives 20. A rotation of exactly 360 is not
        // reduced and lands here.
        tipSize = tipSize * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
      else {
        // The default tip is a twelfth of the height and the default middle is half of it, so a
        // 240-high box gets 20 and 120.
        tipSize = (getBotRightCorner().getY() - getPosition().getY()) / 12;
      }
      if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
        midOffset = midOffset * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
      else {
        midOffset = (getBotRightCorner().getY() - getPosition().getY()) / 2;
      }
    }
    else
    if (sp.rotation <= 225 && sp.rotation >= 135) {
      // rotated 180 degrees
      if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
        tipSize = tipSize * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
      else {
        tipSize = (getBotRightCorner().getY() - getPosition().getY()) / 12;
      }
      if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
        midOffset = midOffset * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
      else {
        midOffset = (getBotRightCorner().getY() - getPosition().getY()) / 2;
      }
    }
    else
    if (sp.rotation < 135 && sp.rotation > 45) {
      // rotated 90 degrees
      if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
        // Between 45 and 135 degrees the sizes scale by the box width instead, with the same 1/12
        // and 1/2 defaults.
        tipSize = tipSize * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      }
      else {
        tipSize = (getBotRightCorner().getX() - getPosition().getX()) / 12;
      }
      if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
        midOffset = midOffset * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      }
      else {
        midOffset = (getBotRightCorner().getX() - getPosition().getX()) / 2;
      }
    }
    else
    if (sp.rotation < 315 && sp.rotation > 225) {
      // rotated 270 degrees
      if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
        // Together the four ranges cover every angle from 0 to 360, so exactly one branch runs.
        tipSize = tipSize * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      }
      else {
        tipSize = (getBotRightCorner().getX() - getPosition().getX()) / 12;
      }
      if (sp.adj.size() > 1 && sp.adj.get(1) != null) {
        midOffset = midOffset * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      }
      else {
        midOffset = (getBotRightCorner().getX() - getPosition().getX()) / 2;
      }
    }
  }

  public void draw(OfficePageRenderInfo oi) throws InterruptedException {
    setup();                                                      // Adjust values based on rotation

    // This is the full box width, truncated to int. The centre comes from an unsigned shift of the
    // int sum, which equals the halved sum only while that sum is non-negative.
    int ellipseWidth = (int)(getBotRightCorner().getX() - getPosition().getX());
    int ellipseCenterX = ((int)(getPosition().getX() + getBotRightCorner().getX())>>>1);

    Color strokeC = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
    float strokeW = (sp.strokeWeight!= null) ? sp.strokeWeight.floatValue() : 1;

    // Every arc box is 2*tipSize high; the longer height expressions reduce to that. The arms are
    // vertical lines on the centre line. In a box from y 0 to 240 with default sizes, they run
    // from 20 to 100 and from 140 to 220. The right brace mirrors the left one, with the arc boxes
    // moved to the other side of the centre line and the sweep signs swapped.
    if (leftBrace) {

      // top circle
      OfficeGraphics.addArc(oi, ellipseCenterX, getPosition().getY(), ((ellipseWidth + tipSize) / 2), 2 * tipSize, 90, 90, null, strokeC, strokeW);

      // middle, upper circle
      OfficeGraphics.addArc(oi, getPosition().getX() - (ellipseWidth / 2), getPosition().getY() + midOffset - (2 * tipSize), ((ellipseCenterX) - (getPosition().getX() - (ellipseWidth / 2))), (getPosition().getY() + midOffset) - ((getPosition().getY() + midOffset) - (2 * tipSize)), 0, -90, null, strokeC, strokeW);
      // middle, lower circle
      OfficeGraphics.addArc(oi, (getPosition().getX() - (ellipseWidth / 2)), getPosition().getY() + midOffset, (ellipseCenterX) - (getPosition().getX() - (ellipseWidth / 2)), (getPosition().getY() + midOffset + (2 * tipSize)) - (getPosition().getY() + midOffset), 90, -90, null, strokeC, strokeW);
       // bottom circle
      OfficeGraphics.addArc(oi, ellipseCenterX, getBotRightCorner().getY()-(2 * tipSize), ((ellipseWidth + tipSize) / 2), (getBotRightCorner().getY()) - (getBotRightCorner().getY()- (2 * tipSize)), 180, 90, null, strokeC, strokeW);
       // upper arm
      OfficeGraphics.addLine(oi, ellipseCenterX, getPosition().getY() + tipSize, ellipseCenterX, (getPosition().getY() + midOffset) - tipSize, strokeC, strokeW);
       // lower arm
      OfficeGraphics.addLine(oi, ellipseCenterX, (getPosition().getY() + midOffset) + tipSize, ellipseCenterX, (getBotRightCorner().getY() - tipSize), strokeC, strokeW);
    }
    else {
       // top circle
      OfficeGraphics.addArc(oi, ellipseCenterX - (ellipseWidth + tipSize) / 2, getPosition().getY(), (ellipseWidth + tipSize) / 2, 2 * tipSize, 90, -90, null, strokeC, strokeW);

      // middle, upper circle
      OfficeGraphics.addArc(oi, (float)ellipseCenterX, getPosition().getY() + midOffset - 2 * tipSize, getBotRightCorner().getX() + (float)(ellipseWidth /2 ) - (float)ellipseCenterX, (getPosition().getY() + midOffset) - ((getPosition().getY() + midOffset) - (2 * tipSize)), 180, 90, null, strokeC, strokeW);

      // middle, lower circle
      OfficeGraphics.addArc(oi, (float)ellipseCenterX, getPosition().getY() + midOffset, getBotRightCorner().getX() + (float)(ellipseWidth /2 ) - (float)(ellipseCenterX), (getPosition().getY() + midOffset + (2 * tipSize)) - (getPosition().getY() + midOffset), 90, 90, null, strokeC, strokeW);

       // bottom circle
      OfficeGraphics.addArc(oi, ((ellipseCenterX) - (ellipseWidth + tipSize) / 2), getBotRightCorner().getY()-(2 * tipSize), (ellipseWidth + tipSize) / 2, (getBotRightCorner().getY()) - ((getBotRightCorner().getY()) - (2 * tipSize)), 0, -90, null, strokeC, strokeW);
     // upper arm
      OfficeGraphics.addLine(oi, ellipseCenterX, getPosition().getY() + tipSize, ellipseCenterX, (getPosition().getY() + midOffset) - tipSize, strokeC, strokeW);

      // lower arm
      OfficeGraphics.addLine(oi, ellipseCenterX, (getPosition().getY() + midOffset) + tipSize, ellipseCenterX, (getBotRightCorner().getY() - tipSize), strokeC, strokeW);
    }
    // The base drawing runs after both arms and all four arcs.
    super.draw(oi);
  }
}
