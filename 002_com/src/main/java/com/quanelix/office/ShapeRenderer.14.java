package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Shape-drawing helpers. Every method reads clientRec as two corners, not origin plus size: (x, y)
 * is one corner and (width, height) is the opposite corner. So the span across is width - x and
 * the span down is height - y.
 */
final class ShapeRenderer
{
    /*------------------------drawRoundedRect-----------------------------------
    |   Function:   drawRoundedRect()
    |   Purpose:    Draws the four rounded corners and the two vertical sides.
    +------------------------------------------------------------------------*/
    static int drawRoundedRect(Graphics2D g2d, Rectangle clientRec, int arc,
                               int lineColor, int fillColor, int arcWidth)
    {
        // Always returned unchanged as 0. Callers get no error code from this method.
        int rc = 0;
        int red, green, blue;

        // Colors are packed as 0x00BBGGRR: red in the low byte, then green, then blue. So 0x0000FF
        // gives pure red and 0xFF0000 gives pure blue. The top byte is masked off, so any alpha or
        // flag bits there are ignored.
        red = lineColor & 0x000000FF;
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color color = new Color(red, green, blue);

        g2d.setColor(color);

        // draw the left top corner
        g2d.drawArc(clientRec.x, clientRec.y, arc * 2, arc * 2, 90, 90);

        // draw the right top corner
        g2d.drawArc(clientRec.width - 2 * arc, clientRec.y, arc * 2, arc * 2, 90,
                    -90);

        // draw the right bottom corner
        g2d.drawArc(clientRec.width - 2 * arc, clientRec.height - 2 * arc, arc * 2,
                    arc * 2, 0, -90);

        // draw the left bottom corner
        g2d.drawArc(clientRec.x, clientRec.height - 2 * arc, arc * 2, arc * 2, 180,
                    90);

        // finalize the rectangle by connecting the arcs
        g2d.drawLine(clientRec.x, clientRec.y + arc, clientRec.x,
                     clientRec.height - arc);
        // The right side is drawn at clientRec.width, the far corner's x coordinate, not at x +
        // width. The corner arcs above follow the same two-corner convention.
        g2d.drawLine(clientRec.width, clientRec.y + arc, clientRec.width,
                     clientRec.height - arc);

        // fillColor and arcWidth are accepted but not read. Only the outline is drawn.
        return (rc);
    }

    /*------------------------drawBracket--------------------------------------
    |   Function:
    |       drawBracket()
    |   Purpose:
    |       To draw the shape, bracket.
    +-----------------------------------------------------------------------*/
    static int drawBracket(Graphics2D g2d, Rectangle clientRec, int arc,
                           int lineColor, int fillColor, int arcWidth)
    {
        int rc = 0;
        int red, green, blue;
        // h is the vertical midpoint of the two corners, where the bracket's middle points sit.
        int h;

        red = lineColor & 0x000000FF;
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color color = new Color(red, green, blue);

        g2d.setColor(color);

        // Example: with y = 10 and height = 110, h = 60. Each side is split into two segments that
        // stop arc pixels short of h.
        h = (clientRec.y + clientRec.height) / 2;

        // draw the left vertical line
        g2d.drawLine(clientRec.x + arc, clientRec.y + arc, clientRec.x + arc,
                     h - arc);
        // This is the lower half of the left side, running from just below the midpoint to arc
        // pixels above the bottom corner.
        g2d.drawLine(clientRec.x + arc, h + arc, clientRec.x + arc,
                     clientRec.height - arc);

        // draw the right vertical line
        g2d.drawLine(clientRec.width - arc, clientRec.y + arc, clientRec.width -
                     arc, h - arc);
        g2d.drawLine(clientRec.width - arc, h + arc, clientRec.width - arc,
                     clientRec.height - arc);

        // draw the left top corner
        g2d.drawArc(clientRec.x + arc, clientRec.y, arc * 3, arc * 2, 90, 90);

        // draw the right top corner
        g2d.drawArc(clientRec.width - (arc * 4), clientRec.y, arc * 3, arc * 2, 0,
                    90);

        // draw the right bottom corner
        g2d.drawArc(clientRec.width - (arc * 4), clientRec.height - (arc * 2), arc * 3,
                    arc * 2, 0, -90);

        // draw the left bottom corner
        g2d.drawArc(clientRec.x + arc, clientRec.height - (arc * 2), arc * 3, arc * 2,
                    180, 90);

        // draw the middle corners
        g2d.drawArc(clientRec.x - arc, h - (arc * 2), arc * 2, arc * 2, 0, -90);

        // The two left middle arcs meet at h and bulge left of clientRec.x by up to arc. This
        // point therefore lies outside the given rectangle.
        g2d.drawArc(clientRec.x - arc, h, arc * 2, arc * 2, 0, 90);

        // The right middle arcs start at clientRec.width, so they extend up to 2 * arc past the
        // right corner.
        g2d.drawArc(clientRec.width - arc, h, arc * 2, arc * 2, 90, 90);

        g2d.drawArc(clientRec.width - arc, h - (arc * 2), arc * 2, arc * 2, 180, 90);

        // Always 0. Colors other than the line color are not used.
        return (rc);
    }

    /*------------------------drawCornerPath-----------------------------------
    |   Function:   drawCornerPath()
    |   Notes:      corner selects the rotation (0, 90, 180 or 270).
    +------------------------------------------------------------------------*/
    static int drawCornerPath(Graphics2D g2d, Rectangle clientRec, int val1,
                              int lineColor, int fillColor, int arcWidth,
                              int headType, int corner)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int red, green, blue;
        Rectangle rec = new Rectangle();
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point pt3 = new Point();

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color drawColor = new Color(red, green, blue);

        g2d.setColor(drawColor);

        // corner picks which two sides of the box the L-shaped path runs along. pt2 is always the
        // bend point. For 0 the path runs top-left to top-right, then down to bottom-right. Each
        // further step turns the path a quarter turn clockwise.
        switch(corner)
        {
            case 0:
                pt1.x = clientRec.x;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.height;
                break;
            case 90:
                pt1.x = clientRec.width;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.height;
                pt3.x = clientRec.x;
                pt3.y = clientRec.height;
                break;
            case 180:
                pt1.x = clientRec.width;
                pt1.y = clientRec.height;
                pt2.x = clientRec.x;
                pt2.y = clientRec.height;
                pt3.x = clientRec.x;
                pt3.y = clientRec.y;
                break;

            case 270:
                pt1.x = clientRec.x;
                pt1.y = clientRec.height;
                pt2.x = clientRec.x;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.y;
                break;
            // Any corner value other than 0, 90, 180 or 270 draws the same path as 0.
            default:
                pt1.x = clientRec.x;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.height;
                break;
        }
        // This is the first leg, from pt1 to the bend.
        g2d.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
        // draw line from point 2 to point 3
        g2d.drawLine(pt2.x, pt2.y, pt3.x, pt3.y);

        // draw the arrowheads
        switch(headType)
        {
            // headType 1 marks the first leg. The leg's end points are passed in rec, using the
            // same two-corner convention.
            case 1: // point1 to point2
                rec.x = pt1.x;
                rec.y = pt1.y;
                rec.width = pt2.x;
                rec.height = pt2.y;
                drawArrowHead(g2d, rec, headType, lineColor);
                break;
            // headType 2 marks the second leg, from the bend to pt3.
            case 2:
                rec.x = pt2.x;
                rec.y = pt2.y;
                rec.width = pt3.x;
                rec.height = pt3.y;
                drawArrowHead(g2d, rec, headType, lineColor);
                break;
            // headType 3 draws both heads. Each call passes the single-leg type (1 or 2), never 3.
            case 3:
                // point1 to point2
                rec.x = pt1.x;
                rec.y = pt1.y;
                rec.width = pt2.x;
                rec.height = pt2.y;
                drawArrowHead(g2d, rec, 1, lineColor);

                // point2 to point3
                rec.x = pt2.x;
                rec.y = pt2.y;
                rec.width = pt3.x;
                rec.height = pt3.y;
                drawArrowHead(g2d, rec, 2, lineColor);
                break;
            // headType 0 or any unknown value draws no arrowheads.
            default:
                break;
        } /* end switch */

        return (rc);
    }

    /*---------------------------drawElbowLine---------------------------------
    |   Function:   drawElbowLine()
    |   Purpose:    Draws a three segment elbow connector with optional
    |               arrow heads.
    +------------------------------------------------------------------------*/
    static int drawElbowLine(Graphics2D g2d, Rectangle clientRec, int val1,
                             int lineColor, int fillColor, int arcWidth,
                             int headType)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int red, green, blue;
        Rectangle rec = new Rectangle();
        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;

        Color drawcolor = new Color(red, green, blue);
        g2d.setColor(drawcolor);

        // The connector's layout follows the box's longer side. If the box is at least as wide as
        // it is tall, the path goes horizontal, vertical, horizontal, bending at x + val1.
        // Otherwise it goes vertical, horizontal, vertical, bending at y + val1. When width equals
        // height, the horizontal form is used.
        if (Math.abs(clientRec.width - clientRec.x) >=
            Math.abs(clientRec.height - clientRec.y))
        {
            // draw the horizontal line
            g2d.drawLine(clientRec.x, clientRec.y, clientRec.x + val1, clientRec.y);
            // draw the vertical line
            g2d.drawLine(clientRec.x + val1, clientRec.y, clientRec.x + val1,
                         clientRec.height);
            // draw the horizontal line
            g2d.drawLine(clientRec.x + val1, clientRec.height, clientRec.width,
                         clientRec.height);

            // draw the arrow heads
            switch(headType)
            {
                // The arrowhead is placed on the first segment, from the start corner to the first
                // bend.
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + val1;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // The arrowhead is placed on the last segment, from the second bend to the far
                // corner.
                case 2:
                    rec.x = clientRec.x + val1;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // Both ends get heads. The calls pass 1 and 2 explicitly, so drawArrowHead never
                // sees 3.
                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + val1;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.x + val1;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                // Unknown head types draw only the lines.
                default:
                    break;
            } /* end switch */
        } /* end if */
        else
        {
            // draw the vertical line
            g2d.drawLine(clientRec.x, clientRec.y, clientRec.x, clientRec.y + val1);
            // draw the horizontal line
            g2d.drawLine(clientRec.x, clientRec.y + val1, clientRec.width,
                         clientRec.y + val1);
            // draw vertical line
            g2d.drawLine(clientRec.width, clientRec.y + val1, clientRec.width,
                         clientRec.height);

            // draw the arrow heads
            switch(headType)
            {
                // In the vertical form, the first segment runs straight down from (x, y) to y +
                // val1.
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + val1;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // The last segment runs from the second bend down to the far corner.
                case 2:
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + val1;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + val1;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + val1;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */

        } /* end else */
        return (rc);
    }

    /*------------------------drawHexagon------------------------------------
    |   Function:    drawHexagon()
    |
    |   Purpose: To draw a hexagon shape, either directly or into the
    |            extension stream.
    +--------------------------------------------------------------------------*/
    static int drawHexagon(Graphics2D g2da, Rectangle clientRec, int fillColor,
                           int lineColor, int arcWidth, int arc,
                           SNBD_EXTSTREAM extStream, boolean useExtStream)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int[] xArray = new int[6];
        int[] yArray = new int[6];
        int wx, wy;

        // wx is the inset of the two bottom corners: 0.1915 of the width. wy is the drop to the
        // side points: 0.383 of the height. Example: a 200 by 100 box gives wx = 38 and wy = 38.
        // The casts truncate toward zero.
        wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.383);

        // The unsigned shift halves the coordinate sum. This matches / 2 for non-negative sums. A
        // negative sum instead becomes a very large positive x.
        xArray[0] = ((clientRec.x + clientRec.width) >>> 1);
        yArray[0] = clientRec.y;

        xArray[1] = clientRec.width;
        yArray[1] = clientRec.y + wy;

        xArray[2] = clientRec.width - wx;
        yArray[2] = clientRec.height;

        xArray[3] = clientRec.x + wx;
        yArray[3] = clientRec.height;

        xArray[4] = clientRec.x;
        yArray[4] = clientRec.y + wy;

        // The last vertex repeats the first top-centre apex. The outline therefore has five
        // distinct corners across six entries.
        xArray[5] = (clientRec.x + clientRec.width) >>> 1;
        yArray[5] = clientRec.y;

        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);

        // When useExtStream is false, the polygon is drawn directly to g2da and extStream is not
        // touched. When it is true, the polygon is recorded into extStream and g2da is not used.
        if (useExtStream == false)
        {
            g2da.setColor(fColor);
            g2da.fillPolygon(xArray, yArray, 6);
            g2da.setColor(lColor);
            g2da.drawPolygon(xArray, yArray, 6);
        }
        else
        {
            // The ext stream takes Point objects, so the two coordinate arrays are copied into one
            // new Point per vertex.
            Point[] pts = new Point[6];
            for (int ii = 0; ii < pts.length; ii++)
            {
                pts[ii] = new Point();
                pts[ii].x = xArray[ii];
                pts[ii].y = yArray[ii];
            }
            // The colors are passed still packed in the 0x00BBGGRR layout, not converted to Color.
            // Line and fill color are added before the polygon they apply to.
            docext.snbd_add_linecolor(extStream, lineColor);
            docext.snbd_add_fillcolor(extStream, fillColor);
            docext.snbd_add_polygon(extStream, pts, 6);
        }
        return (rc);
    }

    /*------------------------drawStarShape----------------------------------
    |   Function:    drawStarShape()
    |
    |   Purpose: To draw a star shape, filled or as an outline only.
    +--------------------------------------------------------------------------*/
    static int drawStarShape(Graphics2D g2da, Rectangle clientRec, int fillColor,
                             int lineColor, int arcWidth, int arc, int fillOn,
                             SNBD_EXTSTREAM extStream, boolean useExtStream)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int wx, wy;
        int[] xArray = new int[11];
        int[] yArray = new int[11];

        // These use the same ratios as drawHexagon. wx sets the horizontal inset of the inner and
        // lower points, and wy sets the depth of the shoulder and inner points.
        wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.383);

        // The vertices go clockwise from the top apex, alternating outer tip and inner notch.
        // Entry 10 repeats entry 0, so the outline closes even when drawn as a polyline.
        xArray[0] = ((clientRec.x + clientRec.width) >>> 1);
        yArray[0] = clientRec.y;

        xArray[1] = (clientRec.x + clientRec.width) / 2 + wx / 2;
        yArray[1] = clientRec.y + wy;

        xArray[2] = clientRec.width;
        yArray[2] = clientRec.y + wy;

        xArray[3] = (clientRec.x + clientRec.width) / 2 + wx;
        yArray[3] = clientRec.height - wy;

        xArray[4] = clientRec.width - wx;
        yArray[4] = clientRec.height;

        xArray[5] = (clientRec.x + clientRec.width) >>> 1;
        // This is the bottom inner notch: the centre x, dropped by wy / 2 below the vertical
        // midpoint.
        yArray[5] = (clientRec.y + clientRec.height) / 2 + wy / 2;

        xArray[6] = clientRec.x + wx;
        yArray[6] = clientRec.height;

        xArray[7] = (clientRec.x + clientRec.width) / 2 - wx;
        yArray[7] = clientRec.height - wy;

        xArray[8] = clientRec.x;
        yArray[8] = clientRec.y + wy;

        xArray[9] = (clientRec.x + clientRec.width) / 2 - wx / 2;
        yArray[9] = clientRec.y + wy;

        xArray[10] = (clientRec.x + clientRec.width) >>> 1;
        yArray[10] = clientRec.y;

        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);
        // A non-zero fillOn fills and then outlines a closed polygon. Zero draws only an open
        // polyline. That still looks closed, because the last point equals the first.
        if (fillOn != 0)
        {
            if (useExtStream == false)
            {
                g2da.setColor(fColor);
                g2da.fillPolygon(xArray, yArray, 11);
                g2da.setColor(lColor);
                g2da.drawPolygon(xArray, yArray, 11);
            }
            else
            {
                Point[] pts = new Point[11];
                for (int ii = 0; ii < pts.length; ii++)
                {
                    pts[ii] = new Point();
                    pts[ii].x = xArray[ii];
                    pts[ii].y = yArray[ii];
                }
                docext.snbd_add_linecolor(extStream, lineColor);
                docext.snbd_add_fillcolor(extStream, fillColor);
                docext.snbd_add_polygon(extStream, pts, 11);
            }
        }
        else
        {
            // In outline-only mode, no fill color is added to the stream.
            if (useExtStream == false)
            {
                g2da.setColor(lColor);
                g2da.drawPolyline(xArray, yArray, 11);
            }
            else
            {
                Point[] pts = new Point[11];
                for (int ii = 0; ii < pts.length; ii++)
                {
                    pts[ii] = new Point();
                    pts[ii].x = xArray[ii];
                    pts[ii].y = yArray[ii];
                }
                docext.snbd_add_linecolor(extStream, lineColor);
                docext.snbd_add_polyline(extStream, pts, 11);
            }
        }
        return (rc);
    }

    /*------------------------drawWingShape----------------------------------
    |   Function:    drawWingShape()
    |
    |   Purpose: To draw a wing shape
    +--------------------------------------------------------------------------*/
    static int drawWingShape(Graphics2D g2da, Rectangle clientRec, int fillColor,
                             int lineColor, int arcWidth, int arc)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int red, green, blue, lengthX, lengthY;
        int[] xArray = new int[12];
        int[] yArray = new int[12];
        int wx;
        int t;

        // If the box has zero height, the division that computes wx throws an ArithmeticException.
        lengthX = Math.abs(clientRec.width - clientRec.x);
        lengthY = Math.abs(clientRec.height - clientRec.y);

        // t is a small vertical thickness for the first pair of points, 3% of the height. wx is
        // the matching horizontal offset, scaled by width over height. Example: a 200 by 100 box
        // gives t = 3 and wx = 2 * 200 * 3 / 100 = 12.
        t = (int) (0.03 * lengthY);
        wx = 2 * lengthX * t / lengthY;
        xArray[0] = (int) (clientRec.x + 0.617 * lengthX - wx);
        yArray[0] = (int) (clientRec.y + lengthY * 0.2 + 0.49360000000000004 * lengthY + t);

        xArray[1] = (int) (clientRec.x + 0.617 * lengthX + wx);
        yArray[1] = (int) (clientRec.y + lengthY * 0.2 + 0.49360000000000004 * lengthY - t);

        xArray[2] = (int) (clientRec.x + 0.309 * lengthX - wx);
        yArray[2] = (int) (clientRec.y + lengthY * 0.2 + 0.2464 * lengthY + t);

        xArray[3] = (int) (clientRec.x + 0.309 * lengthX + wx);
        yArray[3] = (int) (clientRec.y + lengthY * 0.2 + 0.2464 * lengthY - t);

        xArray[4] = clientRec.x;
        yArray[4] = (int) (clientRec.y + lengthY * 0.2);

        xArray[5] = (int) (clientRec.x + lengthX * 0.4);
        yArray[5] = (clientRec.y);

        // The second pair of points uses a thinner offset, 2% of the height. Example: a 200 by 100
        // box gives t = 2 and wx = 8.
        t = (int) (0.02 * lengthY);
        wx = 2 * lengthX * t / lengthY;
        xArray[6] = (int) (clientRec.x + lengthX * 0.4 + 0.18539999999999998 * lengthX + wx);
        yArray[6] = (int) (clientRec.y + 0.308 * lengthY - t);

        xArray[7] = (int) (clientRec.x + lengthX * 0.4 + 0.18539999999999998 * lengthX - wx);
        yArray[7] = (int) (clientRec.y + 0.308 * lengthY + t);

        xArray[8] = (int) (clientRec.x + lengthX * 0.4 + 0.3702 * lengthX + wx);
        yArray[8] = (int) (clientRec.y + 0.617 * lengthY - t);

        xArray[9] = (int) (clientRec.x + lengthX * 0.4 + 0.3702 * lengthX - wx);
        yArray[9] = (int) (clientRec.y + 0.617 * lengthY + t);

        // Only indices 0 to 10 are set. The 12th array slot stays 0 and is not drawn, because both
        // polygon calls use a count of 11.
        xArray[10] = clientRec.width;
        yArray[10] = clientRec.height;

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color lColor = new Color(red, green, blue);

        red = (fillColor & 0x000000FF);
        green = (fillColor & 0x0000FF00) >> 8;
        blue = (fillColor & 0x00FF0000) >> 16;
        Color fColor = new Color(red, green, blue);

        g2da.setColor(fColor);
        g2da.fillPolygon(xArray, yArray, 11);
        g2da.setColor(lColor);
        g2da.drawPolygon(xArray, yArray, 11);

        return (rc);
    }

    /*------------------------drawHeartShape----------------------------------
    |   Function:    drawHeartShape()
    |
    |   Purpose: To draw a heart from two ovals and a connecting triangle.
    +--------------------------------------------------------------------------*/
    static int drawHeartShape(Graphics2D g2da, Rectangle clientRec, int fillColor,
                              int lineColor, int arcWidth, int arc)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int[] xArray = new int[3];
        int[] yArray = new int[3];
        int halfW, halfH, midX;

        // halfW and halfH are quarter sizes. They are computed here but not used afterward.
        halfW = (Math.abs(clientRec.width - clientRec.x) / 4);
        halfH = (Math.abs(clientRec.height - clientRec.y) / 4);

        midX = (clientRec.x + clientRec.width) >>> 1;
        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);

        int wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        // wy places the joint points 0.617 of the way down each oval's half-height, measured from
        // the oval centre.
        int wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.617 / 4);

        int x = Math.abs(clientRec.width - clientRec.x) / 4;
        int y = Math.abs(clientRec.height - clientRec.y) / 4;
        // v widens each oval so the two lobes overlap past the centre line by v on each side.
        int v = (int) (0.383 * x);
        // horizontal offset of the point where the triangle meets the ovals
        wx = (int) ( (x + v / 2) *
                    Math.sqrt(1 - (float) (wy * wy) / (float) (y * y)));

        // midX is recomputed with signed division. This replaces the unsigned-shift value set
        // above.
        midX = (clientRec.x + clientRec.width) / 2;
        xArray[0] = clientRec.x + x + (v / 2) - wx;
        yArray[0] = clientRec.y + y + wy;

        xArray[1] = clientRec.width - x - (v / 2) + wx;
        yArray[1] = clientRec.y + y + wy;

        // The triangle's bottom tip is the heart's point, at the bottom edge and horizontal
        // centre.
        xArray[2] = (clientRec.x + clientRec.width) >>> 1;
        yArray[2] = clientRec.height;

        // Both ovals and the triangle are filled before any outline is drawn, so the fill never
        // covers the outline.
        g2da.setColor(fColor);
        // first left circle
        g2da.fillOval(clientRec.x, clientRec.y,
                      (clientRec.width - clientRec.x) / 2 + v,
                      (clientRec.height - clientRec.y) / 2);
        // right circle
        g2da.fillOval(midX - v, clientRec.y,
                      (clientRec.width - clientRec.x) / 2 + v,
                      (clientRec.height - clientRec.y) / 2);

        // fill the connecting middle portion
        g2da.fillPolygon(xArray, yArray, 3);

        // outline the shape
        g2da.setColor(lColor);

        // connect the right, middle bottom and left sides
        g2da.drawLine(clientRec.x + x + (v / 2) - wx, clientRec.y + y + wy,
                      (clientRec.x + clientRec.width) / 2, clientRec.height);
        g2da.drawLine( (clientRec.x + clientRec.width) / 2, clientRec.height,
                      clientRec.width - x - (v / 2) + wx, clientRec.y + y + wy);

        // Each lobe's outline is drawn only over its outer 180 degrees. The inner halves, where
        // the ovals overlap, are left undrawn. The left lobe runs from 225 degrees back to 45
        // degrees.
        g2da.drawArc(clientRec.x, clientRec.y,
                     (clientRec.width - clientRec.x) / 2 + v,
                     (clientRec.height - clientRec.y) / 2, 225, -180);

        // The right lobe runs from -45 degrees to 135 degrees, mirroring the left lobe.
        g2da.drawArc(midX - v, clientRec.y,
                     (clientRec.width - clientRec.x) / 2 + v,
                     (clientRec.height - clientRec.y) / 2, -45, 180);

        return (rc);
    }

    /*---------------------drawRectWithArcs----------------------------------
    |   Function:
    |       drawRectWithArcs()
    |
    | Description:
    |       This function is used to draw a rectangle with arc connections at
    |       the two vertical or horizontal edges.
    | Parms:
    |   clientRec--The rectangular area to draw to.
    |   val1       The offset used for the arcs and arrow heads.
    |   lineColor  The line color for the arrow heads.
    |   headType   The type of arrow head to draw.
    +----------------------------------------------------------------------*/
    static int drawRectWithArcs(Graphics2D g2d, Rectangle clientRec, int val1, int
                                arc, int arcWidth, int lineColor, int fillColor,
                                int length, int headType)
    {
        // Always returned unchanged as 0. arc, arcWidth, fillColor and length are not read.
        int rc = 0;
        int red, green, blue, wide, deep;
        Rectangle rec = new Rectangle();

        // wide and deep are half the box's width and height. They are the radii of the full
        // ellipses in the horizontal case.
        wide = (Math.abs(clientRec.width - clientRec.x) / 2);
        deep = (Math.abs(clientRec.height - clientRec.y) / 2);

        // The bounding box is outlined in a fixed color before the shape. The colors set later
        // replace lColor for the arcs, so lineColor is visible only in the arrowheads.
        g2d.setColor(java.awt.Color.orange);
        g2d.drawRect(clientRec.x, clientRec.y, clientRec.width - clientRec.x,
                     clientRec.height - clientRec.y);

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color lColor = new Color(red, green, blue);
        g2d.setColor(lColor);

        // val1 is made non-negative so the arrowhead offsets and the vertical-arc heights are
        // never negative.
        if (0 > val1)
            val1 *= -1;

        // As in drawElbowLine, a box at least as wide as it is tall takes the horizontal form.
        // Ties go horizontal.
        if (Math.abs(clientRec.width - clientRec.x) >=
            Math.abs(clientRec.height - clientRec.y))
        { /* draw horizontal arcs */
            g2d.setColor(java.awt.Color.red);
            // draw the left vertical arc
            g2d.drawArc(clientRec.x - wide, clientRec.y, wide * 2, deep * 2, 0, 360);
            g2d.setColor(java.awt.Color.green);
            // draw the right vertical arc
            g2d.drawArc(clientRec.width - wide, clientRec.y, wide * 2, deep * 2, 0, 360);

            // draw the arrow heads
            switch(headType)
            {
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + val1;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;
                case 2:
                    rec.x = clientRec.x + val1;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;
                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + val1;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.x + val1;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */
        } /* end if */
        else
        { /* draw vertical arcs */
            // In the vertical case the ellipses are val1 tall and half the box wide, with the top
            // one starting val1 above the box.
            g2d.setColor(java.awt.Color.blue);
            // draw the top arc
            g2d.drawArc(clientRec.x, clientRec.y - val1,
                        (clientRec.width - clientRec.x) / 2, val1, 0, 360);
            g2d.setColor(java.awt.Color.yellow);
            // draw the bottom arc
            g2d.drawArc(clientRec.x, clientRec.y + val1,
                        (clientRec.width - clientRec.x) / 2, 2 * clientRec.height -
                        clientRec.y - val1, 0, 360);
            // draw the arrow heads
            switch(headType)
            {
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + val1;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 2:
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + val1;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + val1;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + val1;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */
        } /* end else */

        return (rc);
    }

}
