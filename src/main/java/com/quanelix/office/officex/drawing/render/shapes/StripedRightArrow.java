/*
 * Draws a right-pointing block arrow with two thin bars behind its tail, and adds each piece to
 * the render info as its own polygon through addPoly. setup turns the optional adjust values into
 * the two fields that draw reads, so it runs at the start of every draw, before any vertex is
 * computed. The box width is cut into 32 strips: the bars fill strip 0 and strips 2 to 4, and the
 * arrow starts at strip 5. A horizontal flip mirrors all three pieces, so the arrow points left
 * and the bars sit on the right.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class StripedRightArrow extends Shape 
{
	/**
	 * Distance from the left edge of the box to the base of the arrow head, in box coordinates.
	 */
	float headLength;
	/**
	 * Distance from the top edge and from the bottom edge to the shaft, so the shaft's height is
	 * the box height less twice this value.
	 */
	float shaftInset;
	
	public StripedRightArrow(ShapeProperties sp) 
	{
		super(sp);
	} 	
	public void setup()
	{
		
		// Adj 1 is the distance from the left edge,
		// in units of 1/21600 of the width
		if (sp.adj.size() != 0 && sp.adj.get(0) != null)
		{
			headLength = sp.adj.get(0).floatValue();
			headLength *= (getBotRightCorner().getX() - getPosition().getX());
			headLength /= 21600f;
		}
		else
		{
			headLength = (getBotRightCorner().getX() - getPosition().getX()) * 0.75f;
		}
		
		// The second adjust value is read only when the list holds exactly two entries. Otherwise
		// the inset is a quarter of the height, so on a 200-high box both 5400 and the default
		// give 50.
		if (sp.adj.size() == 2 && sp.adj.get(1) != null)
		{
			shaftInset = sp.adj.get(1).floatValue();
			shaftInset *= (getBotRightCorner().getY() - getPosition().getY());
			shaftInset /= 21600f;	
		}
		else
		{
			shaftInset = (getBotRightCorner().getY() - getPosition().getY()) / 4f;
		}
	}
	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{
		setup();
		int[] xPoints =  new int[8];		
		int[] yPoints =  new int[8];
		// For a 320-wide, 200-high box with default adjustments, strip is 10. The shaft then runs
		// from x 50 to 240 between y 50 and 150, the head tip is at (320,100), and the bars span x
		// 0 to 10 and x 20 to 40.
		float strip = (getBotRightCorner().getX() - getPosition().getX()) / 32f;
		
		// The shape is symmetric top to bottom, so only a horizontal component of the flip
		// ("x" from VML, "h" or "b" from DrawingML) changes the drawing.
		if (sp.flip == null || !(sp.flip.indexOf('x') >= 0 || sp.flip.equals("h") || sp.flip.equals("b")))
		{
	
			
			//        |---|
			//   |--|        \				
			//  /              \
			// |                x
			// |              /
			// |--|        /
			//   |---|  /
		
			
			// The arrow
			
			xPoints[0] = (int)((getPosition().getX() + (5f * strip)));
			yPoints[0] = (int)(getPosition().getY() + shaftInset);
			
			
			xPoints[1] = (int)(getPosition().getX() + headLength);
			yPoints[1] = (int)(getPosition().getY() + shaftInset);
			
			xPoints[2] = (int)(getPosition().getX() + headLength);
			yPoints[2] = (int)((getPosition().getY()));
			
			xPoints[3] = (int)((getBotRightCorner().getX()));
			// The tip sits at the vertical middle of the box, halved with an unsigned shift after
			// the int cast.
			yPoints[3] = (int)((getPosition().getY() + getBotRightCorner().getY())) >>> 1;
	
			xPoints[4] = (int)(getPosition().getX() + headLength);
			yPoints[4] = (int)((getBotRightCorner().getY()));
	
			xPoints[5] = (int)(getPosition().getX() + headLength);
			yPoints[5] = (int)(getBotRightCorner().getY() - shaftInset);
	
			
			xPoints[6] = (int)((getPosition().getX() + (5f * strip)));
			yPoints[6] = (int)(getBotRightCorner().getY() - shaftInset);
			
			xPoints[7] = xPoints[0];
			yPoints[7] = yPoints[0];	

			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  8 , sp);	
			

			
			
			// The leftmost bar
	        // |---|
			// |---|
			// |---|
			// |---|
			// |---|

			xPoints[0] = (int)((getPosition().getX()));
			yPoints[0] = (int)(getPosition().getY() + shaftInset);
			
			xPoints[1] = (int)(getPosition().getX() + strip);
			yPoints[1] = (int)(getPosition().getY() + shaftInset);
			
			xPoints[2] = (int)(getPosition().getX() + strip);
			yPoints[2] = (int)(getBotRightCorner().getY() - shaftInset);
			
			xPoints[3] = (int)((getPosition().getX()));
			yPoints[3] = (int)(getBotRightCorner().getY() - shaftInset);
			
			// Repeats the first point to close the bar. The xPoints and yPoints arrays are reused
			// from the arrow polygon, and only their first five entries are passed.
			xPoints[4] = xPoints[0];
			yPoints[4] = yPoints[0];	

			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  5, sp);	
			
			// The second to leftmost bar
			// |---|
			// |---|
			// |---|
			// |---|
			// |---|
			
			xPoints[0] = (int)(getPosition().getX() + (2f * strip));
			yPoints[0] = (int)(getPosition().getY() + shaftInset);
			
			xPoints[1] = (int)(getPosition().getX() + (4f * strip));
			yPoints[1] = (int)(getPosition().getY() + shaftInset);
			
			xPoints[2] = (int)(getPosition().getX() + (4f * strip));
			yPoints[2] = (int)(getBotRightCorner().getY() - shaftInset);
			
			xPoints[3] = (int)(getPosition().getX() + (2f * strip));
			yPoints[3] = (int)(getBotRightCorner().getY() - shaftInset);
			
			xPoints[4] = xPoints[0];
			yPoints[4] = yPoints[0];			

			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  5, sp);	
		}
		else
		{
			
		//       |----|
		//   |---|       \
		//  /           x \
		// |               |
		// x             /
		//  \        |---|
		//   \     /
		//    | ---|
		
			xPoints[0] = (int)(getBotRightCorner().getX() - (5f * strip));
			// Mirrors the unflipped arrow: each x measured from the left edge there is measured
			// back from the right edge here, so the tip lands on the left edge at the vertical
			// middle.
			yPoints[0] = (int)(getPosition().getY() + shaftInset);	
			xPoints[1] = (int)(getBotRightCorner().getX() - headLength);
			yPoints[1] = (int)(getPosition().getY() + shaftInset);		
			xPoints[2] = (int)(getBotRightCorner().getX() - headLength);
			yPoints[2] = (int)((getPosition().getY()));	
			xPoints[3] = (int)((getPosition().getX()));
			yPoints[3] = (int)((getPosition().getY() + getBotRightCorner().getY())) >>> 1;	
			xPoints[4] = (int)(getBotRightCorner().getX() - headLength);
			yPoints[4] = (int)((getBotRightCorner().getY()));
			xPoints[5] = (int)(getBotRightCorner().getX() - headLength);
			yPoints[5] = (int)(getBotRightCorner().getY() - shaftInset);				
			xPoints[6] = (int)((getBotRightCorner().getX() - (5f * strip)));
			yPoints[6] = (int)(getBotRightCorner().getY() - shaftInset);				
			xPoints[7] = (int)((getBotRightCorner().getX() - (5f * strip)));
			yPoints[7] = (int) (getPosition().getY() + shaftInset);
			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  8 , sp);	
			
			// The righttmost bar
			// |---|
			// |---|
			// |---|
			// |---|
			// |---|
			
			xPoints[0] = (int)(getBotRightCorner().getX());
			yPoints[0] = (int)(getPosition().getY() + shaftInset);	
			xPoints[1] = (int)(getBotRightCorner().getX() - strip);
			yPoints[1] = (int)(getPosition().getY() + shaftInset);		
			xPoints[2] = (int)(getBotRightCorner().getX() - strip);
			yPoints[2] = (int)(getBotRightCorner().getY() - shaftInset);	
			xPoints[3] = (int)(getBotRightCorner().getX());
			yPoints[3] = (int)((getBotRightCorner().getY() - shaftInset));	
			xPoints[4] = xPoints[0];
			yPoints[4] = yPoints[0];	
			
			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  5, sp);	
			
			// The second to rightmost bar
			// |---|
			// |---|
			// |---|
			// |---|
			// |---|

			xPoints[0] = (int)(getBotRightCorner().getX() - (2f * strip));
			yPoints[0] = (int)(getPosition().getY() + shaftInset);	
			xPoints[1] = (int)(getBotRightCorner().getX() - (4f * strip));
			yPoints[1] = (int)(getPosition().getY() + shaftInset);		
			xPoints[2] = (int)(getBotRightCorner().getX() - (4f * strip));
			yPoints[2] = (int)(getBotRightCorner().getY() - shaftInset);	
			xPoints[3] = (int)(getBotRightCorner().getX() - (2f * strip));
			yPoints[3] = (int)((getBotRightCorner().getY() - shaftInset));	
			xPoints[4] = xPoints[0];
			yPoints[4] = yPoints[0];	

			OfficeGraphics.addPoly(rendered, xPoints, yPoints,  5, sp);	
		}
		super.draw(rendered);
	}

	
	
}
