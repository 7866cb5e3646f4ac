package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The Class ShapeRenderer contains utility functions for rendering shapes.
 */
final class ShapeRenderer
{

    /**
     * Draws the line based on the style, followed by its arrow heads.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the line's start point (x, y) and end point (width, height)
     * @param pStyle the style
     * @param wftStream the WFT stream, or null to draw on the graphics
     */
    static int drawLineWithStyle(Graphics2D    g_pGraphxObj,
                                      Rectangle    r,
                                      ParagraphStyle pStyle,
                                      SNBD_EXTSTREAM wftStream)
    {
        Color lineColor = null;
        // This holds a cap constant and only sets the pen's cap; the line pattern comes from
        // pStyle.lineStyle.
        int lineStyle = BasicStroke.CAP_BUTT;
        int startArrow = 0;
        int startArrowLength = 1,
                startArrowWidth = 1,
                endArrow = 0,
                endArrowLength = 1,
                endArrowWidth = 1;
        int width = 1;

        // The line is skipped entirely, arrows included, when flag bit 0x80000 is set and bit 8 is
        // clear. This return also leaves the current stroke unchanged.
        if (((pStyle.flags & 8) == 0) &&
                (pStyle.flags & 0x80000) != 0)
        {
            return (0);
        }
        width = pStyle.lineWidth;
        // Zero or negative widths are drawn as 1.
        if (width <= 0)
            width = 1;

        lineColor = new Color(toBgr(pStyle.lineColor));
        BasicStroke pen = new BasicStroke(width, lineStyle, BasicStroke.JOIN_MITER);
        if (null == wftStream)
        {
            g_pGraphxObj.setStroke(pen);
            g_pGraphxObj.setColor(lineColor);
        }
        else
            docext.snbd_add_linecolor(wftStream, lineColor.hashCode());

        switch (pStyle.lineStyle)
        {
            case 1:
            {
                if (null == wftStream)
                {
                    g_pGraphxObj.drawLine(r.x, r.y, r.width, r.height);
                    // Two lines of equal width, the second shifted down by the width. Example:
                    // width 3 puts it 3 units lower.
                    g_pGraphxObj.drawLine(r.x, r.y + width, r.width, r.height + width);
                }
                else
                {
                    drawLine(wftStream, r.x, r.y, r.width, r.height, width);
                    drawLine(wftStream, r.x, r.y + width, r.width, r.height + width, width);
                }
            }
            break;
            case 2:
            {
                if (null == wftStream)
                {
                    g_pGraphxObj.drawLine(r.x, r.y, r.width, r.height);
                    // The second line uses a third of the width. Example: width 6 gives 2.0. The
                    // stream path keeps the full width for both lines.
                    g_pGraphxObj.setStroke(new BasicStroke(width / 3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
                    g_pGraphxObj.drawLine(r.x, r.y + width, r.width, r.height + width);
                }
                else
                {
                    drawLine(wftStream, r.x, r.y, r.width, r.height, width);
                    drawLine(wftStream, r.x, r.y + width, r.width, r.height + width, width);
                }
            }
            break;
            case 3:
            {
                if (null == wftStream)
                {
                    g_pGraphxObj.drawLine(r.x, r.y, r.width, r.height);
                    g_pGraphxObj.setStroke(new BasicStroke(width / 3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
                    // Same as style 2, but the thin line is offset above rather than below.
                    g_pGraphxObj.drawLine(r.x, r.y-width, r.width, r.height-width);
                }
                else
                {
                    drawLine(wftStream, r.x, r.y, r.width, r.height, width);
                    drawLine(wftStream, r.x, r.y-width, r.width, r.height-width, width);
                }
            }
            break;
            case 4:
            {
                if (null == wftStream)
                {
                    g_pGraphxObj.drawLine(r.x, r.y, r.width, r.height);
                    g_pGraphxObj.setStroke(new BasicStroke(width / 3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
                    g_pGraphxObj.drawLine(r.x, r.y+width, r.width, r.height+width);
                    g_pGraphxObj.drawLine(r.x, r.y-width, r.width, r.height-width);
                }
                else
                {
                    // The stream draws all three lines at a third of the width, truncated and at
                    // least 1. Example: width 4 gives 1.
                    int tempWidth = (int)(width / 3.0);
                    if ( tempWidth < 1) tempWidth = 1;
                    drawLine(wftStream, r.x, r.y, r.width, r.height, tempWidth);
                    drawLine(wftStream, r.x, r.y+width, r.width, r.height+width, tempWidth);
                    drawLine(wftStream, r.x, r.y-width, r.width, r.height-width, tempWidth);
                }
            }
            break;
            case 0:
            // Style 0 and any unknown value draw a single line.
            default:
            {
                if (null == wftStream)
                    g_pGraphxObj.drawLine(r.x, r.y, r.width, r.height);
                else
                    drawLine(wftStream, r.x, r.y, r.width, r.height, width);
            }
            break;
        }

        if (pStyle.startArrow > 0)
            startArrow = pStyle.startArrow;
        if (pStyle.endArrow > 0)
            endArrow = pStyle.endArrow;
        // A value of -1 keeps the default of 1. Arrow types are taken only when positive.
        if (pStyle.startArrowLength != -1)
            startArrowLength = pStyle.startArrowLength;
        if (pStyle.startArrowWidth != -1)
            startArrowWidth = pStyle.startArrowWidth;
        if (pStyle.endArrowLength != -1)
            endArrowLength = pStyle.endArrowLength;
        if (pStyle.endArrowWidth != -1)
            endArrowWidth = pStyle.endArrowWidth;

        // This raises the width to at least 8 only after the lines are drawn, so it sizes the
        // arrowheads alone. Example: a 3-unit line gets arrows sized for 8.
        if (width < 8) width = 8;
        drawLineEnds(g_pGraphxObj, r, startArrow, endArrow, pStyle.lineColor, width,
                     startArrowLength, startArrowWidth, endArrowLength, endArrowWidth, wftStream);
        // This runs on the stream path too, so g_pGraphxObj must be non-null even when a stream is
        // given. It leaves a 1-pixel butt stroke on the graphics.
        g_pGraphxObj.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        return (0);
    }


    /**
     * Draw a frame using the Java2D page.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the frame's corners (x, y) and (width, height)
     * @param lineColor the line color
     * @param pattern the pattern
     * @param fillColor the fill color
     */
    static int drawFrame(Graphics2D g_pGraphxObj, Rectangle r, int lineColor,
                             int pattern, int fillColor)
    {
        g_pGraphxObj.setColor(new Color(toBgr(lineColor)));
        // The corners are converted to a size. Example: x 10 and width 50 give a 40-wide frame.
        g_pGraphxObj.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);
        return (0);
    }

    /**
     * Draw and fill the rectangle. Mid gray is replaced by dark gray.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the rectangle's corners (x, y) and (width, height)
     * @param fillColor the fill color
     * @param lineColor the line color
     * @param pattern the pattern
     * @param lineWeight the line weight
     */
    public static int fillAndFrameRect(Graphics2D g_pGraphxObj, Rectangle r,
                                       int fillColor, int lineColor, int pattern, int lineWeight)
    {
        int mode = 0;

        Color cLine = new Color(toBgr(lineColor));
        Color cFill = new Color(toBgr(fillColor));

        // Only an exact (128,128,128) fill is replaced, by Color.darkGray (64,64,64).
        if ((128 == cFill.getRed()) && (128 == cFill.getGreen()) && (128 == cFill.getBlue()))
            cFill = Color.darkGray;
        g_pGraphxObj.setColor(cFill);
        // Paint mode makes the fill overwrite the pixels rather than XOR them. Filling first keeps
        // the outline visible on top.
        g_pGraphxObj.setPaintMode();
        g_pGraphxObj.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);

        if ((128 == cLine.getRed()) && (128 == cLine.getGreen()) && (128 == cLine.getBlue()))
            cLine = Color.darkGray;
        g_pGraphxObj.setColor(cLine);
        g_pGraphxObj.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);

        return (mode);
    }

    /**
     * Draw an arc segment.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param orig the arc's bounding corners (x, y) and (width, height)
     * @param r unused
     * @param degree the start angle
     * @param arclength the end angle
     * @param rgbColor the color, red in the lowest byte
     * @param useFill the use fill
     * @param fillColor the value passed on to the stream's arc
     * @param wftStream the wft stream, or null to draw on the graphics
     */
    static int drawArcSegment(Graphics2D g_pGraphxObj, Rectangle orig,
                                   Rectangle r, float degree, float arclength,
                                   int rgbColor, int useFill, int fillColor, SNBD_EXTSTREAM wftStream)
    {
        Color c = new Color(rgbColor & 0x000000FF, (rgbColor & 0x0000FF00) >> 8, (rgbColor & 0x00FF0000) >> 16);
        int x1 = orig.x, y1 = orig.y, x2 = orig.width, y2 = orig.height;

        if ((Math.abs(x1 - x2) < 1) && (Math.abs(y2 - y1) < 1))
            return (-1);

        // The sweep is the gap between the two angles; when the end angle is below the start,
        // their absolute values are added instead. Example: 90 to 180 gives 90, while 30 to 10
        // gives 40.
        double arc = Math.abs(arclength - degree);
        if (arclength < degree)
            arc = Math.abs(degree) + Math.abs(arclength);

        if (null == wftStream)
        {
            g_pGraphxObj.setColor(c);
            // Java2D takes the box as a size, so the corner pair is converted here. The start
            // angle is -arclength and the sweep is arc, both truncated to whole degrees by the
            // casts. The stream call below receives the corner values as given.
            g_pGraphxObj.drawArc(orig.x, orig.y, orig.width - orig.x, orig.height - orig.y, (int) (-arclength), (int) arc);
        }
        else
        {
            docext.snbd_add_linecolor(wftStream, toBgr(rgbColor));
            drawArc(wftStream, orig.x, orig.y, orig.width, orig.height, degree, (int) arc, c, c, fillColor, false);
        }
        return (0);
    }

    /**
     * Draw a rounded rectangle.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the rectangle's corners (x, y) and (width, height)
     * @param seg the corner radius
     * @param fillColor the fill color
     * @param rgbColor the line color
     * @param useFill the use fill color
     * @param useOutlined the value passed on to the stream's shapes
     * @param wftStream the WFT stream, or null to draw on the graphics
     */
    static int drawRoundedRect(Graphics2D g_pGraphxObj, Rectangle r, int seg,
                                    int fillColor, int rgbColor, int useFill, int useOutlined, SNBD_EXTSTREAM wftStream)
    {
        int mode = 0;

        Color cLine = new Color(toBgr(rgbColor));
        Color cFill = new Color(toBgr(fillColor));

        if (null == wftStream)
        {
            g_pGraphxObj.setColor(cFill);
            g_pGraphxObj.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
            g_pGraphxObj.setColor(cLine);
            // The outline is one pixel smaller so that it stays inside the filled area.
            g_pGraphxObj.drawRect(r.x, r.y, r.width - r.x - 1, r.height - r.y - 1);

            g_pGraphxObj.setColor(Color.white);
            // Each corner gets a white quarter disk of radius seg, centred on the corner point and
            // lying inside the rectangle. The corners are painted white rather than showing what
            // lies beneath. These fills must come after the body fill and before the arc outlines,
            // or they would cover them. A seg of 0 leaves a plain rectangle.
            g_pGraphxObj.fillArc(r.x - seg, r.y - seg, seg * 2, seg * 2, 0, -90);
            g_pGraphxObj.fillArc(r.width - seg, r.y - seg, seg * 2, seg * 2, 180, 90);
            g_pGraphxObj.fillArc(r.width - seg, r.height - seg, seg * 2, seg * 2, 180, -90);
            g_pGraphxObj.fillArc(r.x - seg, r.height - seg, seg * 2, seg * 2, 0, 90);

            g_pGraphxObj.setColor(cLine);
            g_pGraphxObj.drawArc(r.x - seg, r.y - seg, seg * 2, seg * 2, 0, -90);
            g_pGraphxObj.drawArc(r.width - seg, r.y - seg, seg * 2, seg * 2, 180, 90);
            g_pGraphxObj.drawArc(r.width - seg, r.height - seg, seg * 2, seg * 2, 180, -90);
            g_pGraphxObj.drawArc(r.x - seg, r.height - seg, seg * 2, seg * 2, 0, 90);
        }
        else
        {
            docext.snbd_add_linecolor(wftStream, cLine.hashCode());
            docext.snbd_add_fillcolor(wftStream, cFill.hashCode());
            drawRectangle(wftStream, r.x, r.y, r.width - r.x, r.height - r.y, useOutlined, true);
            drawArc(wftStream, r.x - seg, r.y - seg, seg * 2, seg * 2, 0, -90, Color.white, cLine, useOutlined, true);
            drawArc(wftStream, r.width - seg, r.y - seg, seg * 2, seg * 2, 180, 90, Color.white, cLine, useOutlined, true);
            drawArc(wftStream, r.width - seg, r.height - seg, seg * 2, seg * 2, 180, -90, Color.white, cLine, useOutlined, true);
            drawArc(wftStream, r.x - seg, r.height - seg, seg * 2, seg * 2, 0, 90, Color.white, cLine, useOutlined, true);
        }
        return (mode);
    }

    /**
     * Handle the corner decoration: a filled wedge at the start (1), the end (2 and others),
     * both ends (3) or none (0) of the line.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the line's start point (x, y) and end point (width, height)
     * @param type the type of corner
     * @param rgbColor the color, red in the lowest byte
     * @param wftStream the WFT stream, or null to draw on the graphics
     */
    static int drawCornerWedge(Graphics2D g_pGraphxObj, Rectangle r, int type,
                             int rgbColor, SNBD_EXTSTREAM wftStream)
    {
        // The wedge is w units long along the line and 2 * arc units wide at its base. Example:
        // line (0,0)-(100,0) gives hypotenuse 100, x1 = 50, dx = 20, dy = 0, so the points are
        // (0,0), (50,-20), (50,20), (0,0).
        int arc = 20;
        int[] x_points = new int[4], y_points = new int[4];
        int w = 50;
        double x1, y1, dx, dy, hypotenuse;
        Color c = new Color(rgbColor & 0x000000FF, (rgbColor & 0x0000FF00) >> 8, (rgbColor & 0x00FF0000) >> 16);

        hypotenuse = Math.sqrt((r.width - r.x) * (r.width - r.x) + (r.height - r.y) * (r.height - r.y));

        // Negative types draw nothing and return 0, the same as type 0.
        if (type < 0)
            return (0);

        switch (type)
        {
            case 0:
                break;
            case 1:
            {
                x1 = r.x + w * (r.width - r.x) / hypotenuse;
                y1 = r.y + w * (r.height - r.y) / hypotenuse;
                dx = arc * (r.width - r.x) / hypotenuse;
                dy = arc * (r.height - r.y) / hypotenuse;

                // The fourth point repeats the tip, so the polygon is closed explicitly for both
                // outputs.
                x_points[0] = x_points[3] = r.x;
                y_points[0] = y_points[3] = r.y;
                // (dy, -dx) is the line direction turned a quarter turn and scaled to arc. Points
                // 1 and 2 therefore sit arc units on either side of the line, w units from the
                // tip.
                x_points[1] = (int) (x1 + dy);
                y_points[1] = (int) (y1 - dx);
                x_points[2] = (int) (x1 - dy);
                y_points[2] = (int) (y1 + dx);

                if (null == wftStream)
                {
                    g_pGraphxObj.setColor(c);
                    g_pGraphxObj.fillPolygon(x_points, y_points, x_points.length);
                }
                else
                {
                    Point p[] = toPoints(x_points, y_points, x_points.length);
                    docext.snbd_add_fillcolor(wftStream, toBgr(rgbColor));
                    docext.snbd_add_polygon(wftStream, p, p.length);
                }
            }
            break;
            case 3:
            {
                x1 = r.x + w * (r.width - r.x) / hypotenuse;
                y1 = r.y + w * (r.height - r.y) / hypotenuse;
                dx = arc * (r.width - r.x) / hypotenuse;
                dy = arc * (r.height - r.y) / hypotenuse;

                x_points[0] = x_points[3] = r.x;
                y_points[0] = y_points[3] = r.y;
                x_points[1] = (int) (x1 + dy);
                y_points[1] = (int) (y1 - dx);
                x_points[2] = (int) (x1 - dy);
                y_points[2] = (int) (y1 + dx);

                if (null == wftStream)
                {
                    g_pGraphxObj.setColor(c);
                    g_pGraphxObj.fillPolygon(x_points, y_points, x_points.length);
                }
                else
                {
                    Point[] p = toPoints(x_points, y_points, x_points.length);
                    docext.snbd_add_fillcolor(wftStream, toBgr(rgbColor));
                    docext.snbd_add_polygon(wftStream, p, p.length);
                }

                // This second wedge sits at the end point. The graphics path reuses the colour set
                // for the first wedge, and the stream path adds no new fill colour, so this block
                // must stay after the first.
                x1 = r.width - w * (r.width - r.x) / hypotenuse;
                y1 = r.height - w * (r.height - r.y) / hypotenuse;
                dx = arc * (r.width - r.x) / hypotenuse;
                dy = arc * (r.height - r.y) / hypotenuse;

                x_points[0] = x_points[3] = r.width;
                y_points[0] = y_points[3] = r.height;
                x_points[1] = (int) (x1 + dy);
                y_points[1] = (int) (y1 - dx);
                x_points[2] = (int) (x1 - dy);
                y_points[2] = (int) (y1 + dx);

                if (null == wftStream)
                    g_pGraphxObj.fillPolygon(x_points, y_points, x_points.length);
                else
                {
                    Point[] p = toPoints(x_points, y_points, x_points.length);
                    docext.snbd_add_polygon(wftStream, p, p.length);
                }
            }
            break;
            case 2:
            // Any non-negative type other than 0, 1 and 3 draws the end wedge.
            default:
            {
                x1 = r.width - w * (r.width - r.x) / hypotenuse;
                y1 = r.height - w * (r.height - r.y) / hypotenuse;
                dx = arc * (r.width - r.x) / hypotenuse;
                dy = arc * (r.height - r.y) / hypotenuse;

                x_points[0] = x_points[3] = r.width;
                y_points[0] = y_points[3] = r.height;
                x_points[1] = (int) (x1 + dy);
                y_points[1] = (int) (y1 - dx);
                x_points[2] = (int) (x1 - dy);
                y_points[2] = (int) (y1 + dx);

                if (null == wftStream)
                {
                    g_pGraphxObj.setColor(c);
                    g_pGraphxObj.fillPolygon(x_points, y_points, x_points.length);
                }
                else
                {
                    Point p[] = toPoints(x_points, y_points, x_points.length);
                    docext.snbd_add_fillcolor(wftStream, toBgr(rgbColor));
                    docext.snbd_add_polygon(wftStream, p, p.length);
                }
            }
            break;
        }
        return (0);
    }



    /**
     * Rotates the two corner points of a rectangle about its center and stores them in the final rectangle.
     *
     * @param pRectangle the corners (x, y) and (width, height) to rotate
     * @param pFinalRect receives the rotated corners
     * @param degrees the degrees
     */
    static int rotateRectangle(Rectangle pRectangle, Rectangle pFinalRect, int degrees)
    {
        // Converts degrees to radians with a fixed pi value. Because y grows downward, positive
        // degrees turn the corners clockwise on screen.
        double az = (degrees * 3.1415926535) / 180.;
        // The centre is the midpoint of the two corners, truncated by integer division. Example:
        // corners (2,3) and (9,8) give centre (5,5).
        int centerX = (pRectangle.x + pRectangle.width) / 2;
        int centerY = (pRectangle.y + pRectangle.height) / 2;

        // All four results are computed before any field of pFinalRect is written, so pFinalRect
        // may be the same object as pRectangle. The int casts truncate toward zero.
        int x1Temp = (int) (centerX + (pRectangle.x - centerX) * Math.cos(az) - (pRectangle.y - centerY) * Math.sin(az));
        int y1Temp = (int) (centerY + (pRectangle.x - centerX) * Math.sin(az) + (pRectangle.y - centerY) * Math.cos(az));
        int x2Temp = (int) (centerX + (pRectangle.width - centerX) * Math.cos(az) - (pRectangle.height - centerY) * Math.sin(az));
        int y2Temp = (int) (centerY + (pRectangle.width - centerX) * Math.sin(az) + (pRectangle.height - centerY) * Math.cos(az));

        pFinalRect.x = x1Temp;
        pFinalRect.y = y1Temp;
        pFinalRect.width = x2Temp;
        pFinalRect.height = y2Temp;

        return (0);
    }

    /**
     * Rotates the rectangle's two corner points and the given points about the rectangle's center,
     * in place.
     *
     * @param pRectangle the corners (x, y) and (width, height) to rotate
     * @param pPoints the points
     * @param iNumPoints the number of points to rotate
     * @param degrees the degrees
     */
    static int rotateRectangleAndPoints(Rectangle pRectangle, Point[] pPoints, int iNumPoints, int degrees)
    {
        // The centre is taken once from the unrotated corners. Every point is rotated about it
        // before the rectangle fields are overwritten. iNumPoints must not exceed pPoints.length.
        double az = (degrees * 3.1415926535) / 180.;
        int centerX = (pRectangle.x + pRectangle.width) / 2;
        int centerY = (pRectangle.y + pRectangle.height) / 2;

        int x1Temp = (int) (centerX + (pRectangle.x - centerX) * Math.cos(az) - (pRectangle.y - centerY) * Math.sin(az));
        int y1Temp = (int) (centerY + (pRectangle.x - centerX) * Math.sin(az) + (pRectangle.y - centerY) * Math.cos(az));
        int x2Temp = (int) (centerX + (pRectangle.width - centerX) * Math.cos(az) - (pRectangle.height - centerY) * Math.sin(az));
        int y2Temp = (int) (centerY + (pRectangle.width - centerX) * Math.sin(az) + (pRectangle.height - centerY) * Math.cos(az));

        for (int i = 0; i < iNumPoints; i++)
        {
            int xTemp = (int) (centerX + (pPoints[i].x - centerX) * Math.cos(az) - (pPoints[i].y - centerY) * Math.sin(az));
            int yTemp = (int) (centerY + (pPoints[i].x - centerX) * Math.sin(az) + (pPoints[i].y - centerY) * Math.cos(az));
            pPoints[i].x = xTemp;
            pPoints[i].y = yTemp;
        }

        pRectangle.x = x1Temp;
        pRectangle.y = y1Temp;
        pRectangle.width = x2Temp;
        pRectangle.height = y2Temp;
        return (0);
    }


    /**
     * Draw a polyline shape using the Java2D page.
     *
     * @param g_pGraphxObj the graphics to draw on
     * @param r the shape's bounds; rotated in place when a rotation is given
     * @param cPoints the number of points
     * @param aptPoints the point coordinates
     * @param awPolyPointsCnt the number of polygon point counts
     * @param adwPointsCnt the point counts of the polygons
     * @param bgColor the color used when no stroke style is set
     * @param beginningMapMode the mapping mode passed on to the path
     * @param pStyle the styles
     * @param eAssociates 8 when the points are stored as 32-bit coordinates
     * @param bDisableX nonzero to flip the points horizontally
     * @param bDisableY nonzero to flip the points vertically
     * @param iRotation the rotation
     * @param wftStream the wft stream
     */
    static int drawPolyline(Graphics2D g_pGraphxObj, Rectangle r, int cPoints,
                                 short aptPoints[], int awPolyPointsCnt, short adwPointsCnt[],
                                 int bgColor, int beginningMapMode, ParagraphStyle pStyle,
                                 int eAssociates, int bDisableX, int bDisableY, int iRotation,
                                 SNBD_EXTSTREAM wftStream)
    {
        int pattern = 0;
        int fillColor = 0;
        int color = 0, strokeStyle = 0;
        int linewidth = 0;
        int reverseXY = 0;
        int startArrow = 0, endArrow = 0;
        int startArrowLength = 0;
        int endArrowLength = 0;
        int startArrowWidth = 0;
        int endArrowWidth = 0;
        int iLineWidth;
        int i = 0;
        int total = 0;
        color = pStyle.lineColor;
        pattern = pStyle.pattern;
        linewidth = pStyle.lineWidth;
        // A flags value of exactly 46 keeps the stroke off; otherwise only bits 0x180018 are kept.
        if (pStyle.flags != 46)
        {
            strokeStyle = pStyle.flags & 0x180018;
        }
        // This mirrors the early return in drawLineWithStyle: bit 0x80000 without bit 8 turns the
        // stroke off.
        if ((pStyle.flags & 0x80008) == 0x80000)
        {
            strokeStyle = 0;
        }

        Point[] aPoints = new Point[10000];
        for (i = 0; i < aPoints.length; i++)
        {
            aPoints[i] = new Point();
        }

        int availablePoints = 0;
        if (aptPoints != null)
        {
            // Each point takes two shorts, or four when eAssociates is 8. Example: 12 shorts give
            // 6 points, or 3 in the 32-bit form. A null array yields no points.
            availablePoints = (eAssociates != 8) ? aptPoints.length / 2 : aptPoints.length / 4;
        }
        // cPoints is clamped to the supplied data and to the fixed 10000-point buffer, so neither
        // array is read past its end.
        if (cPoints > availablePoints)
        {
            cPoints = availablePoints;
        }
        if (cPoints > aPoints.length)
        {
            cPoints = aPoints.length;
        }

        if (strokeStyle == 0)
        {
            fillColor = bgColor;
        }
        else
        {
            fillColor = color;
        }

        if (eAssociates != 8)
        {
            for (i = 0; i < cPoints; i++)
            {
                // In the 16-bit form the shorts keep their sign and are offsets from r.x and r.y.
                // Flips and rotation apply only to the 32-bit form.
                aPoints[i].x = aptPoints[i * 2] + r.x;
                aPoints[i].y = aptPoints[(i * 2) + 1] + r.y;
            }
        }
        else
        {
            /* -- each coordinate is a 32-bit value stored as two shorts -- */
            int height = r.height - r.y;
            int width = r.width - r.x;

            for (i = 0; i < cPoints; i++)
            {
                // The low half comes first. Masking with 0xFFFF stops sign extension. Example:
                // shorts 0x0010, 0x0001 give 0x00010010.
                int iPntX = (aptPoints[i * 4] & 0xFFFF) + ((aptPoints[(i * 4) + 1] & 0xFFFF) << 16);
                int iPntY = (aptPoints[(i * 4) + 2] & 0xFFFF) + ((aptPoints[(i * 4) + 3] & 0xFFFF) << 16);

                // A flip mirrors within the box width. Example: width 100, iPntX 30 gives r.x +
                // 70.
                if (bDisableX == 0)
                    aPoints[i].x = iPntX + r.x;
                else
                    aPoints[i].x = width - iPntX + r.x;

                if (bDisableY == 0)
                    aPoints[i].y = iPntY + r.y;
                else
                    aPoints[i].y = height - iPntY + r.y;
            }
            //  The path is mirrored when exactly one axis is flipped.
            if (((bDisableX != 0) && (bDisableY != 0)) || ((bDisableX == 0) && (bDisableY == 0)))
                reverseXY = 0;
            else
                reverseXY = 1;
            if (iRotation != 0)
            {
                // Rotation follows the flip, and it rewrites r, so the caller sees the rotated
                // corners.
                rotateRectangleAndPoints(r, aPoints, cPoints, iRotation);
            }
        }
        renderPath(g_pGraphxObj, cPoints, aPoints, awPolyPointsCnt, adwPointsCnt, reverseXY, strokeStyle, beginningMapMode, color, bgColor);

        if (total < cPoints)
            total = cPoints;

        if (pStyle.startArrow > 0)
        {
            startArrow = pStyle.startArrow;
        }
        if (pStyle.endArrow > 0)
        {
            endArrow = pStyle.endArrow;
        }
        if (pStyle.startArrowLength != -1)
        {
            startArrowLength = pStyle.startArrowLength;
        }
        if (pStyle.startArrowWidth != -1)
        {
            startArrowWidth = pStyle.startArrowWidth;
        }
        if (pStyle.endArrowLength != -1)
        {
            endArrowLength = pStyle.endArrowLength;
        }
        if (pStyle.endArrowWidth != -1)
        {
            endArrowWidth = pStyle.endArrowWidth;
        }

        // The arrow size is at least 8 whatever the line width. Arrow lengths and widths here
        // default to 0, where drawLineWithStyle uses 1.
        iLineWidth = linewidth;
        if (iLineWidth < 8)
        {
            iLineWidth = 8;
        }

        /* --- Draw the start arrow along the first segment --- */
        Rectangle startRect = new Rectangle();
        // Arrows need at least two points. The start arrow follows the first segment, the end
        // arrow the last one. Both are drawn after the path, so they appear on top.
        if (startArrow > 0 && cPoints > 1 && startRect != null)
        {
            startRect.x = aPoints[0].x;
            startRect.y = aPoints[0].y;
            startRect.width = aPoints[1].x;
            startRect.height = aPoints[1].y;
            drawLineEnds(g_pGraphxObj, startRect, startArrow, 0, pStyle.lineColor, iLineWidth,
                         startArrowLength, startArrowWidth, 0, 0, wftStream);
        }

        /* --- Draw the end arrow along the last segment --- */
        Rectangle endRect = new Rectangle();
        if (endArrow > 0 && cPoints > 1 && endRect != null)
        {
            endRect.x = aPoints[cPoints - 2].x;
            endRect.y = aPoints[cPoints - 2].y;
            endRect.width = aPoints[cPoints - 1].x;
            endRect.height = aPoints[cPoints - 1].y;
            drawLineEnds(g_pGraphxObj, endRect, 0, endArrow, pStyle.lineColor, iLineWidth,
                         0, 0, endArrowLength, endArrowWidth, wftStream);
        }

        aPoints = null;
        return (0);
    }

}
