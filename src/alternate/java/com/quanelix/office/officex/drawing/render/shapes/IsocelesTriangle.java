/*
 * Draws a triangle with its apex on the top edge and its base along the bottom of the bounding
 * box, optionally rotated about the box centre. setup places the apex horizontally, either from
 * the first adjustment value or at mid-width. draw calls setup before building the points, so the
 * apex follows the current bounds. When the rotation is non-zero, the points pass through
 * rotatePoints before OfficeGraphics.addPoly, and then the base Shape drawing runs. A second
 * constructor builds its own properties from a size, colours and a rotation.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class IsocelesTriangle extends Shape {
    /**
     * Distance of the apex from the left edge of the box, set by setup before each draw.
     */
    float apexOffset;

    public IsocelesTriangle(ShapeProperties sp) {
        super(sp);
    }

    /**
     * Creates fresh properties with both fill and stroke turned on; the rotation is in degrees,
     * because rotatePoints converts it with Math.toRadians.
     */
    public IsocelesTriangle(float width, float height, Color fillColor,
                            Color strokeColor, float rotation) {
        sp = new ShapeProperties();
        sp.width = width;
        sp.height = height;
        sp.fillColor = fillColor;
        sp.setFilled(true);
        sp.setStroked(true);
        sp.strokeColor = strokeColor;
        sp.rotation = rotation;
        setWidth(width);
        setHeight(height);
    }

    public void setup() {
        // The first adjustment value is the apex offset from the left, scaled by the width
        // over 21600, so 10800 on a 200-wide box puts the apex at 100.
        if (sp.adj.size() != 0 && sp.adj.get(0) != null) {
            apexOffset = sp.adj.get(0);
            if (Math.abs((getBotRightCorner().getX() - getPosition().getX())) >= Math
                    .abs((getBotRightCorner().getY() - getPosition()
                            .getY()))) {
                apexOffset = apexOffset * (getBotRightCorner().getX() - getPosition()
                        .getX()) / 21600.0f;
            } else {
                apexOffset = apexOffset * (getBotRightCorner().getX() - getPosition()
                        .getX()) / 21600.0f;
            }
        } else {
            // With no adjustment the apex sits at half the width, whichever side is
            // longer.
            if (Math.abs((getBotRightCorner().getX() - getPosition().getX())) >= Math
                    .abs((getBotRightCorner().getY() - getPosition()
                            .getY()))) {
                apexOffset = (getBotRightCorner()
                        .getX() - getPosition().getX())
                        / 2.0f;
            } else {
                apexOffset = (getBotRightCorner()
                        .getX() - getPosition().getX())
                        / 2.0f;
            }
        }
    }

    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) {
        setup();

        // Four slots hold the apex, the bottom right, the bottom left and a repeat of the apex
        // that closes the outline.
        int[] xPts = new int[4];
        int[] yPts = new int[4];

        xPts[0] = (int) (getPosition().getX() + apexOffset);
        yPts[0] = (int) getPosition().getY();

        xPts[1] = (int) getBotRightCorner().getX();
        yPts[1] = (int) getBotRightCorner().getY();

        xPts[2] = (int) getPosition().getX();
        yPts[2] = (int) getBotRightCorner().getY();

        xPts[3] = (int) (getPosition().getX() + apexOffset);
        yPts[3] = (int) getPosition().getY();

        // The rotation is unboxed here, so a null value would throw a NullPointerException; a
        // value of exactly zero skips the rotation math.
        if (this.sp.rotation.floatValue() != 0) {
            // Rotation comes after the apex is placed, so the adjustment is measured in the
            // unrotated box.
            ArrayList<int[]> rotated = rotatePoints(xPts, yPts);
            xPts = rotated.get(0);
            yPts = rotated.get(1);
        }

        OfficeGraphics.addPoly(pageRenderInfo, xPts, yPts, 4, sp);
        super.draw(pageRenderInfo);
    }

    /**
     * Rotates each point about the box centre by sp.rotation degrees. It returns a two-element
     * list holding the new x array first and the new y array second, each the same length as its
     * input.
     */
    private ArrayList<int[]> rotatePoints(int[] cSrcPointsx, int[] cSrcPointsy) {

        ArrayList<int[]> results = new ArrayList<>();
        int[] cDestPointsy = new int[cSrcPointsy.length];
        int rotatePointx = 0;
        int rotatePointy = 0;
        int[] cDestPointsx = new int[cSrcPointsx.length];
        float correctedDestX = 0.0f;
        float correctedDestY = 0.0f;
        float diffx = 0.0f;
        float diffy = 0.0f;

        // The centre is computed from getWidth and getHeight rather than from the bottom-right
        // corner used for the points.
        Point center = new Point(getPosition().getX() + getWidth() * 0.5, getPosition()
                .getY()
                + getHeight() * 0.5);

        for (int i = 0; i < cSrcPointsx.length; i++) {
            diffx = cSrcPointsx[i] - center.getX();
            diffy = cSrcPointsy[i] - center.getY();
            // Applies the 2D rotation x' = dx cos a - dy sin a, y' = dx sin a + dy cos a to the
            // offset from the centre. At 90 degrees with the centre at (100, 50), the apex at
            // (100, 0) has an offset of (0, -50) and moves to (150, 50).
            correctedDestX = (float) ((diffx)
                    * Math.cos(Math.toRadians(this.sp.rotation)) - (diffy)
                    * Math.sin(Math.toRadians(this.sp.rotation)));
            correctedDestY = (float) ((diffx)
                    * Math.sin(Math.toRadians(this.sp.rotation)) + (diffy)
                    * Math.cos(Math.toRadians(this.sp.rotation)));
            correctedDestX = correctedDestX + center.getX();
            correctedDestY = correctedDestY + center.getY();
            // The int cast truncates toward zero, so a rotated coordinate of 149.9 lands on 149.
            rotatePointx = (int) (correctedDestX);
            rotatePointy = (int) (correctedDestY);
            cDestPointsx[i] = rotatePointx;
            cDestPointsy[i] = rotatePointy;
        }
        results.add(cDestPointsx);
        results.add(cDestPointsy);
        return results;
    }

}
