/*
 * Draws three overlapping Document shapes, each given 6/7 of this shape's height and width and
 * sharing its properties. Each copy is stepped left and down by half a sixth of the box. The
 * rightmost, topmost copy draws first, so later copies paint over it.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

public class MultiDocument extends Shape
{
  public MultiDocument(ShapeProperties sp)
  {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    float h = (getBotRightCorner().getX() - getPosition().getX()) / 6; // width
    float v = (getBotRightCorner().getY() - getPosition().getY()) / 6; // height

    // For a 120 by 60 box, h is 20 and v is 10, so the copies start at offsets (20,0), (10,5) and
    // (0,10).
    Document t1 = new Document(new Point(getPosition().getX() + h, getPosition().getY()), sp.height * 6 / 7, sp.width * 6 / 7, sp);
    t1.draw(info);

    Document t2 = new Document(new Point(getPosition().getX() + h / 2, getPosition().getY() + v / 2), sp.height * 6 / 7, sp.width * 6 / 7, sp);
    t2.draw(info);

    Document t3 = new Document(new Point(getPosition().getX(), getPosition().getY() + v), sp.height * 6 / 7, sp.width * 6 / 7, sp);
    t3.draw(info);

    super.draw(info);
  }
}
