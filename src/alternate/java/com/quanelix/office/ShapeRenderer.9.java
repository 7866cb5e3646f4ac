package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

// Drawing routines that paint paths, ovals and polygons onto a Graphics2D or write them to an
// extended stream.
final class ShapeRenderer {

    private static final int MAX_PATH_POINTS = 10000;

    /**
     * Builds a path from the points and their segment types and, when scaleY is non-zero, strokes
     * it in color h, filling it first in color lineColor when w is non-zero.
     *
     * @return int Will return 0
     */
    static int renderPath(Graphics2D g, int nPoints, Point[] pts, int nTypes, short[] shptt,
            int scaleX, int scaleY, int w, int h, int lineColor) {
        int nShapeIndex = 0;
        int i = 1;
        int j = 0;
        int k = 0;
        int nCntPoints = 3;
        int start = 0;
        int currPoint = 0;
        int dist = 0;
        int m = 0;

        Point[] ps = new Point[MAX_PATH_POINTS];

        for (int n = 0; n < ps.length; n++) {
            ps[n] = new Point();
        }

        // Point kinds: 2 = line to, 4 = cubic curve point, 6 = move to
        byte[] ptt = new byte[MAX_PATH_POINTS];
        Point p1;

        // Colors are stored as 0x00BBGGRR
        Color lColor = new Color(h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF);

        Color fColor = new Color(lineColor & 0xFF, (lineColor >> 8) & 0xFF, (lineColor >> 16) & 0xFF);

        g.setStroke(new BasicStroke(3));

        GeneralPath polygon = new GeneralPath();
        if (pts.length > 0) {
            polygon.moveTo(pts[0].x, pts[0].y);
        }

        GeneralPath poly2 = new GeneralPath();

        boolean cont = false;

        if (null != shptt) {
            for (i = 0; i < nTypes && i < shptt.length; i++) {

                // Each segment type word packs three fields: bits 13-15 give the segment kind (0
                // to 7), bits 8-12 give the arc subtype passed on as nTypes, and the low byte
                // gives the count. For example, 0x2003 decodes to kind 1, subtype 0 and count 3.
                int ec = (shptt[i] >> 13) & 7;
                int cnt = (shptt[i]) & 255;
                int ast = (shptt[i] >> 8) & 31;

                switch (ec) {
                case 0:
                    if (cnt == 0) {
                        cnt = 1;
                    }
                    // A segment that would read past pts or write past ps ends the whole walk
                    // instead of being clipped, so later segments are dropped as well.
                    if (!fits(m, cnt, pts.length) || !fits(k, cnt, ps.length)) {
                        cont = true;
                        break;
                    }
                    for (j = 0; j < cnt; j++) {
                        ps[j + k].x = pts[m + j].x;
                        ps[j + k].y = pts[m + j].y;

                        ptt[j + k] = 2;
                    }
                    m += cnt;

                    k += cnt;
                    break;

                case 1:
                    if (cnt == 0) {
                        cnt = 1;
                    }
                    // Each curve segment consumes three points: two control points and an end
                    // point. A count of 2 therefore copies 6 points.
                    if (!fits(m, 3 * cnt, pts.length) || !fits(k, 3 * cnt, ps.length)) {
                        cont = true;
                        break;
                    }
                    for (j = 0; j < 3 * cnt; j++) {
                        ps[j + k].x = pts[m + j].x;
                        ps[j + k].y = pts[m + j].y;
                        ptt[j + k] = 4;
                    }
                    m += 3 * cnt;
                    k += 3 * cnt;

                    break;

                case 2:
                    // A count of 0 still consumes one point, so both bound checks require room for
                    // at least one.
                    if (!fits(m, Math.max(cnt, 1), pts.length) || !fits(k, Math.max(cnt, 1), ps.length)) {
                        cont = true;
                        break;
                    }
                    currPoint = m;
                    // Both branches advance k past the copied move points, so the next segment
                    // writes after them.
                    if (cnt > 0) {

                        for (j = 0; j < cnt; j++) {
                            ps[j + k].x = pts[m + j].x;
                            ps[j + k].y = pts[m + j].y;
                            ptt[j + k] = 6;
                        }
                        m += cnt;
                        k += cnt;

                    } else {
                        ps[k].x = pts[m].x;
                        ps[k].y = pts[m].y;
                        ptt[k] = 6;

                        m += 1;
                        k += 1;
                    }
                    break;

                // LineTo part of the polygon
                case 3:
                    // Closing the figure repeats the point at index start, which is the first
                    // point of the current figure. Start then moves to m, so the next figure
                    // begins at the next unread point.
                    if (!fits(start, 1, pts.length) || !fits(k, 1, ps.length)) {
                        cont = true;
                        break;
                    }

                    ps[k].x = pts[start].x;
                    ps[k].y = pts[start].y;
                    ptt[k] = 2;
                    k += 1;
                    start = m;
                    break;

                case 4:
                    // Kind 4 ends the walk, leaving the types that follow it unread.
                    cont = true;
                    break;

                case 6:
                    // _findShapeSegment reads ps[k] through ps[k + 3], so ps must have room for
                    // four points even when cnt is smaller.
                    if (!fits(m, cnt, pts.length) || !fits(k, Math.max(cnt, 4), ps.length)) {
                        cont = true;
                        break;
                    }
                    for (j = 0; j < cnt; j++) {
                        ps[k + j].x = pts[m + j].x;
                        ps[k + j].y = pts[m + j].y;
                        ptt[k + j] = 6;
                    }

                    // A one-element array lets _findShapeSegment advance k for the caller, because
                    // Java passes ints by value.
                    int[] k_ref = new int[1];
                    k_ref[0] = k;
                    ShapeRenderer._findShapeSegment(polygon, nPoints, ps, ptt, ast, cnt, k_ref, scaleX, scaleY, w, h,
                            lineColor);
                    k = k_ref[0];
                    currPoint = m;
                    if (cnt > 0) {
                        m += cnt;
                    }
                    break;

                // ArcTo part
                case 5:
                    // This case later reads ps[k + 3] after the helper has moved k forward by one,
                    // so it needs room for five points.
                    if (!fits(m, cnt, pts.length) || !fits(k, Math.max(cnt, 5), ps.length)) {
                        cont = true;
                        break;
                    }
                    for (j = 0; j < cnt; j++) {
                        ps[k + j].x = pts[m + j].x;
                        ps[k + j].y = pts[m + j].y;
                        ptt[k + j] = 6;
                    }

                    int[] k_ref1 = new int[1];
                    k_ref1[0] = k;
                    ShapeRenderer._findShapeSegment(polygon, nPoints, ps, ptt, ast, cnt, k_ref1, scaleX, scaleY, w, h,
                            lineColor);
                    k = k_ref1[0];
                    currPoint = m;
                    // Because k has already moved forward by one, k + 3 is the slot after the
                    // arc's four input points.
                    polygon.moveTo(ps[k + 3].x, ps[k + 3].y);
                    if (cnt > 0) {
                        m += cnt;
                    }
                    break;
                }
                // A flag is needed here because a break inside the switch leaves only the switch,
                // not the for loop.
                if (cont == true) {
                    break;
                }
            }

        }
        // Neither nCntPoints nor p1 is read after it is assigned.
        if (m < nPoints)
            nCntPoints = nPoints;

        polygon.closePath();

        // poly2 starts as a copy of the arc path, and the stroke loop below appends the line and
        // curve points to it.
        poly2.append(polygon, true);

        // Nothing is painted when scaleY is zero. The path is still built, but no drawing call is
        // made on g.
        if (scaleY != 0) {
            Color strokeColor = new Color(h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF);
            g.setColor(strokeColor);

            poly2.moveTo(ps[0].x, ps[0].y);
            int p = 0;
            // Only the first k entries of ps and ptt were written on this call. The remaining
            // entries of the 10000-slot buffers are still fresh zero Points.
            while (p < k) {

                if (ptt[p] == 6) {
                    poly2.moveTo(ps[p].x, ps[p].y);
                    p++;

                } else if (ptt[p] == 2) {
                    poly2.lineTo(ps[p].x, ps[p].y);
                    p++;

                } else if (ptt[p] == 4) {
                    // A curve type always comes in runs of three points, so p + 1 and p + 2 are
                    // written entries here. Stepping by 3 keeps the walk aligned to the start of
                    // the next run.
                    poly2.curveTo(ps[p].x, ps[p].y, ps[p + 1].x, ps[p + 1].y, ps[p + 2].x, ps[p + 2].y);
                    p += 3;

                } else {
                    p++;
                }

            }

            // The fill is painted before the outline so the outline stays visible on top of it.
            if (w != 0) {
                g.setColor(fColor);
                g.fill(poly2);

            }
            g.setColor(strokeColor);
            g.draw(poly2);

        }

        p1 = null;
        poly2 = null;

        return 0;
    }

    private static boolean fits(int start, int count, int length) {
        // Uses long arithmetic so that start + count cannot overflow past Integer.MAX_VALUE and
        // wrap to a negative sum that would pass the bound check. For example, start 2147483000
        // with count 1000 gives 2147484000, which is larger than any array length.
        return start >= 0 && count >= 0 && (long) start + count <= length;
    }

    /**
     * Handles the arc segment whose bounding corners and end points are the four points starting
     * at k_ref[0]. Types 3 and 5 append the arc to the path; all four types replace the first
     * point with the arc's end point and advance k_ref[0] by one.
     *
     * @return int Will return 0
     */
    static int _findShapeSegment(GeneralPath polygon, int nPoints, Point[] ps, byte[] ptt, int nTypes,
            int nControlPoints, int[] k_ref, int scaleX, int scaleY, int width, int height, int lineColor) {
        int k = k_ref[0];
        // Every case reads four points from k onward and writes ptt[k], so too short a buffer
        // makes the method return without changing anything.
        if (!fits(k, 4, ps.length) || !fits(k, 1, ptt.length)) {
            return 0;
        }

        switch (nTypes) {
        case 3: {
            polygon.moveTo(ps[k + 2].x, ps[k + 2].x);
            int startAngle, sweepAngle;

            // Rectangle Coordinates
            int x1 = (ps[k + 1].x + ps[k].x) / 2;
            int y1 = (ps[k + 1].y + ps[k].y) / 2;
            int x = ps[k].x;
            int y = ps[k].y;

            // Arc2D needs the upper-left corner, so the smaller of the two x values and the
            // smaller of the two y values are taken.
            if (x > ps[k + 1].x) {
                x = ps[k + 1].x;
            }
            if (y > ps[k + 1].y) {
                y = ps[k + 1].y;
            }

            // atan2 returns a value in -180 to 180 degrees, and adding 360 folds it into 0 to 359.
            // For example, -90 becomes 270. The cast to int drops the fraction.
            startAngle = (int) Math.toDegrees(Math.atan2(ps[k + 2].y - y1, ps[k + 2].x - x1));
            if (startAngle < 0)
                startAngle += 360;
            sweepAngle = (int) Math.toDegrees(Math.atan2(ps[k + 3].y - y1, ps[k + 3].x - x1));
            if (sweepAngle < 0)
                sweepAngle += 360;
            polygon.append(new Arc2D.Double(x, y, Math.abs(ps[k + 1].x - ps[k].x), Math.abs(ps[k + 1].y - ps[k].y),
                    sweepAngle, (sweepAngle - startAngle), Arc2D.OPEN), false);
            // When width is zero the slot becomes a move, so the later walk starts a new subpath
            // there. Otherwise it becomes a line, joining the path up to the arc's end point.
            if (width == 0) {
                ptt[k] = 6;
            } else {
                ptt[k] = 2;
            }
            // Slot k is reused to hold the arc's end point. The caller then skips past it, because
            // k_ref[0] is advanced by exactly one.
            ps[k].x = ps[k + 3].x;
            ps[k].y = ps[k + 3].y;

            k_ref[0]++;
            break;
        }

        // Types 4 and 6 compute the same angles as types 3 and 5 but append no arc. They only
        // rewrite slot k and advance k_ref[0].
        case 4: {
            polygon.moveTo(ps[k + 2].x, ps[k + 2].x);
            int startAngle, sweepAngle;

            // Rectangle Coordinates
            int x1 = (ps[k + 1].x + ps[k].x) / 2;
            int y1 = (ps[k + 1].y + ps[k].y) / 2;
            int x = ps[k].x;
            int y = ps[k].y;

            if (x > ps[k + 1].x) {
                int minX = ps[k + 1].x;
            }
            if (y > ps[k + 1].y) {
                int minY = ps[k + 1].y;
            }

            startAngle = (int) Math.toDegrees(Math.atan2(ps[k + 2].y - y1, ps[k + 2].x - x1));
            if (startAngle < 0)
                startAngle += 360;
            sweepAngle = (int) Math.toDegrees(Math.atan2(ps[k + 3].y - y1, ps[k + 3].x - x1));
            if (sweepAngle < 0)
                sweepAngle += 360;
            if (width == 0) {
                ptt[k] = 6;
            } else {
                ptt[k] = 2;
            }
            ps[k].x = ps[k + 3].x;
            ps[k].y = ps[k + 3].y;

            k_ref[0]++;
            break;
        }

        case 5: {
            polygon.moveTo(ps[k + 2].x, ps[k + 2].x);
            int startAngle, sweepAngle;

            // Rectangle Coordinates
            int x1 = (ps[k + 1].x + ps[k].x) / 2;
            int y1 = (ps[k + 1].y + ps[k].y) / 2;
            int x = ps[k].x;
            int y = ps[k].y;

            if (x > ps[k + 1].x) {
                x = ps[k + 1].x;
            }
            if (y > ps[k + 1].y) {
                y = ps[k + 1].y;
            }

            startAngle = (int) Math.toDegrees(Math.atan2(ps[k + 2].y - y1, ps[k + 2].x - x1));
            if (startAngle < 0)
                startAngle += 360;
            sweepAngle = (int) Math.toDegrees(Math.atan2(ps[k + 3].y - y1, ps[k + 3].x - x1));
            if (sweepAngle < 0)
                sweepAngle += 360;
            // Unlike type 3, this case starts the arc at startAngle and uses startAngle minus
            // sweepAngle as the extent, so the two cases trace the arc in opposite directions.
            polygon.append(new Arc2D.Double(x, y, Math.abs(ps[k + 1].x - ps[k].x), Math.abs(ps[k + 1].y - ps[k].y),
                    startAngle, (startAngle - sweepAngle), Arc2D.OPEN), false);
            if (width == 0) {
                ptt[k] = 6;
            } else {
                ptt[k] = 2;
            }
            ps[k].x = ps[k + 3].x;
            ps[k].y = ps[k + 3].y;

            k_ref[0]++;
            break;
        }

        case 6: {
            polygon.moveTo(ps[k + 2].x, ps[k + 2].x);
            int startAngle, sweepAngle;

            // Rectangle Coordinates
            int x1 = (ps[k + 1].x + ps[k].x) / 2;
            int y1 = (ps[k + 1].y + ps[k].y) / 2;
            int x = ps[k].x;
            int y = ps[k].y;

            if (x > ps[k + 1].x) {
                int minX = ps[k + 1].x;
            }
            if (y > ps[k + 1].y) {
                int minY = ps[k + 1].y;
            }

            startAngle = (int) Math.toDegrees(Math.atan2(ps[k + 2].y - y1, ps[k + 2].x - x1));
            if (startAngle < 0)
                startAngle += 360;
            sweepAngle = (int) Math.toDegrees(Math.atan2(ps[k + 3].y - y1, ps[k + 3].x - x1));
            if (sweepAngle < 0)
                sweepAngle += 360;
            if (width == 0) {
                ptt[k] = 6;
            } else {
                ptt[k] = 2;
            }
            ps[k].x = ps[k + 3].x;
            ps[k].y = ps[k + 3].y;

            k_ref[0]++;
            break;
        }

        default:
            break;
        }
        return 0;
    }

    /**
     * Fills an oval in one color and outlines it in another
     *
     * @param g
     *            The Graphics2D object that shape will be drawn onto
     * @param r
     *            The Rectangle that sets the shape's exterior bounds
     * @param fillColor
     * @param strokeColor
     * @param scaleX
     *            Not used
     * @param scaleY
     *            Not used
     * @return int Will return 0
     */
    static int fillAndStrokeOval(final Graphics2D g, final Rectangle r, final int fillColor, final int strokeColor,
            final int scaleX, final int scaleY) {
        int returnVal = 0;

        // Colors are given as 0x00BBGGRR and are reordered by toBgr before being passed to the AWT
        // Color constructor.
        Color fill = new Color(ShapeRenderer.toBgr(fillColor));
        Color stroke = new Color(ShapeRenderer.toBgr(strokeColor));
        g.setColor(fill);
        // r.width and r.height are used as the right and bottom coordinates, not as sizes, so the
        // size of the oval is width - x. For example, x 10 and width 50 give an oval 40 pixels
        // wide.
        g.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g.setColor(stroke);
        g.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);

        return returnVal;
    }

    /**
     * Draws an oval whose fill is translucent and outlines it; draws nothing when a stream is
     * given
     *
     * @param g
     *            Graphics2D Object to paint the oval onto
     * @param r
     *            Rectangle that controls size of outer bounds of oval
     * @param fillColor
     *            Color of the fill
     * @param strokeColor
     *            Color of the outline
     * @param alpha
     *            Transparency of the fill
     * @param scaleX
     *            Not used
     * @param scaleY
     *            Line width in points
     * @return int Will return 0
     */
    static int drawFadedOval(final Graphics2D g, final Rectangle r, final int fillColor, final int strokeColor,
            final double alpha, final int scaleX, final int scaleY, final SNBD_EXTSTREAM extStream) {
        int ret = 0;
        Color fill = new Color(ShapeRenderer.toBgr(fillColor));
        if (null == extStream) {
            g.setColor(fill);

            // The alpha argument is the transparency, so the composite opacity is 1 - alpha. For
            // example, alpha 0.25 gives 75% opacity.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) (1 - alpha)));
            // scaleY is scaled by 288/72, which is four times its value. For example, a scaleY of
            // 2 gives an 8-pixel stroke.
            g.setStroke(new BasicStroke((float) (scaleY * 288.0 / 72.0)));
            g.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);

            // Restores paint mode so that the outline and any later drawing on g are not drawn
            // translucent.
            g.setPaintMode();

            g.setColor(new Color(ShapeRenderer.toBgr(strokeColor)));
            g.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        }

        return ret;
    }

    /**
     * Draws a Diamond shape into the graphics object or the stream
     *
     * @param g
     *            The Graphics2D object that shape will be drawn onto
     * @param r
     *            The Rectangle that controls outer bounds of shape
     * @param imageShapes
     *            Line and fill settings of the shape
     * @return int Returns 0
     */
    static int drawDiamond(final Graphics2D g, final Rectangle r, final ShapeProperties imageShapes,
            final SNBD_EXTSTREAM extStream) {

        int xpoints[] = new int[4];
        int ypoints[] = new int[4];

        Color lineColor = new Color(ShapeRenderer.toBgr(imageShapes.lineStyle.lineColor));
        Color fillColor = new Color(ShapeRenderer.toBgr(imageShapes.fillStyle.fillColor));
        // Corners of the diamond at the middle of each side

        xpoints[0] = (r.x + r.width) >>> 1;
        ypoints[0] = r.y;
        // As in the ovals, r.width and r.height are the right and bottom edges. The four points
        // are the top, right, bottom and left midpoints.
        xpoints[1] = (r.width);
        ypoints[1] = (r.y + r.height) >>> 1;
        xpoints[2] = (r.x + r.width) >>> 1;
        ypoints[2] = (r.height);
        xpoints[3] = r.x;
        ypoints[3] = (r.y + r.height) >>> 1;
        if (null == extStream) {
            g.setColor(fillColor);
            g.fillPolygon(xpoints, ypoints, xpoints.length);
            g.setColor(lineColor);
            g.drawPolygon(xpoints, ypoints, xpoints.length);
        } else {
            Point newtriangle[] = ShapeRenderer.toPoints(xpoints, ypoints, 4);

            // The stream receives the Color's hashCode, which is its packed ARGB value.
            docext.snbd_add_linecolor(extStream, lineColor.hashCode());
            docext.snbd_add_fillcolor(extStream, fillColor.hashCode());
            // The first call adds the filled polygon. The second adds its outline with the line
            // width converted for the stream's horizontal dpi and with mitred joins.
            docext.snbd_add_polygon(extStream, newtriangle, 4);
            docext.snbd_add_polygon(extStream, newtriangle, newtriangle.length, false,
                    (float) ShapeRenderer.toPoints(imageShapes.lineStyle.lineWidth, extStream.getXdpi()),
                    "mitre");
        }
        return 0;
    }

    /**
     * Draws a pentagon into the graphics object or the stream
     *
     * @param g
     *            The Graphics2D object that shape will be drawn onto
     * @param r
     *            The Rectangle that controls outer bounds of shape
     * @param inset
     *            Horizontal offset of the slanted sides
     * @param fillColor
     *            Fill color for shape
     * @param lineRgb
     *            Line color for shape
     * @param scaleX
     *            Not used
     * @param scaleY
     *            Line width
     * @param close
     *            Zero will keep shape open, other values will close and fill it
     * @return int Will return 0
     */
    static int drawPentagon(final Graphics2D g, final Rectangle r, int inset, final int fillColor, final int lineRgb,
            final int scaleX, final int scaleY, final int close, final SNBD_EXTSTREAM extStream) {
        int xpoints[] = new int[5];
        int ypoints[] = new int[5];

        Color lineColor = new Color(ShapeRenderer.toBgr(lineRgb));
        Color fillColor1 = new Color(ShapeRenderer.toBgr(fillColor));

        // The last point repeats the first, so the polyline used for the open form ends where it
        // began. The slanted sides are offset by inset.
        xpoints[0] = r.x + inset;
        ypoints[0] = r.y;
        xpoints[1] = r.width;
        ypoints[1] = r.y;
        xpoints[2] = r.width - inset;
        ypoints[2] = r.height;
        xpoints[3] = r.x;
        ypoints[3] = r.height;
        xpoints[4] = r.x + inset;
        ypoints[4] = r.y;

        // Only the closed form is filled. The open form outlines the shape and adds no fill color
        // to the stream.
        if (close != 0) {
            if (null == extStream) {
                g.setColor(fillColor1);
                g.fillPolygon(xpoints, ypoints, xpoints.length);
                g.setColor(lineColor);
                g.drawPolygon(xpoints, ypoints, xpoints.length);
            } else {
                Point newpent[] = ShapeRenderer.toPoints(xpoints, ypoints, 5);

                docext.snbd_add_linecolor(extStream, lineColor.hashCode());
                docext.snbd_add_fillcolor(extStream, fillColor1.hashCode());
                docext.snbd_add_polygon(extStream, newpent, newpent.length);
                docext.snbd_add_polygon(extStream, newpent, newpent.length, false,
                        (float) ShapeRenderer.toPoints(scaleY, extStream.getXdpi()), "mitre");
            }
        } else {
            if (null == extStream) {
                g.setColor(lineColor);
                g.drawPolyline(xpoints, ypoints, xpoints.length);
            } else {
                Point newpent[] = ShapeRenderer.toPoints(xpoints, ypoints, 5);

                docext.snbd_add_linecolor(extStream, lineColor.hashCode());
                docext.snbd_add_polygon(extStream, newpent, newpent.length, false,
                        (float) ShapeRenderer.toPoints(scaleY, extStream.getXdpi()), "mitre");

            }
        }
        return 0;
    }

    /**
     * Draws a mirrored pentagon into the graphics object or the stream
     *
     * @param g
     *            The Graphics2D object that shape will be drawn onto
     * @param r
     *            The Rectangle that controls outer bounds of shape
     * @param inset
     *            Horizontal offset of the slanted sides
     * @param fillColor
     *            Fill color for shape
     * @param lineRgb
     *            Line color for shape
     * @param scaleX
     *            Not used
     * @param scaleY
     *            Line width
     * @param close
     *            Zero will keep shape open, other values will close and fill it
     * @return int Will return 0
     */
    static int drawMirroredPentagon(final Graphics2D g, final Rectangle r, final int inset, final int fillColor,
            final int lineRgb, final int scaleX, final int scaleY, final int close, final SNBD_EXTSTREAM extStream) {
        int xpoints[] = new int[5];
        int ypoints[] = new int[5];

        // This is the mirror of drawPentagon: the top edge spans the full width and the bottom
        // edge is moved in by inset on both sides.
        xpoints[0] = r.x;
        ypoints[0] = r.y;
        xpoints[1] = r.width;
        ypoints[1] = r.y;
        xpoints[2] = r.width - inset;
        ypoints[2] = r.height;
        xpoints[3] = r.x + inset;
        ypoints[3] = r.height;
        xpoints[4] = r.x;
        ypoints[4] = r.y;
        Color lineColor = new Color(ShapeRenderer.toBgr(lineRgb));
        Color fillColor1 = new Color(ShapeRenderer.toBgr(fillColor));
        if (close != 0) {
            if (null == extStream) {
                g.setColor(fillColor1);
                g.fillPolygon(xpoints, ypoints, xpoints.length);
                g.setColor(lineColor);
                g.drawPolygon(xpoints, ypoints, xpoints.length);
            } else {
                Point newpent[] = ShapeRenderer.toPoints(xpoints, ypoints, 5);

                docext.snbd_add_linecolor(extStream, lineColor.hashCode());
                docext.snbd_add_fillcolor(extStream, fillColor1.hashCode());
                docext.snbd_add_polygon(extStream, newpent, newpent.length);
                docext.snbd_add_polygon(extStream, newpent, newpent.length, false,
                        (float) ShapeRenderer.toPoints(scaleY, extStream.getXdpi()), "mitre");
            }
        } else {
            if (null == extStream) {
                g.setColor(lineColor);
                g.drawPolyline(xpoints, ypoints, xpoints.length);
            } else {
                Point newpent[] = ShapeRenderer.toPoints(xpoints, ypoints, 5);

                docext.snbd_add_linecolor(extStream, lineColor.hashCode());
                docext.snbd_add_polygon(extStream, newpent, newpent.length, false,
                        (float) ShapeRenderer.toPoints(scaleY, extStream.getXdpi()), "mitre");
            }
        }
        return 0;
    }

    /**
     * Draws a rectangle with rounded corners of the given radius, filling it first when closed is
     * non-zero.
     */

    static int drawRoundedRect(final Graphics2D g, final Rectangle r, final int radius, final int fillColor,
            final int lineRgb, final int scaleX, final int scaleY, final int closed) {
        Color lineColor = new Color(ShapeRenderer.toBgr(lineRgb));
        Color fillColor1 = new Color(ShapeRenderer.toBgr(fillColor));

        g.setStroke(new BasicStroke(scaleY));
        if (closed != 0) {
            g.setColor(fillColor1);

            // When r.x is greater than r.width the box is given right to left, so the fill swaps
            // the two horizontal edges. The outline below is drawn for the left-to-right order
            // only.
            if (r.x <= r.width) {
                // The shape is filled as three bands plus four quarter circles of that radius. The
                // bands span the full width except for radius at each end.
                g.fillRect(r.x + radius, r.y, r.width - r.x - 2 * radius, radius);
                g.fillRect(r.x, r.y + radius, r.width - r.x, r.height - r.y - 2 * radius);
                g.fillRect(r.x + radius, r.height - radius, r.width - r.x - 2 * radius, radius);
                // Each corner is a 90-degree quarter of a 2*radius circle. Angles are
                // counter-clockwise from three o'clock, so 90 to 180 is the top-left corner.
                g.fillArc(r.x, r.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(r.x, r.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(r.width - 2 * radius, r.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(r.width - 2 * radius, r.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            } else {
                g.fillRect(r.width + radius, r.y, r.x - r.width - 2 * radius, radius);
                g.fillRect(r.width, r.y + radius, r.x - r.width, r.height - r.y - 2 * radius);
                g.fillRect(r.width + radius, r.height - radius, r.x - r.width - 2 * radius, radius);
                g.fillArc(r.width, r.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(r.width, r.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(r.x - 2 * radius, r.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(r.x - 2 * radius, r.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            }
        }
        g.setColor(lineColor);
        /*
         * draw the straight edges
         */
        g.drawLine(r.x + radius, r.y, r.width - radius, r.y);
        g.drawLine(r.width, r.y + radius, r.width, r.height - radius);
        g.drawLine(r.x, r.y + radius, r.x, r.height - radius);
        g.drawLine(r.x + radius, r.height, r.width - radius, r.height);

        /*
         * draw the curves
         */
        g.drawArc(r.x, r.y, 2 * radius, 2 * radius, 90, 90);
        g.drawArc(r.x, r.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
        g.drawArc(r.width - 2 * radius, r.y, 2 * radius, 2 * radius, 0, 90);
        g.drawArc(r.width - 2 * radius, r.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);

        return 0;
    }

}
