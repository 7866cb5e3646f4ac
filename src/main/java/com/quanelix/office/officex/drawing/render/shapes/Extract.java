/*
 * Passes a triangle in the shape's box to OfficeGraphics.addPoly with the style sp, apex at the
 * top middle and base along the bottom edge. Then it runs the inherited draw, whose
 * InterruptedException this override declares.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Extract extends Shape{
    public Extract(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) throws InterruptedException {
        int[] xd = new int[3];
        int[] yd = new int[3];
        // The apex x halves the int sum of left and right by an unsigned shift. For a non-negative
        // sum this rounds down, e.g. 10 and 31 give 20.
        xd[0] = ((int)(getPosition().getX()+getBotRightCorner().getX())>>>1);
        yd[0] = (int)(getPosition().getY());
        xd[1] = (int)(getPosition().getX());
        yd[1] = (int)(getBotRightCorner().getY());
        xd[2] = (int)(getBotRightCorner().getX());
        yd[2] = (int)(getBotRightCorner().getY());
        OfficeGraphics.addPoly(officeRenderInfo,xd,yd,3,sp);
        super.draw(officeRenderInfo);
    }
}
