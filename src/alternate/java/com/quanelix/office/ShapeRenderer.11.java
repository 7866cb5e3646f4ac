/*
 * Paints outlined, filled symbol shapes (circles with crosses, triangle pairs, a cylinder, a
 * capsule, a framed bar and an arrow) for a bounding Rectangle whose width and height fields hold
 * the far corner coordinates, not a size, so each extent is computed as r.width - r.x and r.height
 * - r.y. Each method takes one of two paths: when the SNBD_EXTSTREAM is null it paints directly on
 * the Graphics2D, otherwise it sets line and fill colours on the stream through docext and emits
 * the same geometry there. Colour ints pass through toBgr before becoming AWT Colors, and in the
 * stream path a Color's hashCode is what docext receives. Fills are issued before outlines so the
 * outline stays visible, and each method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

// Drawing routines that paint filled and outlined shapes either to a Graphics2D or to an extended stream.
final class ShapeRenderer {

    /**
     * Draws a filled ellipse with an X across it; b is the fill colour, f the outline and cross
     * colour, and p6 is the stream line width.
     */
    static int drawCircleDiagonalCross(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        // w and h are half-extents and cx, cy the centre, e.g. r.x=10, r.width=50 gives w=20,
        // cx=30.
        int w = (r.width - r.x)/2;
        int h = (r.height - r.y)/2;
        int cx = (r.x + r.width)/2;
        int cy = (r.y + r.height)/2;

        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(c1);
			g.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
			g.setColor(c);
			g.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
			// 0.707 approximates cos 45 degrees, placing each cross endpoint on the ellipse at a
			// diagonal; with cx=30 and w=20 the x values are 30-14.14 and 30+14.14, truncated by
			// the int cast to 15 and 44.
			g.drawLine((int)(cx-0.707*w), (int)(cy-0.707*h), (int)(cx+0.707*w), (int)(cy+0.707*h));
			g.drawLine((int)(cx+0.707*w), (int)(cy-0.707*h), (int)(cx-0.707*w), (int)(cy+0.707*h));
		}
		else
		{
            docext.snbd_add_linecolor(s, c.hashCode());
            docext.snbd_add_fillcolor(s, c1.hashCode());
			drawEllipse(s, r.x, r.y, r.width - r.x, r.height - r.y, b, f, p6, true);
			drawLine(s, (int)(cx-0.707*w), (int)(cy-0.707*h), (int)(cx+0.707*w), (int)(cy+0.707*h), p6);
			drawLine(s, (int)(cx+0.707*w), (int)(cy-0.707*h), (int)(cx-0.707*w), (int)(cy+0.707*h), p6);
		}
        return 0;
    }

    /**
     * Draws a filled ellipse with a vertical and a horizontal line through its centre, each
     * spanning the whole bounding box.
     */
    static int drawCircleCrosshair(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        // Addition binds tighter than >>>, so this is (r.x + r.width) >>> 1, the horizontal
        // midpoint; for r.x=10, r.width=50 it is 30, and an unsigned shift makes a negative sum
        // come out large rather than negative.
        int x = r.x + r.width >>> 1;
        int y = r.y + r.height >>> 1;
        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(c1);
			g.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
			g.setColor(c);
			g.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
			g.drawLine(x, r.y, x, r.height);
			g.drawLine(r.x, y, r.width, y);
		} else {
            docext.snbd_add_linecolor(s, c.hashCode());
            docext.snbd_add_fillcolor(s, c1.hashCode());
			drawEllipse(s, r.x, r.y, r.width - r.x, r.height - r.y, b, f, p6, true);
			drawLine(s, x, r.y, x, r.height, p6);
			drawLine(s, r.x, y, r.width, y, p6);
		}
        return 0;
    }

    /**
     * Draws two triangles that meet point to point at the centre, one with its base on the top
     * edge and one with its base on the bottom edge; the same coordinate arrays are refilled and
     * reused for the second triangle.
     */
    static int drawTopBottomTriangles(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        int[] xs = new int[3];
        int[] ys = new int[3];
        int x = r.x + r.width >>> 1;
        int y = r.y + r.height >>> 1;

        xs[0] = r.x;
        ys[0] = r.y;
        xs[1] = r.width;
        ys[1] = r.y;
        xs[2] = x;
        ys[2] = y;

        Color color1 = new Color(toBgr(f));
        Color color2 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(color2);
			g.fillPolygon(xs, ys, 3);
			g.setColor(color1);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] pts = toPoints(xs, ys, 3);
			docext.snbd_add_linecolor(s, color1.hashCode());
			docext.snbd_add_fillcolor(s, color2.hashCode());
			docext.snbd_add_polygon(s, pts, pts.length);
			// In the stream path each triangle is added twice: once through the three-argument
			// overload and once with false, the line width from toPoints against the stream's x
			// dpi and a mitre join.
			docext.snbd_add_polygon(s, pts, pts.length, false,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}

        // Only the base corners move to the bottom edge; the apex stays at the centre so the two
        // triangles touch there.
        xs[0] = r.x;
        ys[0] = r.height;
        xs[1] = r.width;
        ys[1] = r.height;
        xs[2] = x;
        ys[2] = y;

		if( null == s )
		{
	        g.setColor(color2);
			g.fillPolygon(xs, ys, 3);
	        g.setColor(color1);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] pts = toPoints(xs, ys, 3);
			docext.snbd_add_linecolor(s, color1.hashCode());
			docext.snbd_add_fillcolor(s, color2.hashCode());
			docext.snbd_add_polygon(s, pts, pts.length);
			docext.snbd_add_polygon(s, pts, pts.length, false,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}
        return 0;
    }

    /**
     * Draws two triangles sharing the horizontal midline as their base, one with its apex at the
     * top centre and one at the bottom centre, which together form a diamond.
     */
    static int drawLeftRightTriangles(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        int[] xs = new int[3];
        int[] ys = new int[3];
        int x = r.x + r.width >>> 1;
        int y = r.y + r.height >>> 1;

        xs[0] = x;
        ys[0] = r.y;
        xs[1] = r.x;
        ys[1] = y;
        xs[2] = r.width;
        ys[2] = y;

        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(c1);
			g.fillPolygon(xs, ys, 3);
			g.setColor(c);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] p1 = toPoints(xs, ys, 3);
	        docext.snbd_add_linecolor(s, c.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
			docext.snbd_add_polygon(s, p1, p1.length);
			docext.snbd_add_polygon(s, p1, p1.length, false,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}

        // Same base as the first triangle, with the apex moved from r.y down to r.height.
        xs[0] = x;
        ys[0] = r.height;
        xs[1] = r.x;
        ys[1] = y;
        xs[2] = r.width;
        ys[2] = y;

		if( null == s )
		{
			g.setColor(c1);
			g.fillPolygon(xs, ys, 3);
			g.setColor(c);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] p1 = toPoints(xs, ys, 3);
	        docext.snbd_add_linecolor(s, c.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
			docext.snbd_add_polygon(s, p1, p1.length);
			docext.snbd_add_polygon(s, p1, p1.length, false,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}
        return 0;
    }

    /**
     * Draws a single triangle with its apex at the top centre and its base along the bottom edge.
     */
    static int drawTopTriangleBottomCorners(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        int[] xs = new int[3];
        int[] ys = new int[3];
        xs[0] = r.x + r.width >>> 1;
        ys[0] = r.y;
        xs[1] = r.x;
        ys[1] = r.height;
        xs[2] = r.width;
        ys[2] = r.height;

        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(c1);
			g.fillPolygon(xs, ys, 3);
			g.setColor(c);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] p1 = toPoints(xs, ys, 3);
	        docext.snbd_add_linecolor(s, c.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
			docext.snbd_add_polygon(s, p1, p1.length);
			docext.snbd_add_polygon(s, p1, p1.length, false,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}
        return 0;
    }

    /**
     * Draws a single triangle with its base along the top edge and its apex at the bottom centre;
     * unlike the other triangle methods, the stream path emits one polygon call, passing true.
     */
    static int drawTopTriangle(
        Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        int[] xs = new int[3];
        int[] ys = new int[3];
        int x = r.x + r.width >>> 1;
        xs[0] = r.x;
        ys[0] = r.y;
        xs[1] = r.width;
        ys[1] = r.y;
        xs[2] = x;
        ys[2] = r.height;

        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null == s )
		{
			g.setColor(c1);
			g.fillPolygon(xs, ys, 3);
			g.setColor(c);
			g.drawPolygon(xs, ys, 3);
		}
		else
		{
			Point[] p1 = toPoints(xs, ys, 3);
	        docext.snbd_add_linecolor(s, c.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
	        docext.snbd_add_polygon(s, p1, p1.length, true,
				(float)toPoints(p6, s.getXdpi()), "mitre");
		}

        return 0;
    }

    /**
     * Draws a horizontal cylinder: w is the width of each end ellipse, b the outline colour, f the
     * body fill and len the stream line width.
     */
    static int drawCylinder(Graphics2D g, Rectangle r, int w, int f, int b, int d, int len,
		SNBD_EXTSTREAM s)
    {
        Color color = new Color(toBgr(b));
        Color c1 = new Color(toBgr(f));
		if( null != s )
		{
	        docext.snbd_add_linecolor(s, color.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
			drawRectangle(s, r.x + w/2, r.y, r.width - r.x - w,
				r.height - r.y, len, true);
			// A start of -90 with a sweep of -180 runs clockwise from six o'clock through nine to
			// twelve, so both ends draw the left half of their ellipse; the right-hand end is
			// filled white.
			drawArc(s, r.x, r.y, w, r.height - r.y, -90.0f, -180.0f, c1, color, len, true);
			drawArc(s, r.width - w, r.y, w, r.height - r.y, -90.0f, -180.0f, Color.white, color,
				len, true);
			// Outline arcs are drawn after all fills, so the white right-end fill cannot cover the
			// left end's outline.
			drawArc(s, r.x, r.y, w, r.height - r.y, -90.0f, -180.0f, c1, color, len, false);
			drawArc(s, r.width - w, r.y, w, r.height - r.y, -90.0f, -180.0f, c1, color,
				len, false);
			// The top and bottom edges run between the centres of the two end ellipses.
			drawLine(s, r.x + w/2, r.y, r.width - w/2, r.y, len);
			drawLine(s, r.x + w/2, r.height, r.width - w/2, r.height, len);
		}
		else
		{
	        g.setColor(c1);
	        g.fillRect(r.x + w / 2, r.y, r.width - r.x - w, r.height - r.y);
	        g.fillArc(r.x, r.y, w, r.height - r.y, -90, -180);
	        g.setColor(Color.white);
	        g.fillArc(r.width - w, r.y, w, r.height - r.y, -90, -180);
	        g.setColor(color);
	        g.drawArc(r.x, r.y, w, r.height - r.y, -90, -180);
	        g.drawArc(r.width - w, r.y, w, r.height - r.y, -90, -180);
	        g.drawLine(r.x + w / 2, r.y, r.width - w / 2, r.y);
	        g.drawLine(r.x + w / 2, r.height, r.width - w / 2, r.height);
		}

        return 0;
    }

    /**
     * Draws a shape made of a rectangle with a half-ellipse on one side. g is used on every path,
     * so callers must pass a Graphics2D even when writing to a stream.
     */
    static int drawCapsule(Graphics2D g, Rectangle r, int b, int f, int d, int p6, SNBD_EXTSTREAM s)
    {
        Color c = new Color(toBgr(f));
        Color c1 = new Color(toBgr(b));
		if( null != s )
		{
	        docext.snbd_add_linecolor(s, c.hashCode());
	        docext.snbd_add_fillcolor(s, c1.hashCode());
		}
        g.setColor(c1);
        // When r.x <= r.width the rectangle covers the left half; otherwise the box is treated as
        // reversed and the rectangle starts at the midpoint with width (r.x - r.width) / 2.
        if (r.x <= r.width) {
			if( null != s )
			{
				drawRectangle(s, r.x, r.y, (r.width - r.x) / 2,
					r.height - r.y, p6, true);
			}
			else
			{
            	g.fillRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
			}
        }
		else if( null != s )
		{
				drawRectangle(s, (r.x + r.width)/2,
					r.y, (r.x - r.width)/2,
					r.height - r.y, p6, true);
		}
		else
		{
			 g.fillRect((r.x + r.width) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
		}
        g.setColor(c);
        if (r.x <= r.width) {
			if( null != s )
			{
				// The stream path outlines only the top, bottom and left sides of the rectangle,
				// leaving the right side open where the arc joins.
				int mid = (r.width - r.x)/ 2 + r.x;
				drawLine(s, r.x, r.y, mid, r.y, p6);
				drawLine(s, r.x, r.height, mid, r.height, p6);
				drawLine(s, r.x, r.y, r.x, r.height, p6);
			}
			else
			{
            	g.drawRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
			}
        }
		else if( null != s )
		{
				int mid = (r.width - r.x)/ 2 + r.x;
				drawLine(s, r.x, r.y, mid, r.y, p6);
				drawLine(s, r.x, r.height, mid, r.height, p6);
				drawLine(s, r.x, r.y, r.x, r.height, p6);
		}
		else
		{
        	g.drawRect((r.width + r.x) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
		}

        g.setColor(c1);
        if (r.x <= r.width) {
			// A sweep of -180 from 90 degrees runs clockwise over the right half of the ellipse;
			// the reversed branch sweeps +180 to take the left half.
			if( null != s )
			{
				drawArc(s, r.x, r.y, r.width - r.x, r.height - r.y,
					90.0f, -180.0f, c1, c, p6, true);
			}
			else
			{
           		g.fillArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
			}
        }
		else if( null != s )
		{
				drawArc(s, r.width, r.y, r.x - r.width, r.height - r.y,
					90.0f, 180.0f, c1, c, p6, true);
		}
		else
		{
        	g.fillArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
		}

        g.setColor(c);
        if (r.x <= r.width) {
			if( null != s )
			{
				drawArc(s, r.x, r.y, r.width - r.x, r.height - r.y,
					90.0f, -180.0f, c1, c, p6, false);
			}
			else
			{
           		g.drawArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
			}
        }
		else if( null != s )
		{
				drawArc(s, r.width, r.y, r.x - r.width, r.height - r.y,
					90.0f, 180.0f, c1, c, p6, false);
		}
		else
		{
        	g.drawArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
		}
        return 0;
    }

    /**
     * Draws a bar with a half-ellipse at the left and a full ellipse at the right, using the
     * ShapeStyle's line width and colours. The fill is painted only when hasFlag16 reports true.
     */
    static int drawStyledFrame(
        Graphics2D g, Rectangle r, ShapeStyle s, SNBD_EXTSTREAM stream)
    {
        // End caps are one sixth of the span and w1 half of that, e.g. span 60 gives w=10 and
        // w1=5, so the straight edges run from r.x+5 to r.width-5.
        int w = (int)((r.width - r.x) / 6d);
        int w1 = (int)(w / 2d);
		int wid = s.line.width;
		// These hold the style's fill and line colour values and are passed into drawEllipse's
		// colour positions.
		int startAngle = s.fill.fillColor;
		int sweepAngle = s.line.color;
		boolean flip = hasFlag16(s);
        Color c = new Color(toBgr(s.line.color));
        Color c1 = new Color(toBgr(s.fill.fillColor));
		if( flip )
		{
        	if (null == stream) {
	            g.setColor(c1);
	            g.fillRect(r.x + w1, r.y, r.width - r.x - w, r.height - r.y);
	            g.fillArc(r.x, r.y, w, r.height - r.y, 90, 180);
	            g.fillOval(r.width - w, r.y, w, r.height - r.y);
        	} else {
        		docext.snbd_add_fillcolor(stream, c1.hashCode());
				drawRectangle(stream, r.x + w1, r.y, r.width-r.x-w,
					r.height - r.y, wid, true);
				drawArc(stream, r.x, r.y, w, r.height - r.y, 90, 180, c1, c, wid, true);
				drawEllipse(stream, r.width - w, r.y, w, r.height - r.y, startAngle, startAngle, wid,
					true);
       		}
		}

        if (null == stream) {
            g.setColor(c);
            g.drawArc(r.x, r.y, w, r.height - r.y, 90, 180);
            g.drawOval(r.width - w, r.y, w, r.height - r.y);
            g.drawLine(r.x + w1, r.y, r.width - w1, r.y);
            g.drawLine(r.x + w1, r.height, r.width - w1, r.height);
        } else {
            docext.snbd_add_linecolor(stream, c.hashCode());
			drawArc(stream, r.x, r.y, w, r.height - r.y, 90, 180, c1, c, wid, false);
			drawEllipse(stream, r.width - w, r.y, w, r.height - r.y, startAngle, sweepAngle, wid,
				false);
			// In the stream path the top and bottom edges are shifted up by the line width, which
			// the Graphics2D path does not do.
			drawLine(stream, r.x + w1, r.y - wid, r.width - w1, r.y - wid, wid);
			drawLine(stream, r.x + w1, r.height - wid, r.width - w1, r.height - wid, wid);
        }

        return 0;
    }

    /**
     * Draws an arrow pointing left: a triangular head of length w at the left, then a body ending
     * in a half-ellipse on the right; b is the outline colour, f the fill and len the stream line
     * width.
     */
    static int drawArrowShape(
        Graphics2D g, Rectangle r, int w, int f, int b, int d, int len, SNBD_EXTSTREAM s)
    {
        Color c = new Color(toBgr(b));
        Color c1 = new Color(toBgr(f));
        int[] xCoords = new int[3];
        int[] yCoords = new int[3];
        // Half the head width, rounded to nearest: w=7 gives 3.5 + 0.5 = 4.
        int w1 = (int)(w / 2d + 0.5d);
		if( null == s )
		{
			g.setColor(c1);
			g.fillRect(r.x + w, r.y, r.width - r.x - w - w1, r.height - r.y);
			g.fillArc(r.width - w, r.y, w, r.height - r.y, 90, -180);
		}
		else
		{
			docext.snbd_add_fillcolor(s, c1.hashCode());
			drawRectangle(s, r.x + w, r.y, r.width - r.x - w - w1,
				r.height - r.y, len, true);
			drawArc(s, r.width - w, r.y, w, r.height - r.y, 90, -180, c1, c, len, true);

		}
        xCoords[0] = r.x + w;
        yCoords[0] = r.y;
        xCoords[1] = r.x;
        // The tip sits at the vertical midpoint, computed as (r.y + r.height) >>> 1.
        yCoords[1] = r.y + r.height >>> 1;
        xCoords[2] = r.x + w;
        yCoords[2] = r.height;
		if( null == s )
		{
			// The head is filled in the body colour still set on g, so head and body read as one
			// shape.
			g.fillPolygon(xCoords, yCoords, 3);
			g.setColor(c);
			g.drawArc(r.width - w, r.y, w, r.height - r.y, 90, -180);
			g.drawLine(xCoords[0], yCoords[0], r.width - w1, yCoords[0]);
			g.drawLine(xCoords[0], yCoords[2], r.width - w1, yCoords[2]);
			g.drawLine(xCoords[0], yCoords[0], xCoords[1], yCoords[1]);
			g.drawLine(xCoords[1], yCoords[1], xCoords[2], yCoords[2]);
		}
		else
		{
			Point[] p1 = toPoints(xCoords, yCoords, 3);
			// The line colour is set to the fill colour before the head polygon so its edges blend
			// with the body; the outline colour is set again for the arc and the four edges.
			docext.snbd_add_linecolor(s, c1.hashCode());
			docext.snbd_add_polygon(s, p1, p1.length);
			docext.snbd_add_linecolor(s, c.hashCode());
			drawArc(s, r.width - w, r.y, w, r.height - r.y, 90, -180, c1, c, len, false);
			drawLine(s, xCoords[0], yCoords[0], r.width - w1, yCoords[0], len);
			drawLine(s, xCoords[0], yCoords[2], r.width - w1, yCoords[2], len);
			drawLine(s, xCoords[0], yCoords[0], xCoords[1], yCoords[1], len);
			drawLine(s, xCoords[1], yCoords[1], xCoords[2], yCoords[2], len);
		}
        return 0;

    }

}
