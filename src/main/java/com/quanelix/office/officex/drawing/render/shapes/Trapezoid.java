/*
 * Draws a four-sided trapezoid inside the shape's box. setup first works out how far the narrower
 * edge is pulled in, using the first adjust value or a default. draw then builds the corner
 * points, turns them over for a vertical flip, adds the polygon to the page and lets the base
 * shape finish drawing. The inset lives in a field, so setup must run before the points are built,
 * and draw calls it itself.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Trapezoid extends Shape
{
    /**
     * Distance by which each end of the shorter edge is pulled in from its box corner, in page
     * units.
     */
    float inset;
    public Trapezoid(ShapeProperties props)
    {
        super(props);
    }

    public void setup()
    {

        // The adjust value is read on a 21600 scale and multiplied by the box's longer side. For
        // example, width 200, height 100 and adj 5400 give 5400 * 200 / 21600 = 50. With no value
        // the inset is a quarter of the longer side, which here is also 50.
        if (sp.adj.size()>0 && sp.adj.get(0) != null)
        {
            inset = sp.adj.get(0).floatValue();
            if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) >=
                Math.abs(getBotRightCorner().getY() - getPosition().getY()))
                inset = inset * (getBotRightCorner().getX() - getPosition().getX()) /
                        21600;
            else
                inset = inset * (getBotRightCorner().getY() - getPosition().getY()) /
                        21600;
        }
        // default
        else if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) >= 
                 Math.abs(getBotRightCorner().getY() - getPosition().getY()))
            inset = (getBotRightCorner().getX() - getPosition().getX()) / 4;
        else
            inset = (getBotRightCorner().getY() - getPosition().getY()) / 4;
        
    }

    public void draw(OfficePageRenderInfo page) throws InterruptedException
    {
        setup();
        int polyX [] = new int [4];
        int polyY [] = new int [4];

        // Unflipped: full-width top edge, bottom edge pulled in by inset on both sides. The shape is
        // symmetric left to right, so only a vertical component of the flip ("y" from VML, "v" or
        // "b" from DrawingML) turns it over.
        if (sp.flip == null || !(sp.flip.indexOf('y') >= 0 || sp.flip.equals("v") || sp.flip.equals("b")))
        {
            polyX [0] = (int) (getPosition().getX());
            polyY [0] = (int) (getPosition().getY());
            polyX [1] = (int) (getBotRightCorner().getX());
            polyY [1] = (int) (getPosition().getY());
            polyX [2] = (int) (getBotRightCorner().getX() - inset);
            polyY [2] = (int) (getBotRightCorner().getY());
            polyX [3] = (int) (getPosition().getX() + inset);
            polyY [3] = (int) (getBotRightCorner().getY());
        }
        else
        {
            polyX [0] = (int) (getPosition().getX() + inset);
            polyY [0] = (int) (getPosition().getY());
            polyX [1] = (int) (getBotRightCorner().getX() - inset);
            polyY [1] = (int) (getPosition().getY());
            polyX [2] = (int) (getBotRightCorner().getX());
            polyY [2] = (int) (getBotRightCorner().getY());
            polyX [3] = (int) (getPosition().getX());
            polyY [3] = (int) (getBotRightCorner().getY());
        }
        OfficeGraphics.addPoly(page, polyX, polyY, 4, sp);
        super.draw(page);
    }
}
