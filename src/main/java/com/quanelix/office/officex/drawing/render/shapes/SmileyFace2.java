/*
 * Paints a smiley face through OfficeGraphics: an ellipse over the whole box, two small eyes in a
 * fill darkened to 8/10 per channel (white becomes 204, 204, 204), and a smile arc drawn only for
 * stroked shapes. setup() runs at the start of draw(), so faceHeight always matches the current
 * box; a missing fill or stroke is passed as null.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class SmileyFace2 extends Shape{

	//cache of faceHeight
	float faceHeight;
	
	public SmileyFace2(ShapeProperties sp)
	{
		super(sp);		
	}
	
	/**
	 * A first adjust value of 10800 on a box 60 tall gives 10800 * 60 / 21600 = 30; with none the
	 * height is 0.85 * 60 = 51, truncated by the int cast.
	 */
	public void setup()
	{
		if(sp.adj.size() > 0 && sp.adj.get(0) != null)
		{
			faceHeight = sp.adj.get(0).floatValue();			
			faceHeight = (faceHeight * (getBotRightCorner().getY() - getPosition().getY()))/(21600);							
		}
		else
		{
			faceHeight = (int)((.85)  * (getBotRightCorner().getY() - getPosition().getY()));
		}
		
	}

	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		setup();
		
		// The left eye's box starts at 0.4 - 0.1 = 0.3 of the width, the right at 1 - 0.4 = 0.6,
		// both 0.33 of the height down.
		float eyeX1 = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * .4f;
		float eyeY1 = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * .33f;    
		float eyeX2 = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * .1f;
		float eyeY2 = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * .1f;
		
		Color fillColor = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
		Color strokeColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float lineWeight = (sp.strokeWeight != null) ? sp.strokeWeight.floatValue() : 1f;
					
		OfficeGraphics.addEllipse(ri, getPosition().getX(), getPosition().getY(), 
				(getBotRightCorner().getX() - getPosition().getX()), 
				(getBotRightCorner().getY() - getPosition().getY()),
				sp.isFilled() ? fillColor : null,
				sp.isStroked() ? strokeColor : null,
				lineWeight);
		
		// slightly darker fill for the eyes
		Color fillColor2 = new Color(fillColor.getRed() * 8/10, fillColor.getGreen() * 8/10, fillColor.getBlue() * 8/10);
		
		// eyes
		OfficeGraphics.addEllipse(ri, getPosition().getX() + eyeX1 - eyeX2, getPosition().getY() + eyeY1, 
				eyeX2, eyeY2,
				sp.isFilled() ? fillColor2 : null,
				sp.isStroked() ? strokeColor : null,
				lineWeight);		
		
		OfficeGraphics.addEllipse(ri, getBotRightCorner().getX() - eyeX1, getPosition().getY() + eyeY1, 
				eyeX2, eyeY2,
				sp.isFilled() ? fillColor2 : null,
				sp.isStroked() ? strokeColor : null,
				lineWeight);
		
		//smile
		float smX = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * .2f;
    	float smY = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * 0.765f;
    	// For a box 100 tall with adjust value 10800, faceHeight is 50 and neg = 50 - 76.5 =
    	// -26.5, so the else branch below sets the arc top at y + 76.5 with height 530.
    	float neg = faceHeight  - smY;
    	if (neg == 0)
    	{
    		neg = 1;
    	}

    	if ( sp.isStroked() )
    	{            
    		// Positive neg puts the arc box's bottom edge at the face height with height 20 * neg
    		// and angles -60, -60; the arc spans 0.9 of the width from x + 0.05 of the width.
    		if (neg > 0)
    		{                    
    			OfficeGraphics.addArc(ri, getPosition().getX() + smX/4, getPosition().getY() + faceHeight - neg*20, 
    					(getBotRightCorner().getX() - getPosition().getX()) - smX*.5f,
    					neg * 20, -60, -60, null, strokeColor, lineWeight);
    		}
    		else
    		{
    			OfficeGraphics.addArc(ri, getPosition().getX() + smX/4, getPosition().getY() + faceHeight - neg, 
    					(getBotRightCorner().getX() - getPosition().getX()) - smX*.5f,
    					Math.abs(neg * 20), 60, 60, null, strokeColor, lineWeight);
    		}
    	}				
		
		super.draw(ri);
	}
}
