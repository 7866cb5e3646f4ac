/*
 * Draws a flowchart terminator, a rectangle with half-ellipse caps on its left and right ends,
 * then runs the base Shape.draw. setup is called at the start of each draw and sets the cap radius
 * to a seventh of the width. The middle rectangle is added for fill only, and the two arcs carry
 * both fill and line. The straight top and bottom edges are added as separate lines, and only when
 * the shape is stroked.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Terminator extends Shape 
{
	float radius;
	
	public Terminator(ShapeProperties sp) 
	{
		super(sp);
	}
	public void setup()
	{
		// A 140-wide box gives a radius of 20, so each cap is 40 wide, and the middle rectangle
		// and edge lines span x 20 to 120 from the box's left edge.
		radius = (getBotRightCorner().getX() - getPosition().getX()) / 7f;	
	}
	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{
		setup();
		Color fillColor = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
		Color lineColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float lineWeight = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1.0f;
		
		if (sp.isFilled()){
			OfficeGraphics.addRect(rendered, getPosition().getX() + radius, getPosition().getY(),
										getBotRightCorner().getX() -getPosition().getX() - radius * 2,
										getBotRightCorner().getY() - getPosition().getY(), 
										fillColor, null, 0.0f);
		}
		OfficeGraphics.addArc(rendered, getPosition().getX(), getPosition().getY(),
										radius * 2,getBotRightCorner().getY() - getPosition().getY(),
										90f, 180f, (sp.isFilled()) ? fillColor : null,
										(sp.isStroked()) ? lineColor : null, lineWeight);
		
		OfficeGraphics.addArc(rendered, getBotRightCorner().getX() - (radius * 2), getPosition().getY(),
										radius * 2, getBotRightCorner().getY() - getPosition().getY(),
										90f, -180f, (sp.isFilled()) ? fillColor : null,
										(sp.isStroked()) ? lineColor : null, lineWeight);	
		
		if (sp.isStroked()){
			
			OfficeGraphics.addLine(rendered,getPosition().getX() + radius, getPosition().getY(), 
										getBotRightCorner().getX() - radius, getPosition().getY(),
										lineColor, lineWeight);
			
			OfficeGraphics.addLine(rendered,getPosition().getX() + radius, getBotRightCorner().getY(), 
					getBotRightCorner().getX() - radius, getBotRightCorner().getY(),
										lineColor, lineWeight);
		}
		super.draw(rendered);
	}
}
