package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/** Shape drawing: outlines and fills onto a Graphics2D or into an extended stream. Colors are passed as BGR ints. */
final class ShapeRenderer {

  /** Draws an eight-point frame whose left side comes to a point. */
  static int drawChamferedFrame(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    // The rectangle is used as corners, not as a size: rect.width is the right edge x and
    // rect.height the bottom edge y, so every point below is an absolute coordinate.
    int[] xs = new int[8];
    int[] ys = new int[8];

    xs[0] = rect.x;
    // The unsigned shift halves the sum of the top and bottom edges, giving the vertical middle;
    // for y=10 and bottom 110 this is 60.
    ys[0] = ((rect.y + rect.height)>>>1);

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y + iOffset;

    xs[3] = rect.width;
    ys[3] = rect.y + iOffset;

    xs[4] = rect.width;
    ys[4] = rect.height - iOffset;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x + adjVal;
    ys[6] = rect.height;

    xs[7] = rect.x;
    // The last point repeats the first so the unfilled drawPolyline path comes back to its start
    // and closes the outline.
    ys[7] = ((rect.y + rect.height)>>>1);

    // The colors arrive as BGR ints, so red is the low byte and blue is bits 16 to 23; 0x0000FF
    // gives pure red.
    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // When excls is true nothing is drawn on g; the same points and the raw color ints are written
    // to the stream instead.
    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        // The stream calls take Point objects rather than the parallel x and y arrays, so the
        // coordinates are copied over one by one.
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        // The line and fill colors are set on the stream before the polygon is added.
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    return 0;
  }


  /** Draws an eight-point arrow-like frame pointing to the right. */
  static int drawNotchedFrame(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[8];
    int[] ys = new int[8];

    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x;
    ys[6] = rect.height - iOffset;

    xs[7] = rect.x;
    // The last point repeats the first so the unfilled polyline closes at the tail.
    ys[7] = rect.y + iOffset;

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    return 0;
  }


  /** Draws a right-pointing arrow preceded by two bars. */
  static int drawBevelTab(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    final int BEVEL32 = 32;
    int[] xs = new int[8];
    int[] ys = new int[8];

    // One 32nd of the left-to-right span sets the bar widths and gaps; a span of 320 gives 10, and
    // any span under 32 gives 0, which collapses both bars to zero width.
    int pointSize = (rect.width - rect.x)/BEVEL32;

    // The arrow body starts five units in, after the first bar (0 to 1), a gap, the second bar (2
    // to 4) and another gap; with a unit of 10 it starts at x+50.
    xs[0] = rect.x + (pointSize*5);
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x + (pointSize*5);
    ys[6] = rect.height - iOffset;

    xs[7] = rect.x + (pointSize*5);
    ys[7] = rect.y + iOffset;

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    // The same arrays are reused for the bars, and only the first five entries are rewritten;
    // calls with a count of 5 ignore the stale entries 5 to 7.
    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + pointSize;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + pointSize;
    ys[2] = rect.height - iOffset;

    xs[3] = rect.x;
    ys[3] = rect.height - iOffset;

    xs[4] = rect.x;
    // Point 4 repeats point 0 so the unfilled polyline closes the bar.
    ys[4] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 5);
        g.setColor(line);
        g.drawPolygon(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 5);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 5);
      }
    }

    // The second bar runs from two to four units; with a unit of 10 it spans x+20 to x+40.
    xs[0] = rect.x + (pointSize*2);
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + (pointSize*4);
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + (pointSize*4);
    ys[2] = rect.height - iOffset;

    xs[3] = rect.x + (pointSize*2);
    ys[3] = rect.height - iOffset;

    xs[4] = rect.x + (pointSize*2);
    ys[4] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 5);
        g.setColor(line);
        g.drawPolygon(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 5);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 5);
      }
    }

    return 0;
  }


  /** Draws a right-pointing arrow with a notched tail. */
  static int drawPointedTab(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[9];
    int[] ys = new int[9];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // middleDist is the horizontal span from the arrow head's base to the right edge.
    int middleDist = rect.width - rect.x - adjVal;
    // intHalfHeight is half the height of the shape, measured from its top edge.
    int intHalfHeight = (rect.height - rect.y)/2;

    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x;
    ys[6] = rect.height - iOffset;

    // notch depth follows the arrow head's slope
    double scaleFact = 1.0 - iOffset /(float)intHalfHeight;
    // With y=0, bottom 100, iOffset 10, x=0, right edge 200 and adjVal 150: half height 50, scale
    // 1-10/50=0.8, middleDist 50, so the notch tip is at x=40.
    xs[7] = (int)(rect.x + (middleDist) * scaleFact);
    ys[7] = ((rect.y + rect.height)>>>1);

    xs[8] = rect.x;
    // Point 8 repeats point 0 so the unfilled polyline closes.
    ys[8] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 9);
        g.setColor(line);
        g.drawPolygon(xs, ys, 9);
      }
      else {
        Point[] pts = new Point[9];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 9);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 9);
      }
      else {
        Point[] pts = new Point[9];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 9);
      }
    }

    return 0;
  }

  /** Draws a box with a slanted top face and a darker right side face. */
  static int drawRaisedBox(Graphics2D g, Rectangle rect,
      int adjVal, int iFillColor,
      int iLineColor, int oid,
      int idx, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[4];
    int[] ys = new int[4];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // The fill color set here applies to both the top face and the front rectangle drawn next.
    g.setColor(fill);

    xs[0] = rect.x;
    ys[0] = rect.y + adjVal;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y;

    xs[2] = rect.width;
    ys[2] = rect.y;

    xs[3] = rect.width - adjVal;
    ys[3] = rect.y + adjVal;

    if (!excls) {
      g.fillPolygon(xs, ys, 4);
      // Widths and heights are found by subtracting the left or top edge from the right or bottom
      // edge, with adjVal taken off for the top and side faces.
      g.fillRect(rect.x, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
      g.setColor(line);
      g.drawPolygon(xs, ys, 4);
      g.drawRect(rect.x, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
    }
    else {
      Point[] pts = new Point[4];
      for (int i = 0; i < pts.length; i++) {
        pts[i] = new Point();
        pts[i].x = xs[i];
        pts[i].y = ys[i];
      }
      docext.snbd_add_linecolor(st, iLineColor);
      // In the stream path the fill color goes through bgrToRgb first; the line color is passed as
      // it arrives.
      docext.snbd_add_fillcolor(st, bgrToRgb(iFillColor));
      docext.snbd_add_polygon(st, pts, 4);

      docext.snbd_add_linecolor(st, iLineColor);
      // Stream rectangles are given in points; all four values are converted with the x
      // resolution, including the vertical ones.
      docext.snbd_add_rectangle(st, (float)toPoints(rect.x, st.getXdpi()),
                        (float)toPoints(rect.y + adjVal, st.getXdpi()),
                        (float)toPoints(rect.width - adjVal - rect.x, st.getXdpi()),
                        (float)toPoints(rect.height - rect.y - adjVal, st.getXdpi()));
      // The outline is added before the fill, so the stream receives the same rectangle twice,
      // once stroked and once filled.
      docext.snbd_add_fillcolor(st, bgrToRgb(iFillColor));
      docext.snbd_fill_rectangle(st, (float)toPoints(rect.x, st.getXdpi()),
                         (float)toPoints(rect.y + adjVal, st.getXdpi()),
                         (float)toPoints(rect.width - adjVal - rect.x, st.getXdpi()),
                         (float)toPoints(rect.height - rect.y - adjVal, st.getXdpi()));
    }

    // side face in a darker shade of the fill color
    int iBlue = iFillColor>>16 &0xFF;
    int iGreen = iFillColor>>8 &0xFF;
    int iRed = iFillColor & 0xFF;
    // Each channel is scaled to 90 percent and truncated, so a red of 200 becomes 180; the side
    // face reads as shaded next to the front.
    g.setColor(new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0)));

    xs[0] = rect.width - adjVal;
    ys[0] = rect.y + adjVal;

    xs[1] = rect.width;
    ys[1] = rect.y;

    xs[2] = rect.width;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width - adjVal;
    ys[3] = rect.height;

    if (!excls) {
      g.fillPolygon(xs, ys, 4);
      g.setColor(line);
      g.drawPolygon(xs, ys, 4);

    }
    else {
      Point[] pts = new Point[4];
      for (int i = 0; i < pts.length; i++) {
        pts[i] = new Point();
        pts[i].x = xs[i];
        pts[i].y = ys[i];
      }
      // The color is built again here because g's current color was replaced by the line color in
      // the drawing path; getRGB packs it as ARGB with full alpha.
      java.awt.Color color = new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0));
      docext.snbd_add_linecolor(st, iLineColor);
      docext.snbd_add_fillcolor(st, color.getRGB());
      docext.snbd_add_polygon(st, pts, 4);
    }

    return 0;
  }


  /** Draws a beveled frame: light top and left faces, darker right and bottom faces. */
  static int drawBeveledFrame(Graphics2D g, Rectangle rect,
      int adjVal, int iFillColor, int iLineColor,
      int oid, int idx) {
    int[] xs = new int[4];
    int[] ys = new int[4];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);


    xs[0] = rect.x;
    ys[0] = rect.y;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.y + adjVal;

    xs[3] = rect.width;
    ys[3] = rect.y;

    // Top and left faces use the plain fill color; right and bottom faces are darkened afterwards,
    // so the light faces are drawn first.
    g.setColor(fill);
    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);


    xs[0] = rect.x;
    ys[0] = rect.y;

    xs[1] = rect.x;
    ys[1] = rect.height;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.x + adjVal;
    ys[3] = rect.y + adjVal;

    g.setColor(fill);
    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);

    g.setColor(fill);
    // The center rectangle is filled after the left and top faces and before the darker faces, so
    // the darker faces are painted over its right and bottom borders.
    g.fillRect(rect.x + adjVal, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
    g.setColor(line);
    g.drawRect(rect.x + adjVal, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);



    // right face, darkest shade
    int iBlue = iFillColor>>16 &0xFF;
    int iGreen = iFillColor>>8 &0xFF;
    int iRed = iFillColor & 0xFF;
    // The right face uses 80 percent of each channel, darker than the 90 percent bottom face; a
    // red of 200 becomes 160.
    g.setColor(new java.awt.Color((int)(iRed*8/10.0),(int)(iGreen*8/10.0), (int)(iBlue*8/10.0)));

    xs[0] = rect.width;
    ys[0] = rect.y;

    xs[1] = rect.width - adjVal;
    ys[1] = rect.y + adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width;
    ys[3] = rect.height;

    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);
    // bottom face, darker shade
    iBlue = iFillColor>>16 &0xFF;
    iGreen = iFillColor>>8 &0xFF;
    iRed = iFillColor & 0xFF;
    g.setColor(new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0)));

    xs[0] = rect.x;
    ys[0] = rect.height;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.height - adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width;
    ys[3] = rect.height;

    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);

    return 0;
  }


  /** Draws a rounded edge, opening to the right when iDirection is 1, else to the left. */
static int drawRoundedEdge(Graphics2D g, Rectangle rect,
    int adjVal, int iDirection,
    int iLineColor, int oid,
    int idx) {
  // nWidth is the horizontal span between the left and right edges; each arc's bounding box is
  // twice as wide, so only a quarter of the ellipse falls inside the shape.
  int nWidth = rect.width - rect.x;
  // Draw edge outline
  g.setColor(new Color(iLineColor&0xff, (iLineColor>>8)&0xff, (iLineColor>>16)&0xff));
  if (iDirection == 1) {
    // Angles are in degrees, counterclockwise from three o'clock: 90 to 180 is the upper-left
    // quarter and 180 to 270 the lower-left quarter, which together with the left line form a
    // curve that opens to the right.
    g.drawArc(rect.x, rect.y, nWidth*2,2*adjVal,90, 90);
    g.drawArc(rect.x, rect.height-2*adjVal, nWidth*2,2*adjVal,180,90);
    g.drawLine(rect.x, rect.y+adjVal, rect.x, rect.height-adjVal);
  }
  else {
    // Negative extents sweep clockwise; the boxes start nWidth left of rect.x so their right-hand
    // quarters end at rect.x and the flat line sits on the right edge.
    g.drawArc(rect.x-nWidth, rect.y, nWidth*2,2*adjVal,90,-90);
    g.drawArc(rect.x-nWidth, rect.height-2*adjVal, nWidth*2,2*adjVal,0,-90);
    g.drawLine(rect.width, rect.y+adjVal, rect.width, rect.height-adjVal);
  }
  return 0;
}


  /** Draws a curly brace; lVertex 0 and 1 select the two orientations. */
static int drawBracketEdge(Graphics2D g, Rectangle rect,
    int adjVal, int iOffset,
    int lVertex, int iLineColor,
    int oid, int idx) {
  int nWidth = rect.width - rect.x;
  // The brace's spine runs down the horizontal middle; iOffset is the distance from the top to the
  // brace's middle point, and adjVal is the radius of each bend.
  int nCenterX = ((rect.x + rect.width)>>>1);
  // Draw edge outline
  g.setColor(new Color(iLineColor&0xff, (iLineColor>>8)&0xff, (iLineColor>>16)&0xff));
  // Any lVertex other than 0 or 1 draws nothing and still returns 0.
  switch((int)lVertex) {
    case 0:
      // Top end curve
      g.drawArc(nCenterX - ((nWidth+adjVal)/2), rect.y, ((nWidth+adjVal)/2), 2*adjVal,90, -90);
    // Curve into the middle point, from above
      g.drawArc(nCenterX, rect.y+iOffset-2*adjVal, rect.width+nWidth/2 - nCenterX, (rect.y+iOffset) - (rect.y+iOffset-2*adjVal),180, 90);
    // Curve out of the middle point, downwards
      g.drawArc(nCenterX, rect.y+iOffset, rect.width+nWidth/2 - nCenterX, (rect.y+iOffset+2*adjVal) - (rect.y+iOffset),90, 90);
    // Bottom end curve
      g.drawArc(nCenterX - ((nWidth+adjVal)/2), rect.height-2*adjVal, ((nWidth+adjVal)/2), (rect.height)-(rect.height-2*adjVal),0, -90);
    // Upper vertical
      g.drawLine(nCenterX, rect.y+adjVal, nCenterX, rect.y+iOffset-adjVal);
    // Lower vertical
      g.drawLine(nCenterX, rect.y+iOffset+adjVal, nCenterX, rect.height-adjVal);
      break;

    case 1:
      // Top end curve
      g.drawArc(nCenterX, rect.y, (nWidth+adjVal)/2, 2*adjVal,90, 90);
    // Curve into the middle point, from above
        g.drawArc(rect.x-nWidth/2, rect.y+iOffset-2*adjVal, nCenterX-(rect.x-nWidth/2), (rect.y+iOffset) - (rect.y+iOffset-2*adjVal),0, -90);
    // Curve out of the middle point, downwards
        g.drawArc(rect.x-nWidth/2, rect.y+iOffset, nCenterX-(rect.x-nWidth/2), (rect.y+iOffset+2*adjVal) - (rect.y+iOffset),90, -90);
    // Bottom end curve
        g.drawArc(nCenterX, rect.height-2*adjVal, (nWidth+adjVal)/2, (rect.height)-(rect.height-2*adjVal),180, 90);
    // Upper vertical
        g.drawLine(nCenterX, rect.y+adjVal, nCenterX, rect.y+iOffset-adjVal);
    // Lower vertical
        g.drawLine(nCenterX, rect.y+iOffset+adjVal, nCenterX, rect.height-adjVal);
      break;
    default:
      break;
    }
  return 0;
}
}
