/*
 * Builds the ten-vertex outline of a five-pointed star inside the shape's box, passes it to
 * addPoly with the shape properties, then runs the base Shape.draw. Every vertex comes from the
 * box edges, the box's centre line and two offsets: 0.1915 of the width and 0.383 of the height.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Star extends Shape 
{
	
	public Star(ShapeProperties sp) 
	{
		super(sp);
	}

	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{
		float xLeft = 0, xRight = 0;
		
		int[] xPoints = new int[11];
		int[] yPoints = new int[11];
		
		// For a box from (0,0) to (100,100), deltaX is 19.15 and deltaY is 38.3, so after
		// truncation to int the vertices are (50,0), (59,38), (100,38), (69,61), (80,100),
		// (50,69), (19,100), (30,61), (0,38) and (40,38).
		float deltaX = 0.1915f * Math.abs(getBotRightCorner().getX() - getPosition().getX());
		float deltaY = 0.383f * Math.abs(getBotRightCorner().getY() - getPosition().getY());
		
		// Outline of the star, starting and ending at the top point
		xPoints[0] = (int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		yPoints[0] = (int)(getPosition().getY());
						
		// Vertices 1, 2, 8 and 9 share the y of the top plus deltaY, which forms the straight line
		// across the upper arms.
		xPoints[1] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2) + deltaX / 2);
		yPoints[1] = (int)((getPosition().getY() + deltaY));
			
		
		xPoints[2] = (int)(getBotRightCorner().getX());
		yPoints[2] = (int)(getPosition().getY() + deltaY);	
		
		xPoints[3] = (int)(((getPosition().getX() + getBotRightCorner().getX()) / 2) + deltaX );
		yPoints[3] = (int)(getBotRightCorner().getY() - deltaY);
		
		xPoints[4] = (int)(getBotRightCorner().getX() - deltaX);
		yPoints[4] = (int)(getBotRightCorner().getY());
		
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
