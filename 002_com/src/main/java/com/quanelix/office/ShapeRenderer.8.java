package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

// Drawing routines for lines, frames, arcs, arrow heads, rotations and polylines.
// The rectangles used here hold two corner points: (x, y) and (width, height).
// Colors are packed as 0x00BBGGRR.
final class ShapeRenderer {

    /**
     * Draws one straight segment from (rect.x, rect.y) to (rect.width, rect.height) in the
     * LineStyle's color and width, with an optional multi-line pattern and end decorations. When
     * draw_content is true, the pattern lines go to pstream in points instead of g. Always returns
     * 0.
     */
    static int drawStyledLine(Graphics2D g, Rectangle rect, LineStyle ls, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int psize = 0;
        int f1 = 0;
        int width = 1;
        int startwidth = 1;
        int startlen = 1;
        int endwidth = 1;
        int endlen = 1;
        int starttype = 0;
        int endtype = 0;
        int j = 0;
        // Nothing is drawn when bit 0x80000 is set and bit 8 is clear.
        if ((ls.flags & 8) == 0 && (ls.flags & 0x80000) != 0)
            return 0;
        // A negative style width keeps the default of 1.
        if (ls.width >= 0)
            width = ls.width;
        psize = width;
        int lc = ls.color;
        // The packed 0x00BBGGRR value is unpacked into red, green and blue bytes.
        Color color = new Color(lc & 0xFF, lc >> 8 & 0xFF, lc >> 16 & 0xFF);
        g.setStroke(new BasicStroke(width, 0, 0));
        g.setColor(color);
        switch (ls.pattern) {
            case 0:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                break;
            case 1:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    // Patterns 1 to 4 add parallel copies offset vertically by one line width
                    // (psize). Patterns 2 to 4 draw the copies at a third of that width.
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            case 2:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            case 3:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y - psize, rect.width, rect.height - psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y - psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height - psize, pstream.getXdpi()));
                break;
            case 4:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    g.drawLine(rect.x, rect.y - psize, rect.width, rect.height - psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y - psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height - psize, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            default:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                break;
        }
        // The main segment is drawn to g again in every case, including when draw_content sends
        // the pattern to pstream.
        g.drawLine(rect.x, rect.y, rect.width, rect.height);
        if (ls.startType > 0)
            starttype = ls.startType;
        if (ls.endType > 0)
            endtype = ls.endType;
        if (ls.startWidth != -1)
            startwidth = ls.startWidth;
        if (ls.startLength != -1)
            startlen = ls.startLength;
        if (ls.endWidth != -1)
            endwidth = ls.endWidth;
        if (ls.endLength != -1)
            endlen = ls.endLength;
        // The arrow-head size is at least 8 even for thin lines, so the heads stay visible.
        if (psize < 8)
            psize = 8;
        drawLineEnds(g, rect, starttype, endtype, ls.color, psize, startwidth, startlen, endwidth, endlen, pstream, draw_content);
        // The stroke is reset to 1 so later drawing on the shared Graphics2D is not left at this
        // line's width.
        g.setStroke(new BasicStroke(1.0F, 0, 0));
        return 0;
    }

    static int drawFrame(Graphics2D g, Rectangle rect, int color, int fillType, int draw) {
        g.setColor(new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF));
        // Corner-pair rectangles are turned into a width and height for AWT by subtracting x and
        // y.
        g.drawRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        return 0;
    }

    public static int fillFrame(Graphics2D g, Rectangle rect, int cl_f, int cl_b, int fillType, int draw) {
        Color color;
        int i = 0;
        color = new Color(cl_f & 0xFF, cl_f >> 8 & 0xFF, cl_f >> 16 & 0xFF);
        // Mid grey (128,128,128) is replaced by Color.darkGray for both the fill and the border.
        if (128 == color.getRed() && 128 == color.getGreen() && 128 == color.getBlue())
            color = Color.darkGray;
        g.setColor(color);
        g.setPaintMode();
        g.fillRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        color = new Color(cl_b & 0xFF, cl_b >> 8 & 0xFF, cl_b >> 16 & 0xFF);
        if (128 == color.getRed() && 128 == color.getGreen() && 128 == color.getBlue())
            color = Color.darkGray;
        g.setColor(color);
        g.drawRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        return i;
    }

    /**
     * rect holds the arc's bounding corners; sta and ma are the start and end angles in degrees.
     */
    static int drawArc(Graphics2D g, Rectangle rect, Rectangle bound, float sta, float ma, int color, int pattern, int width, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int j;
        Color color_rep = new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF);
        int angleStart = rect.x;
        int aa = rect.y;
        int bb = rect.width;
        int cc = rect.height;
        // A box narrower than one unit in both directions is rejected with -1.
        if (Math.abs(angleStart - bb) < 1 && Math.abs(cc - aa) < 1)
            return -1;
        // Sweep example: sta = 30 and ma = 90 give 60. When the end is below the start, the
        // absolute values are added, so sta = 300 and ma = 20 give 320.
        j = (int)Math.abs(ma - sta);
        if (ma < sta)
            j = (int)(Math.abs(sta) + Math.abs(ma));
        if (!draw_content) {
            g.setColor(color_rep);
            // AWT counts angles counter-clockwise, so the end angle is negated and used as the
            // start.
            g.drawArc(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y, (int)-ma, j);
        } else {
            docext.snbd_add_linecolor(pstream, color);
            docext.snbd_add_arc2(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()), (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()), angleStart, aa, bb, cc, pattern, width);
        }
        return 0;
    }

    static int drawRoundedBox(Graphics2D g, Rectangle rect, int Radiusx, int cl_f, int cl_b, int fillType, int draw) {
        Color color = new Color(cl_b & 0xFF, cl_b >> 8 & 0xFF, cl_b >> 16 & 0xFF);
        int zz = Radiusx;
        g.setColor(new Color(cl_f & 0xFF, cl_f >> 8 & 0xFF, cl_f >> 16 & 0xFF));
        g.fillRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        g.setColor(color);
        g.drawRect(rect.x, rect.y, rect.width - rect.x - 1, rect.height - rect.y - 1);
        g.setColor(Color.white);
        // The corners are cut with white quarter circles of radius Radiusx centred on the box
        // corners, then outlined, so this assumes a white background.
        g.fillArc(rect.x - zz, rect.y - zz, 2 * zz, 2 * zz, 0, -90);
        g.fillArc(rect.width - zz, rect.y - zz, 2 * zz, 2 * zz, 180, 90);
        g.fillArc(rect.width - zz, rect.height - zz, 2 * zz, 2 * zz, 180, -90);
        g.fillArc(rect.x - zz, rect.height - zz, 2 * zz, 2 * zz, 0, 90);
        g.setColor(color);
        g.drawArc(rect.x - zz, rect.y - zz, 2 * zz, 2 * zz, 0, -90);
        g.drawArc(rect.width - zz, rect.y - zz, 2 * zz, 2 * zz, 180, 90);
        g.drawArc(rect.width - zz, rect.height - zz, 2 * zz, 2 * zz, 180, -90);
        g.drawArc(rect.x - zz, rect.height - zz, 2 * zz, 2 * zz, 0, 90);
        return 0;
    }

    static int drawArrowHead(Graphics2D g, Rectangle rect, int type, int color) {
        int[] pxx = new int[4];
        int[] pyy = new int[4];
        int arrowwidth = 50;
        int arrow_height = 20;
        Color gcolor = new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF);
        // tri_len is the segment length; it is zero when both ends meet, and the divisions then
        // give NaN or infinite offsets.
        double tri_len = Math.sqrt((rect.width - rect.x) * (rect.width - rect.x) + (rect.height - rect.y) * (rect.height - rect.y));
        if (type < 0)
            return 0;
        // Type 1 puts the head at the start point, 2 and unknown types at the end point, and 3 at
        // both. The tip is the endpoint; the base lies 50 units along the line with a half-width
        // of 20 on each side.
        switch (type) {
            case 0:
                return 0;
            case 1:
                double p0 = rect.x + arrowwidth * (rect.width - rect.x) / tri_len;
                double q0 = rect.y + arrowwidth * (rect.height - rect.y) / tri_len;
                double gg = arrow_height * (rect.width - rect.x) / tri_len;
                double hh = arrow_height * (rect.height - rect.y) / tri_len;
                // The fourth vertex repeats the tip to close the polygon.
                pxx[3] = pxx[0] = rect.x;
                pyy[3] = pyy[0] = rect.y;
                pxx[1] = (int)(p0 + hh);
                pyy[1] = (int)(q0 - gg);
                pxx[2] = (int)(p0 - hh);
                pyy[2] = (int)(q0 + gg);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            case 2:
                double p1 = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1 = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1 = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1 = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1 + hh1);
                pyy[1] = (int)(q1 - gg1);
                pxx[2] = (int)(p1 - hh1);
                pyy[2] = (int)(q1 + gg1);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            case 3:
                double p0A = rect.x + arrowwidth * (rect.width - rect.x) / tri_len;
                double q0A = rect.y + arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1A = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1A = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.x;
                pyy[3] = pyy[0] = rect.y;
                pxx[1] = (int)(p0A + hh1A);
                pyy[1] = (int)(q0A - gg1A);
                pxx[2] = (int)(p0A - hh1A);
                pyy[2] = (int)(q0A + gg1A);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                double p1B = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1B = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1B = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1B = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1B + hh1B);
                pyy[1] = (int)(q1B - gg1B);
                pxx[2] = (int)(p1B - hh1B);
                pyy[2] = (int)(q1B + gg1B);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            default:
                double p1D = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1D = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1D = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1D = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1D + hh1D);
                pyy[1] = (int)(q1D - gg1D);
                pxx[2] = (int)(p1D - hh1D);
                pyy[2] = (int)(q1D + gg1D);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
        }
        return 0;
    }

    /**
     * The box is rotated about its centre. Example: (0,0)-(10,0) at 90 degrees gives centre (5,0)
     * and corners (5,-5) and (5,5). The results are truncated to int.
     */
    static int rotateRectangle(Rectangle src_rect, Rectangle result_rect, int angle) {
        double PI = 3.1415926535D;
        double angleInRad = angle * PI / 180.0D;
        int xx0 = (src_rect.x + src_rect.width) / 2;
        int yy0 = (src_rect.y + src_rect.height) / 2;
        int xx1 = (int)(xx0 + (src_rect.x - xx0) * Math.cos(angleInRad) - (src_rect.y - yy0) * Math.sin(angleInRad));
        int yy1 = (int)(yy0 + (src_rect.x - xx0) * Math.sin(angleInRad) + (src_rect.y - yy0) * Math.cos(angleInRad));
        int xx2 = (int)(xx0 + (src_rect.width - xx0) * Math.cos(angleInRad) - (src_rect.height - yy0) * Math.sin(angleInRad));
        int yy2 = (int)(yy0 + (src_rect.width - xx0) * Math.sin(angleInRad) + (src_rect.height - yy0) * Math.cos(angleInRad));
        result_rect.x = xx1;
        result_rect.y = yy1;
        result_rect.width = xx2;
        result_rect.height = yy2;
        return 0;
    }

    /**
     * The points are rotated by the same rule as rotateRectangle, in place for the first pt_count
     * entries. src_rect is then replaced by its rotated corners, so it must be read before the
     * call if the old box is needed.
     */
    static int rotatePoints(Rectangle src_rect, Point[] pt_points, int pt_count, int angle) {
        double PI = 3.1415926535D;
        int pp = 0;
        double angleInRad = angle * PI / 180.0D;
        int xx0 = (src_rect.x + src_rect.width) / 2;
        int yy0 = (src_rect.y + src_rect.height) / 2;
        int xx1 = (int)(xx0 + (src_rect.x - xx0) * Math.cos(angleInRad) - (src_rect.y - yy0) * Math.sin(angleInRad));
        int yy1 = (int)(yy0 + (src_rect.x - xx0) * Math.sin(angleInRad) + (src_rect.y - yy0) * Math.cos(angleInRad));
        int xx2 = (int)(xx0 + (src_rect.width - xx0) * Math.cos(angleInRad) - (src_rect.height - yy0) * Math.sin(angleInRad));
        int yy2 = (int)(yy0 + (src_rect.width - xx0) * Math.sin(angleInRad) + (src_rect.height - yy0) * Math.cos(angleInRad));
        // pt_count must not exceed pt_points.length.
        for (pp = 0; pp < pt_count; pp++) {
            int xT = (int)(xx0 + (pt_points[pp].x - xx0) * Math.cos(angleInRad) - (pt_points[pp].y - yy0) * Math.sin(angleInRad));
            int yT = (int)(yy0 + (pt_points[pp].x - xx0) * Math.sin(angleInRad) + (pt_points[pp].y - yy0) * Math.cos(angleInRad));
            pt_points[pp].x = xT;
            pt_points[pp].y = yT;
        }
        src_rect.x = xx1;
        src_rect.y = yy1;
        src_rect.width = xx2;
        src_rect.height = yy2;
        return 0;
    }

    static int drawPolyline(Graphics2D g, Rectangle rect, int count, short[] pts, int polycount, short[] polyCounts, int type, int filltype, LineStyle ls, int format, int flipx, int flipy, int rotAngle, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int x = 0;
        int j = 0;
        int ptIdx = 0;
        int k = 0;
        int remainder = 0;
        int mFlag = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int startWidth = 0;
        int startLength = 0;
        int endWidth = 0;
        int endLength = 0;
        int renderFlag = 0;
        int lc = ls.color;
        int lineType = ls.cap;
        int pattern = ls.width;
        int flagsp = 0;
        // Flag value 46 exactly leaves flagsp at zero; any other value keeps only the bits in the
        // 0x180018 mask.
        if (ls.flags != 46)
            flagsp = ls.flags & 0x180018;
        // When bit 0x80000 is set and bit 8 is clear, flagsp is forced to zero, the same test that
        // makes drawStyledLine return without drawing.
        if ((ls.flags & 0x80008) == 524288)
            flagsp = 0;
        Point[] pointss = new Point[10000];
        for (ptIdx = 0; ptIdx < pointss.length; ptIdx++)
            pointss[ptIdx] = new Point();
        // Format 8 stores each point as four shorts (x low, x high, y low, y high); every other
        // format stores two shorts, x then y.
        int valuesPerPoint = (format != 8) ? 2 : 4;
        // Count is clamped to zero from below, to the number of whole points in pts, and to the
        // 10000-slot buffer, so the copy loops never index past either array. A null pts yields
        // zero points.
        if (count < 0)
            count = 0;
        if (pts == null)
            count = 0;
        else if (count > pts.length / valuesPerPoint)
            count = pts.length / valuesPerPoint;
        if (count > pointss.length)
            count = pointss.length;
        // With flagsp zero the fill decision follows the type argument; otherwise the line color
        // value is passed in its place.
        int filledFlag = (flagsp == 0) ? type : lc;
        if (format != 8) {
            for (x = 0; x < count; x++) {
                pointss[x].x = pts[x * 2] + rect.x;
                pointss[x].y = pts[x * 2 + 1] + rect.y;
            }
        } else {
            // 32-bit coordinates stored as low/high 16-bit halves
            int mspx = rect.width - rect.x;
            int mspy = rect.height - rect.y;
            for (int kk = 0; kk < count; kk++) {
                // Masking with 0xFFFF stops sign extension of the low half; without it a low half
                // of 0x8000 or above would subtract 0x10000 from the result. Example: shorts
                // 0x0010 and 0x0001 give 0x00010010 = 65552.
                int xx = pts[kk * 4] & 0xFFFF;
                int tmpxx = pts[kk * 4 + 1] & 0xFFFF;
                xx += tmpxx << 16;
                int yy = pts[kk * 4 + 2] & 0xFFFF;
                tmpxx = pts[kk * 4 + 3] & 0xFFFF;
                yy += tmpxx << 16;
                // Flipping mirrors a coordinate across the box extent: with rect.x = 100,
                // rect.width = 300 and xx = 50, the point lands at 200 - 50 + 100 = 250 instead of
                // 150.
                if (flipx == 0) {
                    pointss[kk].x = xx + rect.x;
                } else {
                    pointss[kk].x = mspx - xx + rect.x;
                }
                if (flipy == 0) {
                    pointss[kk].y = yy + rect.y;
                } else {
                    pointss[kk].y = mspy - yy + rect.y;
                }
            }
            // mFlag is 1 only when exactly one axis is flipped; a single mirror reverses the
            // winding order, and flipping both axes restores it.
            if (flipx != 0 && flipy != 0 || (flipx == 0 && flipy == 0)) {
                mFlag = 0;
            } else {
                mFlag = 1;
            }
            // Rotation runs after flipping and only for format 8. rotatePoints also overwrites
            // rect with its rotated corners, so the caller's rectangle changes.
            if (rotAngle != 0)
                rotatePoints(rect, pointss, count, rotAngle);
        }
        renderPathCommands(g, count, pointss, polycount, polyCounts, mFlag, flagsp, filltype, lc, type);
        if (remainder < count)
            remainder = count;
        if (ls.startType > 0)
            lineStart = ls.startType;
        if (ls.endType > 0)
            lineEnd = ls.endType;
        if (ls.startWidth != -1)
            startWidth = ls.startWidth;
        if (ls.startLength != -1)
            startLength = ls.startLength;
        if (ls.endWidth != -1)
            endWidth = ls.endWidth;
        if (ls.endLength != -1)
            endLength = ls.endLength;
        if (pattern < 8)
            pattern = 8;
        Rectangle tmpRect = new Rectangle();
        // Arrow heads need at least two points, because the first and last segments define their
        // direction.
        if (lineStart > 0 && count > 1 && tmpRect != null) {
            tmpRect.x = pointss[0].x;
            tmpRect.y = pointss[0].y;
            tmpRect.width = pointss[1].x;
            tmpRect.height = pointss[1].y;
            drawLineEnds(g, tmpRect, lineStart, 0, ls.color, pattern, startWidth, startLength, 0, 0, pstream, draw_content);
        }
        Rectangle tmpRectA = new Rectangle();
        if (lineEnd > 0 && count > 1 && tmpRectA != null) {
            tmpRectA.x = pointss[count - 2].x;
            tmpRectA.y = pointss[count - 2].y;
            tmpRectA.width = pointss[count - 1].x;
            tmpRectA.height = pointss[count - 1].y;
            drawLineEnds(g, tmpRectA, 0, lineEnd, ls.color, pattern, 0, 0, endWidth, endLength, pstream, draw_content);
        }
        if (pointss != null)
            pointss = null;
        return 0;
    }
}
