/*
 * Draws a rectangle from its position and shape properties through the shared rectangle routine,
 * then runs the base class draw. Built from shape properties, it records whether the given width
 * is zero; built from a position and a size, it fills and strokes in a single colour.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

/***************************************************************************/
/**
 * 
 * Draws a rectangle.
 */
public class Rectangle extends Shape
{
    /**
     * Set only by the property-based constructor, when the width in the properties is zero.
     */
    private boolean widthRelativeToLine = false;
    
    public boolean isWidthRelativeToLine()
    {
        return widthRelativeToLine;
    }
    
    /***************************************************************************/
    /**
     * 
     * plain constructor
     * @param prop 
     */
	public Rectangle(ShapeProperties prop)
	   {
	   super(prop);
	   applyTextAnchor();
	   }
	
	/***************************************************************************/
    /**
     * 
     * from minimal geometry
     * @param pos 
     * @param width 
     * @param height 
     * @param fill 
     * @throws InterruptedException
     */
	public Rectangle(Point pos,float width,float height,Color fill) throws InterruptedException
	   {
		// The size goes both into the shape properties and into the shape's own width and height.
		// The fill colour doubles as the stroke colour, so the outline merges with the fill.
		super();
	   sp.width = width;
	   sp.height = height;
	   setWidth(width);
	   setHeight(height);
	   setPosition(pos);
	   sp.setFilled(true);
	   sp.setStroked(true);
	   sp.fillColor = fill;
	   sp.strokeColor = fill;
	   }
	
	public Rectangle(Point pos,Point size,Color fill) throws InterruptedException
	   {
	   super();
	   // Same as the width and height constructor, with the size taken from the x and y of a
	   // Point.
	   sp.width = size.getX();
	   sp.height = size.getY();
	   setWidth(sp.width);
	   setHeight(sp.height);
	   setPosition(pos);
	   sp.setFilled(true);
	   sp.setStroked(true);
	   sp.fillColor = fill;
	   sp.strokeColor = fill;
	   }
	/***************************************************************************/
	/**
	 * 
	 * draw element
	 * @param ri
	 * @throws InterruptedException 
	 */
	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	    {
	     OfficeGraphics.addRect(ri,getPosition(), sp );
		 super.draw(ri);
	    }

	/*******************************************************************/
    /**
     * 
     * a zero width marks the width as relative to the line
     */
    private void applyTextAnchor()
    {
        if (sp.width.floatValue() == 0)
        {
            widthRelativeToLine = true;
        }
    }
}
