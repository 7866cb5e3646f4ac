/*
 * Draws the decorations at both ends of a straight line segment, taking the start point from
 * rect.x/rect.y and the end point from rect.width/rect.height. Each end goes through its own
 * switch on a shape code. The switch sizes the shape from lineWidth and the small/medium/large
 * codes, then places its vertices along the segment's unit direction and the perpendicular to it.
 * The start end is drawn first, then the end. Both reuse the same x/y vertex arrays and colour.
 * Each shape is either filled on the Graphics2D or written to extstream through the docext calls,
 * depending only on whether extstream is null.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

// Draws the filled ends (arrowheads, ovals) of a line shape, either to the screen or to an output stream.
final class ShapeRenderer {

    /**
     * Returns 0 on every path. When extstream is non-null no branch touches g, so g is used only
     * on the screen path. After any filled shape there, g is left set to white rather than to its
     * colour on entry.
     */
    static int drawFillShape(Graphics2D g, Rectangle rect, int start, int end, int color, int lineWidth, int startLen, int startWid, int endLen, int endWid, SNBD_EXTSTREAM extstream) {
        // start/end: 0=none, 1=triangle, 2=stealth arrow, 3=diamond, 4=oval, 5=open arrow, other=triangle
        // startLen/startWid/endLen/endWid: 0=small, 2=large, otherwise medium
        // The line runs from (rect.x, rect.y) to (rect.width, rect.height).
        int len, wid;

        // Five slots hold the four-vertex shapes plus a repeated first point. The triangle shapes
        // use only the first four. Both switches reuse these arrays, and each case overwrites
        // every slot it passes on, so no vertex leaks from the start shape into the end shape.
        int[] x = new int[5], y = new int[5];

        // The caller's colour goes through toBgr before it becomes a Color. The stream path writes
        // jColor.hashCode(), which for java.awt.Color is its packed ARGB value, so the screen and
        // the stream get the same colour.
        Color jColor = new Color(toBgr(color));

        // Segment length; every shape divides the x and y deltas by it to get the unit direction u
        // = (ux, uy). For (0,0) to (100,0), line is 100 and u is (1,0). The squares are summed in
        // int before the sqrt.
        double line = Math.sqrt((rect.width - rect.x) * (rect.width - rect.x)
                + (rect.height - rect.y) * (rect.height - rect.y));

        // Begin shape
        switch (start) {
            // Solid triangle with its tip at the start point. Its base is centred wid along the
            // line and extends len to each side of the axis.
            case 1: // triangle
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;
                // polylength = len*ux and polywidth = len*uy, so (polywidth, -polylength) is an
                // offset of length len perpendicular to the line. These doubles are declared here
                // but scoped to the whole switch block, so the later cases assign them without
                // declaring them and depend on this case staying first in the source.
                double polylength = len * (rect.width - rect.x) / line;
                double polywidth  = len * (rect.height - rect.y) / line;
                // Centre of the base, wid units from the tip along the line.
                double polybasex  = rect.x + wid * (rect.width - rect.x) / line;
                double polybasey  = rect.y + wid * (rect.height - rect.y) / line;
                // calculate the shape
                x[0] = rect.x;
                y[0] = rect.y;
                // Example: (0,0) to (100,0) with lineWidth 2 and medium sizes gives len 3 and wid
                // 6. The base is at (6,0) and the vertices are (0,0), (6,-3) and (6,3).
                x[1] = (int) (polybasex + polywidth);
                y[1] = (int) (polybasey - polylength);
                x[2] = (int) (polybasex - polywidth);
                y[2] = (int) (polybasey + polylength);
                // The fourth vertex repeats the tip, and fillPolygon and toPoints are told to use
                // four points.
                x[3] = x[0];
                y[3] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 4);

                    // Resets g to white after the fill, so later drawing by the caller does not
                    // inherit the arrowhead colour.
                    g.setColor(Color.white);
                } else {
                    // The stream gets the fill colour ahead of the polygon, mirroring the
                    // setColor-then-fill order of the screen path.
                    Point[] pnts = toPoints(x, y, 4);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 4);
                }
                break;
            // The stealth arrow halves the side spread to len/2. It puts the wing points wid/2
            // back and a notch on the axis only wid/3 back, so the back edge is concave.
            case 2: // stealth arrow
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;

                polylength = len * (rect.width - rect.x) / (2.0 * line);
                polywidth  = len * (rect.height - rect.y) / (2.0 * line);
                polybasex  = rect.x + wid * (rect.width - rect.x) / (3.0 * line);
                polybasey  = rect.y + wid * (rect.height - rect.y) / (3.0 * line);
                // bx2/by2 are declared in this case and reused by cases 3 and 5 of the same
                // switch. Moving this case changes where they are declared.
                double bx2 = rect.x + wid * (rect.width - rect.x) / (2.0 * line);
                double by2 = rect.y + wid * (rect.height - rect.y) / (2.0 * line);

                // calculate the shape
                x[0] = rect.x;
                y[0] = rect.y;
                // Vertex order is tip, wing, notch, other wing, tip. In the example len 3, wid 6,
                // the wings fall at (3,-1.5) and (3,1.5) and the notch at (2,0). The (int) casts
                // truncate toward zero, so the wings become (3,-1) and (3,1).
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) polybasex;
                y[2] = (int) polybasey;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 5);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 5);
                }
                break;
            // The diamond has its tip at the start point, side corners wid/2 along the line and
            // len to each side, and its far corner wid along the line. In the example this gives
            // (0,0), (3,-3), (6,0) and (3,3).
            case 3: // diamond
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                polybasex  = rect.x + wid * (rect.width - rect.x) / line;
                polybasey  = rect.y + wid * (rect.height - rect.y) / line;
                bx2        = rect.x + wid * (rect.width - rect.x) / (2.0 * line);
                by2        = rect.y + wid * (rect.height - rect.y) / (2.0 * line);

                x[0] = rect.x;
                y[0] = rect.y;
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) polybasex;
                y[2] = (int) polybasey;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 5);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 5);
                }
                break;
            // The oval uses the same size codes. Its bounding box is axis-aligned, so for a
            // diagonal line it does not turn with the line.
            case 4:  // oval
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                polybasex  = rect.x + wid * (rect.width - rect.x) / line;
                polybasey  = rect.y + wid * (rect.height - rect.y) / line;
                // The oval is drawn in the bounding box spanned by two opposite corners: the start
                // corner offset by (+polywidth, -polylength), and the base corner offset the other
                // way. dx and dy come out negative for some line directions, so the box starts at
                // the smaller corner and takes their absolute values.
                double sx = rect.x + polywidth;
                double sy = rect.y - polylength;
                // Example for a vertical line (0,0) to (0,100) with len 3 and wid 6: u is (0,1),
                // so polylength is 0, polywidth is 3 and the base is (0,6). The corners are (3,0)
                // and (-3,6), so dx is -6 and dy is 6, and the box becomes x -3, y 0, size 6 by 6.
                double dx = polybasex - polywidth - sx;
                double dy = polybasey + polylength - sy;

                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillOval((int) Math.min(sx, sx + dx), (int) Math.min(sy, sy + dy), (int) Math.abs(dx), (int) Math.abs(dy));

                    g.setColor(Color.white);
                } else {
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    // The stream path hands drawEllipse the two opposite corners as computed,
                    // without sorting them. It passes the colour twice with lineWidth and false,
                    // after writing the fill colour.
                    int x2 = (int) (polybasex - polywidth);
                    int y2 = (int) (polybasey + polylength);
                    drawEllipse(extstream, (int) (rect.x + polywidth), (int) (rect.y - polylength), x2, y2, color, color, lineWidth, false);
                }
                break;
            // The open arrow's polygon is thin: the tip, two points wid/2 back and len/2 to each
            // side, and the axis point between them. Two strokes then run from the tip to the base
            // wid back, offset by the full len to each side.
            case 5: // open arrow
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;

                polylength = len * (rect.width - rect.x) / (2.0 * line);
                polywidth  = len * (rect.height - rect.y) / (2.0 * line);
                polybasex  = rect.x + wid * (rect.width - rect.x) / line;
                polybasey  = rect.y + wid * (rect.height - rect.y) / line;
                bx2        = rect.x + wid * (rect.width - rect.x) / (2.0 * line);
                by2        = rect.y + wid * (rect.height - rect.y) / (2.0 * line);

                // calculate the shape
                x[0] = rect.x;
                y[0] = rect.y;
                // Example len 3, wid 6: the polygon is (0,0), (3,-1), (3,0), (3,1). The strokes
                // run from (0,0) to (6,-3) and to (6,3), because doubling the halved spread
                // restores len.
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) bx2;
                y[2] = (int) by2;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);
                    // These strokes use whatever Stroke g already has; lineWidth reaches only the
                    // stream drawLine calls.
                    g.drawLine(rect.x, rect.y, (int) (polybasex + polywidth * 2.0), (int) (polybasey - polylength * 2.0));
                    g.drawLine(rect.x, rect.y, (int) (polybasex - polywidth * 2.0), (int) (polybasey + polylength * 2.0));

                    g.setColor(Color.white);
                } else {
                    // This stream path writes only the line colour and the two strokes, with no
                    // polygon record.
                    docext.snbd_add_linecolor(extstream, jColor.hashCode());
                    drawLine(extstream, rect.x, rect.y, (int) (polybasex + polywidth * 2.0), (int) (polybasey - polylength * 2.0), lineWidth);
                    drawLine(extstream, rect.x, rect.y, (int) (polybasex - polywidth * 2.0), (int) (polybasey + polylength * 2.0), lineWidth);
                }
                break;
            // No start decoration. len and wid stay unassigned, which is fine because nothing
            // reads them.
            case 0: // none
                break;
            // Any other code, negative ones included, draws the same solid triangle as case 1,
            // with identical maths.
            default:
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (startLen == 0)
                    len = lineWidth;
                if (startLen == 2)
                    len = lineWidth * 5 / 2;
                if (startWid == 0)
                    wid = lineWidth * 2;
                if (startWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                polybasex  = rect.x + wid * (rect.width - rect.x) / line;
                polybasey  = rect.y + wid * (rect.height - rect.y) / line;
                x[0] = rect.x;
                y[0] = rect.y;
                x[1] = (int) (polybasex + polywidth);
                y[1] = (int) (polybasey - polylength);
                x[2] = (int) (polybasex - polywidth);
                y[2] = (int) (polybasey + polylength);
                x[3] = x[0];
                y[3] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 4);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 4);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 4);
                }
                break;
        }
        // End shape
        switch (end) {
            case 1: // triangle
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                double polylength = len * (rect.width - rect.x) / line;
                double polywidth  = len * (rect.height - rect.y) / line;
                double polybasex  = rect.width - wid * (rect.width - rect.x) / line;
                double polybasey  = rect.height - wid * (rect.height - rect.y) / line;

                // Example (0,0) to (100,0) with len 3 and wid 6: the base is at (94,0) and the
                // vertices are (100,0), (94,-3) and (94,3).
                x[0] = rect.width;
                y[0] = rect.height;
                x[1] = (int) (polybasex + polywidth);
                y[1] = (int) (polybasey - polylength);
                x[2] = (int) (polybasex - polywidth);
                y[2] = (int) (polybasey + polylength);
                x[3] = x[0];
                y[3] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 4);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 4);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 4);
                }
                break;
            case 2: // stealth arrow
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;

                polylength = len * (rect.width - rect.x) / (2.0 * line);
                polywidth  = len * (rect.height - rect.y) / (2.0 * line);
                // The notch sits wid/3 back from the end point and the wings wid/2 back, giving
                // (100,0), (97,-1), (98,0), (97,1) in the example after truncation.
                polybasex  = rect.width - wid * (rect.width - rect.x) / (3.0 * line);
                polybasey  = rect.height - wid * (rect.height - rect.y) / (3.0 * line);
                double bx2 = rect.width - wid * (rect.width - rect.x) / (2.0 * line);
                double by2 = rect.height - wid * (rect.height - rect.y) / (2.0 * line);

                x[0] = rect.width;
                y[0] = rect.height;
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) polybasex;
                y[2] = (int) polybasey;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 5);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 5);
                }
                break;
            case 3: // diamond
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                // The far corner is wid back from the end, and the side corners are halfway at
                // wid/2. The example gives (100,0), (97,-3), (94,0) and (97,3).
                polybasex  = rect.width - wid * (rect.width - rect.x) / line;
                polybasey  = rect.height - wid * (rect.height - rect.y) / line;
                bx2        = rect.width - wid * (rect.width - rect.x) / (2.0 * line);
                by2        = rect.height - wid * (rect.height - rect.y) / (2.0 * line);

                x[0] = rect.width;
                y[0] = rect.height;
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) polybasex;
                y[2] = (int) polybasey;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 5);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 5);
                }
                break;
            case 4:  // oval
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                polybasex  = rect.width - wid * (rect.width - rect.x) / line;
                polybasey  = rect.height - wid * (rect.height - rect.y) / line;
                // The end oval's box runs from the base corner to the tip corner, the reverse of
                // the start oval. dx and dy can come out negative, so the box starts at the smaller corner.
                double ex = polybasex + polywidth;
                double ey = polybasey - polylength;
                double dx = rect.width - polywidth - ex;
                double dy = rect.height + polylength - ey;

                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillOval((int) Math.min(ex, ex + dx), (int) Math.min(ey, ey + dy), (int) Math.abs(dx), (int) Math.abs(dy));

                    g.setColor(Color.white);
                } else {
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    // The base-side corner goes to drawEllipse first and the end-point corner
                    // second, the reverse of the start oval.
                    int x2 = (int) (rect.width - polywidth);
                    int y2 = (int) (rect.height + polylength);
                    drawEllipse(extstream, (int) (polybasex + polywidth), (int) (polybasey - polylength), x2, y2, color, color, lineWidth, false);
                }
                break;
            case 5: // open arrow
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;

                polylength = len * (rect.width - rect.x) / (2.0 * line);
                polywidth  = len * (rect.height - rect.y) / (2.0 * line);
                // Example: the strokes run from (100,0) to (94,-3) and (94,3), and the thin
                // polygon sits at x 97.
                polybasex  = rect.width - wid * (rect.width - rect.x) / line;
                polybasey  = rect.height - wid * (rect.height - rect.y) / line;
                bx2        = rect.width - wid * (rect.width - rect.x) / (2.0 * line);
                by2        = rect.height - wid * (rect.height - rect.y) / (2.0 * line);

                // calculate the shape
                x[0] = rect.width;
                y[0] = rect.height;
                x[1] = (int) (bx2 + polywidth);
                y[1] = (int) (by2 - polylength);
                x[2] = (int) bx2;
                y[2] = (int) by2;
                x[3] = (int) (bx2 - polywidth);
                y[3] = (int) (by2 + polylength);
                x[4] = x[0];
                y[4] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 5);
                    g.drawLine(rect.width, rect.height, (int) (polybasex + polywidth * 2.0), (int) (polybasey - polylength * 2.0));
                    g.drawLine(rect.width, rect.height, (int) (polybasex - polywidth * 2.0), (int) (polybasey + polylength * 2.0));

                    g.setColor(Color.white);
                } else {
                    // This stream path writes the fill colour and the thin polygon first, then the
                    // line colour and the two strokes with lineWidth.
                    Point[] pnts = toPoints(x, y, 5);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 5);
                    docext.snbd_add_linecolor(extstream, jColor.hashCode());
                    drawLine(extstream, rect.width, rect.height, (int) (polybasex + polywidth * 2.0), (int) (polybasey - polylength * 2.0), lineWidth);
                    drawLine(extstream, rect.width, rect.height, (int) (polybasex - polywidth * 2.0), (int) (polybasey + polylength * 2.0), lineWidth);
                }
                break;
            // No end decoration; nothing is drawn or written.
            case 0:
                break;
            // Unknown end codes fall back to the solid triangle of case 1, built back from the end
            // point.
            default:
                // default length and width
                len = lineWidth * 3 / 2;
                wid = lineWidth * 3;
                if (endLen == 0)
                    len = lineWidth;
                if (endLen == 2)
                    len = lineWidth * 5 / 2;
                if (endWid == 0)
                    wid = lineWidth * 2;
                if (endWid == 2)
                    wid = lineWidth * 5;
                // calculate the shape
                polylength = len * (rect.width - rect.x) / line;
                polywidth  = len * (rect.height - rect.y) / line;
                polybasex  = rect.width - wid * (rect.width - rect.x) / line;
                polybasey  = rect.height - wid * (rect.height - rect.y) / line;

                x[0] = rect.width;
                y[0] = rect.height;
                x[1] = (int) (polybasex + polywidth);
                y[1] = (int) (polybasey - polylength);
                x[2] = (int) (polybasex - polywidth);
                y[2] = (int) (polybasey + polylength);
                x[3] = x[0];
                y[3] = y[0];
                // render the shape
                if (null == extstream) {
                    g.setColor(jColor);
                    g.fillPolygon(x, y, 4);

                    g.setColor(Color.white);
                } else {
                    Point[] pnts = toPoints(x, y, 4);
                    docext.snbd_add_fillcolor(extstream, jColor.hashCode());
                    docext.snbd_add_polygon(extstream, pnts, 4);
                }
                break;
        }
        // The constant 0 carries no information about which shapes were drawn or written.
        return 0;
    }
}
