/*
 * Draws a six-sided outline inside the shape's bounding box: the top and bottom edges are
 * shortened by a horizontal inset at each end, and the left and right points sit at mid-height.
 * setup derives that inset from the first adjustment value or from the box width. draw calls setup
 * first, so the inset matches the current bounds before the polygon is built. It then passes the
 * polygon to OfficeGraphics.addPoly and runs the base Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Hexagon extends Shape {
    /**
     * Horizontal distance from each side of the box to the ends of the top and bottom edges; it is
     * only meaningful after setup has run for the current bounds.
     */
    float cornerInset;

    public Hexagon(ShapeProperties sp) {
        super(sp);
    }

    /**
     * The adjustment is used only when the list is non-empty and its first entry is non-null;
     * otherwise the width-based default applies.
     */
    public void setup() {
        // The first adjustment value is scaled by the width over 21600, so with width 200
        // and height 100 an adjustment of 5400 gives an inset of 50.
        if (!sp.adj.isEmpty() && sp.adj.get(0) != null) {
            cornerInset = sp.adj.get(0);
            if (Math.abs((getBotRightCorner().getX() - getPosition().getX())) >= Math
                    .abs((getBotRightCorner().getY() - getPosition()
                            .getY()))) {
                cornerInset = cornerInset * (getBotRightCorner().getX() - getPosition()
                        .getX()) / 21600.0f;
            } else {
                cornerInset = cornerInset * (getBotRightCorner().getX() - getPosition()
                        .getX()) / 21600.0f;
            }
        } else {
            // With no adjustment the inset is a quarter of the width, so a 200 by 100 box
            // gets 50.
            if (Math.abs((getBotRightCorner().getX() - getPosition().getX())) >= Math
                    .abs((getBotRightCorner().getY() - getPosition()
                            .getY()))) {
                cornerInset = (getBotRightCorner()
                        .getX() - getPosition().getX())
                        / 4.0f;
            } else {
                cornerInset = (getBotRightCorner()
                        .getX() - getPosition().getX())
                        / 4.0f;
            }
        }
    }

    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) {
        // Recomputing the inset on every draw keeps it in step with any change of position or size
        // since the last call.
        setup();

        // Seven slots hold the six vertices plus a copy of the first, so the outline returns to
        // its starting point.
        int[] xPts = new int[7];
        int[] yPts = new int[7];

        xPts[0] = (int) (getPosition().getX() + cornerInset);
        yPts[0] = (int) getPosition().getY();


        xPts[1] = (int) (getBotRightCorner().getX() - cornerInset);
        yPts[1] = (int) getPosition().getY();

        xPts[2] = (int) getBotRightCorner().getX();
        // The right vertex's y is the midpoint of top and bottom, halved by a shift; a top of 0
        // and a bottom of 100 give 50.
        yPts[2] = ((int) (getPosition().getY() +
                getBotRightCorner().getY()) >>> 1);

        xPts[3] = (int) (getBotRightCorner().getX() - cornerInset);
        yPts[3] = (int) getBotRightCorner().getY();

        xPts[4] = (int) (getPosition().getX() + cornerInset);
        yPts[4] = (int) getBotRightCorner().getY();

        xPts[5] = (int) getPosition().getX();
        yPts[5] = ((int) (getPosition().getY() +
                getBotRightCorner().getY()) >>> 1);

        xPts[6] = (int) (getPosition().getX() + cornerInset);
        yPts[6] = (int) getPosition().getY();

        // The count of 7 makes addPoly use every slot, including the closing point.
        OfficeGraphics.addPoly(pageRenderInfo, xPts, yPts, 7, sp);
        super.draw(pageRenderInfo);
    }
}
