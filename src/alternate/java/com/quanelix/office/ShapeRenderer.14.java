/*
 * Draws block shapes from a bounding rectangle and a few integer offsets: arrows pointing left,
 * right or down, an arrow led by two bars, an arrow with a notched tail, a pointed panel and two
 * boxes with shaded faces. Each method first fills integer vertex arrays, then takes one of two
 * paths. With a null nativeBuilder it paints directly onto the Graphics2D. Otherwise it emits the
 * same vertices through docext builder calls, sending colors before the polygons they apply to.
 * Color ints pass through toBgr before becoming AWT Colors, and the box methods also derive darker
 * face shades from the raw fill int.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Rectangle fields are read as edges, not sizes: width is the right x and height the bottom y, so
 * a shape spans x..width and y..height, and real extents are computed as width - x or height - y.
 */
final class ShapeRenderer
{
   /**
    * Builds a downward arrow and returns 0. A stem inset by d2 on both sides runs from the top
    * down to y + d, where a full-width head narrows to a tip at the bottom centre. Example: x=0,
    * y=0, right=100, bottom=100, d=60, d2=25 gives a stem from 25 to 75 and a head from 0 to 100
    * at y=60, ending at (50,100).
    */
   static int drawNotchLeft(Graphics2D gr,
                            Rectangle boundsRect, int d, int d2, int c1, int c2, int c3,
                            int lineWidth, int fill, SNBD_EXTSTREAM nativeBuilder)
   {
      // Eight slots hold seven distinct vertices; the last repeats the first so that the unfilled
      // drawPolyline path still closes the outline.
      int[] xPoints = new int[8];
      int[] yPoints = new int[8];

      xPoints[0] = boundsRect.x + d2;
      yPoints[0] = boundsRect.y + d;

      xPoints[1] = boundsRect.x + d2;
      yPoints[1] = boundsRect.y;

      xPoints[2] = boundsRect.width - d2;
      yPoints[2] = boundsRect.y;

      xPoints[3] = boundsRect.width - d2;
      yPoints[3] = boundsRect.y + d;

      xPoints[4] = boundsRect.width;
      yPoints[4] = boundsRect.y + d;

      // Addition binds tighter than >>>, so this is (x + right) >>> 1, the horizontal midpoint,
      // e.g. (0 + 100) >>> 1 = 50.
      xPoints[5] = boundsRect.x + boundsRect.width >>> 1;
      yPoints[5] = boundsRect.height;

      xPoints[6] = boundsRect.x;
      yPoints[6] = boundsRect.y + d;

      xPoints[7] = boundsRect.x + d2;
      yPoints[7] = boundsRect.y + d;

      // c1 is the fill color and c2 the outline color.
      Color fillColor = new Color(toBgr(c1));
      Color lineColor = new Color(toBgr(c2));
      // Filling before outlining keeps the outline on top of the fill.
      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 8);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 8);
         }
         else
         {
            // Both colors are sent before the polygon call, and Color.hashCode returns the packed
            // ARGB value, so the builder receives each color as an int with full alpha.
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 8);
         }

      }
      else
      {
         // drawPolyline has no closing segment of its own; the repeated eighth vertex supplies it.
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            // The line width is converted through toPoints with the builder's horizontal dpi and
            // passed as a float together with the "mitre" string.
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      return 0;
   }

   /**
    * Builds a left-pointing arrow and returns 0. The tip sits at the left edge's vertical
    * midpoint, the head ends at x + d, and the shaft runs from there to the right edge, inset by
    * d2 from the top and bottom.
    */
   static int drawArrowLeft(Graphics2D gr,
                         Rectangle boundsRect, int d, int d2, int c1, int c2, int c3,
                            int lineWidth, int fill, SNBD_EXTSTREAM nativeBuilder)
   {
      int[] xPoints = new int[8];
      int[] yPoints = new int[8];

      xPoints[0] = boundsRect.x;
      // Parentheses make this (y + bottom) >>> 1, the vertical midpoint shared by the tip and the
      // closing vertex.
      yPoints[0] = (boundsRect.y + boundsRect.height) >>> 1;

      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y;

      xPoints[2] = boundsRect.x + d;
      yPoints[2] = boundsRect.y + d2;

      xPoints[3] = boundsRect.width;
      yPoints[3] = boundsRect.y + d2;

      xPoints[4] = boundsRect.width;
      yPoints[4] = boundsRect.height - d2;

      xPoints[5] = boundsRect.x + d;
      yPoints[5] = boundsRect.height - d2;

      xPoints[6] = boundsRect.x + d;
      yPoints[6] = boundsRect.height;

      xPoints[7] = boundsRect.x;
      // Repeats the tip so the outline-only path closes on itself.
      yPoints[7] = (boundsRect.y + boundsRect.height) >>> 1;

      Color fillColor = new Color(toBgr(c1));
      Color lineColor = new Color(toBgr(c2));

      // Same fill-then-outline and native-builder branching as the downward arrow, over these
      // eight vertices.
      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 8);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 8);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      return 0;
   }

   /**
    * Builds a right-pointing arrow and returns 0. A shaft inset by d2 runs from the left edge to x
    * + d, where the head opens to full height and meets a tip at the right edge's vertical
    * midpoint.
    */
   static int drawArrowRight(Graphics2D gr,
                             Rectangle boundsRect, int d, int d2, int c1, int c2, int c3,
                             int lineWidth, int fill, SNBD_EXTSTREAM nativeBuilder)
   {
      int[] xPoints = new int[8];
      int[] yPoints = new int[8];

      xPoints[0] = boundsRect.x;
      yPoints[0] = boundsRect.y + d2;

      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y + d2;

      xPoints[2] = boundsRect.x + d;
      yPoints[2] = boundsRect.y;

      xPoints[3] = boundsRect.width;
      // The tip, at the midpoint of top and bottom.
      yPoints[3] = (boundsRect.y + boundsRect.height) >>> 1;

      xPoints[4] = boundsRect.x + d;
      yPoints[4] = boundsRect.height;

      xPoints[5] = boundsRect.x + d;
      yPoints[5] = boundsRect.height - d2;

      xPoints[6] = boundsRect.x;
      yPoints[6] = boundsRect.height - d2;

      xPoints[7] = boundsRect.x;
      // Returns to the first vertex so the unfilled outline closes.
      yPoints[7] = boundsRect.y + d2;

      Color fillColor = new Color(toBgr(c1));
      Color lineColor = new Color(toBgr(c2));

      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 8);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 8);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      return 0;
   }

   /**
    * Draws three separately emitted pieces: a right-pointing arrow whose shaft starts five
    * segments in, and two bars to its left. It returns 0.
    */
   static int drawSegmentedBar(Graphics2D gr,
                               Rectangle boundsRect, int d, int d2, int c1, int c2, int c3,
                               int lineWidth, int fill, SNBD_EXTSTREAM nativeBuilder)
   {
      int[] xPoints = new int[8];
      int[] yPoints = new int[8];

      // The drawn span is cut into 32 equal segments by integer division. Example: x=0, right=320
      // gives xSegment=10, so bar 1 covers 0..10, bar 2 covers 20..40 and the shaft starts at 50.
      // Spans under 32 give 0, collapsing both bars to zero width at x.
      int xSegment = (boundsRect.width - boundsRect.x) / 32;

      // arrow
      xPoints[0] = boundsRect.x + 5 * xSegment;
      yPoints[0] = boundsRect.y + d2;

      // From here the arrow follows drawArrowRight's outline; only its left end is moved to x + 5
      // * xSegment.
      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y + d2;

      xPoints[2] = boundsRect.x + d;
      yPoints[2] = boundsRect.y;

      xPoints[3] = boundsRect.width;
      yPoints[3] = (boundsRect.y + boundsRect.height) >>> 1;

      xPoints[4] = boundsRect.x + d;
      yPoints[4] = boundsRect.height;

      xPoints[5] = boundsRect.x + d;
      yPoints[5] = boundsRect.height - d2;

      xPoints[6] = boundsRect.x + 5 * xSegment;
      yPoints[6] = boundsRect.height - d2;

      xPoints[7] = boundsRect.x + 5 * xSegment;
      yPoints[7] = boundsRect.y + d2;

      // These two colors are shared by the arrow and both bars.
      Color fillColor = new Color(toBgr(c1));
      Color lineColor = new Color(toBgr(c2));

      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 8);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 8);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 8);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 8);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      // bar 1
      xPoints[0] = boundsRect.x;
      // The arrays are reused. Only entries 0..4 are rewritten, and every call below passes a
      // count of 5, so the leftover arrow values in entries 5..7 are not read by the Graphics
      // calls.
      yPoints[0] = boundsRect.y + d2;

      xPoints[1] = boundsRect.x + xSegment;
      yPoints[1] = boundsRect.y + d2;

      xPoints[2] = boundsRect.x + xSegment;
      yPoints[2] = boundsRect.height - d2;

      xPoints[3] = boundsRect.x;
      yPoints[3] = boundsRect.height - d2;

      xPoints[4] = boundsRect.x;
      // Repeats the first corner so the outline-only path closes the bar.
      yPoints[4] = boundsRect.y + d2;

      // Each bar branches on fill and nativeBuilder the same way the arrow does.
      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 5);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 5);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 5);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 5);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 5);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 5);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }

      }

      // bar 2
      xPoints[0] = boundsRect.x + 2 * xSegment;
      // Bar 2 spans segments 2 to 4, leaving one-segment gaps between bar 1 and bar 2 and between
      // bar 2 and the arrow shaft.
      yPoints[0] = boundsRect.y + d2;

      xPoints[1] = boundsRect.x + 4 * xSegment;
      yPoints[1] = boundsRect.y + d2;

      xPoints[2] = boundsRect.x + 4 * xSegment;
      yPoints[2] = boundsRect.height - d2;

      xPoints[3] = boundsRect.x + 2 * xSegment;
      yPoints[3] = boundsRect.height - d2;

      xPoints[4] = boundsRect.x + 2 * xSegment;
      yPoints[4] = boundsRect.y + d2;

      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 5);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 5);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 5);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 5);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 5);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 5);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      return 0;
   }

   /**
    * Builds a right-pointing arrow whose tail has a V notch cut into its midline and returns 0.
    */
   static int drawGaugeArrow(Graphics2D gr,
                             Rectangle boundsRect, int d, int d2, int c1, int c2, int c3,
                             int lineWidth, int fill, SNBD_EXTSTREAM nativeBuilder)
   {
      // Nine slots: the seven arrow vertices, the notch point, and a repeat of the first vertex to
      // close the outline.
      int xPoints[] = new int[9];
      int yPoints[] = new int[9];

      Color lineColor = new Color(toBgr(c2));
      Color fillColor = new Color(toBgr(c1));

      // Vertex
      xPoints[0] = boundsRect.x;
      yPoints[0] = boundsRect.y + d2;

      // Vertex
      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y + d2;

      // Vertex
      xPoints[2] = boundsRect.x + d;
      yPoints[2] = boundsRect.y;

      // Vertex
      xPoints[3] = boundsRect.width;
      yPoints[3] = (boundsRect.y + boundsRect.height) >>> 1;

      // Vertex
      xPoints[4] = boundsRect.x + d;
      yPoints[4] = boundsRect.height;

      // Vertex
      xPoints[5] = boundsRect.x + d;
      yPoints[5] = boundsRect.height - d2;

      // Vertex
      xPoints[6] = boundsRect.x;
      yPoints[6] = boundsRect.height - d2;

      // w is the distance from the head's base to the left edge, h is half the height, and z
      // shrinks from 1 toward 0 as d2 grows toward h. The notch x is x + w*z. Example: x=0, y=0,
      // right=200, bottom=100, d=120, d2=25 gives w=80, h=50, z=0.5 and a notch at (40, 50).
      int w = boundsRect.width - boundsRect.x - d;
      int h = (boundsRect.height - boundsRect.y) / 2;
      // The float cast applies to d2 alone, so the division is floating point and a zero h yields
      // an infinity or NaN rather than an ArithmeticException.
      double z = 1.0 - (float) d2 / h;

      // Vertex
      xPoints[7] = (int) (boundsRect.x + w * z);
      // Parsed as (y + bottom) >>> 1, which puts the notch on the same midline as the tip.
      yPoints[7] = boundsRect.y + boundsRect.height >>> 1;

      // Vertex
      xPoints[8] = boundsRect.x;
      yPoints[8] = boundsRect.y + d2;

      // Same fill and builder branching as the other arrows, over nine vertices.
      if (fill != 0)
      {
         if (null == nativeBuilder)
         {
            gr.setColor(fillColor);
            gr.fillPolygon(xPoints, yPoints, 9);
            gr.setColor(lineColor);
            gr.drawPolygon(xPoints, yPoints, 9);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 9);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, 9);
         }
      }
      else
      {
         if (null == nativeBuilder)
         {
            gr.setColor(lineColor);
            gr.drawPolyline(xPoints, yPoints, 9);
         }
         else
         {
            Point[] points = toPoints(xPoints, yPoints, 9);
            docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
            docext.snbd_add_polygon(nativeBuilder, points, points.length, false, (float) toPoints(lineWidth,
                  nativeBuilder.getXdpi()), "mitre");
         }
      }

      return 0;
   }

   /**
    * Builds a rectangle whose right side is replaced by a point at the vertical midpoint, set back
    * by veoffset. Colors and, on the native path, the line width come from shapeStyle. It returns
    * 0.
    */
   static int drawShadowedPanel(Graphics2D gr,
                          Rectangle boundsRect, ShapeStyle shapeStyle, int veoffset, SNBD_EXTSTREAM nativeBuilder)
   {
      int[] xPoints = new int[5];
      int[] yPoints = new int[5];

      // Vertex
      xPoints[0] = boundsRect.width - veoffset;
      // Traced from the bottom-right shoulder through the left corners to the top shoulder; the
      // point is the last vertex.
      yPoints[0] = boundsRect.height;

      // Vertex
      xPoints[1] = boundsRect.x;
      yPoints[1] = boundsRect.height;

      // Vertex
      xPoints[2] = boundsRect.x;
      yPoints[2] = boundsRect.y;

      // Vertex
      xPoints[3] = boundsRect.width - veoffset;
      yPoints[3] = boundsRect.y;

      // Vertex
      xPoints[4] = boundsRect.width;
      // Evaluates as (bottom + y) >>> 1, the vertical midpoint of the shape.
      yPoints[4] = boundsRect.height + boundsRect.y >>> 1;

      Color lineColor = new Color(toBgr(shapeStyle.lineFormat.color));
      Color fillColor = new Color(toBgr(shapeStyle.fillFormat.color));

      // There is no fill flag here, so both paths fill the shape and then outline it.
      if (null == nativeBuilder)
      {
         gr.setColor(fillColor);
         gr.fillPolygon(xPoints, yPoints, 5);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 5);
      }
      else
      {
         Point[] points = toPoints(xPoints, yPoints, 5);
         docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
         docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
         // The polygon is sent twice: first with only its point count, then with the outline
         // arguments, lineFormat.width converted through toPoints, and "mitre".
         docext.snbd_add_polygon(nativeBuilder, points, points.length);
         docext.snbd_add_polygon(nativeBuilder, points, points.length, false,
               (float) toPoints(shapeStyle.lineFormat.width, nativeBuilder.getXdpi()), "mitre");
      }
      return 0;
   }

   /**
    * Builds a box with a slanted top face, a front rectangle and a darker right side face, each d
    * deep, and returns 0. In this signature c2 comes before c1: c2 is the fill and c1 is the line
    * color.
    */
   static int drawRaisedBox(Graphics2D gr,
                              Rectangle boundsRect, int d, int c2, int c1, int c3, int lineWidth,
                              SNBD_EXTSTREAM nativeBuilder)
   {
      int xPoints[] = new int[4];
      int yPoints[] = new int[4];

      Color lineColor = new Color(toBgr(c1));
      Color fillColor = new Color(toBgr(c2));

      // gr is used here and again for the side shade regardless of nativeBuilder, so it must be
      // non-null on the native path as well.
      gr.setColor(fillColor);

      // The top face is a parallelogram from the front's top edge at y + d, slanted up and right
      // by d to the rectangle's top.
      xPoints[0] = boundsRect.x;
      yPoints[0] = boundsRect.y + d;

      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y;
      
      xPoints[2] = boundsRect.width;
      yPoints[2] = boundsRect.y;
      
      xPoints[3] = boundsRect.width - d;
      yPoints[3] = boundsRect.y + d;
      
      if (null == nativeBuilder)
      {
         gr.fillPolygon(xPoints, yPoints, 4);

         // The front rectangle spans x to right - d and y + d to bottom, which leaves the right
         // strip of width d for the side face.
         gr.fillRect(boundsRect.x, boundsRect.y + d, boundsRect.width - boundsRect.x - d, boundsRect.height - boundsRect.y
               - d);

         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);
         gr.drawRect(boundsRect.x, boundsRect.y + d, boundsRect.width - boundsRect.x - d, boundsRect.height
               - boundsRect.y - d);
      }
      else
      {
         // The top face goes to the builder with the Color-derived line and fill colors.
         Point[] points = toPoints(xPoints, yPoints, 4);
         docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
         docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
         docext.snbd_add_polygon(nativeBuilder, points, 4);

         // The front rectangle goes through drawRectangle twice, first with false and then with
         // true. Before each call, the raw toBgr result is sent as the line color and then the
         // fill color.
         docext.snbd_add_linecolor(nativeBuilder, toBgr(c1));
         drawRectangle(nativeBuilder,
               boundsRect.x, boundsRect.y + d,
               boundsRect.width - d - boundsRect.x, boundsRect.height - boundsRect.y - d, 
               lineWidth, false);

         docext.snbd_add_fillcolor(nativeBuilder, toBgr(c2));
         drawRectangle(nativeBuilder,
               boundsRect.x, boundsRect.y + d,
               boundsRect.width - d - boundsRect.x, boundsRect.height - boundsRect.y - d, 
               lineWidth, true);
      }

      // The side shade is 90 percent of each byte of c2, using integer division. Example: c2 =
      // 0xC86432 gives r=200, g=100, b=50, which become 180, 90 and 45.
      int r = (c2 >> 16) & 0xFF;
      int g = (c2 >> 8) & 0xFF;
      int b = c2 & 0xFF;

      r = 9 * r / 10;
      g = 9 * g / 10;
      b = 9 * b / 10;

      // The bytes are passed to Color in swapped order, so the low byte of c2 becomes the red
      // component.
      gr.setColor(new Color(b, g, r));

      // The side face runs from the front's top-right corner up to the rectangle's right edge,
      // then down to bottom - d and back to the front's bottom-right corner.
      xPoints[0] = boundsRect.width - d;
      yPoints[0] = boundsRect.y + d;

      xPoints[1] = boundsRect.width;
      yPoints[1] = boundsRect.y;

      xPoints[2] = boundsRect.width;
      yPoints[2] = boundsRect.height - d;

      xPoints[3] = boundsRect.width - d;
      yPoints[3] = boundsRect.height;

      if (null == nativeBuilder)
      {
         gr.fillPolygon(xPoints, yPoints, 4);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);
      }
      else
      {
         Point[] points = toPoints(xPoints, yPoints, 4);
         // Carries the same darkened shade that gr was given above.
         Color darkFillColor = new Color(b, g, r);
         docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
         docext.snbd_add_fillcolor(nativeBuilder, darkFillColor.hashCode());
         docext.snbd_add_polygon(nativeBuilder, points, 4);
      }
      return 0;
   }
  

   /**
    * Builds a beveled box: a top trapezoid and a left trapezoid in the fill color, a body, and
    * right and bottom trapezoids in darker shades, each d deep. c2 is the fill and c1 the line
    * color. It returns 0, and gr must be non-null even when nativeBuilder is given, because
    * gr.setColor runs on both paths.
    */
   static int drawBeveledBox(Graphics2D gr,
                               Rectangle boundsRect, int d, int c2, int c1, int c3, int lineWidth,
                               SNBD_EXTSTREAM nativeBuilder)
   {
      int xPoints[] = new int[4];
      int yPoints[] = new int[4];
   
      Color lineColor = new Color(toBgr(c1));
      Color fillColor = new Color(toBgr(c2));

      //top
      xPoints[0] = boundsRect.x;
      yPoints[0] = boundsRect.y;

      // The top face narrows from the full top edge to an inner edge at y + d, inset by d at both
      // ends.
      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.y + d;

      xPoints[2] = boundsRect.width - d;
      yPoints[2] = boundsRect.y + d;
      
      xPoints[3] = boundsRect.width;
      yPoints[3] = boundsRect.y;
    
      if (null == nativeBuilder)
      {
         gr.setColor(fillColor);
         gr.fillPolygon(xPoints, yPoints, 4);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);
      }
      else
      {
         // On the builder, the top face is sent with the outline arguments, the converted
         // lineWidth and "bevel".
         Point[] points = toPoints(xPoints, yPoints, 4);
         docext.snbd_add_linecolor(nativeBuilder, lineColor.hashCode());
         docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
         docext.snbd_add_polygon(nativeBuilder, points, points.length, false,
               (float) toPoints(lineWidth, nativeBuilder.getXdpi()), "bevel");
      }
      //left
      xPoints[0] = boundsRect.x;
      yPoints[0] = boundsRect.y;

      // The left face narrows from the full left edge to an inner edge at x + d.
      xPoints[1] = boundsRect.x;
      yPoints[1] = boundsRect.height;

      xPoints[2] = boundsRect.x + d;
      yPoints[2] = boundsRect.height - d;
      
      xPoints[3] = boundsRect.x + d;
      yPoints[3] = boundsRect.y + d;
      
      if (null == nativeBuilder)
      {
         gr.setColor(fillColor);
         gr.fillPolygon(xPoints, yPoints, 4);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);

         //body
         gr.setColor(fillColor);
         // The body runs from x + d, y + d all the way to the right and bottom edges. The right
         // and bottom faces are drawn afterwards so they paint over its overlapping strips.
         gr.fillRect(boundsRect.x + d, boundsRect.y + d, boundsRect.width - boundsRect.x - d, 
               boundsRect.height - boundsRect.y - d);

         gr.setColor(lineColor);
         gr.drawRect(boundsRect.x + d, boundsRect.y + d, boundsRect.width - boundsRect.x - d, 
               boundsRect.height - boundsRect.y - d);
     }
      else
      {
         // Only a fill color is sent before the left face, so the line color last sent for the top
         // face is not sent again.
         Point[] points = toPoints(xPoints, yPoints, 4);
         docext.snbd_add_fillcolor(nativeBuilder, fillColor.hashCode());
         docext.snbd_add_polygon(nativeBuilder, points, points.length, false,
               (float) toPoints(lineWidth, nativeBuilder.getXdpi()), "bevel");

         //body
         drawRectangle(nativeBuilder,
               boundsRect.x + d, boundsRect.y + d,
               boundsRect.width - boundsRect.x - d, boundsRect.height - boundsRect.y - d, 
               lineWidth, true);
      }

      // The right face is shaded to 80 percent of each byte of c2, e.g. 200 becomes 160. The bytes
      // are swapped into Color as in drawRaisedBox.
      int r = (c2 >> 16) & 0xFF;
      int g = (c2 >> 8) & 0xFF;
      int b = c2 & 0xFF;

      r = 8 * r / 10;
      g = 8 * g / 10; 
      b = 8 * b / 10;

      Color fillPolyColor = new Color(b,g,r);
      gr.setColor(fillPolyColor);
      
      // On the builder this fill color must be sent before the right-face polygon it applies to.
      if (null != nativeBuilder)
      {
         docext.snbd_add_fillcolor(nativeBuilder, fillPolyColor.hashCode());
      }

      //right
      xPoints[0] = boundsRect.width;
      yPoints[0] = boundsRect.y;

      xPoints[1] = boundsRect.width - d;
      yPoints[1] = boundsRect.y + d;

      xPoints[2] = boundsRect.width - d;
      yPoints[2] = boundsRect.height - d;

      xPoints[3] = boundsRect.width;
      yPoints[3] = boundsRect.height;

      if (null == nativeBuilder)
      {
         gr.fillPolygon(xPoints, yPoints, 4);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);
     }
      else
      {
         Point[] points = toPoints(xPoints, yPoints, 4);
         // The right face is sent with only its point count, after the darker fill color.
         docext.snbd_add_polygon(nativeBuilder, points, points.length);
      }

      // The bytes are re-read from c2 rather than from the 80 percent values, so the bottom face
      // is 90 percent of the original, e.g. 200 becomes 180. That makes it lighter than the right
      // face.
      r = (c2 >> 16) & 0xFF;
      g = (c2 >> 8) & 0xFF;
      b = c2 & 0xFF;

      r = 9 * r / 10;
      g = 9 * g / 10; 
      b = 9 * b / 10;

      Color shadowColor = new Color(b,g,r);
      gr.setColor(shadowColor);

      if (null != nativeBuilder)
      {
         // Sent before the bottom-face polygon so that polygon uses the 90 percent shade.
         docext.snbd_add_fillcolor(nativeBuilder, shadowColor.hashCode());
      }

      //bottom
      xPoints[0] = boundsRect.x;
      // The bottom face narrows from the full bottom edge to an inner edge at bottom - d.
      yPoints[0] = boundsRect.height;

      xPoints[1] = boundsRect.x + d;
      yPoints[1] = boundsRect.height - d;

      xPoints[2] = boundsRect.width - d;
      yPoints[2] = boundsRect.height - d;

      xPoints[3] = boundsRect.width;
      yPoints[3] = boundsRect.height;

      if (null == nativeBuilder)
      {
         gr.fillPolygon(xPoints, yPoints, 4);
         gr.setColor(lineColor);
         gr.drawPolygon(xPoints, yPoints, 4);
      }
      else
      {
         Point[] points = toPoints(xPoints, yPoints, 4);
         docext.snbd_add_polygon(nativeBuilder, points, points.length);
      }

      return 0;
   }
}
