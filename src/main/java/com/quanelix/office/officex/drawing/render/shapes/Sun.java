/*
 * Draws a sun: an ellipse inset from the box, plus eight triangular rays added one by one through
 * addPoly with the shape properties, then the base Shape.draw. The first adjust value sets the
 * ellipse's horizontal inset, and the vertical inset is scaled from it by the box's
 * height-to-width ratio. Four rays point along the axes to the box's edge midpoints, and four
 * point along the diagonals.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Sun extends Shape 
{
	
	public Sun(ShapeProperties sp) 
	{
		super(sp);
	}

	public void draw(OfficePageRenderInfo rendered) throws InterruptedException
	{		
		float arc;
		// The adjust value is in 1/21600 of the width. Without one, the inset is a quarter of the
		// width, so a 200-wide box gives 50, as does an adjust value of 5400.
		if (sp.adj.size() > 0 && sp.adj.get(0) != null)
		{
			arc = sp.adj.get(0).floatValue();
			arc *= (getBotRightCorner().getX() - getPosition().getX());
			arc /= 21600f; 
		}
		else
		{
			arc = (getBotRightCorner().getX() - getPosition().getX()) / 4f;
		}
		
		int[] xPoints =  new int[3];		
		int[] yPoints =  new int[3];
		float strip =  0.075f * (getBotRightCorner().getX() - getPosition().getX());
		float vStrip = 0.075f * (getBotRightCorner().getY() - getPosition().getY());
		int midX = (int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		int midY = (int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1;
		
		// For a 200-wide, 100-high box with an inset of 50, radiusY is 50 * 100 / 200 = 25, which
		// keeps the ellipse's margins in proportion to the box.
		float radiusY = (arc * Math.abs(getBotRightCorner().getY() - getPosition().getY() )) / Math.abs(getBotRightCorner().getX() - getPosition().getX());
		
		Color fillColor = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
		Color lineColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float lineWeight = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1.0f;
		

		// The Circle
		
		OfficeGraphics.addEllipse(rendered, getPosition().getX() + arc,getPosition().getY() + radiusY, 
									getBotRightCorner().getX() - getPosition().getX() - arc * 2, 
									getBotRightCorner().getY() - getPosition().getY() - radiusY * 2, 
									(sp.isFilled()) ? fillColor : null,
									(sp.isStroked()) ? lineColor : null,
									lineWeight);
		
		
		// Each axis ray is 0.81 of the gap between the box edge and the ellipse. On a 200 by 200
		// box with the default inset, both lengths are 40.5, so the top ray's tip is at (100,0)
		// and its base at (85,40) and (115,40).
		float height = radiusY * 0.81f;
		float width = arc * 0.81f;
		
		// Do the rays
		//    /\
		//   |  |
		//  /    \
		xPoints[0] = midX;
		yPoints[0] = (int)(getPosition().getY());
						
		xPoints[1] = (int)(midX + strip);
		yPoints[1] = (int)(getPosition().getY() + height);
			
		xPoints[2] = (int)(midX - strip);
		yPoints[2] = (int)(getPosition().getY() + height);	
	
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		
		//  \      / 
		//   |    |
		//    \  /
		xPoints[0] = midX;
		yPoints[0] = (int)(getBotRightCorner().getY());
						
		xPoints[1] = (int)(midX + strip);
		yPoints[1] = (int)(getBotRightCorner().getY() - height);
			
		xPoints[2] = (int)(midX - strip);
		yPoints[2] = (int)(getBotRightCorner().getY() - height);	
	
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		
		// <     
		//   
		// <
		
		xPoints[0] = (int)(getPosition().getX());
		yPoints[0] = midY;
						
		xPoints[1] = (int)(getPosition().getX() + width);
		yPoints[1] = (int)(midY - vStrip);
			
		xPoints[2] = (int)(getPosition().getX() + width);
		yPoints[2] = (int)(midY + vStrip);	
	
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);
		
		//     >
		//   
		//      >
		
		xPoints[0] = (int)(getBotRightCorner().getX());
		yPoints[0] = midY;
						
		xPoints[1] = (int)(getBotRightCorner().getX() - width);
		yPoints[1] = (int)(midY - vStrip);
			
		xPoints[2] = (int)(getBotRightCorner().getX() - width);
		yPoints[2] = (int)(midY + vStrip);	
	
		OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		
		// The diagonal rays use half the box size: their tips lie 0.707 of it from the centre, on
		// the 45° line of an ellipse filling the box.
		float halfX = (getBotRightCorner().getX() - getPosition().getX()) / 2f;  
		float halfY = (getBotRightCorner().getY() - getPosition().getY()) / 2f;  
		
		// From here on, width and height hold the distance from the centre to a diagonal ray's
		// base: half the box less the axis ray length. This must follow the four axis rays, which
		// still need the ray length.
		width = halfX - width;
		height =  halfY - height;
		
			// <  upper left
		//    /
		//   / 
		  xPoints[0] = (int)(midX - halfX * 0.707f);
		  yPoints[0] = (int)(midY - halfY * 0.707f);
		  
		  // Base points are centred 0.707 of width and height from the centre and spread across
		  // the ray by strip and vStrip times 0.707. In the 200 by 200 example, the upper-left
		  // ray's tip is at (29,29) and its base at (68,47) and (47,68).
		  xPoints[1] = (int)(midX - width * 0.707f + strip * 0.707f);
		  yPoints[1] = (int)(midY - height * 0.707f - vStrip * 0.707f);
		  
		  xPoints[2] = (int)(midX - width * 0.707f - strip * 0.707f);
		  yPoints[2] = (int)(midY - height * 0.707f + vStrip * 0.707f);
		  OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);		
		  
		  // upper right >
		//    \
		//     \ 
		  xPoints[0] = (int)(midX + halfX * 0.707f);
		  yPoints[0] = (int)(midY - halfY * 0.707f);
		  
		  xPoints[1] = (int)(midX + width * 0.707f - strip * 0.707f);
		  yPoints[1] = (int)(midY - height * 0.707f - vStrip * 0.707f);
		  
		  xPoints[2] = (int)(midX + width * 0.707f + strip * 0.707f);
		  yPoints[2] = (int)(midY - height * 0.707f + vStrip * 0.707f);
		  OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		  
		  
		  // lower left <
		//    \
		//     \ 
		  xPoints[0] = (int)(midX - halfX * 0.707f);
		  yPoints[0] = (int)(midY + halfY * 0.707f);
		  
		  xPoints[1] = (int)(midX - width * 0.707f - strip * 0.707f);
		  yPoints[1] = (int)(midY + height * 0.707f - vStrip * 0.707f);
		  
		  xPoints[2] = (int)(midX - width * 0.707f + strip * 0.707f);
		  yPoints[2] = (int)(midY + height * 0.707f + vStrip * 0.707f);
		  OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		  
		  //           lower < right
		// 			/
		//         /
			  xPoints[0] = (int)(midX + halfX * 0.707f);
			  
			  yPoints[0] = (int)(midY + halfY * 0.707f);
			  xPoints[1] = (int)(midX + width * 0.707f + strip * 0.707f);
			  yPoints[1] = (int)(midY + height * 0.707f - vStrip * 0.707f);
			  
			  xPoints[2] = (int)(midX + width * 0.707f - strip * 0.707f);
			  yPoints[2] = (int)(midY + height * 0.707f + vStrip * 0.707f);
			  OfficeGraphics.addPoly(rendered, xPoints, yPoints, 3, sp);	
		  
		  
		super.draw(rendered);
	}

	
}
