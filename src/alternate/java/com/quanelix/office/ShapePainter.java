/*
 * Draws brackets, braces, rounded-rectangle outlines, right-angle and elbow connectors, hexagons
 * and pentagons in one of two ways. When stream is null it draws on the Graphics2D; otherwise it
 * sends colors, arcs, lines and polygons into the SNBD_EXTSTREAM through docext and this class's
 * stream helpers. Every method reads its Rectangle as x, y, right, bottom, so width and height
 * hold far coordinates, not sizes. Each method works out its key points from those values and r,
 * then issues the same geometry down whichever path applies. Colors go through toBgr into a
 * java.awt.Color, and the stream gets that Color's hashCode. Every method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 *   Draws brackets, connectors and polygons either on a graphics context or,
 *   when a stream is given, into that SNBD_EXTSTREAM.
 */
final class ShapePainter
{
   /**
    *   Draw a bracket. The rectangle holds left, top, right and bottom
    *   coordinates; bkType 1 curves to the left, any other value to the right.
    */
   static int drawBracket(
      Graphics2D g,
      Rectangle brc,
      int r,
      int bkType,
      int color,
      int penWid,
      int penStyle,
      SNBD_EXTSTREAM stream
   )
   {
      // dx is the horizontal extent, right minus left. Arcs use a 2*dx by 2*r box, so each quarter
      // arc reaches exactly from one edge to the other.
      int dx = brc.width - brc.x;
      // g.setColor runs before the stream check, so g must be non-null even when drawing into a
      // stream.
      Color penClr = new Color(toBgr(color));
      g.setColor(penClr);
      // Example x=10, y=20, right=30, bottom=100, r=5, so dx=20. For type 1 the top arc box spans
      // x 10..50 and sweeps from (30,20) to (10,25). The spine runs at x=10 from y 25 to 95,
      // giving an opening on the right. For other types the box is shifted left by dx to span
      // -10..30, which puts the spine at x=30.
      if (bkType == 1)
      {
         if (null == stream)
         {
            g.drawArc(brc.x, brc.y, 2*dx, 2*r, 90, 90);
            g.drawArc(brc.x, brc.height-2*r, 2*dx, 2*r, 180, 90);
            g.drawLine(brc.x, brc.y+r, brc.x, brc.height-r);
         }
         else
         {
            // The line color is recorded once before the arcs and line that use it.
            docext.snbd_add_linecolor(stream, penClr.hashCode());
            drawArc(stream, brc.x, brc.y, 2*dx, 2*r, 90, 90, penClr, penClr, penStyle, false);
            drawArc(stream, brc.x, brc.height-2*r, 2*dx, 2*r, 180,
                            90, penClr, penClr, penStyle, false);
            drawLine(stream, brc.x, brc.y+r, brc.x, brc.height-r, penStyle);
         }
      }
      else
      {
         if (null == stream)
         {
            // The negative extent sweeps clockwise from the top, 90 to 0, so the tip curves from
            // (x, top) out to the right edge where the spine sits.
            g.drawArc(brc.x-dx, brc.y, 2*dx, 2*r, 90, -90);
            g.drawArc(brc.x-dx, brc.height-2*r, 2*dx, 2*r, 0, -90);
            g.drawLine(brc.width, brc.y+r, brc.width, brc.height-r);
         }
         else
         {
            docext.snbd_add_linecolor(stream, penClr.hashCode());
            drawArc(stream, brc.x-dx, brc.y, 2*dx, 2*r, 90, -90, penClr, penClr, penStyle, false);
            drawArc(stream, brc.x-dx, brc.height-2*r, 2*dx, 2*r, 0,
                            -90, penClr, penClr, penStyle, false);
            drawLine(stream, brc.width, brc.y+r, brc.width, brc.height-r, penStyle);
         }
      }
      // The result is 0 on both paths and for every bkType.
      return 0;
   }

   /**
    *   Draw a brace around a vertical center line, with its point at splitY
    *   below the top. bkType selects the direction (0 or 1).
    */
   static int drawCenteredBracket(
      Graphics2D g,
      Rectangle brc,
      int r,
      int splitY,
      int bkType,
      int color,
      int patternType,
      int penStyle,
      SNBD_EXTSTREAM stream
   )
   {
      // This is the horizontal midpoint for non-negative sums; the spine and the inner ends of all
      // four arcs sit on this x.
      int xCrt = (brc.x+brc.width) >>> 1;
      int dx = brc.width - brc.x;
      Color penClr = new Color(toBgr(color));
      g.setColor(penClr);

      // Only 0 and 1 draw anything. Any other bkType sets the color on g and returns without
      // drawing.
      switch(bkType)
      {
         case 0:
            if (null == stream)
            {
               // Example x=10, right=30, r=4: xCrt=20, dx=20. This top arc box spans x 8..20 and
               // sweeps from (14, top) to (20, top+r), so the ends curve left while the tip faces
               // right.
               g.drawArc(xCrt-(dx+r)/2,brc.y, (dx+r)/2, 2*r, 90, -90);
               // The height expression reduces to 2*r. The box width, right + dx/2 - xCrt, is 20
               // in the example, so the box spans 20..40 and the middle arcs meet at (30,
               // top+splitY).
               g.drawArc(xCrt,brc.y+splitY-2*r, brc.width+dx/2-xCrt,
                         (brc.y+splitY)-(brc.y+splitY-2*r), 180, 90);
               g.drawArc(xCrt,brc.y+splitY, brc.width+dx/2-xCrt,
                         (brc.y+splitY+2*r)-(brc.y+splitY), 90,90);
               g.drawArc(xCrt-(dx+r)/2,brc.height-2*r, (dx+r)/2,
                         brc.height-(brc.height-2*r), 0, -90);
               g.drawLine(xCrt, brc.y+r, xCrt, brc.y+splitY-r);
               g.drawLine(xCrt, brc.y+splitY+r, xCrt, brc.height-r);
            }
            else
            {
               docext.snbd_add_linecolor(stream, penClr.hashCode());
               drawArc(stream, xCrt-(dx+r)/2,brc.y, (dx+r)/2, 2*r,
                       90, -90, penClr, penClr, penStyle, false);
               drawArc(stream, xCrt,brc.y+splitY-2*r, brc.width+dx/2-xCrt,
                       (brc.y+splitY)-(brc.y+splitY-2*r), 180, 90,
                       penClr, penClr, penStyle, false);
               drawArc(stream, xCrt,brc.y+splitY, brc.width+dx/2-xCrt,
                       (brc.y+splitY+2*r)-(brc.y+splitY), 90, 90,
                       penClr, penClr, penStyle, false);
               drawArc(stream, xCrt-(dx+r)/2,brc.height-2*r, (dx+r)/2,
                       brc.height-(brc.height-2*r), 0, -90,
                       penClr, penClr, penStyle, false);
               drawLine(stream, xCrt, brc.y+r, xCrt, brc.y+splitY-r, penStyle);
               drawLine(stream, xCrt, brc.y+splitY+r, xCrt, brc.height-r, penStyle);
            }
            break;

         case 1:
            if (null == stream)
            {
               // Type 1 mirrors type 0. In the example the top arc box spans 20..32 and curves
               // right from the spine, and the middle boxes span 0..20 so the tip lands at x=10.
               g.drawArc(xCrt,brc.y, (dx+r)/2, 2*r, 90, 90);
               // brc.x - dx/2 is the left edge of the middle arc boxes; their width runs from
               // there to xCrt.
               g.drawArc(brc.x-dx/2,brc.y+splitY-2*r, xCrt-(brc.x-dx/2),
                         (brc.y+splitY)-(brc.y+splitY-2*r), 0, -90);
               g.drawArc(brc.x-dx/2,brc.y+splitY, xCrt-(brc.x-dx/2),
                         (brc.y+splitY+2*r)-(brc.y+splitY), 90, -90);
               g.drawArc(xCrt,brc.height-2*r, (dx+r)/2,
                         brc.height-(brc.height-2*r), 180, 90);
               g.drawLine(xCrt, brc.y+r, xCrt, brc.y+splitY-r);
               g.drawLine(xCrt, brc.y+splitY+r, xCrt, brc.height-r);
            }
            else
            {
               // The stream path repeats the same six pieces as the graphics path in the same
               // order.
               docext.snbd_add_linecolor(stream, penClr.hashCode());
               drawArc(stream, xCrt,brc.y, (dx+r)/2, 2*r,
                       90, 90, penClr, penClr, penStyle, false);
               drawArc(stream, brc.x-dx/2,brc.y+splitY-2*r, xCrt-(brc.x-dx/2),
                       (brc.y+splitY)-(brc.y+splitY-2*r), 0, -90,
                       penClr, penClr, penStyle, false);
               drawArc(stream, brc.x-dx/2,brc.y+splitY, xCrt-(brc.x-dx/2),
                       (brc.y+splitY+2*r)-(brc.y+splitY), 90, -90,
                       penClr, penClr, penStyle, false);
               drawArc(stream, xCrt,brc.height-2*r, (dx+r)/2,
                       brc.height-(brc.height-2*r), 180, 90,
                       penClr, penClr, penStyle, false);
               drawLine(stream, xCrt, brc.y+r, xCrt, brc.y+splitY-r, penStyle);
               drawLine(stream, xCrt, brc.y+splitY+r, xCrt, brc.height-r, penStyle);
            }
            break;

         default:
            break;
      }
      return 0;
   }

   /**
    *   Draw the outline of a rectangle with rounded corners of radius r.
    */
   static int drawRoundedRect(
      Graphics2D g,
      Rectangle brc,
      int r,
      int color,
      int patternType,
      int penWid,
      SNBD_EXTSTREAM stream
   )
   {
      // g is used only when stream is null, unlike the two bracket methods, which call g.setColor
      // unconditionally.
      Color defColor = new Color(toBgr(color));
      if (null == stream)
      {
         g.setColor(defColor);
         // Each corner arc spans a 2*r square; the straight sides run only between them.
         g.drawArc(brc.x, brc.y, 2 * r, 2 * r, 90, 90);
         g.drawArc(brc.width - 2 * r, brc.y, 2 * r, 2 * r, 90, -90);
         g.drawArc(brc.width - 2 * r, brc.height - 2 * r, 2 * r, 2 * r, 0, -90);
         g.drawArc(brc.x, brc.height - 2 * r, 2 * r, 2 * r, 180, 90);
         g.drawLine(brc.x, brc.y + r, brc.x, brc.height - r);
         g.drawLine(brc.width, brc.y + r, brc.width, brc.height - r);
         g.drawLine(brc.x + r, brc.y, brc.width - r, brc.y);
         g.drawLine(brc.x + r, brc.height, brc.width - r, brc.height);
      }
      else
      {
         // On the stream path, drawArc and drawLine receive penWid in the slot the bracket methods
         // fill with penStyle.
         docext.snbd_add_linecolor(stream, defColor.hashCode());
         // Corners are emitted clockwise from top-left: top-left, top-right, bottom-right,
         // bottom-left. The four sides follow, starting x+r or y+r in from the corners.
         drawArc(stream, brc.x, brc.y, 2 * r, 2 * r, 90, 90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width - 2 * r, brc.y, 2 * r, 2 * r, 90, -90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width - 2 * r, brc.height - 2 * r, 2 * r, 2 * r, 0, -90, defColor, defColor, penWid, false);
         drawArc(stream, brc.x, brc.height - 2 * r, 2 * r, 2 * r, 180, 90, defColor, defColor, penWid, false);
         drawLine(stream, brc.x, brc.y + r, brc.x, brc.height - r, penWid);
         drawLine(stream, brc.width, brc.y + r, brc.width, brc.height - r, penWid);
         drawLine(stream, brc.x + r, brc.y, brc.width - r, brc.y, penWid);
         drawLine(stream, brc.x + r, brc.height, brc.width - r, brc.height, penWid);
      }

      return 0;
   }

   /**
    *   Draw a pair of facing braces, one on each side of the rectangle, with
    *   their points at the vertical middle.
    */
   static int drawCornerTicks(
      Graphics2D g,
      Rectangle brc,
      int r,
      int color,
      int patternType,
      int penWid,
      SNBD_EXTSTREAM stream
   )
   {
      int capSize, Yheight;
      capSize = r;
      // Yheight is the vertical middle, (top + bottom) / 2, where both brace points sit.
      Yheight = (brc.y + brc.height) / 2;

      Color defColor = new Color(toBgr(color));
      if (null == stream)
      {
         g.setColor(defColor);
         // Example x=0, y=0, right=100, bottom=60, r=5: Yheight=30. The left spine runs at x=5
         // from y 5 to 25 and from 35 to 55, leaving gaps for the end and middle arcs.
         g.drawLine(brc.x+capSize, brc.y+capSize, brc.x+capSize, Yheight-capSize);
         g.drawLine(brc.x+capSize, Yheight+capSize, brc.x+capSize, brc.height-capSize);
         g.drawLine(brc.width-capSize, brc.y+capSize, brc.width-capSize, Yheight-capSize);
         g.drawLine(brc.width-capSize, Yheight+capSize, brc.width-capSize, brc.height-capSize);
         // The end arcs use a 3*capSize by 2*capSize box. The top-left one spans x 5..20 and
         // curves from (12, 0) down to the spine at (5, 5).
         g.drawArc(brc.x+capSize, brc.y, 3*capSize, 2*capSize, 90, 90);
         g.drawArc(brc.width-4*capSize, brc.y, 3*capSize, 2*capSize, 0, 90);
         g.drawArc(brc.width-4*capSize,brc.height-2*capSize, 3*capSize, 2*capSize, 0, -90);
         g.drawArc(brc.x+capSize, brc.height-2*capSize, 3*capSize,2*capSize, 180, 90);
         // The middle arcs use a 2*capSize box centered on x. They run from the spine at x+capSize
         // to the point at (x, Yheight), so the left brace points out at the left edge and the
         // right brace at the right edge.
         g.drawArc(brc.x-capSize, Yheight-2*capSize, 2*capSize, 2*capSize, 0, -90);
         g.drawArc(brc.x-capSize, Yheight, 2*capSize, 2*capSize, 0, 90);
         g.drawArc(brc.width-capSize, Yheight, 2*capSize, 2*capSize, 90, 90);
         g.drawArc(brc.width-capSize, Yheight-2*capSize, 2*capSize, 2*capSize, 180, 90);
      }
      else
      {
         // The stream path emits the four spine lines first, then the eight arcs, the same order
         // as the graphics path.
         docext.snbd_add_linecolor(stream, defColor.hashCode());
         drawLine(stream, brc.x+capSize, brc.y+capSize, brc.x+capSize, Yheight-capSize, penWid);
         drawLine(stream, brc.x+capSize, Yheight+capSize, brc.x+capSize, brc.height-capSize, penWid);
         drawLine(stream, brc.width-capSize, brc.y+capSize, brc.width-capSize, Yheight-capSize, penWid);
         drawLine(stream, brc.width-capSize, Yheight+capSize, brc.width-capSize, brc.height-capSize, penWid);
         drawArc(stream, brc.x+capSize, brc.y, 3*capSize, 2*capSize,
                 90, 90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width-4*capSize, brc.y, 3*capSize, 2*capSize,
                 0, 90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width-4*capSize,brc.height-2*capSize, 3*capSize, 2*capSize,
                 0, -90, defColor, defColor, penWid, false);
         drawArc(stream, brc.x+capSize, brc.height-2*capSize, 3*capSize,2*capSize,
                 180, 90, defColor, defColor, penWid, false);
         drawArc(stream, brc.x-capSize, Yheight-2*capSize, 2*capSize, 2*capSize,
                 0, -90, defColor, defColor, penWid, false);
         drawArc(stream, brc.x-capSize, Yheight, 2*capSize, 2*capSize,
                 0,90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width-capSize, Yheight, 2*capSize, 2*capSize,
                 90, 90, defColor, defColor, penWid, false);
         drawArc(stream, brc.width-capSize, Yheight-2*capSize, 2*capSize, 2*capSize,
                 180, 90, defColor, defColor, penWid, false);
      }
      return 0;
   }

   /**
    *   Draw a right-angled connector along two sides of the rectangle, turned
    *   by bkType degrees (0, 90, 180 or 270), with arrowheads chosen by style.
    */
   static int drawCornerChevron(
      Graphics2D g,
      Rectangle brc,
      int r,
      int color,
      int patternType,
      int penWid,
      int style,
      int bkType,
      SNBD_EXTSTREAM stream
   )
   {
      // rect is a scratch segment passed to drawArrowHead: x and y hold the segment's start, width
      // and height its end.
      Rectangle rect = new Rectangle();
      Point posBegin = new Point();
      Point posC0 = new Point();
      Point posC1 = new Point();
      Color defColor = new Color(toBgr(color));
      if (null == stream)
      {
         g.setColor(defColor);
      }
      else
      {
         // The connector path sets both the line color and the fill color on the stream.
         docext.snbd_add_linecolor(stream, defColor.hashCode());
         docext.snbd_add_fillcolor(stream, defColor.hashCode());
      }

      // The three points trace two sides of the rectangle through corner posC0. Case 0 runs
      // top-left to top-right to bottom-right, and each later case starts at the next corner
      // clockwise. Any value other than 90, 180 or 270 takes the case 0 layout.
      switch(bkType)
      {
         case 90:
            posBegin.x=brc.width;
            posBegin.y=brc.y;
            posC0.x=brc.width;
            posC0.y=brc.height;
            posC1.x=brc.x;
            posC1.y=brc.height;
            break;

         case 180:
            posBegin.x=brc.width;
            posBegin.y=brc.height;
            posC0.x=brc.x;
            posC0.y=brc.height;
            posC1.x=brc.x;
            posC1.y=brc.y;
            break;

         case 270:
            posBegin.x=brc.x;
            posBegin.y=brc.height;
            posC0.x=brc.x;
            posC0.y=brc.y;
            posC1.x=brc.width;
            posC1.y=brc.y;
            break;

         case 0:
            posBegin.x=brc.x;
            posBegin.y=brc.y;
            posC0.x=brc.width;
            posC0.y=brc.y;
            posC1.x=brc.width;
            posC1.y=brc.height;
            break;

         default:
            posBegin.x=brc.x;
            posBegin.y=brc.y;
            posC0.x=brc.width;
            posC0.y=brc.y;
            posC1.x=brc.width;
            posC1.y=brc.height;
            break;
      }

      // Both segments share posC0, so the path is one unbroken right angle.
      if (null == stream)
      {
         g.drawLine(posBegin.x, posBegin.y, posC0.x, posC0.y);
         g.drawLine(posC0.x, posC0.y, posC1.x, posC1.y);
      }
      else
      {
         drawLine(stream, posBegin.x, posBegin.y, posC0.x, posC0.y, penWid);
         drawLine(stream, posC0.x, posC0.y, posC1.x, posC1.y, penWid);
      }

      // Arrowhead on the first segment, the second one, or both
      switch(style)
      {
         // Style 1 passes the first segment, posBegin to posC0, and style 2 the second. How
         // drawArrowHead uses the style code is up to that method.
         case 1:
            rect.x = posBegin.x;
            rect.y = posBegin.y;
            rect.width = posC0.x;
            rect.height = posC0.y;
            drawArrowHead(g, rect, style, color, stream);
            break;

         case 2:
            rect.x = posC0.x;
            rect.y = posC0.y;
            rect.width = posC1.x;
            rect.height = posC1.y;
            drawArrowHead(g, rect, style, color, stream);
            break;

         // Style 3 reuses rect for both heads, so the second segment is written only after the
         // first call returns. Heads 1 and 2 go to their own segments.
         case 3:
            rect.x = posBegin.x;
            rect.y = posBegin.y;
            rect.width = posC0.x;
            rect.height = posC0.y;
            drawArrowHead(g, rect, 1, color, stream);

            rect.x = posC0.x;
            rect.y = posC0.y;
            rect.width = posC1.x;
            rect.height = posC1.y;
            drawArrowHead(g, rect, 2, color, stream);
            break;


         default:
            break;
      }

      return 0;
   }

   /**
    *   Draw an elbow connector bending r away from the start, along the longer
    *   side of the rectangle, with arrowheads chosen by style.
    */
   static int drawElbowLines(
      Graphics2D g,
      Rectangle brc,
      int r,
      int color,
      int patternType,
      int penWid,
      int style,
      SNBD_EXTSTREAM stream
   )
   {
      // rect is the same scratch endpoint pair used by drawCornerChevron for drawArrowHead.
      Rectangle rect = new Rectangle();
      Color defColor = new Color(toBgr(color));
      if (null == stream)
      {
         g.setColor(defColor);
      }
      else
      {
         // Only the fill color is recorded on the stream here; the connector lines follow without
         // a line-color call.
         docext.snbd_add_fillcolor(stream, defColor.hashCode());
      }

      // Equal extents take the horizontal-first path. Example x=0, y=0, right=100, bottom=40,
      // r=30: 100 >= 40, so the path runs (0,0) to (30,0) to (30,40) to (100,40).
      if (Math.abs(brc.width - brc.x) >= Math.abs(brc.height - brc.y))
      {
         if (null == stream)
         {
            g.drawLine(brc.x, brc.y, brc.x+r, brc.y);
            g.drawLine(brc.x+r, brc.y, brc.x+r, brc.height);
            g.drawLine(brc.x+r, brc.height, brc.width, brc.height);
         }
         else
         {
            drawLine(stream, brc.x, brc.y, brc.x+r, brc.y, penWid);
            drawLine(stream, brc.x+r, brc.y, brc.x+r, brc.height, penWid);
            drawLine(stream, brc.x+r, brc.height, brc.width, brc.height, penWid);
         }

         // Style 1 targets the short first leg and style 2 the last leg. Style 3 sends both, with
         // codes 1 and 2.
         switch(style)
         {
            case 1:
               rect.x = brc.x;
               rect.y = brc.y;
               rect.width = brc.x+r;
               rect.height = brc.y;
               drawArrowHead(g, rect, style, color, stream);
               break;

            case 2:
               rect.x = brc.x+r;
               rect.y = brc.height;
               rect.width = brc.width;
               rect.height = brc.height;
               drawArrowHead(g, rect, style, color, stream);
               break;

            case 3:
               rect.x = brc.x;
               rect.y = brc.y;
               rect.width = brc.x+r;
               rect.height = brc.y;
               drawArrowHead(g, rect, 1, color, stream);

               rect.x = brc.x+r;
               rect.y = brc.height;
               rect.width = brc.width;
               rect.height = brc.height;
               drawArrowHead(g, rect, 2, color, stream);
               break;


            default:
               break;
         }
      }
      else
      {
         // The vertical-first path bends down r from the top, crosses to the right, then drops to
         // the bottom. With x=0, y=0, right=40, bottom=100, r=30 it runs (0,0) to (0,30) to
         // (40,30) to (40,100).
         if (null == stream)
         {
            g.drawLine(brc.x, brc.y, brc.x, brc.y+r);
            g.drawLine(brc.x, brc.y+r, brc.width, brc.y+r);
            g.drawLine(brc.width, brc.y+r, brc.width, brc.height);
         }
         else
         {
            drawLine(stream, brc.x, brc.y, brc.x, brc.y+r, penWid);
            drawLine(stream, brc.x, brc.y+r, brc.width, brc.y+r, penWid);
            drawLine(stream, brc.width, brc.y+r, brc.width, brc.height, penWid);
         }

         // The arrowhead segments match this layout: the first leg is vertical at x, the last is
         // vertical at right.
         switch(style)
         {
            case 1:
               rect.x = brc.x;
               rect.y = brc.y;
               rect.width = brc.x;
               rect.height = brc.y+r;
               drawArrowHead(g, rect, style, color, stream);
               break;

            case 2:
               rect.x = brc.width;
               rect.y = brc.y+r;
               rect.width = brc.width;
               rect.height = brc.height;
               drawArrowHead(g, rect, style, color, stream);
               break;

            case 3:
               rect.x = brc.x;
               rect.y = brc.y;
               rect.width = brc.x;
               rect.height = brc.y+r;
               drawArrowHead(g, rect, 1, color, stream);

               rect.x = brc.width;
               rect.y = brc.y+r;
               rect.width = brc.width;
               rect.height = brc.height;
               drawArrowHead(g, rect, 2, color, stream);
               break;


            default:
               break;
         }
      }
      return 0;
   }

   /**
    * Draw a filled hexagon using the pen and fill of the given style.
    */
   static int drawHexagon(
      Graphics2D g,
      Rectangle brc,
      ShapeStyle style,
      int hexSpike,
      SNBD_EXTSTREAM stream
   )
   {
      // The vertices run from bottom-right to right-middle: two bottom points inset by hexSpike,
      // left middle, two top points inset, then right middle. Example x=0, y=0, right=100,
      // bottom=50, hexSpike=20 gives (80,50), (20,50), (0,25), (20,0), (80,0), (100,25).
      int hex[] = new int[6];
      int hexY[] = new int[6];
      hex[0] = brc.width - hexSpike;
      hexY[0] = brc.height;
      hex[1] = brc.x + hexSpike;
      hexY[1] = brc.height;
      hex[2] = brc.x;
      hexY[2] = (brc.height + brc.y) >>> 1;

      hex[3] = brc.x + hexSpike;
      hexY[3] = brc.y;
      hex[4] = brc.width - hexSpike;
      hexY[4] = brc.y;
      hex[5] = brc.width;
      hexY[5] = (brc.height + brc.y) >>> 1;
      // The pen and fill colors come from the style's line and fill parts; neither is validated
      // here.
      Color penClr = new Color(toBgr(style.line.color));
      Color brush = new Color(toBgr(style.fill.color));
      // The fill is painted before the outline so the outline lies on top of the filled area.
      if (null == stream)
      {
         g.setColor(brush);
         g.fillPolygon(hex, hexY, hex.length);
         g.setColor(penClr);
         g.drawPolygon(hex, hexY, hex.length);
      }
      else
      {
         // The stream path records line and fill colors and then sends the same vertices twice.
         // The first call takes points and count only. The second adds false, a width and "mitre".
         Point pts[] = toPoints(hex, hexY, hex.length);
         docext.snbd_add_linecolor(stream, penClr.hashCode());
         docext.snbd_add_fillcolor(stream, brush.hashCode());
         docext.snbd_add_polygon(stream, pts, pts.length);
         docext.snbd_add_polygon(
            stream,
            pts,
            pts.length,
            false,
            (float) toDeviceWidth(style.line.width, stream.getXdpi()),
            "mitre"
         );
      }
      return 0;
   }

   /**
    * Draw a filled pentagon.
    */
   static int drawPentagon(
      Graphics2D g,
      Rectangle brc,
      int backColorFill,
      int color,
      int patternType,
      int penWid,
      SNBD_EXTSTREAM stream
   )
   {
      // Corner coordinates; the last point closes the outline.
      int hex[] = new int[6];
      int hexY[] = new int[6];

      // xFac and yFac set the pentagon's proportions from the rectangle's absolute extents; the
      // casts truncate toward zero.
      int xFac = 0;
      int yFac = 0;

      // Example x=0, y=0, right=100, bottom=100: xFac = (int)19.15 = 19 and yFac = (int)38.3 = 38.
      xFac = (int)(Math.abs(brc.width - brc.x) * 0.1915);
      yFac = (int)(Math.abs(brc.height - brc.y) * 0.383);

      // With the example values the points are (50,0), (100,38), (81,100), (19,100), (0,38), then
      // (50,0) again. That is top apex, right shoulder, two bottom corners, left shoulder, and the
      // apex to close the outline.
      hex[0] = (brc.x + brc.width) >>> 1;
      hexY[0] = brc.y;
      hex[1] = brc.width;
      hexY[1] = brc.y+yFac;

      hex[2] = brc.width - xFac;
      hexY[2] = brc.height;
      hex[3] = brc.x + xFac;
      hexY[3] = brc.height;

      hex[4] = brc.x;
      hexY[4] = brc.y+yFac;
      hex[5] = (brc.x + brc.width) >>> 1;
      hexY[5] = brc.y;


      Color penClr = new Color(toBgr(color));
      Color brush = new Color(toBgr(backColorFill));
      // As in drawHexagon, the fill goes down first and the outline is drawn over it.
      if (null == stream)
      {
         g.setColor(brush);
         g.fillPolygon(hex, hexY, hex.length);
         g.setColor(penClr);
         g.drawPolygon(hex, hexY, hex.length);
      }
      else
      {
         Point pts[] = toPoints(hex, hexY, hex.length);

         docext.snbd_add_linecolor(stream, penClr.hashCode());
         docext.snbd_add_fillcolor(stream, brush.hashCode());
         // The first polygon call passes the literal count 6, which equals pts.length here because
         // toPoints receives hex.length, 6.
         docext.snbd_add_polygon(stream, pts, 6);
         docext.snbd_add_polygon(
            stream,
            pts,
            pts.length,
            false,
            (float) toDeviceWidth(penWid, stream.getXdpi()),
            "mitre"
         );
      }
      return(0);
   }

}
