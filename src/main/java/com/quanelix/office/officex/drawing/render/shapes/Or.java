/*
 * Renders an ellipse filling the shape's box and, when the shape is stroked, a vertical and a
 * horizontal line through the box centre in the stroke colour, then runs the base class draw.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/***************************************************************************/
/**
 * 
 * Draws an ellipse crossed by a vertical and a horizontal line.
 */
public class Or extends Shape 
{

    /***************************************************************************/
    /**
     * 
     * create Or
     * @param prop 
     */
	public Or(ShapeProperties prop)
	   {
	   super(prop);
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
		// Centre coordinates: the two corner values are summed, truncated to int, then halved by
		// an unsigned shift; for example x from 10 to 50 gives 60>>>1 = 30.
		int midX = (int) ( getPosition().getX()+ getBotRightCorner().getX())>>>1;
		int midY = (int) ( getPosition().getY()+ getBotRightCorner().getY())>>>1;
		
		
	     // Missing colours fall back to a white fill, a black stroke and a width of 1; null is
	     // passed instead of a colour when filling or stroking is switched off.
	     java.awt.Color fill = sp.fillColor != null? sp.fillColor.getJavaColor() : Color.white;
	     java.awt.Color stroke = sp.strokeColor != null? sp.strokeColor.getJavaColor() : Color.black;
	     float stroke_width =  sp.strokeWeight != null? sp.strokeWeight.floatValue() : 1f;
	     
			OfficeGraphics.addEllipse(ri, 
					getPosition().getX(),
					getPosition().getY(), 
					getBotRightCorner().getX() - getPosition().getX(),
					getBotRightCorner().getY() - getPosition().getY(),
					sp.isFilled()?fill:null,
					sp.isStroked()?stroke:null,
					stroke_width);
			
			if(sp.isStroked())
	     	{
	     	OfficeGraphics.addLine(ri,midX, getPosition().getY(), midX, getBotRightCorner().getY(), stroke,stroke_width);
	     	OfficeGraphics.addLine(ri,getPosition().getX(), midY, getBotRightCorner().getX(), midY, stroke, stroke_width);
	     	}
			
			 
		   super.draw(ri);
	    }
	}
