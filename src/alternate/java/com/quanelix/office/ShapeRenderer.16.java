/*
 * Draws decorative outlines into a rectangle whose width and height fields hold the right and
 * bottom edges, since every centre is computed as (width + x) / 2. Each drawing method takes one
 * of two routes, chosen per step. When extStream is null it paints directly with Graphics2D.
 * Otherwise it emits vector commands through docext helpers, converting pixel coordinates to
 * points with the stream's DPI. Packed colour ints pass through toBgr before a Color is built.
 * Every method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Renders geometric shapes and text into Graphics2D or vector streams.
 */
final class ShapeRenderer {

    /**
     * Lays a ring of equal ovals around the box, fills its inner half with a rectangle, and adds
     * three small ovals below the bottom edge. With x=0, y=0, width=600, height=300 the big ovals
     * are 200 by 100 (one third of each side). The inner rectangle covers (150,75) to (450,225).
     */
    static int drawOvalFrame(Graphics2D g2d, Rectangle rect, int radius, int shapeAdjust, int fillColor, int lineColor,
            int offsetX, int width, SNBD_EXTSTREAM extStream) {
        // For the 600 by 300 example this gives a centre of (300,150), half extents of 300 and
        // 150, nudges of 12 and 6, and oval radii of 100 and 50.
        int centerX = (rect.width + rect.x) / 2;
        int centerY = (rect.height + rect.y) / 2;
        int halfWidth = (rect.width - rect.x) / 2;
        int halfHeight = (rect.height - rect.y) / 2;
        // Two percent of each side, truncated toward zero. It shifts some ovals so that neighbours
        // do not line up exactly.
        int delta = (int) (Math.abs(rect.width - rect.x) * 0.02);
        int opposingDelta = (int) (Math.abs(rect.height - rect.y) * 0.02);
        int ellipse = (rect.width - rect.x) / 6;
        int ellipseHeight = (rect.height - rect.y) / 6;
        Color line = new Color(toBgr(lineColor));
        Color fill = new Color(toBgr(fillColor));

        // Each oval is filled first and then outlined with a full 360 degree arc, so the outline
        // stays visible on top of the fill.
        if (null == extStream) {
            g2d.setColor(fill);
            // The left oval touches rect.x and is raised by opposingDelta, while the right oval
            // touches the right edge and is lowered by the same amount. In the example they start
            // at y=94 and y=106.
            g2d.fillOval(rect.x, centerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.fillOval(rect.width - 2 * ellipse, centerY - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rect.x, centerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0, 360);
            g2d.drawArc(rect.width - 2 * ellipse, centerY - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight,
                    0, 360);
        } else {
            // In the stream route the fill colour is set once before the ellipses and the line
            // colour before the arcs. The ellipses are passed true and the arcs false for their
            // last argument.
            docext.snbd_add_fillcolor(extStream, fill.hashCode());
            drawEllipse(extStream, rect.x, centerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight, fillColor,
                    lineColor, width, true);
            drawEllipse(extStream, rect.width - 2 * ellipse, centerY - ellipseHeight + opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, fillColor, lineColor, width, true);
            docext.snbd_add_linecolor(extStream, line.hashCode());
            drawArc(extStream, rect.x, centerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0, 360,
                    fill, line, width, false);
            drawArc(extStream, rect.width - 2 * ellipse, centerY - ellipseHeight + opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, 0, 360, fill, line, width, false);
        }
        // A quarter of the way in from the left and top. In the example this is (150,75), so this
        // oval's centre sits on the inner rectangle's top left corner.
        int innerX = rect.x + halfWidth / 2;
        int innerY = rect.y + halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(innerX - ellipse, innerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(innerX - ellipse, innerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0, 360);
        } else {
            drawEllipse(extStream, innerX - ellipse, innerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight,
                    fillColor, lineColor, width, true);
            drawArc(extStream, innerX - ellipse, innerY - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight,
                    0, 360, fill, line, width, false);
        }
        // Same as centerX. The oval's bottom rests on the bottom edge because its top is
        // rect.height minus its full height.
        int midX = (rect.width + rect.x) / 2;
        int bottomY = (rect.height + rect.y) / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(midX - ellipse, rect.height - 2 * ellipseHeight, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(midX - ellipse, rect.height - 2 * ellipseHeight, 2 * ellipse, 2 * ellipseHeight, 0, 360);
        } else {
            drawEllipse(extStream, midX - ellipse, rect.height - 2 * ellipseHeight, 2 * ellipse, 2 * ellipseHeight,
                    fillColor, lineColor, width, true);
            drawArc(extStream, midX - ellipse, rect.height - 2 * ellipseHeight, 2 * ellipse, 2 * ellipseHeight, 0,
                    360, fill, line, width, false);
        }
        // Three quarters across and three quarters down, i.e. the inner rectangle's bottom right
        // corner, raised by opposingDelta.
        int rightX = rect.width - halfWidth / 2;
        int bottomYInner = rect.height - halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(rightX - ellipse, bottomYInner - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rightX - ellipse, bottomYInner - ellipseHeight - opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0,
                    360);
        } else {
            drawEllipse(extStream, rightX - ellipse, bottomYInner - ellipseHeight - opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, fillColor, lineColor, width, true);
            drawArc(extStream, rightX - ellipse, bottomYInner - ellipseHeight - opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, 0, 360, fill, line, width, false);
        }
        // Bottom left corner of the inner rectangle, this time lowered by opposingDelta.
        int leftX = rect.x + halfWidth / 2;
        int bottomYInner2 = rect.height - halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(leftX - ellipse, bottomYInner2 - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(leftX - ellipse, bottomYInner2 - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0,
                    360);
        } else {
            drawEllipse(extStream, leftX - ellipse, bottomYInner2 - ellipseHeight + opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, fillColor, lineColor, width, true);
            drawArc(extStream, leftX - ellipse, bottomYInner2 - ellipseHeight + opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, 0, 360, fill, line, width, false);
        }
        int leftXInner = rect.x + halfWidth / 2;
        int bottomYInner3 = rect.height - halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            // This oval hugs the left edge, moved right by delta and up by twice opposingDelta. In
            // the example it sits at (12,163).
            g2d.fillOval(rect.x + delta, bottomYInner3 - ellipseHeight - 2 * opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rect.x + delta, bottomYInner3 - ellipseHeight - 2 * opposingDelta, 2 * ellipse, 2 * ellipseHeight,
                    0, 360);
        } else {
            drawEllipse(extStream, rect.x + delta, bottomYInner3 - ellipseHeight - 2 * opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, fillColor, lineColor, width, true);
            drawArc(extStream, rect.x + delta, bottomYInner3 - ellipseHeight - 2 * opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, 0, 360, fill, line, width, false);
        }
        // halfWidth * 5 / 6 is five twelfths of the width, 250 in the example. The oval at 132
        // uses seven twelfths (350), so the pair straddles the top centre.
        int rightSlotX = rect.x + halfWidth * 5 / 6;
        int middleY = rect.y + halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            // Dropped by opposingDelta, unlike the next two top ovals, which start exactly on
            // rect.y.
            g2d.fillOval(rightSlotX - ellipse, rect.y + opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rightSlotX - ellipse, rect.y + opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0, 360);
        } else {
            drawEllipse(extStream, rightSlotX - ellipse, rect.y + opposingDelta, 2 * ellipse, 2 * ellipseHeight, fillColor,
                    lineColor, width, true);
            drawArc(extStream, rightSlotX - ellipse, rect.y + opposingDelta, 2 * ellipse, 2 * ellipseHeight, 0, 360, fill,
                    line, width, false);
        }
        int leftSlotX = rect.x + halfWidth * 7 / 6;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(leftSlotX - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(leftSlotX - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, 0, 360);
        } else {
            drawEllipse(extStream, leftSlotX - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, fillColor, lineColor,
                    width, true);
            drawArc(extStream, leftSlotX - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, 0, 360, fill, line, width,
                    false);
        }
        // Despite its name this is an x coordinate, three quarters across (450 in the example).
        int rightSlotY = rect.width - halfWidth / 2;
        int topY = rect.y + halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(rightSlotY - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rightSlotY - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, 0, 360);
        } else {
            drawEllipse(extStream, rightSlotY - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, fillColor, lineColor,
                    width, true);
            drawArc(extStream, rightSlotY - ellipse, rect.y, 2 * ellipse, 2 * ellipseHeight, 0, 360, fill, line, width,
                    false);
        }
        int leftSlotY = rect.y + halfHeight / 2;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(rect.width - 2 * ellipse, leftSlotY - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight);
            g2d.setColor(line);
            g2d.drawArc(rect.width - 2 * ellipse, leftSlotY - ellipseHeight + opposingDelta, 2 * ellipse, 2 * ellipseHeight,
                    0, 360);
            // The rectangle is filled after the ring in the Graphics2D route. It therefore hides
            // the parts of the oval outlines that fall inside the box's inner half and leaves only
            // the scalloped outer border.
            g2d.setColor(fill);
            g2d.fillRect(rect.x + halfWidth / 2, rect.y + halfHeight / 2, rect.width - rect.x - halfWidth,
                    rect.height - rect.y - halfHeight);
        } else {
            drawEllipse(extStream, rect.width - 2 * ellipse, leftSlotY - ellipseHeight + opposingDelta,
                    2 * ellipse, 2 * ellipseHeight, fillColor, lineColor, width, true);
            drawArc(extStream, rect.width - 2 * ellipse, leftSlotY - ellipseHeight + opposingDelta, 2 * ellipse,
                    2 * ellipseHeight, 0, 360, fill, line, width, false);
            drawRectangle(extStream, rect.x + halfWidth / 2, rect.y + halfHeight / 2, rect.width - rect.x - halfWidth,
                    rect.height - rect.y - halfHeight, width, true);
        }
        // The three small ovals grow as they approach the box. In the example this first one is 18
        // by 9 at (19,351), the next is 30 by 15 at (30,322), and the last is 50 by 25 at
        // (62,275), which overlaps the bottom edge.
        int tinyWide = (rect.width - rect.x) / 32;
        int tinyTall = (rect.height - rect.y) / 32;
        int tinyOffset = (rect.width - rect.x) / 16;
        int tinyGap = (rect.height - rect.y) / 5;
        if (null == extStream) {
            g2d.setColor(fill);
            // Its top is tinyGap below the bottom edge minus its own height, so it lies entirely
            // outside the rectangle unless tinyGap is smaller than tinyTall.
            g2d.fillOval(rect.x + tinyOffset - tinyWide, rect.height + tinyGap - tinyTall, tinyWide, tinyTall);
            g2d.setColor(line);
            g2d.drawOval(rect.x + tinyOffset - tinyWide, rect.height + tinyGap - tinyTall, tinyWide, tinyTall);
        } else {
            drawEllipse(extStream, rect.x + tinyOffset - tinyWide, rect.height + tinyGap - tinyTall, tinyWide, tinyTall,
                    fillColor, lineColor, width, true);
        }
        // Five percent of each side, truncated to an int, so very small boxes can produce
        // zero-sized ovals.
        int smallWide = (int) ((rect.width - rect.x) * 0.05);
        int smallTall = (int) ((rect.height - rect.y) * 0.05);
        int smallOffset = (rect.width - rect.x) / 10;
        int smallGap = (rect.height - rect.y) / 8;
        if (null == extStream) {
            g2d.setColor(fill);
            g2d.fillOval(rect.x + smallOffset - smallWide, rect.height + smallGap - smallTall, smallWide, smallTall);
            g2d.setColor(line);
            g2d.drawOval(rect.x + smallOffset - smallWide, rect.height + smallGap - smallTall, smallWide, smallTall);
        } else {
            drawEllipse(extStream, rect.x + smallOffset - smallWide, rect.height + smallGap - smallTall, smallWide,
                    smallTall, fillColor, lineColor, width, true);
        }
        int nanoWide = (rect.width - rect.x) / 12;
        int nanoTall = (rect.height - rect.y) / 12;
        int nanoOffset = (rect.width - rect.x) * 3 / 16;
        int nanoGap = (rect.height - rect.y) / 8;
        if (null == extStream) {
            g2d.setColor(fill);
            // No gap is added here, so this oval's bottom lies on rect.height.
            g2d.fillOval(rect.x + nanoOffset - nanoWide, rect.height - nanoTall, nanoWide, nanoTall);
            g2d.setColor(line);
            g2d.drawOval(rect.x + nanoOffset - nanoWide, rect.height - nanoTall, nanoWide, nanoTall);
        } else {
            drawEllipse(extStream, rect.x + nanoOffset - nanoWide, rect.height - nanoTall, nanoWide, nanoTall,
                    fillColor, lineColor, width, true);
        }
        // Always 0, whatever was drawn.
        return 0;
    }

    /**
     * Traces a star of numPoints tips between an outer ellipse and an inner ellipse that is
     * innerRadius pixels smaller horizontally. The inner ellipse shrinks vertically by the same
     * proportion. The result is then filled and outlined on g2d.
     */
    static int drawStar(Graphics2D g2d, Rectangle rect, int numPoints, int innerRadius, int fillColor, int lineColor,
            int offsetX, int penWidth, int isFilled, SNBD_EXTSTREAM extStream) {
        int innerRadiusY = 0;
        Color line = new Color(toBgr(lineColor));
        // A zero or negative tip count falls back to 8, which also keeps the angle divisions below
        // from dividing by zero.
        if (numPoints <= 0) numPoints = 8;
        float outerRadiusX = (rect.width - rect.x) / 2.0f;
        float outerRadiusY = (rect.height - rect.y) / 2.0f;
        int innerRadiusX = innerRadius;
        // Scales the inner inset to the box's aspect ratio. With innerRadius 20 on a 200 by 100
        // box the vertical inset is 10. A zero-width box leaves it at 0 and skips the division.
        if (rect.width - rect.x != 0) {
            innerRadiusY = (int) ((float) innerRadiusX * (rect.height - rect.y) / (rect.width - rect.x));
        }
        GeneralPath star = new GeneralPath();
        // Starts at angle -pi/numPoints on the inner ellipse, the same point the loop computes as
        // the first tip's left inner vertex. The path therefore begins where tip 0 rises from the
        // inner ring.
        star.moveTo(
                (int) (((outerRadiusX - innerRadiusX) * Math.cos((-3.1415926535 / (float) numPoints))) + (rect.x + rect.width >>> 1)),
                (int) (((outerRadiusY - innerRadiusY) * Math.sin((-3.1415926535 / (float) numPoints))) + (rect.y + rect.height >>> 1)));
        for (int i = 0; i < numPoints; i++) {
            // Tip i points at angle 2*pi*i/numPoints. For the 200 by 100 box with 8 tips, tip 0
            // lands at (200,50), measured from the centre (100,50).
            float theta = (float) ((i * 2 * 3.1415926535) / (float) numPoints);
            int outerX = (int) ((outerRadiusX * Math.cos(theta)) + (rect.x + rect.width >>> 1));
            int outerY = (int) ((outerRadiusY * Math.sin(theta)) + (rect.y + rect.height >>> 1));
            // Half a step forward gives the inner vertex after the tip. In the example it is on
            // the inner ellipse with radii 80 and 40, at angle pi/8.
            theta += (float) (3.1415926535 / (float) numPoints);
            int rightInnerX = (int) (((outerRadiusX - innerRadiusX) * Math.cos(theta)) + (rect.x + rect.width >>> 1));
            int rightInnerY = (int) (((outerRadiusY - innerRadiusY) * Math.sin(theta)) + (rect.y + rect.height >>> 1));
            if (null == extStream) {
                star.lineTo(outerX, outerY);
            } else {
                docext.snbd_moveto(extStream, (float) toPoints(outerX, extStream.getXdpi()),
                        (float) toPoints(outerY, extStream.getYdpi()));
            }
            if (null == extStream) {
                star.lineTo(outerX, outerY);
                star.lineTo(rightInnerX, rightInnerY);
            } else {
                docext.snbd_add_line(extStream, (float) toPoints(rightInnerX, extStream.getXdpi()),
                        (float) toPoints(rightInnerY, extStream.getYdpi()));
                // In the stream route each tip is emitted as two separate segments that both start
                // at the outer point, one to each neighbouring inner vertex, instead of one
                // continuous outline.
                docext.snbd_moveto(extStream, (float) toPoints(outerX, extStream.getXdpi()),
                        (float) toPoints(outerY, extStream.getYdpi()));
            }
            // A full step back from the half-step angle puts theta half a step before the tip, at
            // the inner vertex preceding it.
            theta -= (float) (6.283185307 / (float) numPoints);
            int leftInnerX = (int) (((outerRadiusX - innerRadiusX) * Math.cos(theta)) + (rect.x + rect.width >>> 1));
            int leftInnerY = (int) (((outerRadiusY - innerRadiusY) * Math.sin(theta)) + (rect.y + rect.height >>> 1));
            if (null == extStream) {
                // In the Graphics2D route the path already reaches each inner vertex in order, so
                // it only needs closing after the final tip to join back to the starting point.
                if (i == numPoints - 1) star.closePath();
            } else {
                docext.snbd_add_line(extStream, (float) toPoints(leftInnerX, extStream.getXdpi()),
                        (float) toPoints(leftInnerY, extStream.getYdpi()));
            }
        }
        // Any nonzero isFilled fills the path with the converted fill colour before the outline is
        // drawn.
        if (isFilled != 0) {
            g2d.setColor(new Color(toBgr(fillColor)));
            // A pen width of zero or less becomes 1. The stroke set here stays on g2d and is used
            // by the outline below; when isFilled is 0 the caller's current stroke applies.
            if (penWidth <= 0) penWidth = 1;
            g2d.setStroke(new BasicStroke(penWidth));
            g2d.fill(star);
        }
        // The outline is drawn on g2d in both routes, after any fill, so it lies on top.
        g2d.setColor(line);
        g2d.draw(star);
        return 0;
    }

    /**
     * Draws the first count - 1 characters of chars with its baseline starting at (rect.x,
     * rect.y), and does nothing when chars is null. count must be at least 1: a count of 0 gives a
     * negative length, which the String constructor rejects with an exception.
     */
    static int drawText(Graphics2D g2d, Rectangle rect, Font font, char[] chars, int count, int align) {
        if (null != chars) {
            g2d.drawString(new String(chars, 0, count - 1), rect.x, rect.y);
        }
        return 0;
    }
}
