/*
 * Draws an elbow connector as two straight lines that meet at a corner of the shape's bounding
 * box. The angle field chooses which corner the line starts from and which corner it bends at. It
 * then hands over to the base shape's drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

/***************************************************************
 * Renders a two segment bent line between two points
 ***************************************************************/
public class BentConnector2 extends Shape {
  /**
   * Rotation in degrees. Only 0, 90, 180 and 270 are matched, and any other value takes the same
   * path as 0.
   */
  int angle;
  /**
   * Every value of style reaches the same default branch in draw.
   */
  int style;
  public BentConnector2(ShapeProperties sp) {
    super(sp);
  }

  public void draw(OfficePageRenderInfo oi) throws InterruptedException
  {
    Point a = new Point(); // start point
    Point b = new Point(); // corner point
    Point c = new Point(); // end point

    // The line colour comes from the fill, not from a stroke colour.
    oi.getGraphics().setColor(getFill().getJavaColor());

    switch (angle) {
    case 0:
      // Case 0 runs top-left, then top-right, then bottom-right. Here a shares the position Point
      // but is only read.
      a = getPosition();
      b.setX(getBotRightCorner().getX());
      b.setY(getPosition().getY());
      c.setX(getBotRightCorner().getX());
      c.setY(getBotRightCorner().getY());
      break;
    case 90:
      // Case 90 runs top-right, bottom-right, bottom-left. Case 180 runs bottom-right,
      // bottom-left, top-left, and case 270 runs bottom-left, top-left, top-right.
      a.setX(getBotRightCorner().getX());
      a.setY(getPosition().getY());
      b.setX(getBotRightCorner().getX());
      b.setY(getBotRightCorner().getY());
      c.setX(getPosition().getX());
      c.setY(getBotRightCorner().getY());
      break; 
    case 180:
      a.setX(getBotRightCorner().getX());
      a.setY(getBotRightCorner().getY());
      b.setX(getPosition().getX());
      b.setY(getBotRightCorner().getY());
      c.setX(getPosition().getX());
      c.setY(getPosition().getY());
      break; 
    case 270:
      a.setX(getPosition().getX());
      a.setY(getBotRightCorner().getY());
      b.setX(getPosition().getX());
      b.setY(getPosition().getY());
      c.setX(getBotRightCorner().getX());
      c.setY(getPosition().getY());
      break;
    default:
      a.setX(getPosition().getX());
      a.setY(getPosition().getY());
      b.setX(getBotRightCorner().getX());
      b.setY(getPosition().getY());
      c.setX(getBotRightCorner().getX());
      c.setY(getBotRightCorner().getY());
    }
    // Coordinates are truncated to int, so a point at 10.9 draws at 10.
    oi.getGraphics().drawLine((int)a.getX(),(int)a.getY(),(int)b.getX(),(int)b.getY());
    oi.getGraphics().drawLine((int)b.getX(),(int)b.getY(),(int)c.getX(),(int)c.getY());

    // Every style value falls to the default branch, so the base draw always runs.
    switch (style) {
    default:
       super.draw(oi);
    }
  }
}
