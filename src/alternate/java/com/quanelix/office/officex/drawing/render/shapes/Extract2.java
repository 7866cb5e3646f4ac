/*
 * Passes a triangle in the shape's box to OfficeGraphics.addPoly with the style sp, then runs the
 * inherited draw. The apex is at the middle of the top edge and the base runs along the bottom
 * edge.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Extract2 extends Shape{
    public Extract2(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        int[] xd = new int[3];
        int[] yd = new int[3];
        // The apex x is the int sum of left and right shifted right once. For a non-negative sum
        // this halves and rounds down, e.g. 10 and 31 give 41>>>1 = 20.
        xd[0] = (((int)(getPosition().getX()+getBotRightCorner().getX()))>>>1);
        yd[0] = (int)(getPosition().getY());
        xd[1] = (int)(getPosition().getX());
        yd[1] = (int)(getBotRightCorner().getY());
        xd[2] = (int)(getBotRightCorner().getX());
        yd[2] = (int)(getBotRightCorner().getY());
        OfficeGraphics.addPoly(officeRenderInfo,xd,yd,3,sp);
        super.draw(officeRenderInfo);
    }
}
