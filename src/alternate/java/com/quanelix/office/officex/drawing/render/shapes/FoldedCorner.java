/*
 * Draws a page whose bottom-right corner is folded: a five-point outline with that corner cut off,
 * then a darker triangle for the turned flap over the cut. The fold size comes from the first
 * adjust value when present. Fill, stroke colour and weight default to white, black and 1.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class FoldedCorner extends Shape {
    public FoldedCorner(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        float zeroFactor;
        // The adjust value is read on a 0 to 21600 scale. For example, 18900 gives 0.875, so the
        // fold takes the remaining 0.125, which is 25 units on a shape 200 wide. An empty list or
        // a null first entry uses 0.9.
        if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
            zeroFactor = sp.adj.get(0) / 21600f;
        } else {
            zeroFactor = .9f;
        }
        // The fold sizes come from sp.width and sp.height, not from the corner points.
        float xFactor = (1f - zeroFactor) * sp.width;
        float yFactor = (1f - zeroFactor) * sp.height;
        int[] xd = new int[5];
        int[] yd = new int[5];

        Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
        Color stroke = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
        float weight = sp.strokeWeight != null ? sp.strokeWeight : 1f;

        xd[0] = (int) (getPosition().getX());
        yd[0] = (int) (getPosition().getY());
        xd[1] = (int) (getBotRightCorner().getX());
        yd[1] = (int) (getPosition().getY());
        xd[2] = (int) (getBotRightCorner().getX());
        yd[2] = (int) (getBotRightCorner().getY() - yFactor);
        xd[3] = (int) (getBotRightCorner().getX() - xFactor);
        yd[3] = (int) (getBotRightCorner().getY());
        xd[4] = (int) (getPosition().getX());
        yd[4] = (int) (getBotRightCorner().getY());
        OfficeGraphics.addPoly(officeRenderInfo, xd, yd, 5, sp.isFilled() ? fill : null, sp.isStroked() ? stroke : null, weight);
        int blue = (fill.getBlue());
        int green = (fill.getGreen());
        int red = (fill.getRed());

        // The flap colour scales each channel of the fill to 90 percent with integer division,
        // e.g. red 200 becomes 180, and the new colour is opaque. It is computed even when the
        // shape is unfilled but used only when filled.
        fill = new Color(red * 9 / 10, green * 9 / 10, blue * 9 / 10);

        xd[0] = (int) (getBotRightCorner().getX());
        yd[0] = (int) (getBotRightCorner().getY() - yFactor);
        xd[1] = (int) (getBotRightCorner().getX() - xFactor);
        yd[1] = (int) (getBotRightCorner().getY());
        // The third point lies on the cut's upper level, 0.617 of the fold width in from the right
        // edge, and forms the flap's tip. The flap polygon is drawn with the "round" argument.
        xd[2] = (int) (getBotRightCorner().getX() - (.617) * xFactor);
        yd[2] = (int) (getBotRightCorner().getY() - yFactor);
        OfficeGraphics.addPoly(officeRenderInfo, xd, yd, 3, sp.isFilled() ? fill : null, sp.isStroked() ? stroke : null, weight, "round");
        super.draw(officeRenderInfo);
    }
}
