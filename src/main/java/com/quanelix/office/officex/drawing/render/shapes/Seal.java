/*
 * Draws a star-like seal with sides tips on the ellipse inscribed in the shape box and valleys on
 * a smaller ellipse pulled in by an adjust-derived depth. For each tip it computes the valleys
 * half a step to either side and joins the tip to both. In vector mode these go to the extract
 * stream as move and line records; otherwise they are added to a GeneralPath. The path is then
 * filled and outlined on ri.getGraphics() by the fill and stroke colours, and Shape.draw() runs
 * last.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

public class Seal extends Shape{

    /**
     * Tip count; draw() overwrites a value of 0 or less with 8 in this field, so later calls keep
     * 8.
     */
    int sides;

    public Seal(ShapeProperties sp, int sides)
    {
        super(sp);
        this.sides = sides;
    }

    @Override
    public void draw(OfficePageRenderInfo ri) throws InterruptedException
    {		
        float adj = 0;
        int spikesWidthRadius = 0;
        int spikesHeightRadius = 0;

        // Depth is the first adjust value out of 21600 of the width, e.g. 2700 on a 160 wide box
        // gives 20; without one it is an eighth of the width, also 20 here.
        if(sp.adj.size() > 0 && sp.adj.get(0) != null)
        {
            adj = sp.adj.get(0).floatValue();
            adj = (adj * (getBotRightCorner().getX() - getPosition().getX()))/(21600);//21600 is divisor
        }
        else
        {
            adj = (getBotRightCorner().getX() - getPosition().getX())/(8);//default is an eighth of the width
        }
        //adj is defined by user
        //need to think about mapping in terms of x and y width

        float strokeWidth = 1;

        if(sides <= 0)
            sides = 8;

        //xradius
        float xRadius = (getBotRightCorner().getX() - getPosition().getX())/2;
        //yRadius
        float yRadius = (getBotRightCorner().getY() - getPosition().getY())/2;

        //map the actual value from t = defined by user value between 0 and t action width to actual value between 0 an xRadius
        //and 0 and yRadius
        spikesWidthRadius = (int)adj;

        // The vertical depth follows the box's aspect, e.g. 20 on a 160 by 80 box gives 10; a
        // zero-width box skips the division and leaves it 0.
        if((getBotRightCorner().getX() - getPosition().getX()) != 0)
        {
            spikesHeightRadius = (int)((spikesWidthRadius*(getBotRightCorner().getY() - getPosition().getY()))/(getBotRightCorner().getX() - getPosition().getX()));
        }

        GeneralPath shape = new GeneralPath();
        // Starts at the valley half a step before angle 0; the centre is the int sum of the box
        // corners halved with an unsigned shift.
        shape.moveTo((int)((xRadius - spikesWidthRadius)*Math.cos(-Math.PI/sides) + ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1)), (int)((yRadius - spikesHeightRadius)*Math.sin(-Math.PI/sides) + ((int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1))); 

        // With 8 sides, radii 80 by 40 and depths 20 and 10, tip 0 is at (cx + 80, cy) and its
        // valleys lie at plus and minus 22.5 degrees on the 60 by 30 ellipse.
        for(int i = 0; i < sides; i++)
        {
            float ang1 = (float)(2*i*Math.PI/sides);
            int point1X = (int)(xRadius*Math.cos(ang1) + ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1));
            int point1Y = (int)(yRadius*Math.sin(ang1) + ((int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1)); 
            //get angle of this point then set point based upon angle of this and of next point; 
            float ang2 = ang1 + (float)(Math.PI/sides);	
            int point2X = (int)((xRadius - spikesWidthRadius)*Math.cos(ang2) + ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1));
            int point2Y = (int)((yRadius - spikesHeightRadius)*Math.sin(ang2) + ((int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1)); 

            // In vector mode nothing is added to the GeneralPath, so it holds only its opening
            // moveTo.
            if (ri.isWritingVector())
            {
                docext.snbd_moveto(ri.getExtractStream(), point1X, point1Y);
            }
            else
            {
                shape.moveTo(point1X, point1Y);
            }

            if (ri.isWritingVector())
            {
                docext.snbd_add_line(ri.getExtractStream(), point2X, point2Y);
                docext.snbd_moveto(ri.getExtractStream(), point1X, point1Y);
            }
            else
            {
                shape.lineTo(point1X, point1Y);
                shape.lineTo(point2X, point2Y);
            }


            // A full step back from the following valley reaches the preceding one at ang1 - pi /
            // sides.
            ang2 = ang2 - (float)(2*Math.PI/sides);
            point2X = (int)((xRadius - spikesWidthRadius)*Math.cos(ang2) + ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1));
            point2Y = (int)((yRadius - spikesHeightRadius)*Math.sin(ang2) + ((int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1)); 

            if (ri.isWritingVector())
            {
                docext.snbd_add_line(ri.getExtractStream(), point2X, point2Y);
            }
            else
            {
                shape.moveTo(point1X, point1Y);
                shape.lineTo(point2X, point2Y);
            }	
        }

        // The fill uses a 1 pixel stroke; the outline is drawn only when a stroke colour is set.
        if(sp.fillColor != null)
        {
            ri.getGraphics().setColor(sp.fillColor.getJavaColor());
            if(strokeWidth <= 0)
            {
                strokeWidth = 1;
            }
            BasicStroke pathStroke = new BasicStroke(strokeWidth);
            ri.getGraphics().setStroke(pathStroke);		
            ri.getGraphics().fill(shape);
        }

        if(sp.strokeColor != null)
        {
            ri.getGraphics().setColor(sp.strokeColor.getJavaColor());
            ri.getGraphics().draw(shape);
        }
        super.draw(ri);
    }	
}
