/*
 * Draws preset shapes (a callout box with a pointer, a cube, triangles, a cut-corner rectangle, a
 * hexagon, a cross and an up arrow) into a rectangle whose width and height fields are used as
 * right and bottom edge coordinates rather than sizes. Each static method computes its vertex
 * arrays from those bounds, builds pen and fill colors through toBgr, and then takes one of two
 * paths. With a null extstream it fills and outlines on the Graphics2D. Otherwise it records line
 * color, fill color and polygon calls on the stream through docext. The methods share no state
 * beyond the PI constant, need no call order, and each returns 0 on every path.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

// Draws preset shapes either onto a graphics context or into an export stream.
final class ShapeRenderer {

    /**
     * Used only by the callout's sector tests, which compare it against atan2 results in radians.
     */
    private static final double PI = 3.1415926535D;

    /**
     * Builds an eight-point outline: the box's edges plus a pointer notch that runs out to the tip
     * given by style.adjust. The edge and the part of that edge where the notch sits are chosen
     * from the tip's angle around the box centre.
     */
    static int drawCalloutShape(Graphics2D pdc, Rectangle bounds, ShapeStyle style,
            SNBD_EXTSTREAM extstream) {
        // Every point is preallocated so each sector branch only overwrites coordinates; the
        // branches all assign all eight.
        Point[] pts = new Point[8];
        for (int loop = 0; loop < pts.length; ++loop) pts[loop] = new Point();

        // Decides both whether the Graphics2D path fills before outlining and whether the stream
        // path records the real fill color or white.
        boolean filled = hasFlag16(style);

        int FillColor = style.fill.fillColor;
        int penColor = style.line.lineColor;
        int penWidth = style.line.lineWidth;

        if ((filled == true) && (28 == style.fill.type))
            FillColor = style.fill.altColor;

        int adjValue1 = style.adjust.x;
        int adjValue2;

        // Adjust values are scaled in units of 1/21600 of the box extent; -1 selects a default of
        // one eighth. For example, x 0, right edge 200 and adjust 10800 give 10800*200/21600 =
        // 100, while -1 gives 200/8 = 25.
        if (adjValue1 != -1)
            adjValue1 = adjValue1 * (bounds.width - bounds.x) / 21600;
        else
            adjValue1 = (bounds.width - bounds.x) / 8;

        adjValue2 = style.adjust.y;
        if (adjValue2 != -1)
            adjValue2 = adjValue2 * (bounds.height - bounds.y) / 21600;
        else
            adjValue2 = (bounds.height - bounds.y) / 8;

        // set pen color & params
        Color pc = new Color(toBgr(penColor));

        // set fill color
        Color fc = new Color(toBgr(FillColor));

        // set stroke params
        pdc.setStroke(new BasicStroke((float) penWidth));

        // Real extents, since bounds.width and bounds.height hold the right and bottom
        // coordinates.
        int width1 = bounds.width - bounds.x;
        int height1 = bounds.height - bounds.y;

        // Centre of the box, the origin for the pointer-tip angle below.
        int cx = ((bounds.x + bounds.width) / 2);
        int cy = ((bounds.y + bounds.height) / 2);

        // pick the outline by the angle of the pointer tip seen from the centre
        double tathand = java.lang.Math.atan2(bounds.y + adjValue2 - cy, bounds.x + adjValue1 - cx);
        // Angle of the box diagonal; together with its mirror images it splits the full circle
        // into eight sectors, two per edge.
        double tatcc = java.lang.Math.atan2(height1, width1);
        // Screen y grows downward, so a positive angle means the tip lies below the centre. For
        // example, a 200x100 box has a diagonal angle of about 0.4636 rad, and a tip at (200,60)
        // seen from the centre (100,50) gives atan2(10,100) of about 0.0997, so sector 1 is taken.
        if ((tathand < tatcc) && (tathand >= 0.000000D)) {
            // area mapping 1
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.width;
            pts[1].y = bounds.y;
            pts[2].x = bounds.width;
            pts[2].y = bounds.y + ((height1 * 47) / 80);
            pts[3].x = bounds.x + adjValue1;
            pts[3].y = bounds.y + adjValue2;
            pts[4].x = bounds.width;
            pts[4].y = bounds.y + ((height1 * 67) / 80);
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.x;
            pts[6].y = bounds.height;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand >= tatcc) && (tathand < (PI / 2))) {
            // area mapping 2
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x;
            pts[1].y = bounds.height;
            pts[2].x = bounds.x + ((width1 * 47) / 80);
            pts[2].y = bounds.height;
            pts[3].x = bounds.x + adjValue1;
            pts[3].y = bounds.y + adjValue2;
            pts[4].x = bounds.x + ((width1 * 67) / 80);
            pts[4].y = bounds.height;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.width;
            pts[6].y = bounds.y;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand < ((PI) - tatcc)) && (tathand >= (PI / 2))) {
            // area mapping 3
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x;
            pts[1].y = bounds.height;
            pts[2].x = bounds.x + ((width1 * 13) / 80);
            pts[2].y = bounds.height;
            pts[3].x = bounds.x + adjValue1;
            pts[3].y = bounds.y + adjValue2;
            pts[4].x = bounds.x + ((width1 * 33) / 80);
            pts[4].y = bounds.height;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.width;
            pts[6].y = bounds.y;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand <= PI) && (tathand >= ((PI) - tatcc))) {
            // area mapping 4
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x;
            pts[1].y = bounds.y + ((height1 * 47) / 80);
            pts[2].x = bounds.x + adjValue1;
            pts[2].y = bounds.y + adjValue2;
            pts[3].x = bounds.x;
            pts[3].y = bounds.y + ((height1 * 67) / 80);
            pts[4].x = bounds.x;
            pts[4].y = bounds.height;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.width;
            pts[6].y = bounds.y;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand <= (tatcc - (PI))) && (tathand > -(PI))) {
            // area mapping 5
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x;
            pts[1].y = bounds.y + ((height1 * 13) / 80);
            pts[2].x = bounds.x + adjValue1;
            pts[2].y = bounds.y + adjValue2;
            pts[3].x = bounds.x;
            pts[3].y = bounds.y + ((height1 * 33) / 80);
            pts[4].x = bounds.x;
            pts[4].y = bounds.height;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.width;
            pts[6].y = bounds.y;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand < -(PI / 2)) && (tathand >= (tatcc - (PI)))) {
            // area mapping 6
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x + ((width1 * 13) / 80);
            pts[1].y = bounds.y;
            pts[2].x = bounds.x + adjValue1;
            pts[2].y = bounds.y + adjValue2;
            pts[3].x = bounds.x + ((width1 * 33) / 80);
            pts[3].y = bounds.y;
            pts[4].x = bounds.width;
            pts[4].y = bounds.y;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.x;
            pts[6].y = bounds.height;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand < -(tatcc)) && (tathand >= -(PI / 2))) {
            // area mapping 7
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.x + ((width1 * 47) / 80);
            pts[1].y = bounds.y;
            pts[2].x = bounds.x + adjValue1;
            pts[2].y = bounds.y + adjValue2;
            pts[3].x = bounds.x + ((width1 * 67) / 80);
            pts[3].y = bounds.y;
            pts[4].x = bounds.width;
            pts[4].y = bounds.y;
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.x;
            pts[6].y = bounds.height;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        } else if ((tathand < 0) && (tathand > -(tatcc))) {
            // area mapping 8
            pts[0].x = bounds.x;
            pts[0].y = bounds.y;
            pts[1].x = bounds.width;
            pts[1].y = bounds.y;
            pts[2].x = bounds.width;
            pts[2].y = bounds.y + ((height1 * 13) / 80);
            pts[3].x = bounds.x + adjValue1;
            pts[3].y = bounds.y + adjValue2;
            pts[4].x = bounds.width;
            pts[4].y = bounds.y + ((height1 * 33) / 80);
            pts[5].x = bounds.width;
            pts[5].y = bounds.height;
            pts[6].x = bounds.x;
            pts[6].y = bounds.height;
            pts[7].x = bounds.x;
            pts[7].y = bounds.y;
        }

        // display dc
        if (null == extstream) {
            // The path visits all eight points in order; pts[7] already repeats pts[0] in every
            // sector, and the extra lineTo back to pts[0] keeps the outline closed.
            GeneralPath gp = new GeneralPath();
            gp.moveTo(pts[0].x, pts[0].y);
            for (int jj = 1; jj < 8; ++jj) {
                gp.lineTo(pts[jj].x, pts[jj].y);
            }
            gp.lineTo(pts[0].x, pts[0].y);
            // The fill is painted before the outline, so the pen stroke stays on top of the fill's
            // border.
            if (filled == true) {
                pdc.setColor(fc);
                pdc.fill(gp);
            }
            pdc.setColor(pc);
            pdc.draw(gp);
        } else {
            // The stream path records the pen color for the line, and the fill color only when
            // filled; otherwise white is recorded as the fill.
            if (filled == true) {
                docext.snbd_add_linecolor(extstream, pc.hashCode());
                docext.snbd_add_fillcolor(extstream, fc.hashCode());
            } else {
                docext.snbd_add_linecolor(extstream, pc.hashCode());
                docext
                        .snbd_add_fillcolor(extstream, java.awt.Color.white.hashCode());
            }
            // The same eight points are emitted twice, first with the boolean flag false and then
            // true, both with the pen width passed through toPoints at the stream's horizontal
            // dpi.
            docext.snbd_add_polygon(extstream, pts, 8, false, (float) toPoints(penWidth,
                    extstream.getXdpi()), "mitre");
            docext.snbd_add_polygon(extstream, pts, 8, true, (float) toPoints(penWidth,
                    extstream.getXdpi()), "mitre");
        }

        return (0);
    }

    /**
     * Draws a pentagon for the front face and a triangle for a darker side facet. cVol sets how
     * far the lower-right corner is cut in, and the depth is scaled by the box's aspect ratio.
     */
    static int drawCube(Graphics2D pdc, Rectangle bounds, int cVol, int regFclr, int regPclr,
            int p5, int governor, SNBD_EXTSTREAM extstream) {
        // Computed as cVol times |height| divided by |width|. For example, a box from (0,0) to
        // (200,100) with cVol 40 gives 40*100/200 = 20. A zero horizontal extent makes the integer
        // division throw ArithmeticException.
        int depthPerspective;
        int[] xpoints = new int[5];
        int[] ypoints = new int[5];
        int[] tx = new int[3];
        int[] ty = new int[3];

        // compute perspective factor
        depthPerspective = (cVol * (java.lang.Math.abs(bounds.height - bounds.y)))
                / (java.lang.Math.abs(bounds.width - bounds.x));

        // set pen color & params
        Color pc = new Color(toBgr(regPclr));

        // set fill color
        Color fc = new Color(toBgr(regFclr));

        xpoints[0] = bounds.x;
        ypoints[0] = bounds.y;

        xpoints[1] = bounds.width;
        ypoints[1] = bounds.y;

        xpoints[2] = bounds.width;
        // The right edge stops depthPerspective above the bottom, and the bottom edge stops cVol
        // short of the right. The slanted edge between these two points is shared with the shaded
        // triangle.
        ypoints[2] = bounds.height - depthPerspective;

        xpoints[3] = bounds.width - cVol;
        ypoints[3] = bounds.height;

        xpoints[4] = bounds.x;
        ypoints[4] = bounds.height;

        // The front face is filled and then outlined in the pen color; on the stream path it is
        // recorded as a polygon with the governor width converted by toPoints.
        if (null == extstream) {
            // dc fill
            pdc.setColor(fc);
            pdc.fillPolygon(xpoints, ypoints, 5);

            // dc paint
            pdc.setColor(pc);
            pdc.drawPolygon(xpoints, ypoints, 5);
        } else {
            Point[] pts = toPoints(xpoints, ypoints, 5);
            docext.snbd_add_linecolor(extstream, pc.hashCode());
            docext.snbd_add_fillcolor(extstream, fc.hashCode());
            docext.snbd_add_polygon(extstream, pts, pts.length, true, (float) toPoints(governor,
                    extstream.getXdpi()), "mitre");
        }

        // create third face
        int red = (regFclr >> 16) & 0xFF;
        int green = (regFclr >> 8) & 0xFF;
        int blue = (regFclr & 0xFF);

        // fill in color, reduced by 10 percent
        red = (red * 90) / 100;
        green = (green * 90) / 100;
        blue = (blue * 90) / 100;

        // Each channel of regFclr is cut to 90% with integer division, so 255 becomes 229 and 200
        // becomes 180. The Color is built as (blue, green, red), which puts the byte from bits
        // 16-23 into the blue slot.
        Color shade = new Color(blue, green, red);
        // The shade is set on pdc on both paths, before extstream is tested, so this line runs
        // even when the output goes to the stream.
        pdc.setColor(shade);

        if (null != extstream) {
            docext.snbd_add_fillcolor(extstream, shade.hashCode());
        }

        // Triangle between the two ends of the slanted edge and a third point on the depth line.
        // With cVol 40 that point's x is 200 - 0.617*40 = 175.32, truncated to 175.
        tx[0] = bounds.width;
        ty[0] = bounds.height - depthPerspective;

        tx[1] = bounds.width - cVol;
        ty[1] = bounds.height;

        tx[2] = (int) ((bounds.width) - ((double) 0.617D * cVol));
        ty[2] = bounds.height - depthPerspective;

        // The facet is filled in the shade color still set on pdc, then outlined with the pen.
        if (null == extstream) {
            // dc draw
            pdc.fillPolygon(tx, ty, 3);
            pdc.setColor(pc);
            pdc.drawPolygon(tx, ty, 3);

            // KLUDGE : restore colors
            pdc.setColor(fc);
        } else {
            // On the stream path, line and fill colors are recorded again before the facet
            // polygon, after the shade fill color recorded above.
            Point[] pts = toPoints(tx, ty, 3);
            docext.snbd_add_linecolor(extstream, pc.hashCode());
            docext.snbd_add_fillcolor(extstream, fc.hashCode());
            docext.snbd_add_polygon(extstream, pts, pts.length, true, (float) toPoints(governor,
                    extstream.getXdpi()), "mitre");
        }

        return (0);
    }

    /**
     * Fills an isosceles triangle inset by p1 on every side. Type 0 puts the apex at the right
     * edge, and any other type puts it at the left edge, at mid-height in both cases. The fourth
     * point repeats the first to close the shape.
     */
    static int drawTriangle(Graphics2D pdc, Rectangle bounds, int p1, int clrA, int clrB, int p3,
            int type, SNBD_EXTSTREAM extstream) {
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];

        // Example: bounds (0,0) to (100,60) with p1 5 give (5,5), (5,55) and the apex (95,30).
        if (0 == type) {
            xPoints[0] = bounds.x + p1;
            yPoints[0] = bounds.y + p1;

            xPoints[1] = bounds.x + p1;
            yPoints[1] = bounds.height - p1;

            xPoints[2] = bounds.width - p1;
            yPoints[2] = bounds.y + ((bounds.height - bounds.y) / 2);

            xPoints[3] = bounds.x + p1;
            yPoints[3] = bounds.y + p1;
        } else {
            xPoints[0] = bounds.width - p1;
            yPoints[0] = bounds.y + p1;

            xPoints[1] = bounds.width - p1;
            yPoints[1] = bounds.height - p1;

            xPoints[2] = bounds.x + p1;
            yPoints[2] = bounds.y + ((bounds.height - bounds.y) / 2);

            xPoints[3] = bounds.width - p1;
            yPoints[3] = bounds.y + p1;
        }

        // create colors
        Color color = new Color(clrA & 0xff, (clrA >> 8) & 0xFF, (clrA >> 16) & 0xFF);
        // Only a fill is done on the Graphics2D path, with no outline. The Color takes red from
        // clrA's low byte, green from bits 8-15 and blue from bits 16-23.
        if (null == extstream) {

            // dc render
            pdc.setColor(color);
            pdc.fillPolygon(xPoints, yPoints, 4);
        } else {
            // Here the line and fill colors are passed as the toBgr values of clrA directly, and
            // p3 supplies the stroke width through toPoints.
            Point[] pts = toPoints(xPoints, yPoints, 4);
            docext.snbd_add_linecolor(extstream, toBgr(clrA));
            docext.snbd_add_fillcolor(extstream, toBgr(clrA));
            docext
                    .snbd_add_polygon(extstream, pts, 4, true, (float) toPoints(p3, extstream.getXdpi()),
                            "miter");
        }
        return (0);
    }

    /**
     * Draws a shape from the apex (x + amount, top) down to the bottom-right and bottom-left
     * corners, which is three distinct vertices plus a closing repeat. drawType selects filled
     * versus outline-only.
     */
    static int drawSlantedShape(Graphics2D pdc, Rectangle bounds, int amount, int clrA, int clrB,
            int p3, int governor, int drawType, SNBD_EXTSTREAM extstream) {
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        // amount moves the apex right from the left edge; 0 puts it straight above the bottom-left
        // corner.
        xPoints[0] = bounds.x + amount;
        yPoints[0] = bounds.y;
        xPoints[1] = bounds.width;
        yPoints[1] = bounds.height;
        xPoints[2] = bounds.x;
        yPoints[2] = bounds.height;
        xPoints[3] = bounds.x + amount;
        yPoints[3] = bounds.y;

        // set pen color & params
        Color pc = new Color(toBgr(clrB));

        // set fill color
        Color fc = new Color(toBgr(clrA));

        // render
        if (drawType != 0) {
            // Filled mode: fill with clrA's color, then outline with clrB's color.
            if (null == extstream) {

                // dc render
                pdc.setColor(fc);
                pdc.fillPolygon(xPoints, yPoints, 4);

                // dc paint
                pdc.setColor(pc);
                pdc.drawPolygon(xPoints, yPoints, 4);
            } else {
                // The stream call uses the three-argument polygon overload, with no width or join
                // style.
                Point[] pts = toPoints(xPoints, yPoints, 4);
                docext.snbd_add_linecolor(extstream, fc.hashCode());
                docext.snbd_add_fillcolor(extstream, fc.hashCode());
                docext.snbd_add_polygon(extstream, pts, 4);
            }
        } else {
            // Outline-only mode: since the fourth point repeats the first, the polyline still
            // traces a closed outline.
            if (null == extstream) {
                pdc.setColor(pc);
                pdc.drawPolyline(xPoints, yPoints, 4);
            } else {
                Point[] pts = toPoints(xPoints, yPoints, 4);
                docext.snbd_add_linecolor(extstream, pc.hashCode());
                docext.snbd_add_polygon(extstream, pts, pts.length, false, (float) toPoints(governor,
                        extstream.getXdpi()), "mitre");
            }
        }
        return (0);
    }

    /**
     * Draws an octagon by cutting each corner of the box by amount along both edges; the ninth
     * point closes the loop.
     */
    static int drawCutCornerRect(Graphics2D pdc, Rectangle bounds, int amount, int clrA, int clrB,
            int p4, int p5, SNBD_EXTSTREAM extstream) {
        int sx = bounds.x;
        int sy = bounds.y;
        int ex = bounds.width;
        int ey = bounds.height;

        // outline
        int[] xPoints = new int[9];
        int[] yPoints = new int[9];
        // Example: bounds (0,0) to (100,80) with amount 10 give (10,0), (90,0), (100,10),
        // (100,70), (90,80), (10,80), (0,70), (0,10). An amount above half the width or height
        // makes opposite cut points cross and the outline self-intersect.
        xPoints[0] = sx + amount;
        yPoints[0] = sy;
        xPoints[1] = ex - amount;
        yPoints[1] = sy;
        xPoints[2] = ex;
        yPoints[2] = sy + amount;
        xPoints[3] = ex;
        yPoints[3] = ey - amount;
        xPoints[4] = ex - amount;
        yPoints[4] = ey;
        xPoints[5] = sx + amount;
        yPoints[5] = ey;
        xPoints[6] = sx;
        yPoints[6] = ey - amount;
        xPoints[7] = sx;
        yPoints[7] = sy + amount;
        xPoints[8] = sx + amount;
        yPoints[8] = sy;

        // set pen color & params
        Color pc = new Color(toBgr(clrB));

        // set fill color
        Color fc = new Color(toBgr(clrA));

        // The fill goes first so that the pen outline is drawn over its edge.
        if (null == extstream) {

            // dc fill
            pdc.setColor(fc);
            pdc.fillPolygon(xPoints, yPoints, 9);

            // dc paint
            pdc.setColor(pc);
            pdc.drawPolygon(xPoints, yPoints, 9);
        } else {
            // The outline is recorded with the short polygon overload, without the governor-based
            // width that the other shapes pass.
            Point[] pts = toPoints(xPoints, yPoints, 9);
            docext.snbd_add_linecolor(extstream, pc.hashCode());
            docext.snbd_add_fillcolor(extstream, fc.hashCode());
            docext.snbd_add_polygon(extstream, pts, pts.length);
        }
        return (0);
    }

    /**
     * Draws a flat-topped hexagon: the top and bottom edges are inset by offset, and the left and
     * right points sit at mid-height on the box edges.
     */
    static int drawHexagon2(Graphics2D pdc, Rectangle bounds, int offset, int clrA, int clrB,
            int p4, int governor, SNBD_EXTSTREAM extstream) {
        // compute borders
        int[] xPoints = new int[7];
        int[] yPoints = new int[7];
        xPoints[0] = bounds.x + offset;
        yPoints[0] = bounds.y;
        xPoints[1] = bounds.width - offset;
        yPoints[1] = bounds.y;
        xPoints[2] = bounds.width;
        // The unsigned shift halves the sum of top and bottom, which is only the midpoint while
        // that sum is non-negative.
        yPoints[2] = (bounds.y + bounds.height) >>> 1;
        xPoints[3] = bounds.width - offset;
        yPoints[3] = bounds.height;
        xPoints[4] = bounds.x + offset;
        yPoints[4] = bounds.height;
        xPoints[5] = bounds.x;
        yPoints[5] = (bounds.y + bounds.height) >>> 1;
        xPoints[6] = bounds.x + offset;
        yPoints[6] = bounds.y;

        // set pen color & params
        Color pc = new Color(toBgr(clrB));

        // set fill color
        Color fc = new Color(toBgr(clrA));

        // Fill before outline, as with the other shapes, so the stroke stays visible.
        if (null == extstream) {

            // dc fill
            pdc.setColor(fc);
            pdc.fillPolygon(xPoints, yPoints, 7);

            // dc paint
            pdc.setColor(pc);
            pdc.drawPolygon(xPoints, yPoints, 7);
        } else {
            Point[] pts = toPoints(xPoints, yPoints, 7);
            docext.snbd_add_linecolor(extstream, pc.hashCode());
            docext.snbd_add_fillcolor(extstream, fc.hashCode());
            // The points are emitted twice, first with the short overload and then with the flag
            // false and the governor width converted by toPoints.
            docext.snbd_add_polygon(extstream, pts, 7);
            docext.snbd_add_polygon(extstream, pts, pts.length, false, (float) toPoints(governor,
                    extstream.getXdpi()), "mitre");
        }
        return (0);
    }

    /**
     * Draws a plus-shaped cross by cutting an offset-sized square from each corner of the box; the
     * thirteenth point closes the twelve-sided outline.
     */
    static int drawCross(Graphics2D pdc, Rectangle bounds, int offset, int clrA, int clrB, int p4,
            int governor, SNBD_EXTSTREAM extstream) {
        int[] xPoints = new int[13];
        int[] yPoints = new int[13];
        // Example: bounds (0,0) to (90,90) with offset 30 give arms 30 wide whose centre square
        // spans 30 to 60 on both axes.
        xPoints[0] = bounds.x + offset;
        yPoints[0] = bounds.y;
        xPoints[1] = bounds.width - offset;
        yPoints[1] = bounds.y;
        xPoints[2] = bounds.width - offset;
        yPoints[2] = bounds.y + offset;
        xPoints[3] = bounds.width;
        yPoints[3] = bounds.y + offset;
        xPoints[4] = bounds.width;
        yPoints[4] = bounds.height - offset;
        xPoints[5] = bounds.width - offset;
        yPoints[5] = bounds.height - offset;
        xPoints[6] = bounds.width - offset;
        yPoints[6] = bounds.height;
        xPoints[7] = bounds.x + offset;
        yPoints[7] = bounds.height;
        xPoints[8] = bounds.x + offset;
        yPoints[8] = bounds.height - offset;
        xPoints[9] = bounds.x;
        yPoints[9] = bounds.height - offset;
        xPoints[10] = bounds.x;
        yPoints[10] = bounds.y + offset;
        xPoints[11] = bounds.x + offset;
        yPoints[11] = bounds.y + offset;
        xPoints[12] = bounds.x + offset;
        yPoints[12] = bounds.y;

        // set pen color & params
        Color pc = new Color(toBgr(clrB));

        // set fill color
        Color fc = new Color(toBgr(clrA));

        // The Graphics2D path fills and then outlines; the stream path records the polygon twice,
        // as drawHexagon2 does.
        if (null == extstream) {

            // dc fill
            pdc.setColor(fc);
            pdc.fillPolygon(xPoints, yPoints, 13);

            // dc paint
            pdc.setColor(pc);
            pdc.drawPolygon(xPoints, yPoints, 13);
        } else {
            Point[] pts = toPoints(xPoints, yPoints, 13);
            docext.snbd_add_linecolor(extstream, pc.hashCode());
            docext.snbd_add_fillcolor(extstream, fc.hashCode());
            docext.snbd_add_polygon(extstream, pts, 13);
            docext.snbd_add_polygon(extstream, pts, pts.length, false, (float) toPoints(governor,
                    extstream.getXdpi()), "mitre");
        }
        return (0);
    }

    /**
     * Draws an upward arrow with its tip at the top centre. The head reaches offset down from the
     * top across the full width, and the shaft is inset by p4 from each side down to the bottom.
     */
    static int drawArrowUp(Graphics2D pdc, Rectangle bounds, int offset, int p4, int clrA,
            int clrB, int p7, int governor, int typeDraw, SNBD_EXTSTREAM extstream) {
        int[] xPoints = new int[8];
        int[] yPoints = new int[8];
        // Example: bounds (0,0) to (100,200) with offset 50 and p4 30 put the tip at (50,0), the
        // head base at y 50, and the shaft from x 30 to 70.
        xPoints[0] = bounds.x;
        yPoints[0] = bounds.y + offset;
        xPoints[1] = (bounds.x + bounds.width) >>> 1;
        yPoints[1] = bounds.y;
        xPoints[2] = bounds.width;
        yPoints[2] = bounds.y + offset;
        xPoints[3] = bounds.width - p4;
        yPoints[3] = bounds.y + offset;
        xPoints[4] = bounds.width - p4;
        yPoints[4] = bounds.height;
        xPoints[5] = bounds.x + p4;
        yPoints[5] = bounds.height;
        xPoints[6] = bounds.x + p4;
        yPoints[6] = bounds.y + offset;
        xPoints[7] = bounds.x;
        yPoints[7] = bounds.y + offset;

        // set pen color & params
        Color pc = new Color(toBgr(clrB));

        // set fill color
        Color fc = new Color(toBgr(clrA));

        // A nonzero typeDraw fills and then outlines; zero only strokes the outline.
        if (typeDraw != 0) {
            if (null == extstream) {

                // dc fill
                pdc.setColor(fc);
                pdc.fillPolygon(xPoints, yPoints, 8);

                // dc paint
                pdc.setColor(pc);
                pdc.drawPolygon(xPoints, yPoints, 8);
            } else {
                Point[] pts = toPoints(xPoints, yPoints, 8);
                docext.snbd_add_linecolor(extstream, pc.hashCode());
                docext.snbd_add_fillcolor(extstream, fc.hashCode());
                docext.snbd_add_polygon(extstream, pts, 8);
            }
        } else {
            // In outline-only mode the last point equals the first, so the polyline closes; on the
            // stream the points go out with the flag false and the governor width.
            if (null == extstream) {
                pdc.setColor(pc);
                pdc.drawPolyline(xPoints, yPoints, 8);
            } else {
                Point[] pts = toPoints(xPoints, yPoints, 8);
                docext.snbd_add_linecolor(extstream, pc.hashCode());
                docext.snbd_add_polygon(extstream, pts, pts.length, false, (float) toPoints(governor,
                        extstream.getXdpi()), "mitre");
            }
        }
        return (0);
    }

}
