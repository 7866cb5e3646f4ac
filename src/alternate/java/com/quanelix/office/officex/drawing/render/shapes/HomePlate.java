/*
 * Draws a pentagon pointing right: a rectangular body whose right end narrows to a point at
 * mid-height. The body length is a fraction of the width, taken from the first adjustment value or
 * 0.66 when there is none. The five vertices go to OfficeGraphics.addPoly, then the base Shape
 * drawing runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class HomePlate extends Shape {

    public HomePlate(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) {
        float ratio = 0.66f;

        if (sp.adj.size() > 0 && sp.adj.get(0) != null)
            ratio = 1 - sp.adj.get(0) / 100000.0f;

        int[] xPts = new int[5];
        int[] yPts = new int[5];

        xPts[0] = (int) getPosition().getX();
        yPts[0] = (int) getPosition().getY();

        xPts[1] = (int) (getPosition().getX() + (getWidth() * ratio));
        yPts[1] = (int) getPosition().getY();

        xPts[2] = (int) getBotRightCorner().getX();
        yPts[2] = (int) (getPosition().getY() + (getHeight() * 0.5f));

        xPts[3] = (int) (getPosition().getX() + (getWidth() * ratio));
        yPts[3] = (int) getBotRightCorner().getY();

        xPts[4] = (int) getPosition().getX();
        yPts[4] = (int) getBotRightCorner().getY();

        OfficeGraphics.addPoly(pageRenderInfo, xPts, yPts, 5, sp);
        super.draw(pageRenderInfo);
    }

}
