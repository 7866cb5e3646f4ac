/*
 * Draws a band with wavy top and bottom edges from separate pieces: a body rectangle with no
 * stroke, four half-ellipse arcs that form the waves, and two side lines when stroking is on.
 * Fill, stroke colour and weight fall back to white, black and 1 when the properties leave them
 * null. Each piece takes a fill only if sp.isFilled and a stroke only if sp.isStroked.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class FlowChartPunchedTape extends Shape {
    public FlowChartPunchedTape(ShapeProperties sp) {
        super(sp);

    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        // The wave depth is a fifth of the width, not of the height. A box 100 wide gives w4 = 20,
        // so the body starts 10 below the top and is the height minus 20 tall.
        float w4 = ((getBotRightCorner().getX() - getPosition().getX()) / 5);
        // The float sum is cast to int before dividing, so the middle x is an integer rounded
        // toward zero.
        int halfX = (int) (getPosition().getX() + getBotRightCorner().getX()) / 2;
        Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
        Color stroke = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
        float weight = sp.strokeWeight != null ? sp.strokeWeight : 1f;

        // The body has a null stroke and zero weight, so no outline runs along its top and bottom
        // edges; the arcs supply those edges.
        OfficeGraphics.addRect(officeRenderInfo, getPosition().getX(), getPosition().getY() + (w4 / 2), getBotRightCorner().getX() - getPosition().getX(), (getBotRightCorner().getY() - getPosition().getY()) - w4, sp.isFilled() ? fill : null, null, 0f);
        // This top arc spans the right half of the width over a w4-tall strip and is filled with
        // the fill colour. The later arc at the same height covers the left half with a white
        // fill.
        OfficeGraphics.addArc(officeRenderInfo, halfX, getPosition().getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f,
                w4, 180f, -180f, sp.isFilled() ? fill : null, sp.isStroked() ? stroke : null, weight);
        // The bottom strip mirrors the top: the left half takes the fill colour and the right
        // half, drawn next but one, takes white, so the wave runs the other way.
        OfficeGraphics.addArc(officeRenderInfo, getPosition().getX(), getBotRightCorner().getY() - w4,
                (getBotRightCorner().getX() - getPosition().getX()) / 2f, w4, 180f, 180f,
                sp.isFilled() ? fill : null, sp.isStroked() ? stroke : null, weight);
        OfficeGraphics.addArc(officeRenderInfo, getPosition().getX(), getPosition().getY(),
                (getBotRightCorner().getX() - getPosition().getX()) / 2f, w4,
                180f, 180f, sp.isFilled() ? Color.white : null, sp.isStroked() ? stroke : null, weight);
        OfficeGraphics.addArc(officeRenderInfo, halfX, getBotRightCorner().getY() - w4,
                (getBotRightCorner().getX() - getPosition().getX()) / 2f, w4,
                180f, -180f, sp.isFilled() ? Color.white : null, sp.isStroked() ? stroke : null, weight);
        // The side lines join the body's inset top and bottom, w4/2 in from each edge, on the left
        // and right sides.
        if (sp.isStroked()) {
            OfficeGraphics.addLine(officeRenderInfo, getPosition().getX(), getPosition().getY() + (w4 / 2),
                    getPosition().getX(), getBotRightCorner().getY() - (w4 / 2), stroke, weight);
            OfficeGraphics.addLine(officeRenderInfo, getBotRightCorner().getX(), getPosition().getY() + (w4 / 2),
                    getBotRightCorner().getX(), getBotRightCorner().getY() - (w4 / 2), stroke, weight);
        }
        super.draw(officeRenderInfo);
    }
}
