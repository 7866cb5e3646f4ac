/*
 * Draws a rectangle with one vertical and one horizontal interior line, set in from the left and
 * top edges by a fifth of the width and height. draw calls setup first to compute those insets. It
 * then chooses colours and a stroke weight, falling back to defaults when they are missing. Next
 * it adds the rectangle, adds the lines only when the shape is stroked, and finally runs the base
 * Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class InternalStorage extends Shape {

    /**
     * Offsets of the interior lines from the left and top edges; a 200 by 100 box gives 40 and 20.
     */
    float insetX, insetY;

    public InternalStorage(ShapeProperties sp) {
        super(sp);
    }

    public void setup() {
        insetX = (getBotRightCorner().getX() - getPosition().getX()) / 5.0f;
        insetY = (getBotRightCorner().getY() - getPosition().getY()) / 5.0f;
    }

    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) {
        setup();

        // Missing properties fall back to a white fill, a black stroke and a weight of 1, so the
        // values passed below are always set.
        Color fillCol = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
        Color strokeCol = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
        float strokeWeight = (sp.strokeWeight != null) ? sp.strokeWeight : 1f;

        // main boarder
        OfficeGraphics.addRect(pageRenderInfo, getPosition().getX(), getPosition().getY(),
                getBotRightCorner().getX() - getPosition().getX(), getBotRightCorner().getY() - getPosition()
                        .getY(),
                (sp.isFilled()) ? fillCol : null,
                (sp.isStroked()) ? strokeCol : null,
                strokeWeight);

        // The interior lines use the stroke colour, so they are skipped for unstroked shapes and
        // only the rectangle's fill is drawn.
        if (sp.isStroked()) {
            // 2 interior lines
            OfficeGraphics.addLine(pageRenderInfo, getPosition().getX() + insetX, getPosition().getY(),
                    getPosition().getX() + insetX, getBotRightCorner().getY(),
                    strokeCol, strokeWeight);

            OfficeGraphics.addLine(pageRenderInfo, getPosition().getX(), getPosition().getY() + insetY,
                    getBotRightCorner().getX(), getPosition().getY() + insetY,
                    strokeCol,
                    strokeWeight);
        }
        super.draw(pageRenderInfo);
    }

}
