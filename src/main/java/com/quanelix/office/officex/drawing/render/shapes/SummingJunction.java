/*
 * Draws an ellipse that fills the shape's box and, when the shape is stroked, an X of two lines
 * through its centre, then runs the base Shape.draw. The fill colour defaults to white, the line
 * colour to black and the weight to 1.0. Null is passed for the fill when the shape is not filled,
 * and for the line when it is not stroked.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class SummingJunction extends Shape 
{
	
	public SummingJunction(ShapeProperties sp) 
	{
		super(sp);
	}

	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{		
		float radius = (getBotRightCorner().getX() - getPosition().getX()) / 2f;
		float radiusY = (getBotRightCorner().getY() - getPosition().getY()) / 2f;
		float centerX = (getPosition().getX() + getBotRightCorner().getX()) / 2f;
		float centerY = (getPosition().getY() + getBotRightCorner().getY()) / 2f;
		
		Color fillColor = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
		Color lineColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float lineWeight = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1.0f;
		
		OfficeGraphics.addEllipse(rendered, getPosition().getX(),getPosition().getY(), 
									getBotRightCorner().getX() - getPosition().getX(), 
									getBotRightCorner().getY() - getPosition().getY(), 
									(sp.isFilled()) ? fillColor : null,
									(sp.isStroked()) ? lineColor : null,
									lineWeight);
		
		
		// Draw an 'x'
	
		if (sp.isStroked())
		{
			// 0.707 approximates cos 45°, so each end lies on the ellipse at a 45° angle; a box
			// from (0,0) to (100,100) gives a line from about (14.6,14.6) to (85.4,85.4).
			OfficeGraphics.addLine(rendered, centerX - radius * 0.707f,centerY - radiusY * 0.707f,
									centerX + radius * 0.707f,centerY + radiusY * 0.707f,
									lineColor, lineWeight);
	
			OfficeGraphics.addLine(rendered, centerX + radius * 0.707f,centerY - radiusY * 0.707f,
									centerX - radius * 0.707f,centerY + radiusY * 0.707f,
									lineColor, lineWeight);
		}
		
		super.draw(rendered);
	}

	
}
