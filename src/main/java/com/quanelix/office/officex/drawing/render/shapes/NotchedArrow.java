/*
 * Draws a right-pointing block arrow with a V notch cut into its tail, as a closed nine-point
 * polygon. setup runs at the start of each draw. It turns adj[0] and adj[1] from a 21600 range
 * into notchWidth along the width and notchHeight down from the top. Without them it falls back to
 * three quarters of the width and a quarter of the height.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class NotchedArrow extends Shape {
  /**
   * Distance from the left edge to where the arrowhead starts.
   */
  float notchWidth;
  /**
   * Inset of the shaft from the top and bottom edges.
   */
  float notchHeight;

  public NotchedArrow(ShapeProperties sp) {
    super(sp);
  }

  public void setup() {
    if (sp.adj.size() > 0 && sp.adj.get( 0) != null && sp.adj.get( 0) != null) {
      notchWidth = sp.adj.get(0).floatValue();
      // adj 16200 on a 200-wide box gives 150, the same as the default.
      notchWidth = notchWidth * (getBotRightCorner().getX() - getPosition().getX()) / 21600f;
    }
    else {
      notchWidth = (getBotRightCorner().getX() - getPosition().getX()) * 3f / 4f;
    }
    if (sp.adj.size() > 1 && sp.adj.get( 1) != null && sp.adj.get( 1) != null) {
      notchHeight = sp.adj.get(1).floatValue();
			notchHeight = notchHeight * (getBotRightCorner().getY() - getPosition().getY()) / 21600f;
    }
    else {
      notchHeight = (getBotRightCorner().getY() - getPosition().getY()) / 4f;
    }
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException {
    setup();
    int x[] = new int[9];
    int y[] = new int[9];

    // h is the shaft length and w half the box height. The notch apex sits h times (1 -
    // notchHeight/w) from the left, so a larger inset gives a shallower notch. For a 200 by 100
    // box with default values, h 50, w 50 and notchHeight 25 put the apex 25 in.
    float h = getBotRightCorner().getX() - getPosition().getX() - notchWidth;
    float w = (getBotRightCorner().getY() - getPosition().getY()) / 2f;

    x[0] = (int)(getPosition().getX()); // UL
    y[0] = (int)(getPosition().getY() + notchHeight); // UL
    x[1] = (int)(getPosition().getX() + notchWidth); // UL
    y[1] = (int)(getPosition().getY() + notchHeight); // UL

    x[2] = (int)(getPosition().getX() + notchWidth); // notch U
    y[2] = (int)(getPosition().getY()); // notch U


    x[3] = (int)(getBotRightCorner().getX()); // right point
    // The arrow tip's y is the vertical midpoint, taken by an unsigned shift of the truncated
    // top-plus-bottom sum.
    y[3] = (int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1; // right point
    
    

    x[4] = (int)(getPosition().getX() + notchWidth); // notch D
    y[4] = (int)(getBotRightCorner().getY()); // notch D

    x[5] = (int)(getPosition().getX() + notchWidth); // LL
    y[5] = (int)(getBotRightCorner().getY() - notchHeight); // LL

    x[6] = (int)(getPosition().getX()); // LL
    y[6] = (int)(getBotRightCorner().getY() - notchHeight); // LL

    x[7] = (int)(getPosition().getX() + h * (1 - notchHeight/w)); // notch apex
    y[7] = (int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1; // notch apex

    // The last point repeats the first to close the outline.
    x[8] = (int)(getPosition().getX()); // UL
    y[8] = (int)(getPosition().getY() + notchHeight); // UL

    //draw
    OfficeGraphics.addPoly(info, x, y, 9, sp);

    super.draw(info);
  }
}
