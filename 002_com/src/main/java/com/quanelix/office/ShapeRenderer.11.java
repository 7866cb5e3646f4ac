package com.quanelix.office;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

// This file holds part of the ShapeRenderer class, a set of drawing routines for preset shapes.
// This section draws a cylinder, an arrowed cylinder, a dome with a box, a pentagon, a star burst,
// a double arc, a segmented ring and a spoked arc. The rectangle's width and height are used as the
// right and bottom edges, and colors are packed as 0x00BBGGRR. The sign helper used below is
// declared in another part of the class.
final class ShapeRenderer {

    static int drawCylinder2(Graphics2D g2d, Rectangle boundingRectangle, int capWidth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        // Truncates half the cap width, while drawArrowedCylinder rounds it. Example: capWidth 7
        // gives 3 here.
        int halfCap = (int) (capWidth / 2.0 + 0.0);
        // Colors are packed as 0x00BBGGRR, so the low byte is red. Example: 0x0000FF is pure red.
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));

        // The body spans between the two cap centres. Example: x 0, width 100 and capWidth 20 give
        // a body from 10 that is 80 wide.
        g2d.fillRect(boundingRectangle.x + halfCap, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x - capWidth, boundingRectangle.height - boundingRectangle.y);
        // Only the left half of the near cap is drawn. The far cap is a full oval so its end face
        // shows.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, 180);
        g2d.fillOval(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, 180);
        g2d.drawOval(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y);

        // Top and bottom edges run between cap centres. The rectangle's height is the bottom
        // coordinate.
        g2d.drawLine(boundingRectangle.x + halfCap, boundingRectangle.y, boundingRectangle.width - halfCap, boundingRectangle.y);
        g2d.drawLine(boundingRectangle.x + halfCap, boundingRectangle.height, boundingRectangle.width - halfCap, boundingRectangle.height);
        return 0;
    }

    static int drawArrowedCylinder(Graphics2D g2d, Rectangle boundingRectangle, int capWidth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        int halfCap = (int) (capWidth / 2.0 + 0.5);
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));

        // The body starts after the arrow head (capWidth) and stops at the rounded end's centre
        // (halfCap).
        g2d.fillRect(boundingRectangle.x + capWidth, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x - capWidth - halfCap, boundingRectangle.height - boundingRectangle.y);
        // A negative sweep from 90 draws the right half of the end cap, clockwise.
        g2d.fillArc(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, -180);

        xPoints[0] = boundingRectangle.x + capWidth;
        yPoints[0] = boundingRectangle.y;
        xPoints[1] = boundingRectangle.x;
        // The arrow tip sits at the vertical midpoint, at the left edge.
        yPoints[1] = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        xPoints[2] = boundingRectangle.x + capWidth;
        yPoints[2] = boundingRectangle.height;
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);

        g2d.drawArc(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, -180);
        // Outline lines are drawn without a polygon outline, so the seam between the head and the
        // body stays unstroked.
        g2d.drawLine(xPoints[0], yPoints[0], boundingRectangle.width - halfCap, yPoints[0]);

        g2d.drawLine(xPoints[0], yPoints[2], boundingRectangle.width - halfCap, yPoints[2]);
        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);

        g2d.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
        return 0;
    }

    static int drawDomeCylinder(Graphics2D g2d, Rectangle boundingRectangle, int rightInset, int boxHeight,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        // The right edge is the width, so the centre is (x + width) / 2.
        int centerX = (boundingRectangle.x + boundingRectangle.width) / 2;
        double radiusX = (boundingRectangle.width - boundingRectangle.x) >>> 1;
        double radiusY = (boundingRectangle.height - boundingRectangle.y) >>> 1;
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        g2d.setColor(fill);
        g2d.fillOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);

        g2d.setColor(fill);
        // The box spans from the horizontal centre to the right edge, with its bottom on the
        // bounding bottom. The ellipse is drawn first, so the box covers its lower-right part.
        g2d.fillRect(centerX, boundingRectangle.height - boxHeight,
                (boundingRectangle.width - boundingRectangle.x) / 2, boxHeight);
        g2d.setColor(outline);
        // the top edge of the box starts where it meets the ellipse
        int offsetY = (int) (radiusY - boxHeight);
        // Finds x on the ellipse at vertical offset offsetY from its centre, so the box's top edge
        // starts on the curve. Example: box 0..200 × 0..100 with boxHeight 20 gives offsetY 30,
        // and 100·sqrt(1 − 0.36) = 80, so the edge starts at centerX + 80.
        g2d.drawLine(centerX + (int) (radiusX * Math.sqrt(1.0 - offsetY / radiusY * (offsetY / radiusY))),
                boundingRectangle.height - boxHeight,
                boundingRectangle.width - rightInset,
                boundingRectangle.height - boxHeight);
        g2d.drawLine(boundingRectangle.width - rightInset,
                boundingRectangle.height - boxHeight,
                boundingRectangle.width - rightInset,
                boundingRectangle.height);
        g2d.drawLine(boundingRectangle.width - rightInset, boundingRectangle.height, centerX, boundingRectangle.height);
        return 0;
    }

    static int drawPentagon2(Graphics2D g2d, Rectangle boundingRectangle, int pointDepth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];
        xPoints[0] = boundingRectangle.x;
        // The point hangs pointDepth below the side corners, at the bottom centre.
        yPoints[0] = boundingRectangle.height - pointDepth;
        xPoints[1] = boundingRectangle.x;
        yPoints[1] = boundingRectangle.y;
        xPoints[2] = boundingRectangle.width;
        yPoints[2] = boundingRectangle.y;
        xPoints[3] = boundingRectangle.width;
        yPoints[3] = boundingRectangle.height - pointDepth;
        // The bottom vertex is the horizontal midpoint of the box.
        xPoints[4] = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        yPoints[4] = boundingRectangle.height;

        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));
        g2d.fillPolygon(xPoints, yPoints, 5);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 5);
        return 0;
    }

    static int drawStarBurst(Graphics2D g2d, Rectangle boundingRectangle, int rayLength, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        // Each spike's base half-width is 7.5% of the extent. Example: a width of 200 gives 15.
        int spikeHalfWidthX = (int) (0.075 * (boundingRectangle.width - boundingRectangle.x));
        int spikeHalfWidthY = (int) (0.075 * (boundingRectangle.height - boundingRectangle.y));
        int centerX = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        int centerY = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        int radiusX = (boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = (boundingRectangle.height - boundingRectangle.y) / 2;
        // Scales the ray length to the height by the aspect ratio. Example: width 200, height 100
        // and rayLength 20 give 10. Zero width throws ArithmeticException.
        int rayLengthY = Math.abs(boundingRectangle.height - boundingRectangle.y) * rayLength / Math.abs(boundingRectangle.width - boundingRectangle.x);
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        g2d.setColor(fill);
        // The central oval is inset by the ray length on each side, leaving room for the spike
        // tips at the box edges.
        g2d.fillOval(boundingRectangle.x + rayLength, boundingRectangle.y + rayLengthY,
                boundingRectangle.width - boundingRectangle.x - rayLength * 2,
                boundingRectangle.height - boundingRectangle.y - rayLengthY * 2);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x + rayLength, boundingRectangle.y + rayLengthY,
                boundingRectangle.width - boundingRectangle.x - rayLength * 2,
                boundingRectangle.height - boundingRectangle.y - rayLengthY * 2);

        // Spikes reach 81% of the ray length inward, so their bases sit inside the central oval's
        // edge.
        int spikeLengthX = (int) (0.81 * rayLength);
        int spikeLengthY = (int) (0.81 * rayLengthY);
        // top spike
        xPoints[0] = centerX;
        yPoints[0] = boundingRectangle.y;
        xPoints[1] = centerX + spikeHalfWidthX;
        yPoints[1] = boundingRectangle.y + spikeLengthY;
        xPoints[2] = centerX - spikeHalfWidthX;
        yPoints[2] = boundingRectangle.y + spikeLengthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // bottom spike
        xPoints[0] = centerX;
        yPoints[0] = boundingRectangle.height;
        xPoints[1] = centerX + spikeHalfWidthX;
        yPoints[1] = boundingRectangle.height - spikeLengthY;
        xPoints[2] = centerX - spikeHalfWidthX;
        yPoints[2] = boundingRectangle.height - spikeLengthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // left spike
        xPoints[0] = boundingRectangle.x;
        yPoints[0] = centerY;
        xPoints[1] = boundingRectangle.x + spikeLengthX;
        yPoints[1] = centerY - spikeHalfWidthY;
        xPoints[2] = boundingRectangle.x + spikeLengthX;
        yPoints[2] = centerY + spikeHalfWidthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // right spike
        xPoints[0] = boundingRectangle.width;
        yPoints[0] = centerY;
        xPoints[1] = boundingRectangle.width - spikeLengthX;
        yPoints[1] = centerY - spikeHalfWidthY;
        xPoints[2] = boundingRectangle.width - spikeLengthX;
        yPoints[2] = centerY + spikeHalfWidthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // diagonal spikes, 0.707 being cos(45)
        int innerRadiusX = radiusX - spikeLengthX;
        int innerRadiusY = radiusY - spikeLengthY;
        xPoints[0] = (int) (centerX - 0.707 * radiusX);
        yPoints[0] = (int) (centerY - 0.707 * radiusY);
        xPoints[1] = (int) (centerX - 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY - 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX - 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY - 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX + 0.707 * radiusX);
        yPoints[0] = (int) (centerY - 0.707 * radiusY);
        xPoints[1] = (int) (centerX + 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY - 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX + 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY - 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX - 0.707 * radiusX);
        yPoints[0] = (int) (centerY + 0.707 * radiusY);
        xPoints[1] = (int) (centerX - 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY + 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX - 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY + 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX + 0.707 * radiusX);
        yPoints[0] = (int) (centerY + 0.707 * radiusY);
        xPoints[1] = (int) (centerX + 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY + 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX + 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY + 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        return 0;
    }

    static int drawDoubleArc(Graphics2D g2d, Rectangle boundingRectangle, int thickness, int fillColor,
            int lineColor, int lineWidth, int lineStyle) {
        // The arc ellipse is twice the box width, and only its left half (90° to 270°) is drawn,
        // so the curve spans the whole box.
        int arcWidth = (boundingRectangle.width - boundingRectangle.x) * 2;
        int arcHeight = boundingRectangle.height - boundingRectangle.y;
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));
        // Fill is applied before the white erase, and the outlines come last so neither fill hides
        // them.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, arcWidth, arcHeight, 90, 180);
        g2d.setColor(Color.white);
        // A white arc shifted right by thickness erases the interior with white rather than the
        // fill, leaving a crescent thickness wide at the middle.
        g2d.fillArc(boundingRectangle.x + thickness, boundingRectangle.y,
                (boundingRectangle.width - boundingRectangle.x - thickness) * 2, arcHeight, 90, 180);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, arcWidth, arcHeight, 90, 180);
        g2d.drawArc(boundingRectangle.x + thickness, boundingRectangle.y,
                (boundingRectangle.width - boundingRectangle.x - thickness) * 2, arcHeight, 90, 180);
        return 0;
    }

    static int drawSegmentedOval(Graphics2D g2d, Rectangle boundingRectangle, int thickness,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);
        g2d.setColor(fill);

        int radiusX = Math.abs(boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = Math.abs(boundingRectangle.height - boundingRectangle.y) / 2;
        // Scales thickness to the vertical axis by ry/rx. Zero rx throws ArithmeticException.
        int thicknessY = thickness * radiusY / radiusX;

        g2d.fillOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        // 0.293 is 1 − 0.707, the gap between an ellipse's 45° point and the bounding corner as a
        // fraction of the radius.
        int cornerOffsetX = (int) (0.293 * radiusX);
        int cornerOffsetY = (int) (0.293 * radiusY);
        g2d.setColor(Color.white);

        g2d.fillArc(boundingRectangle.x + thickness / 2, boundingRectangle.y + thicknessY / 2,
                boundingRectangle.width - boundingRectangle.x - thickness,
                boundingRectangle.height - boundingRectangle.y - thicknessY, 0, 360);
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        int centerX = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        int centerY = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        int innerWidth = boundingRectangle.width - boundingRectangle.x - thickness;
        int innerHeight = boundingRectangle.height - boundingRectangle.y - thicknessY;
        // Integer division centres a span of thickness/3 degrees on 45°. Example: thickness 30
        // gives start 40 and end 50.
        int startAngle = 45 - thickness / 2 / 3;
        int endAngle = startAngle + thickness / 3;
        // a band across the inner ellipse between the two angles
        xPoints[0] = centerX - (int) (innerWidth / 2.0 * Math.cos(endAngle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerHeight / 2.0 * Math.sin(endAngle * 3.1415926535 / 180.0));
        xPoints[1] = centerX + (int) (innerWidth / 2.0 * Math.cos(startAngle * 3.1415926535 / 180.0));
        yPoints[1] = centerY + (int) (innerHeight / 2.0 * Math.sin(startAngle * 3.1415926535 / 180.0));
        xPoints[2] = centerX + (int) (innerWidth / 2.0 * Math.cos(endAngle * 3.1415926535 / 180.0));
        yPoints[2] = centerY + (int) (innerHeight / 2.0 * Math.sin(endAngle * 3.1415926535 / 180.0));
        xPoints[3] = centerX - (int) (innerWidth / 2.0 * Math.cos(startAngle * 3.1415926535 / 180.0));
        yPoints[3] = centerY - (int) (innerHeight / 2.0 * Math.sin(startAngle * 3.1415926535 / 180.0));
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 4);
        g2d.setColor(outline);
        // The inner outline is redrawn after the band fill so the band does not hide it.
        g2d.drawArc(boundingRectangle.x + thickness / 2, boundingRectangle.y + thicknessY / 2,
                boundingRectangle.width - boundingRectangle.x - thickness,
                boundingRectangle.height - boundingRectangle.y - thicknessY, 0, 360);

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        g2d.drawLine(xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
        return 0;
    }

    static int drawSpokedArc(Graphics2D g2d, Rectangle boundingRectangle, int innerRadius, float angle,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        int radiusX = Math.abs(boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = Math.abs(boundingRectangle.height - boundingRectangle.y) / 2;
        // point on the outer ellipse at the given angle
        int outerY = -(int) Math.sqrt(1.0F / (float) (1.0
                / (Math.tan(angle * 3.1415926535 / 180.0) * Math.tan(angle * 3.1415926535 / 180.0) * radiusX * radiusX)
                + 1.0F / (radiusY * radiusY))) * sign((float) Math.sin(angle * 3.1415926535 / 180.0));
        int outerYSaved = outerY;
        // The centre is the midpoint of the left/right and top/bottom coordinates.
        int centerX = (boundingRectangle.width + boundingRectangle.x) / 2;
        int centerY = (boundingRectangle.y + boundingRectangle.height) / 2;
        // With y known, x = rx·sqrt(1 − y²/ry²), signed by cos(angle) and negated. Example: rx =
        // ry = 100 and y = 70 give 100·sqrt(0.51) ≈ 71, stored as −71.
        int outerX = -((int) (radiusX * Math.sqrt(1.0F - (float) (outerY * outerY) / (radiusY * radiusY)))
                * sign((float) Math.cos(angle * 3.1415926535 / 180.0)));
        g2d.setColor(fill);
        // Java arc angles run counterclockwise in degrees, so the negative start and sweep go
        // clockwise. Example: angle 60 gives start −60 and sweep −(360 − 60) = −300, leaving a 60°
        // gap centred on 90°.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));

        int innerRadiusX = innerRadius;
        // Scales the inner ring by the outer ellipse's aspect ratio. Example: rx 100, ry 50 and
        // innerRadius 40 give 20. Throws ArithmeticException when the bounding width is 0 or 1,
        // since rx is then 0.
        int innerRadiusY = radiusY * innerRadiusX / radiusX;
        int ellipseRadiusX = innerRadiusX;
        int ellipseRadiusY = innerRadiusY;
        // point on the inner ellipse at the given angle
        int innerY = -(int) Math.sqrt(1.0F / (float) (1.0
                / (Math.tan(angle * 3.1415926535 / 180.0) * Math.tan(angle * 3.1415926535 / 180.0) * ellipseRadiusX * ellipseRadiusX)
                + 1.0F / (ellipseRadiusY * ellipseRadiusY))) * sign((float) Math.sin(angle * 3.1415926535 / 180.0));
        int innerYSaved = innerY;
        int innerX = -(int) (ellipseRadiusX * Math.sqrt(1.0F - (float) (innerY * innerY) / (ellipseRadiusY * ellipseRadiusY)))
                * sign((float) Math.cos(angle * 3.1415926535 / 180.0));
        g2d.setColor(Color.white);

        // The white oval punches the hole into the filled sector. It must follow the fillArc and
        // come before the outlines, or it would cover them.
        g2d.fillOval(centerX - innerRadius, centerY - innerRadiusY, 2 * innerRadius, 2 * innerRadiusY);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));
        // The inner arc uses the same start and sweep as the outer one, so both open at the same
        // gap.
        g2d.drawArc(centerX - innerRadius, centerY - innerRadiusY, 2 * innerRadius, 2 * innerRadiusY, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));
        int[] xPoints = new int[2];
        int[] yPoints = new int[2];
        // The spoke ends are taken parametrically (radius·cos, radius·sin) on the inner and outer
        // ellipses. The second spoke mirrors x only, so the two spokes are symmetric about the
        // vertical axis.
        xPoints[0] = centerX + (int) (innerRadius * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerRadiusY * Math.sin(-angle * 3.1415926535 / 180.0));
        xPoints[1] = centerX + (int) (((boundingRectangle.width - boundingRectangle.x) >>> 1) * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[1] = centerY - (int) (((boundingRectangle.height - boundingRectangle.y) >>> 1) * Math.sin(-angle * 3.1415926535 / 180.0));

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        xPoints[0] = centerX - (int) (innerRadius * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerRadiusY * Math.sin(-angle * 3.1415926535 / 180.0));
        xPoints[1] = centerX - (int) (((boundingRectangle.width - boundingRectangle.x) >>> 1) * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[1] = centerY - (int) (((boundingRectangle.height - boundingRectangle.y) >>> 1) * Math.sin(-angle * 3.1415926535 / 180.0));

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        return 0;
    }

}
