/*
 * Outlines a rectangle with its top-left corner clipped by a diagonal. The five points go to
 * OfficeGraphics.addPoly with the style sp, then the inherited draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class FlowChartPunchedCard extends Shape{
    public FlowChartPunchedCard(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        int[] xd = new int[5];
        int[] yd = new int[5];
        // The clip spans a fifth of each side, truncated to int. A 100 by 50 box gives inX 20 and
        // inY 10, so the diagonal runs from (x, y+10) to (x+20, y).
        int inX = (int)((getBotRightCorner().getX() - getPosition().getX())/5);
        int inY = (int)((getBotRightCorner().getY() - getPosition().getY())/5);
        xd[0] = (int)(getPosition().getX());
        yd[0] = (int)(getPosition().getY()+inY);
        xd[1] = (int)(getPosition().getX()+inX);
        yd[1] = (int)(getPosition().getY());
        xd[2] = (int)(getBotRightCorner().getX());
        yd[2] = (int)(getPosition().getY());
        xd[3] = (int)(getBotRightCorner().getX());
        yd[3] = (int)(getBotRightCorner().getY());
        xd[4] = (int)(getPosition().getX());
        yd[4] = (int)(getBotRightCorner().getY());
        OfficeGraphics.addPoly(officeRenderInfo,xd,yd,5,sp);
        super.draw(officeRenderInfo);
    }
}
