package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

/**
 * Callout box whose wedge runs from one edge out to the tip at position plus (offsetX, offsetY);
 * the stroke is drawn iWidth wide.
 */
public class WedgeCallout extends Shape
{
  public float offsetX;
  public float offsetY;
  public float iWidth;

  public WedgeCallout(Point position, float width, float height, Color fillColor, Color outlineColor, float offsetX, float offsetY, float iWidth)
  {
    this.pos = position.copy();
    setWidth(width);
    setHeight(height);
    setFill(fillColor);
    this.outline = outlineColor;
    this.offsetX = offsetX;
    this.offsetY = offsetY;
    this.iWidth = iWidth;
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    java.awt.Point[] points = new java.awt.Point[8];
    for (int i = 0; i < points.length; i++)
      points[i] = new java.awt.Point();
    BasicStroke stroke = new BasicStroke(this.iWidth);
    info.getGraphics().setStroke(stroke);
    // getWidth() and getHeight() are the size of the box, so "width" and "height" below are its
    // right and bottom coordinates; the 13/80 to 67/80 offsets are parts of the size.
    int width = (int)(getPosition().getX() + getWidth());
    int height = (int)(getPosition().getY() + getHeight());
    // Center is the midpoint of the box; for position (10, 20) and size (100, 200), width is 110,
    // height is 220 and the center is (60, 120).
    int centerX = (int)((getPosition().getX() + width) / 2.0F);
    int centerY = (int)((getPosition().getY() + height) / 2.0F);
    // The direction of the pointer tip from the center decides which side the wedge leaves from
    double angle = Math.atan2(getPosition().getY() + this.offsetY - centerY, getPosition().getX() + this.offsetX - centerX);
    // Splitting at the diagonal angle picks the edge the tip direction points past, so the wedge
    // leaves from the side facing the tip.
    double diagonalAngle = Math.atan2(getHeight(), getWidth());
    // Tip lies right of the center and below it (y grows downward), so the wedge leaves from the
    // right edge between 47/80 and 67/80 of the height.
    if ((angle < diagonalAngle) && (angle >= 0.0D))
    {
      points[1].x = width;
      points[1].y = ((int)getPosition().getY());
      points[2].x = width;
      points[2].y = ((int)(getPosition().getY() + getHeight() * 47 / 80));
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[3].x = ((int)(getPosition().getX() + this.offsetX));
      points[3].y = ((int)(getPosition().getY() + this.offsetY));
      points[4].x = width;
      points[4].y = ((int)(getPosition().getY() + getHeight() * 67 / 80));
      points[5].x = width;
      points[5].y = height;
      points[6].x = ((int)getPosition().getX());
      points[6].y = height;
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle >= diagonalAngle) && (angle < 1.5707963267948966D))
    {
      points[3].x = ((int)(getPosition().getX() + this.offsetX));
      points[3].y = ((int)(getPosition().getY() + this.offsetY));
      points[4].x = ((int)(getPosition().getX() + getWidth() * 67 / 80));
      points[4].y = height;
      points[5].x = width;
      points[5].y = height;
      points[1].x = ((int)getPosition().getX());
      points[1].y = height;
      points[2].x = ((int)(getPosition().getX() + getWidth() * 47 / 80));
      points[2].y = height;
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[6].x = width;
      points[6].y = ((int)getPosition().getY());
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle < 3.141592653589793D - diagonalAngle) && (angle >= 1.5707963267948966D))
    {
      points[3].x = ((int)(getPosition().getX() + this.offsetX));
      points[3].y = ((int)(getPosition().getY() + this.offsetY));
      points[4].x = ((int)(getPosition().getX() + getWidth() * 33 / 80));
      points[4].y = height;
      points[5].x = width;
      points[5].y = height;
      points[1].x = ((int)getPosition().getX());
      points[1].y = height;
      points[2].x = ((int)(getPosition().getX() + getWidth() * 13 / 80));
      points[2].y = height;
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[6].x = width;
      points[6].y = ((int)getPosition().getY());
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle <= 3.141592653589793D) && (angle >= 3.141592653589793D - diagonalAngle))
    {
      points[3].x = ((int)getPosition().getX());
      points[3].y = ((int)(getPosition().getY() + getHeight() * 67 / 80));
      points[4].x = ((int)getPosition().getX());
      points[4].y = height;
      points[5].x = width;
      points[5].y = height;
      points[1].x = ((int)getPosition().getX());
      points[1].y = ((int)(getPosition().getY() + getHeight() * 47 / 80));
      points[2].x = ((int)(getPosition().getX() + this.offsetX));
      points[2].y = ((int)(getPosition().getY() + this.offsetY));
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[6].x = width;
      points[6].y = ((int)getPosition().getY());
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle <= diagonalAngle - 3.141592653589793D) && (angle > -3.141592653589793D))
    {
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[1].x = ((int)getPosition().getX());
      points[1].y = ((int)(getPosition().getY() + getHeight() * 13 / 80));
      points[2].x = ((int)(getPosition().getX() + this.offsetX));
      points[2].y = ((int)(getPosition().getY() + this.offsetY));
      points[3].x = ((int)getPosition().getX());
      points[3].y = ((int)(getPosition().getY() + getHeight() * 33 / 80));
      points[4].x = ((int)getPosition().getX());
      points[4].y = height;
      points[5].x = width;
      points[5].y = height;
      points[6].x = width;
      points[6].y = ((int)getPosition().getY());
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle < -1.5707963267948966D) && (angle >= diagonalAngle - 3.141592653589793D))
    {
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[1].x = ((int)(getPosition().getX() + getWidth() * 13 / 80));
      points[1].y = ((int)getPosition().getY());
      points[2].x = ((int)(getPosition().getX() + this.offsetX));
      points[2].y = ((int)(getPosition().getY() + this.offsetY));
      points[3].x = ((int)(getPosition().getX() + getWidth() * 33 / 80));
      points[3].y = ((int)getPosition().getY());
      points[4].x = width;
      points[4].y = ((int)getPosition().getY());
      points[5].x = width;
      points[5].y = height;
      points[6].x = ((int)getPosition().getX());
      points[6].y = height;
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle < -diagonalAngle) && (angle >= -1.5707963267948966D))
    {
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[1].x = ((int)(getPosition().getX() + getWidth() * 47 / 80));
      points[1].y = ((int)getPosition().getY());
      points[2].x = ((int)(getPosition().getX() + this.offsetX));
      points[2].y = ((int)(getPosition().getY() + this.offsetY));
      points[3].x = ((int)(getPosition().getX() + getWidth() * 67 / 80));
      points[3].y = ((int)getPosition().getY());
      points[4].x = width;
      points[4].y = ((int)getPosition().getY());
      points[5].x = width;
      points[5].y = height;
      points[6].x = ((int)getPosition().getX());
      points[6].y = height;
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    else if ((angle < 0.0D) && (angle > -diagonalAngle))
    {
      points[1].x = width;
      points[1].y = ((int)getPosition().getY());
      points[2].x = width;
      points[2].y = ((int)(getPosition().getY() + getHeight() * 13 / 80));
      points[0].x = ((int)getPosition().getX());
      points[0].y = ((int)getPosition().getY());
      points[3].x = ((int)(getPosition().getX() + this.offsetX));
      points[3].y = ((int)(getPosition().getY() + this.offsetY));
      points[4].x = width;
      points[4].y = ((int)(getPosition().getY() + getHeight() * 33 / 80));
      points[5].x = width;
      points[5].y = height;
      points[6].x = ((int)getPosition().getX());
      points[6].y = height;
      points[7].x = ((int)getPosition().getX());
      points[7].y = ((int)getPosition().getY());
    }
    // The eight points are joined in array order, so each branch must store its corners in drawing
    // order around the outline.
    GeneralPath path = new GeneralPath();
    path.moveTo(points[0].x, points[0].y);
    for (int i = 1; i < 8; i++)
      path.lineTo(points[i].x, points[i].y);
    path.lineTo(points[0].x, points[0].y);
    // Fill is optional, but the outline is always drawn, so outline must not be null.
    if (getFill() != null)
    {
      info.getGraphics().setColor(getFill().getJavaColor());
      info.getGraphics().fill(path);
    }
    info.getGraphics().setColor(this.outline.getJavaColor());
    info.getGraphics().draw(path);
    super.draw(info);
  }
}
