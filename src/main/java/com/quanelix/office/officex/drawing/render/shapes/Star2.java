/*
 * Computes exactly the same ten star vertices as Star and hands them to addPoly, then runs the
 * base Shape.draw. The outline starts at the top centre and goes round through the right arm, the
 * two feet and the left arm.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Star2 extends Shape 
{
	
	public Star2(ShapeProperties sp) 
	{
		super(sp);
	}

	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{
		float xLeft = 0, xRight = 0;
		
		int[] xPoints = new int[11];
		int[] yPoints = new int[11];
		
		// The offsets are fixed fractions of the box, and Math.abs keeps them positive whichever
		// corner is larger; a 200 by 100 box gives deltaX 38.3 and deltaY 38.3.
		float deltaX = 0.1915f * Math.abs(getBotRightCorner().getX() - getPosition().getX());
		float deltaY = 0.383f * Math.abs(getBotRightCorner().getY() - getPosition().getY());
		
		// Outline of the star, starting and ending at the top point
		xPoints[0] = (int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		yPoints[0] = (int)(getPosition().getY());
						
		xPoints[1] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2) + deltaX / 2);
		yPoints[1] = (int)((getPosition().getY() + deltaY));
			
		
		xPoints[2] = (int)(getBotRightCorner().getX());
		yPoints[2] = (int)(getPosition().getY() + deltaY);	
		
		xPoints[3] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2) + deltaX );
		yPoints[3] = (int)(getBotRightCorner().getY() - deltaY);
		
		xPoints[4] = (int)(getBotRightCorner().getX() - deltaX);
		yPoints[4] = (int)(getBotRightCorner().getY());
		
		// The inner bottom vertex sits on the vertical centre line, deltaY/2 below the box's
		// middle; a box from y 0 to 100 with deltaY 38.3 puts it at y 69.
		xPoints[5] = (int)((getPosition().getX() + getBotRightCorner().getX())) >>> 1;
		yPoints[5] = (int)(((getPosition().getY() + getBotRightCorner().getY()) / 2) + deltaY / 2);	
		
		xPoints[6] = (int)(getPosition().getX()  + deltaX);
		yPoints[6] = (int) getBotRightCorner().getY();
		
		xPoints[7] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2)  - deltaX);
		yPoints[7] = (int) (getBotRightCorner().getY() - deltaY);
		
		xPoints[8] = (int)(getPosition().getX());	
		yPoints[8] = (int)(getPosition().getY() + deltaY);	
		
		xPoints[9] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2) - deltaX/2);
		yPoints[9] = (int) (getPosition().getY() + deltaY);
		
		xPoints[10] = xPoints[0];
		yPoints[10] = yPoints[0];	
	
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 10, sp);	
		
		super.draw(rendered);
	}
}
