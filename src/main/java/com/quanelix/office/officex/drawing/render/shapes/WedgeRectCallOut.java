/*
 * Draws a rectangular callout: a box outline with a wedge pushed out from one of its edges toward
 * a tip point. The tip comes from the two adjust values. The direction from the box centre to the
 * tip picks which edge, and which half of it, carries the wedge. The eight points built for that
 * case are copied into coordinate arrays and added to the page as one polygon, and the base shape
 * then finishes drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.BasicStroke;
import java.awt.Point;

public class WedgeRectCallOut extends Shape
{
    public WedgeRectCallOut(ShapeProperties props)
    {
        super(props);
    }

    public void draw(OfficePageRenderInfo page) throws InterruptedException
    {
        float xAdjust, yAdjust;
        // These are the tip's offsets from the top-left corner, each adjust value read on a 21600
        // scale of the box width or height. For width 160, adj 27000 gives xAdjust = 27000 * 160 /
        // 21600 = 200, which is past the right edge. A missing value falls back to an eighth of
        // that side.
        if (sp.adj.size()>0 && sp.adj.get(0) != null)
            xAdjust = sp.adj.get(0).floatValue() * (getBotRightCorner().getX() - getPosition().getX()) /
			21600;
        else
            xAdjust = (getBotRightCorner().getX() - getPosition().getX()) / 8;
        if (sp.adj.size()>1 && sp.adj.get(1) != null)
            yAdjust = sp.adj.get(1).floatValue() * (getBotRightCorner().getY() - getPosition().getY()) /
			21600;
        else
            yAdjust = (getBotRightCorner().getY() - getPosition().getY()) / 8;
        
        float strokeWidthVal=1;
        int xc = 8; // number of polygon points
        Point pts[] = new Point[xc];
        for (int i=0; i<pts.length; i++)
            pts[i] = new Point();

        // A fixed stroke of width 1 is set on the page's graphics before the polygon is added.
        BasicStroke bs = new BasicStroke (strokeWidthVal);
        page.getGraphics().setStroke(bs);
        int centerX = (int) ((getPosition().getX() + getBotRightCorner().getX()) / 2);
        int centerY = (int) ((getPosition().getY() + getBotRightCorner().getY()) / 2);
        // This is the direction from the box centre to the tip, in page coordinates where y grows
        // downward, so a positive angle means the tip lies below the centre. With the tip at (200,
        // 60) in a 160 by 80 box at the origin, atan2(20, 120) is about 0.165.
        double angle = Math.atan2(getPosition().getY() + yAdjust - centerY,
                          getPosition().getX() + xAdjust - centerX);
        // This angle uses the box width and height, so the side boundaries do not depend on
        // where the box sits on the page.
        double cornerAngle = Math.atan2(getBotRightCorner().getY() - getPosition().getY(),
                          getBotRightCorner().getX() - getPosition().getX());

        // The eight cases split the full turn at plus and minus cornerAngle, at pi minus
        // cornerAngle and cornerAngle minus pi (the directions toward the box corners), and at
        // plus and minus pi/2. This case covers the right edge below the centre, so the wedge base
        // spans 47/80 to 67/80 of the height. In the 160 by 80 example cornerAngle is about 0.464,
        // so 0.165 lands here with a base from y 47 to y 67.
        if (angle < cornerAngle && angle >= 0)
        {
            // Points run top-left, top-right, down the right edge to the wedge base, out to the
            // tip, back to the edge, then bottom-right and bottom-left. They end on the starting
            // point again.
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getBotRightCorner().getX();
            pts[1].y = (int) getPosition().getY();
            pts[2].x = (int) getBotRightCorner().getX();
            // These fractions multiply the box height, so they match the box wherever it starts.
            pts[2].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 47 / 80);
            pts[3].x = (int) (getPosition().getX() + xAdjust);
            pts[3].y = (int) (getPosition().getY() + yAdjust);
            pts[4].x = (int) getBotRightCorner().getX();
            pts[4].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 67 / 80);
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getPosition().getX();
            pts[6].y = (int) getBotRightCorner().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle >= cornerAngle && angle < Math.PI / 2)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getPosition().getX();
            pts[1].y = (int) getBotRightCorner().getY();
            pts[2].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 47 / 80);
            pts[2].y = (int) getBotRightCorner().getY();
            pts[3].x = (int) (getPosition().getX() + xAdjust);
            pts[3].y = (int) (getPosition().getY() + yAdjust);
            pts[4].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 67 / 80);
            pts[4].y = (int) getBotRightCorner().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getBotRightCorner().getX();
            pts[6].y = (int) getPosition().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle < Math.PI - cornerAngle && angle >= Math.PI / 2)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getPosition().getX();
            pts[1].y = (int) getBotRightCorner().getY();
            pts[2].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 13 / 80);
            pts[2].y = (int) getBotRightCorner().getY();
            pts[3].x = (int) (getPosition().getX() + xAdjust);
            pts[3].y = (int) (getPosition().getY() + yAdjust);
            pts[4].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 33 / 80);
            pts[4].y = (int) getBotRightCorner().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getBotRightCorner().getX();
            pts[6].y = (int) getPosition().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle <= Math.PI && angle >= Math.PI - cornerAngle)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getPosition().getX();
            pts[1].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 47 / 80);
            pts[2].x = (int) (getPosition().getX() + xAdjust);
            pts[2].y = (int) (getPosition().getY() + yAdjust);
            pts[3].x = (int) getPosition().getX();
            pts[3].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 67 / 80);
            pts[4].x = (int) getPosition().getX();
            pts[4].y = (int) getBotRightCorner().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getBotRightCorner().getX();
            pts[6].y = (int) getPosition().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle <= cornerAngle - Math.PI && angle > -Math.PI)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getPosition().getX();
            pts[1].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 13 / 80);
            pts[2].x = (int) (getPosition().getX() + xAdjust);
            pts[2].y = (int) (getPosition().getY() + yAdjust);
            pts[3].x = (int) getPosition().getX();
            pts[3].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 33 / 80);
            pts[4].x = (int) getPosition().getX();
            pts[4].y = (int) getBotRightCorner().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getBotRightCorner().getX();
            pts[6].y = (int) getPosition().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle < -Math.PI / 2 && angle >= cornerAngle - Math.PI)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 13 / 80);
            pts[1].y = (int) getPosition().getY();
            pts[2].x = (int) (getPosition().getX() + xAdjust);
            pts[2].y = (int) (getPosition().getY() + yAdjust);
            pts[3].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 33 / 80);
            pts[3].y = (int) getPosition().getY();
            pts[4].x = (int) getBotRightCorner().getX();
            pts[4].y = (int) getPosition().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getPosition().getX();
            pts[6].y = (int) getBotRightCorner().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle < -cornerAngle && angle >= -Math.PI / 2)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 47 / 80);
            pts[1].y = (int) getPosition().getY();
            pts[2].x = (int) (getPosition().getX() + xAdjust);
            pts[2].y = (int) (getPosition().getY() + yAdjust);
            pts[3].x = (int) (getPosition().getX() + (getBotRightCorner().getX() - getPosition().getX()) * 67 / 80);
            pts[3].y = (int) getPosition().getY();
            pts[4].x = (int) getBotRightCorner().getX();
            pts[4].y = (int) getPosition().getY();
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getPosition().getX();
            pts[6].y = (int) getBotRightCorner().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }
        else if (angle < 0 && angle > -cornerAngle)
        {
            pts[0].x = (int) getPosition().getX();
            pts[0].y = (int) getPosition().getY();
            pts[1].x = (int) getBotRightCorner().getX();
            pts[1].y = (int) getPosition().getY();
            pts[2].x = (int) getBotRightCorner().getX();
            pts[2].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 13 / 80);
            pts[3].x = (int) (getPosition().getX() + xAdjust);
            pts[3].y = (int) (getPosition().getY() + yAdjust);
            pts[4].x = (int) getBotRightCorner().getX();
            pts[4].y = (int) (getPosition().getY() + (getBotRightCorner().getY() - getPosition().getY()) * 33 / 80);
            pts[5].x = (int) getBotRightCorner().getX();
            pts[5].y = (int) getBotRightCorner().getY();
            pts[6].x = (int) getPosition().getX();
            pts[6].y = (int) getBotRightCorner().getY();
            pts[7].x = (int) getPosition().getX();
            pts[7].y = (int) getPosition().getY();
        }

        // The Point array is split into separate x and y arrays for addPoly. The count of 8
        // includes the closing point, which repeats the first.
        int polyX [] = new int [8];
        int polyY [] = new int [8];
        for (int i=0; i<pts.length; i++)
        {
            polyX [i] = pts [i].x;
            polyY [i] = pts [i].y;
        }
        OfficeGraphics.addPoly(page, polyX, polyY, 8, sp);
        super.draw(page);
    }
}
