/*
 * Draws a diamond whose corners sit at the midpoints of the top, left, bottom and right edges of
 * the shape's box, and fills and strokes it through addPoly with the shape properties. When the
 * shape is stroked, a horizontal line also runs across the middle from the left edge to the right
 * edge. The base Shape.draw runs last.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Sort extends Shape 
{
	
	public Sort(ShapeProperties sp) 
	{
		super(sp);
	}

	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];
		
		// The int cast applies to the summed edges, and the unsigned shift then halves the result;
		// a box from x 10 to 50 gives 60 >>> 1 = 30.
		int midX = (int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		int midY = (int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1;
		
		xPoints[0] = midX;
		yPoints[0] = (int)(getPosition().getY());
		xPoints[1] = (int)(getPosition().getX());
		yPoints[1] = midY;
		xPoints[2] = midX;
		yPoints[2] = (int)(getBotRightCorner().getY());	
		xPoints[3] = (int)(getBotRightCorner().getX());
		yPoints[3] = midY;
		
		Color lineColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float lineWeight = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1.0f;
 
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 4, sp);	
		
		if (sp.isStroked()){
			OfficeGraphics.addLine(rendered, getPosition().getX(), (float)midY,
									getBotRightCorner().getX(), (float)midY,
									lineColor, lineWeight);
								
		}
		super.draw(rendered);
	}

}
