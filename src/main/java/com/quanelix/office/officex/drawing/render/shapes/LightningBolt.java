package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Lightning bolt outline, with all vertices placed as fixed fractions of the bounding box width
 * and height.
 */
public class LightningBolt extends Shape {

    public LightningBolt(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo pageRenderInfo) throws InterruptedException {
        int[] xPts = new int[12];
        int[] yPts = new int[12];

        int w = (int) Math.abs(getBotRightCorner().getX() - getPosition().getX());
        int h = (int) Math.abs(getBotRightCorner().getY() - getPosition().getY());

        // sl and sw set a small notch around each inner corner; sw scales the vertical offset by
        // 2w/h so the notch follows the box aspect, e.g. h 100 and w 50 give sl 3 and sw 3.
        int sl = (int) (0.03 * h);
        // Divides by h, so a box less than one unit tall throws ArithmeticException.
        int sw = 2 * w * sl / h;

        // top arrow lower point
        xPts[0] = (int) (getPosition().getX() + 0.617 * w - sw);
        yPts[0] = (int) (getPosition().getY() + 0.2 * h + 0.49360000000000004 * h + sl);

        // top arrow top point
        xPts[1] = (int) (getPosition().getX() + 0.617 * w + sw);
        yPts[1] = (int) (getPosition().getY() + 0.2 * h + 0.49360000000000004 * h - sl);

        // middle arrow lower point
        xPts[2] = (int) (getPosition().getX() + 0.309 * w - sw);
        yPts[2] = (int) (getPosition().getY() + 0.2 * h + 0.2464 * h + sl);

        // middle arrow top point
        xPts[3] = (int) (getPosition().getX() + 0.309 * w + sw);
        yPts[3] = (int) (getPosition().getY() + 0.2 * h + 0.2464 * h - sl);

        // large top arrow point
        xPts[4] = (int) getPosition().getX();
        yPts[4] = (int) (getPosition().getY() + 0.2 * h);

        // large arrow pointy top
        xPts[5] = (int) (getPosition().getX() + w * 0.4);
        yPts[5] = (int) getPosition().getY();

        // Smaller notch for the second edge, at 2% of the height.
        sl = (int) (0.02 * h);
        sw = 2 * w * sl / h;

        // large arrow first inner corner outer point
        xPts[6] = (int) (getPosition().getX() + w * 0.4 + 0.18539999999999998 * w + sw);
        yPts[6] = (int) (getPosition().getY() + 0.308 * h - sl);

        // large arrow first inner corner inner point
        xPts[7] = (int) (getPosition().getX() + w * 0.4 + 0.18539999999999998 * w - sw);
        yPts[7] = (int) (getPosition().getY() + 0.308 * h + sl);

        // large arrow second inner corner outer point
        xPts[8] = (int) (getPosition().getX() + w * 0.4 + 0.3702 * w + sw);
        yPts[8] = (int) (getPosition().getY() + 0.617 * h - sl);

        // large arrow second inner corner inner point
        xPts[9] = (int) (getPosition().getX() + w * 0.4 + 0.3702 * w - sw);
        yPts[9] = (int) (getPosition().getY() + 0.617 * h + sl);

        //large arrow lower point
        xPts[10] = (int) getBotRightCorner().getX();
        yPts[10] = (int) getBotRightCorner().getY();

        // Eleven of the twelve slots are used; the last array entry is never set or passed.
        OfficeGraphics.addPoly(pageRenderInfo, xPts, yPts, 11, sp);
        super.draw(pageRenderInfo);
    }

}
