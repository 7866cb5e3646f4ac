/*
 * Builds a five-point outline in the shape's box: a rectangle whose two sides stop short of the
 * bottom edge and meet in a point at the bottom middle. The points go to OfficeGraphics.addPoly
 * with the style sp, followed by the inherited draw.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class FlowChartOffPageConnector extends Shape{
    public FlowChartOffPageConnector(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        int[] xd = new int[5];
        int[] yd = new int[5];
        // The depth of the bottom point is 0.1915 of the box height, truncated to int. A box 100
        // tall gives adj 19, so the sides end 19 units above the bottom.
        int adj = (int)((getBotRightCorner().getY() - getPosition().getY()) * .1915);
        xd[0] = (int)(getPosition().getX());
        yd[0] = (int)(getBotRightCorner().getY() - adj);
        xd[1] = (int)(getPosition().getX());
        yd[1] = (int)(getPosition().getY());
        xd[2] = (int)(getBotRightCorner().getX());
        yd[2] = (int)(getPosition().getY());
        xd[3] = (int)(getBotRightCorner().getX());
        yd[3] = (int)(getBotRightCorner().getY() - adj);
        // Points run from the lower left side up, across the top, down the right side and on to
        // the bottom tip. The tip x is the midpoint, taken by an unsigned shift of the int sum.
        xd[4] = ((int)(getPosition().getX()+getBotRightCorner().getX())>>>1);
        yd[4] = (int)(getBotRightCorner().getY());
        OfficeGraphics.addPoly(officeRenderInfo,xd,yd,5,sp);
        super.draw(officeRenderInfo);
    }
}
