/*
 * Draws compound shapes (a can, a five-point pentagon, a sunburst, a crescent, a banded oval ring
 * and a ring sector) inside a Rectangle whose x and y are the left and top edges and whose width
 * and height fields are used as the right and bottom coordinates, so every extent is computed as
 * width - x or height - y. Each method converts its two color ints through toBgr into Colors. If
 * extstream is null it paints straight onto the Graphics2D; otherwise it emits matching records
 * into the SNBD_EXTSTREAM through docext calls and the class's drawEllipse, drawRectangle,
 * drawLine and drawArc helpers. In both branches fills come before outlines, and in the stream
 * branch colors are registered before the primitives that follow them, so the call order carries
 * meaning.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The methods shown keep no state between calls; all geometry comes from the arguments, so shapes
 * can be drawn in any order.
 */
final class ShapeRenderer
{
    /**
     * Fills and outlines an ellipse covering the rectangle, then overlays a fill-colored band
     * across the lower-right quarter, can_height tall, and traces its top, right and bottom edges,
     * with the right edge pulled in by xoffset. Returns 0 on both branches.
     */
    static int drawCan(Graphics2D g, Rectangle rectangle, int xoffset, int can_height, int fillcolor, int linecolor, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        int x = (rectangle.x + rectangle.width) / 2;
        // The shift binds looser than the subtraction, so this is half the rectangle's width, the
        // ellipse's horizontal semi-axis; the next line gives the vertical one the same way.
        double x_len = rectangle.width - rectangle.x >>> 1;
        double y_len = rectangle.height - rectangle.y >>> 1;
        Color line_color = new Color(toBgr(linecolor));
        Color fill_color = new Color(toBgr(fillcolor));
        // ratio_y is the distance from the ellipse center to the band's top edge, and ratio_x is
        // the ellipse's half-width at that height, from x²/a² + y²/b² = 1, so the top line starts
        // exactly on the outline. Example: rectangle 0,0,100,60 with can_height 10 gives x_len 50,
        // y_len 30, ratio_y 20 and ratio_x = (int)(50·sqrt(1 − 4/9)) = 37, so the line starts at x
        // 87, y 50.
        int ratio_y = (int)((double)y_len - (double)can_height);
        int ratio_x = (int)((double)x_len * Math.sqrt(1.0 - (double)ratio_y / (double)y_len * ((double)ratio_y / (double)y_len)));
        if (null == extstream) {
            g.setColor(fill_color);
            g.fillOval(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y);
            g.setColor(line_color);
            g.drawOval(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y);
            g.setColor(fill_color);
            // The band starts at the horizontal midpoint and spans half the width, hiding the
            // ellipse outline beneath it before the edges are drawn over it.
            g.fillRect(x, rectangle.height - can_height, (rectangle.width - rectangle.x) / 2, can_height);
            g.setColor(line_color);
            // Runs from the ellipse outline to the right edge minus xoffset, down to the bottom,
            // then back to the midpoint; the band's left side gets no line and meets the ellipse
            // instead.
            g.drawLine(x + ratio_x, rectangle.height - can_height, rectangle.width - xoffset, rectangle.height - can_height);
            g.drawLine(rectangle.width - xoffset, rectangle.height - can_height, rectangle.width - xoffset, rectangle.height);
            g.drawLine(rectangle.width - xoffset, rectangle.height, x, rectangle.height);
        } else {
            // Colors are pushed to the stream before any primitive. A java.awt.Color's hashCode is
            // its packed ARGB int.
            docext.snbd_add_linecolor(extstream, line_color.hashCode());
            docext.snbd_add_fillcolor(extstream, fill_color.hashCode());
            ShapeRenderer.drawEllipse(extstream, rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, fillcolor, linecolor, linewidth, true);
            ShapeRenderer.drawRectangle(extstream, x, rectangle.height - can_height, (rectangle.width - rectangle.x) / 2, can_height, linewidth, true);
            // These stream coordinates are shifted by linewidth or 2·linewidth relative to the
            // raster lines above, so a geometry change in one branch needs the matching change in
            // the other.
            ShapeRenderer.drawLine(extstream, x + ratio_x - linewidth, rectangle.height - can_height, rectangle.width - xoffset + 2 * linewidth, rectangle.height - can_height, linewidth);
            ShapeRenderer.drawLine(extstream, rectangle.width - xoffset + 2 * linewidth, rectangle.height - can_height, rectangle.width - xoffset + 2 * linewidth, rectangle.height, linewidth);
            ShapeRenderer.drawLine(extstream, rectangle.width - xoffset + 2 * linewidth, rectangle.height, x - linewidth, rectangle.height, linewidth);
        }
        return 0;
    }

    /**
     * Builds a five-point polygon. The full-width top edge runs between two sides that stop
     * ht_stale above the bottom, and the sides meet at one point on the bottom midpoint. Example:
     * rectangle 0,0,100,80 with ht_stale 20 gives (0,60), (0,0), (100,0), (100,60), (50,80).
     */
    static int drawHouse(Graphics2D g, Rectangle rectangle, int ht_stale, int fill_color, int line_color, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        int[] x_coord = new int[5];
        int[] y_coord = new int[5];
        x_coord[0] = rectangle.x;
        y_coord[0] = rectangle.height - ht_stale;
        x_coord[1] = rectangle.x;
        y_coord[1] = rectangle.y;
        x_coord[2] = rectangle.width;
        y_coord[2] = rectangle.y;
        x_coord[3] = rectangle.width;
        y_coord[3] = rectangle.height - ht_stale;
        // Addition binds tighter than the shift, so this is (x + width) >>> 1, the horizontal
        // midpoint.
        x_coord[4] = rectangle.x + rectangle.width >>> 1;
        y_coord[4] = rectangle.height;
        Color line_c = new Color(toBgr(line_color));
        Color fill_c = new Color(toBgr(fill_color));
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, x_coord.length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, x_coord.length);
        } else {
            // The same five points go to the stream twice: once through the short polygon
            // overload, and once with a false flag, a width converted by toPoints from linewidth
            // and the stream's getXdpi value, and a mitre join.
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_linecolor(extstream, line_c.hashCode());
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        return 0;
    }

    /**
     * Draws a central oval inset by perturb horizontally and by a proportional ratio_y vertically,
     * then eight triangular rays. Each ray's tip touches the rectangle's edge and its base lies
     * toward the oval. Each shape is filled and then outlined before the next one starts.
     */
    static int drawSunburst(Graphics2D g, Rectangle rectangle, int perturb, int fillcolor, int linecolor, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        // ray_length is the vertex count of each triangle; both coordinate arrays are overwritten
        // for every ray and used right away.
        int ray_length = 3;
        int[] x_coord = new int[ray_length];
        int[] y_coord = new int[ray_length];
        // fat_point_x and fat_point_y are 7.5% of the width and height and set each ray base's
        // half-width. fat_x and fat_y are the half extents used by the diagonal rays.
        int fat_point_x = (int)(0.075 * (double)(rectangle.width - rectangle.x));
        int fat_point_y = (int)(0.075 * (double)(rectangle.height - rectangle.y));
        int x_center = rectangle.x + rectangle.width >>> 1;
        int y_center = rectangle.y + rectangle.height >>> 1;
        int fat_x = (rectangle.width - rectangle.x) / 2;
        int fat_y = (rectangle.height - rectangle.y) / 2;
        // Scales perturb by height/width so the oval's vertical inset keeps the rectangle's
        // aspect. Example: rectangle 0,0,200,100 with perturb 40 gives ratio_y 20 and an oval at
        // (40,20) sized 120x60. A zero width makes this integer division throw
        // ArithmeticException.
        int ratio_y = Math.abs(rectangle.height - rectangle.y) * perturb / Math.abs(rectangle.width - rectangle.x);
        Color line_c = new Color(toBgr(linecolor));
        Color fill_c = new Color(toBgr(fillcolor));
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillOval(rectangle.x + perturb, rectangle.y + ratio_y, rectangle.width - rectangle.x - perturb * 2, rectangle.height - rectangle.y - ratio_y * 2);
            g.setColor(line_c);
            g.drawOval(rectangle.x + perturb, rectangle.y + ratio_y, rectangle.width - rectangle.x - perturb * 2, rectangle.height - rectangle.y - ratio_y * 2);
        } else {
            // Colors are registered once here; the ray polygons below add no colors of their own.
            docext.snbd_add_linecolor(extstream, line_c.hashCode());
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            ShapeRenderer.drawEllipse(extstream, rectangle.x + perturb, rectangle.y + ratio_y, rectangle.width - rectangle.x - perturb * 2, rectangle.height - rectangle.y - ratio_y * 2, fillcolor, linecolor, linewidth, true);
        }
        // Ray bases sit at 81% of the insets, so they stop short of the oval's edge. With perturb
        // 40 and ratio_y 20 this gives 32 and 16, leaving a 4-pixel gap above the oval's top at y
        // 20.
        int short_perturb = (int)(0.81 * (double)perturb);
        int short_ratio_y = (int)(0.81 * (double)ratio_y);
        // Top ray: the tip is on the top edge at the center column and the base spans
        // 2·fat_point_x at short_ratio_y below. The example gives tip (100,0) and base (115,16),
        // (85,16).
        x_coord[0] = x_center;
        y_coord[0] = rectangle.y;
        x_coord[1] = x_center + fat_point_x;
        y_coord[1] = rectangle.y + short_ratio_y;
        x_coord[2] = x_center - fat_point_x;
        y_coord[2] = rectangle.y + short_ratio_y;
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Bottom ray, mirroring the top one upward from the bottom edge.
        x_coord[0] = x_center;
        y_coord[0] = rectangle.height;
        x_coord[1] = x_center + fat_point_x;
        y_coord[1] = rectangle.height - short_ratio_y;
        x_coord[2] = x_center - fat_point_x;
        y_coord[2] = rectangle.height - short_ratio_y;
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Left and right rays use short_perturb for the base distance and fat_point_y for the base
        // half-height.
        x_coord[0] = rectangle.x;
        y_coord[0] = y_center;
        x_coord[1] = rectangle.x + short_perturb;
        y_coord[1] = y_center - fat_point_y;
        x_coord[2] = rectangle.x + short_perturb;
        y_coord[2] = y_center + fat_point_y;
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        x_coord[0] = rectangle.width;
        y_coord[0] = y_center;
        x_coord[1] = rectangle.width - short_perturb;
        y_coord[1] = y_center - fat_point_y;
        x_coord[2] = rectangle.width - short_perturb;
        y_coord[2] = y_center + fat_point_y;
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Diagonal rays use 0.707 (about cos 45°) along the 45° directions. The tip is at 0.707 of
        // the half extents, the base center at 0.707 of short_x/short_y, and the two base corners
        // are offset from it by 0.707·fat_point at right angles. Example: fat_x 100 and short_x 68
        // put the upper-left tip at x (int)(100 − 70.7) = 29.
        int short_x = fat_x - short_perturb;
        int short_y = fat_y - short_ratio_y;
        x_coord[0] = (int)((double)x_center - 0.707 * (double)fat_x);
        y_coord[0] = (int)((double)y_center - 0.707 * (double)fat_y);
        x_coord[1] = (int)((double)x_center - 0.707 * (double)short_x + 0.707 * (double)fat_point_x);
        y_coord[1] = (int)((double)y_center - 0.707 * (double)short_y - 0.707 * (double)fat_point_y);
        x_coord[2] = (int)((double)x_center - 0.707 * (double)short_x - 0.707 * (double)fat_point_x);
        y_coord[2] = (int)((double)y_center - 0.707 * (double)short_y + 0.707 * (double)fat_point_y);
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Upper-right ray: the upper-left one mirrored across the center column.
        x_coord[0] = (int)((double)x_center + 0.707 * (double)fat_x);
        y_coord[0] = (int)((double)y_center - 0.707 * (double)fat_y);
        x_coord[1] = (int)((double)x_center + 0.707 * (double)short_x - 0.707 * (double)fat_point_x);
        y_coord[1] = (int)((double)y_center - 0.707 * (double)short_y - 0.707 * (double)fat_point_y);
        x_coord[2] = (int)((double)x_center + 0.707 * (double)short_x + 0.707 * (double)fat_point_x);
        y_coord[2] = (int)((double)y_center - 0.707 * (double)short_y + 0.707 * (double)fat_point_y);
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Lower-left ray: the upper-left one mirrored across the center row.
        x_coord[0] = (int)((double)x_center - 0.707 * (double)fat_x);
        y_coord[0] = (int)((double)y_center + 0.707 * (double)fat_y);
        x_coord[1] = (int)((double)x_center - 0.707 * (double)short_x - 0.707 * (double)fat_point_x);
        y_coord[1] = (int)((double)y_center + 0.707 * (double)short_y - 0.707 * (double)fat_point_y);
        x_coord[2] = (int)((double)x_center - 0.707 * (double)short_x + 0.707 * (double)fat_point_x);
        y_coord[2] = (int)((double)y_center + 0.707 * (double)short_y + 0.707 * (double)fat_point_y);
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        // Lower-right ray: mirrored in both axes.
        x_coord[0] = (int)((double)x_center + 0.707 * (double)fat_x);
        y_coord[0] = (int)((double)y_center + 0.707 * (double)fat_y);
        x_coord[1] = (int)((double)x_center + 0.707 * (double)short_x + 0.707 * (double)fat_point_x);
        y_coord[1] = (int)((double)y_center + 0.707 * (double)short_y - 0.707 * (double)fat_point_y);
        x_coord[2] = (int)((double)x_center + 0.707 * (double)short_x - 0.707 * (double)fat_point_x);
        y_coord[2] = (int)((double)y_center + 0.707 * (double)short_y + 0.707 * (double)fat_point_y);
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, ray_length);
            g.setColor(line_c);
            g.drawPolygon(x_coord, y_coord, ray_length);
        } else {
            Point[] points = toPoints(x_coord, y_coord, x_coord.length);
            docext.snbd_add_polygon(extstream, points, points.length);
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        return 0;
    }

    /**
     * Draws a crescent. It fills the left half of an ellipse covering the rectangle, then paints a
     * white left half-ellipse shifted perturb to the right over it, so a fill-colored band perturb
     * wide remains at mid-height.
     */
    static int drawDoubleArc(Graphics2D g, Rectangle rectangle, int perturb, int fillcolor, int linecolor, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        // The width is doubled because only the left half is drawn (start 90°, extent 180°
        // counter-clockwise through 180°), and that half of a box twice as wide fills exactly the
        // rectangle. Example: rectangle 0,0,50,100 with perturb 10 gives an outer box 100x100 at x
        // 0 and an inner box 80x100 at x 10; both halves end at x 50.
        int width = (rectangle.width - rectangle.x) * 2;
        int height = rectangle.height - rectangle.y;
        Color line_c = new Color(toBgr(linecolor));
        Color fill_c = new Color(toBgr(fillcolor));
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillArc(rectangle.x, rectangle.y, width, height, 90, 180);
            // The inside of the crescent is painted white rather than left untouched, so it shows
            // white over any background. Both outlines come last so neither curve is covered.
            g.setColor(Color.white);
            g.fillArc(rectangle.x + perturb, rectangle.y, (rectangle.width - rectangle.x - perturb) * 2, height, 90, 180);
            g.setColor(line_c);
            g.drawArc(rectangle.x, rectangle.y, width, height, 90, 180);
            g.drawArc(rectangle.x + perturb, rectangle.y, (rectangle.width - rectangle.x - perturb) * 2, height, 90, 180);
        } else {
            // The stream order mirrors the raster one: two filled arcs (fill color, then white)
            // with the true flag, then both outlines with false.
            ShapeRenderer.drawArc(extstream, rectangle.x, rectangle.y, width, height, 90.0f, 180.0f, fill_c, line_c, linewidth, true);
            ShapeRenderer.drawArc(extstream, rectangle.x + perturb, rectangle.y, (rectangle.width - rectangle.x - perturb) * 2, height, 90.0f, 180.0f, Color.white, line_c, linewidth, true);
            ShapeRenderer.drawArc(extstream, rectangle.x, rectangle.y, width, height, 90.0f, 180.0f, fill_c, line_c, linewidth, false);
            ShapeRenderer.drawArc(extstream, rectangle.x + perturb, rectangle.y, (rectangle.width - rectangle.x - perturb) * 2, height, 90.0f, 180.0f, fill_c, line_c, linewidth, false);
        }
        return 0;
    }

    /**
     * Draws an oval ring, with the outer oval filled and the inner oval painted white, then a
     * slanted four-corner band across the inner oval whose corners lie on the inner ellipse.
     */
    static int drawRhombusInOval(Graphics2D g, Rectangle rectangle, int perturb, int fillcolor, int linecolor, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        Color line_c = new Color(toBgr(linecolor));
        Color fill_c = new Color(toBgr(fillcolor));
        int x_radius = Math.abs(rectangle.width - rectangle.x) / 2;
        int y_radius = Math.abs(rectangle.height - rectangle.y) / 2;
        // Scales perturb by y_radius/x_radius so the inner oval's inset keeps the aspect ratio. If
        // the width is under 2, x_radius is 0 and the division throws.
        int ratio_y = perturb * y_radius / x_radius;
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillOval(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y);
            g.setColor(line_c);
            g.drawOval(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y);
        } else {
            docext.snbd_add_linecolor(extstream, line_c.hashCode());
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            ShapeRenderer.drawEllipse(extstream, rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, fillcolor, linecolor, linewidth, true);
        }
        int small_x_radius = (int)(0.293 * (double)x_radius);
        int small_y_radius = (int)(0.293 * (double)y_radius);
        if (null == extstream) {
            g.setColor(Color.white);
            // The inner oval sits perturb/2 in from each side horizontally and ratio_y/2
            // vertically, and the band corners below lie on it.
            g.fillArc(rectangle.x + perturb / 2, rectangle.y + ratio_y / 2, rectangle.width - rectangle.x - perturb, rectangle.height - rectangle.y - ratio_y, 0, 360);
        } else {
            ShapeRenderer.drawEllipse(extstream, rectangle.x + perturb / 2, rectangle.y + ratio_y / 2, rectangle.width - rectangle.x - perturb, rectangle.height - rectangle.y - ratio_y, -1, linecolor, linewidth, true);
        }
        // degrees is 3 here, and the arrays hold degrees + 1 = 4 corners.
        int degrees = 3;
        int[] x_coord = new int[degrees + 1];
        int[] y_coord = new int[degrees + 1];
        int x_center = rectangle.x + rectangle.width >>> 1;
        int y_center = rectangle.y + rectangle.height >>> 1;
        int dia_width = rectangle.width - rectangle.x - perturb;
        int dia_height = rectangle.height - rectangle.y - ratio_y;
        // thick_degrees is perturb/6 in integer steps, so the band spans from start_degrees to
        // final_degrees = start + perturb/3, around 45°. Example: perturb 30 gives thick 5, start
        // 40 and final 50.
        int thick_degrees = perturb / 2 / 3;
        int start_degrees = 45 - thick_degrees;
        int final_degrees = start_degrees + perturb / 3;
        // Corners 0 and 3 lie at minus the final and start angle points and corners 1 and 2 at
        // plus them, with y growing downward; 3.1415926535 converts degrees to radians. Example: a
        // 100x100 inner oval centred at (50,50) with start 40 and final 50 gives (18,12), (88,82),
        // (82,88), (12,18), a thin band from upper left to lower right.
        x_coord[0] = x_center - (int)Math.round(dia_width / 2.0 * Math.cos((double)final_degrees * 3.1415926535 / 180.0));
        y_coord[0] = y_center - (int)Math.round(dia_height / 2.0 * Math.sin((double)final_degrees * 3.1415926535 / 180.0));
        x_coord[1] = x_center + (int)Math.round(dia_width / 2.0 * Math.cos((double)start_degrees * 3.1415926535 / 180.0));
        y_coord[1] = y_center + (int)Math.round(dia_height / 2.0 * Math.sin((double)start_degrees * 3.1415926535 / 180.0));
        x_coord[2] = x_center + (int)Math.round(dia_width / 2.0 * Math.cos((double)final_degrees * 3.1415926535 / 180.0));
        y_coord[2] = y_center + (int)Math.round(dia_height / 2.0 * Math.sin((double)final_degrees * 3.1415926535 / 180.0));
        x_coord[3] = x_center - (int)Math.round(dia_width / 2.0 * Math.cos((double)start_degrees * 3.1415926535 / 180.0));
        y_coord[3] = y_center - (int)Math.round(dia_height / 2.0 * Math.sin((double)start_degrees * 3.1415926535 / 180.0));
        if (null == extstream) {
            g.setColor(fill_c);
            g.fillPolygon(x_coord, y_coord, degrees + 1);
            g.setColor(line_c);
            // The inner oval outline is drawn after the band fill so it stays on top. Only the two
            // long band edges get lines; the short ends get none and lie next to the inner
            // outline.
            g.drawArc(rectangle.x + perturb / 2, rectangle.y + ratio_y / 2, rectangle.width - rectangle.x - perturb, rectangle.height - rectangle.y - ratio_y, 0, 360);
            g.drawLine(x_coord[0], y_coord[0], x_coord[1], y_coord[1]);
            g.drawLine(x_coord[2], y_coord[2], x_coord[3], y_coord[3]);
        } else {
            Point[] points = toPoints(x_coord, y_coord, degrees + 1);
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            // The four corners go to the stream twice, with the true flag and then with false,
            // both using the converted line width and a mitre join.
            docext.snbd_add_polygon(extstream, points, points.length, true, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
            docext.snbd_add_polygon(extstream, points, points.length, false, (float)toPoints(linewidth, extstream.getXdpi()), "mitre");
        }
        return 0;
    }

    /**
     * Draws a ring sector. It fills an arc of the rectangle's ellipse, paints a smaller concentric
     * white oval of half-width sweep_x over it, outlines both arcs, and draws two radial lines
     * closing the ends: one along angle −sweep_angle and one mirrored across the vertical axis.
     */
    static int drawArcSector(Graphics2D g, Rectangle rectangle, int sweep_x, float sweep_angle, int fillcolor, int linecolor, int attribute, int linewidth, SNBD_EXTSTREAM extstream)
    {
        Color line_c = new Color(toBgr(linecolor));
        Color fill_c = new Color(toBgr(fillcolor));
        int x_radius = Math.abs(rectangle.width - rectangle.x) / 2;
        int y_radius = Math.abs(rectangle.height - rectangle.y) / 2;
        int sweep_y = -(int)Math.sqrt(1.0f / (float)(1.0 / (Math.tan(sweep_angle * 3.1415926535 / 180.0) * Math.tan(sweep_angle * 3.1415926535 / 180.0) * x_radius * x_radius) + 1.0f / (y_radius * y_radius))) * ShapeRenderer.sign((float)Math.sin(sweep_angle * 3.1415926535 / 180.0));
        int sweep_y2 = sweep_y;
        int x_center = (rectangle.width + rectangle.x) / 2;
        int y_center = (rectangle.y + rectangle.height) / 2;
        int sweep_x2 = -((int)((double)x_radius * Math.sqrt(1.0f - (float)(sweep_y * sweep_y) / (y_radius * y_radius))) * ShapeRenderer.sign((float)Math.cos(sweep_angle * 3.1415926535 / 180.0)));
        if (null == extstream) {
            g.setColor(fill_c);
            // The arc starts at −sweep_angle with extent −(360 − 2·|sweep_angle − 90|), so it runs
            // clockwise. Example: sweep_angle 60 gives start −60 and extent −300; sweep_angle 90
            // gives a full −360 turn.
            g.fillArc(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)));
        } else {
            docext.snbd_add_linecolor(extstream, line_c.hashCode());
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            ShapeRenderer.drawArc(extstream, rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)), fill_c, line_c, linewidth, true);
        }
        // The inner oval's half-width is sweep_x, and its half-height is scaled by
        // y_radius/x_radius. Example: rectangle 0,0,200,100 with sweep_x 60 gives
        // modified_y_radius 30 and a white oval at (40,20) sized 120x60.
        int modified_x_radius = sweep_x;
        int modified_y_radius = y_radius * modified_x_radius / x_radius;
        int sweep_y3 = -(int)Math.sqrt(1.0f / (float)(1.0 / (Math.tan(sweep_angle * 3.1415926535 / 180.0) * Math.tan(sweep_angle * 3.1415926535 / 180.0) * modified_x_radius * modified_x_radius) + 1.0f / (modified_y_radius * modified_y_radius))) * ShapeRenderer.sign((float)Math.sin(sweep_angle * 3.1415926535 / 180.0));
        int sweep_y4 = sweep_y3;
        int sweep_x3 = -(int)((double)modified_x_radius * Math.sqrt(1.0f - (float)(sweep_y3 * sweep_y3) / (modified_y_radius * modified_y_radius))) * ShapeRenderer.sign((float)Math.cos(sweep_angle * 3.1415926535 / 180.0));
        if (null == extstream) {
            g.setColor(Color.white);
            g.fillOval(x_center - sweep_x, y_center - modified_y_radius, 2 * sweep_x, 2 * modified_y_radius);
            g.setColor(line_c);
            g.drawArc(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)));
            g.drawArc(x_center - sweep_x, y_center - modified_y_radius, 2 * sweep_x, 2 * modified_y_radius, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)));
        } else {
            // On the stream the white oval gets white as both its colors. The line color is set
            // again before the two outline arcs.
            docext.snbd_add_fillcolor(extstream, fill_c.hashCode());
            ShapeRenderer.drawEllipse(extstream, x_center - sweep_x, y_center - modified_y_radius, 2 * sweep_x, 2 * modified_y_radius, Color.white.hashCode(), Color.white.hashCode(), linewidth, true);
            docext.snbd_add_linecolor(extstream, line_c.hashCode());
            ShapeRenderer.drawArc(extstream, rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)), fill_c, line_c, linewidth, false);
            ShapeRenderer.drawArc(extstream, x_center - sweep_x, y_center - modified_y_radius, 2 * sweep_x, 2 * modified_y_radius, (int)(-sweep_angle), (int)(-(360.0f - Math.abs(sweep_angle - 90.0f) * 2.0f)), fill_c, line_c, linewidth, false);
        }
        int[] x_coord = new int[2];
        int[] y_coord = new int[2];
        // Each radial line runs from the inner oval to the outer one along −sweep_angle, with y
        // subtracted for screen coordinates. Example: center (100,50), sweep_x 60,
        // modified_y_radius 30, outer half extents 100 and 50, sweep_angle 60: from (130,75) to
        // (150,93).
        x_coord[0] = x_center + (int)((double)sweep_x * Math.cos((double)(-sweep_angle) * 3.1415926535 / 180.0));
        y_coord[0] = y_center - (int)((double)modified_y_radius * Math.sin((double)(-sweep_angle) * 3.1415926535 / 180.0));
        x_coord[1] = x_center + (int)((double)(rectangle.width - rectangle.x >>> 1) * Math.cos((double)(-sweep_angle) * 3.1415926535 / 180.0));
        y_coord[1] = y_center - (int)((double)(rectangle.height - rectangle.y >>> 1) * Math.sin((double)(-sweep_angle) * 3.1415926535 / 180.0));
        if (null == extstream) {
            g.drawLine(x_coord[0], y_coord[0], x_coord[1], y_coord[1]);
        } else {
            ShapeRenderer.drawLine(extstream, x_coord[0], y_coord[0], x_coord[1], y_coord[1], linewidth);
        }
        // The same line with x negated about the center, mirrored across the vertical axis:
        // (70,75) to (50,93) in the example.
        x_coord[0] = x_center - (int)((double)sweep_x * Math.cos((double)(-sweep_angle) * 3.1415926535 / 180.0));
        y_coord[0] = y_center - (int)((double)modified_y_radius * Math.sin((double)(-sweep_angle) * 3.1415926535 / 180.0));
        x_coord[1] = x_center - (int)((double)(rectangle.width - rectangle.x >>> 1) * Math.cos((double)(-sweep_angle) * 3.1415926535 / 180.0));
        y_coord[1] = y_center - (int)((double)(rectangle.height - rectangle.y >>> 1) * Math.sin((double)(-sweep_angle) * 3.1415926535 / 180.0));
        if (null == extstream) {
            g.drawLine(x_coord[0], y_coord[0], x_coord[1], y_coord[1]);
        } else {
            ShapeRenderer.drawLine(extstream, x_coord[0], y_coord[0], x_coord[1], y_coord[1], linewidth);
        }
        return 0;
    }

}
