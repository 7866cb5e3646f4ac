/*
 * Draws a heart from two overlapping ellipses across the top half and a triangle that meets their
 * outer sides and points to the bottom middle. Fill and outline are drawn separately. Filling
 * paints the triangle and both ellipses with no stroke; stroking adds two lines and one 180-degree
 * arc per ellipse, so no outline is drawn through the overlap. Colours and weight default to
 * white, black and 1.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Heart extends Shape {
    public Heart(ShapeProperties sp) {
        super(sp);

    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        float loX = 0;
        float loY = 0;
        int[] xd = new int[3];
        int[] yd = new int[3];
        float wd = Math.abs(getBotRightCorner().getX() - getPosition().getX()) / 4;
        float hd = Math.abs(getBotRightCorner().getY() - getPosition().getY()) / 4;
        float w4 = (int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1;
        float w4_2 = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * .1915f;
        float h4 = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * .617f / 4f;
        // w and h are a quarter of the width and height. Each ellipse is W/2 + wover wide and H/2
        // tall, so its semi-axes are w + wover/2 and h, and the left one is centred at (x + w +
        // wover/2, y + h).
        float w = Math.abs(getBotRightCorner().getX() - getPosition().getX()) / 4f;
        float h = Math.abs(getBotRightCorner().getY() - getPosition().getY()) / 4f;
        // x offset on the ellipse at height h4: a * sqrt(1 - y^2 / b^2)
        float wover = .383f * w;
        // Each ellipse is widened by 0.383 of a quarter width, so the two overlap by twice wover
        // around the middle.
        float dx = (w + wover / 2f) * (float) Math.sqrt(1f - (h4 * h4) / (h * h));
        float midEllipse = (getPosition().getX() + getBotRightCorner().getX()) / 2f;

        // The triangle's top corners sit h4 = 0.617h below the ellipse centres and dx out from
        // each. For a 100 by 100 box, w = h = 25, wover ≈ 9.6 and dx ≈ 29.8 × 0.787 ≈ 23.4, so the
        // corners land near (x+6, y+40) and (x+93, y+40).
        xd[0] = (int) (getPosition().getX() + w + (wover / 2) - dx);
        yd[0] = (int) (getPosition().getY() + h + h4);
        xd[1] = (int) (getBotRightCorner().getX() - w - (wover / 2) + dx);
        yd[1] = (int) (getPosition().getY() + h + h4);
        xd[2] = ((int) (getPosition().getX() + getBotRightCorner().getX())) >>> 1;
        yd[2] = (int) getBotRightCorner().getY();
        Color fill = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
        Color stroke = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
        float weight = sp.strokeWeight != null ? sp.strokeWeight : 1f;

        if(sp.isFilled()) {
            OfficeGraphics.addPoly(officeRenderInfo, xd, yd, 3, fill, null, 0);
            OfficeGraphics.addEllipse(officeRenderInfo, getPosition().getX(), getPosition().getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f + wover, (getBotRightCorner().getY() - getPosition().getY()) / 2f, fill, null, 0);
            OfficeGraphics.addEllipse(officeRenderInfo, midEllipse - wover, getPosition().getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f + wover, (getBotRightCorner().getY() - getPosition().getY()) / 2f, fill, null, 0);
        }
        if(sp.isStroked()) {
            // The stroke lines use the same corner formulas in float, not the int-truncated
            // polygon points.
            OfficeGraphics.addLine(officeRenderInfo, getPosition().getX() + w + (wover / 2) - dx, getPosition().getY() + h + h4, (getPosition().getX() + getBotRightCorner().getX()) / 2f, getBotRightCorner().getY(), stroke, weight);
            OfficeGraphics.addLine(officeRenderInfo, (getPosition().getX() + getBotRightCorner().getX()) / 2f, getBotRightCorner().getY(), getBotRightCorner().getX() - w - (wover / 2) + dx, getPosition().getY() + h + h4, stroke, weight);
            // The left arc starts at 225 degrees and sweeps -180; the right arc starts at -45 and
            // sweeps 180. Each covers half of its ellipse.
            OfficeGraphics.addArc(officeRenderInfo, getPosition().getX(), getPosition().getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f + wover, (getBotRightCorner().getY() - getPosition().getY()) / 2f, 225, -180, null, stroke, weight);
            OfficeGraphics.addArc(officeRenderInfo, midEllipse - wover, getPosition().getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f + wover, (getBotRightCorner().getY() - getPosition().getY()) / 2f, -45, 180, null, stroke, weight);

        }

        super.draw(officeRenderInfo);
    }
}
