/*
 * Outlines a flat hexagon in the shape's box, pointed at the left and right ends at mid-height,
 * with top and bottom edges inset from both sides. The seven points go to OfficeGraphics.addPoly,
 * and then the inherited draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class FlowChartPreparation extends Shape{
    public FlowChartPreparation(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        // The inset is a fifth of the box width, not a quarter. A box 100 wide gives w4 = 20, so
        // the top and bottom edges run from x+20 to right-20.
        float w4 = ((getBotRightCorner().getX() - getPosition().getX())/5);
        int[] xd = new int[7];
        int[] yd = new int[7];
        xd[0] = (int)(getPosition().getX());
        // The cast binds before the shift, so the int sum of top and bottom is halved by >>>1.
        // That gives the mid-height used by both side points.
        yd[0] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
        xd[1] = (int)(getPosition().getX()+w4);
        yd[1] = (int)(getPosition().getY());
        xd[2] = (int)(getBotRightCorner().getX()-w4);
        yd[2] = (int)(getPosition().getY());
        xd[3] = (int)(getBotRightCorner().getX());
        yd[3] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
        xd[4] = (int)(getBotRightCorner().getX()-w4);
        yd[4] = (int)(getBotRightCorner().getY());
        xd[5] = (int)(getPosition().getX()+w4);
        yd[5] = (int)(getBotRightCorner().getY());
        // The seventh point repeats the first, so the point list itself returns to the left tip.
        xd[6] = (int)(getPosition().getX());
        yd[6] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
        OfficeGraphics.addPoly(officeRenderInfo,xd,yd,7,sp);
        super.draw(officeRenderInfo);
    }
}
