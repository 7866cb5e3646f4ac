/*
 * Draws a right triangle that fills the shape's box. The flip string decides which corner holds
 * the right angle. The three points are then added to the page and the base shape finishes
 * drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Triangle extends Shape
{
    public Triangle(ShapeProperties props)
    {
        super(props);
    }

    public void draw(OfficePageRenderInfo page) throws InterruptedException
    {
        int polyX [] = new int [3];
        int polyY [] = new int [3];

        // With no flip the right angle sits at the bottom-left corner, and the slanted side runs
        // from top-left to bottom-right.
        if (sp.flip == null)
        {
            polyX [0] = (int) (getPosition().getX());
            polyY [0] = (int) (getPosition().getY());
            polyX [1] = (int) (getBotRightCorner().getX());
            polyY [1] = (int) (getBotRightCorner().getY());
            polyX [2] = (int) (getPosition().getX());
            polyY [2] = (int) (getBotRightCorner().getY());
        }
        else if (sp.flip.equals("x") || sp.flip.equals("h"))
        {
        	polyX [0] = (int) (getPosition().getX());
            polyY [0] = (int) (getBotRightCorner().getY());
            polyX [1] = (int) (getBotRightCorner().getX());
            polyY [1] = (int) (getBotRightCorner().getY());
            polyX [2] = (int) (getBotRightCorner().getX());
            polyY [2] = (int) (getPosition().getY());
        }
        else if (sp.flip.equals("y") || sp.flip.equals("v"))
        {
            polyX [0] = (int) (getPosition().getX());
            polyY [0] = (int) (getPosition().getY());
            polyX [1] = (int) (getPosition().getX());
            polyY [1] = (int) (getBotRightCorner().getY());
            polyX [2] = (int) (getBotRightCorner().getX());
            polyY [2] = (int) (getPosition().getY());
        }
        else if (sp.flip.equals("x y") || sp.flip.equals("b"))
        {
            polyX [0] = (int) (getPosition().getX());
            polyY [0] = (int) (getPosition().getY());
            polyX [1] = (int) (getBotRightCorner().getX());
            polyY [1] = (int) (getBotRightCorner().getY());
            polyX [2] = (int) (getBotRightCorner().getX());
            polyY [2] = (int) (getPosition().getY());
        }

        OfficeGraphics.addPoly(page, polyX, polyY, 3, sp);
        super.draw(page);
    }
}
