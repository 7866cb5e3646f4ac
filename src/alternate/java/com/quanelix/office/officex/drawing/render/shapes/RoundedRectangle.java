/*
 * Draws a rectangle with rounded corners over the box from getPosition() to getBotRightCorner(),
 * either as one vector record on the page's extract stream or with Java2D fills and lines on the
 * raster graphics. draw() first sets the radius held in cornerRadius: from the arc length, from
 * the adjust value through setup(), or as a sixth of the shorter side. It then picks colours and
 * stroke weight and branches on ri.isWritingVector(). Shape.draw() runs last in both modes.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.rastermaster.docext;

import java.awt.Color;

public class RoundedRectangle extends Shape{

	//cache of corner radius
	float cornerRadius;
	
	public RoundedRectangle(ShapeProperties sp)
	{
		super(sp);		
	}
	
	/**
	 * Scales the first adjust value as a fraction of 21600 of the side with the smaller absolute
	 * extent, e.g. 3600 on a 120 by 200 box gives 3600 * 120 / 21600 = 20; with no adjust value
	 * the radius is a sixth of that side, again 20 here.
	 */
	public void setup()
	{
		if(sp.adj.size() > 0 && sp.adj.get(0) != null)
		{
			cornerRadius = sp.adj.get(0).floatValue();
			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY()))
			{
				cornerRadius = (cornerRadius * (getBotRightCorner().getX() - getPosition().getX()))/(21600);	
			}
			else
			{
				cornerRadius = (cornerRadius * (getBotRightCorner().getY() - getPosition().getY()))/(21600);
			}
		}
		else
		{
			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY()))
			{
				cornerRadius = (getBotRightCorner().getX() - getPosition().getX())/(6);	
			}
			else
			{
				cornerRadius = (getBotRightCorner().getY() - getPosition().getY())/(6);
			}
		}		
	}

	@Override
	public void draw(OfficePageRenderInfo ri)
	{	
		float x1 = getPosition().getX();
		float y1 = getPosition().getY();
		float x2 = getBotRightCorner().getX();
		float y2 = getBotRightCorner().getY();
		
		// An arcLength overrides any radius from setup(); arcLength scales the smaller of sp.width and
		// sp.height, e.g. 0.1 of a height of 80 gives 8.
		if(sp.arcLength != null)
		{
			if(sp.height > sp.width)
			{
				cornerRadius = sp.width * sp.arcLength;
			}
			else
			{
				cornerRadius = sp.height * sp.arcLength;
			}
		}
		else if(sp.adj.size() > 0 && sp.adj.get(0) != null)
		{
			// Uses the same test as setup(), so setup() here always takes its adjust-value branch.
			setup();
		}
		else
		{
			if (Math.abs(x2 - x1) <= Math.abs(y2 - y1))
			{
				cornerRadius = (x2 - x1)/(6);	
			}
			else
			{
				cornerRadius = (y2 - y1)/(6);
			}
		}
		
		// Missing colours fall back to a white fill and a black outline.
		java.awt.Color fillColor = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
		java.awt.Color strokeColor = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		// Stays 0 unless the shape is stroked and has a weight, so an unstroked shape sends a zero
		// width to the vector record.
		float strokeWeight = 0;
		if (sp.strokeWeight != null && sp.isStroked()) {
			strokeWeight = sp.strokeWeight.floatValue();
		}
			
		if(ri.isWritingVector())
		{
			// Box origin, size, radius and stroke weight go from pixels to points at the page
			// resolution; colours are packed ARGB ints from getRGB() and the filled flag is 1 or
			// 0.
			docext.snbd_add_roundrectangle(ri.getExtractStream(), OfficeHelper.pixFToPoints(x1, ri.getResolution()), 
				OfficeHelper.pixFToPoints(y1, ri.getResolution()), 
				OfficeHelper.pixFToPoints(x2 - x1, ri.getResolution()), 
				OfficeHelper.pixFToPoints(y2 - y1, ri.getResolution()), 
				OfficeHelper.pixFToPoints(cornerRadius, ri.getResolution()),
				fillColor.getRGB(), 
				strokeColor.getRGB(), 
				1, 
				OfficeHelper.pixFToPoints(strokeWeight, ri.getResolution()), 
				sp.isFilled() ? 1 : 0 );
			
		}
		else
		{		
		
			if (sp.isFilled())
			{	
			    ri.getGraphics().setColor(fillColor);							
	            // The fill is three rectangles, a top band between the corners, a full-width
	            // middle and a bottom band, plus a quarter pie per corner; with x1 = 0, x2 = 100
	            // and radius 10 the bands run from x 10 to 90 and the middle covers y1 + 10 to y2
	            // - 10.
	            if (x1 <= x2)
	            {
	        		ri.getGraphics().fillRect((int)(x1 + cornerRadius), (int)y1, (int)(x2 - x1 - 2 * cornerRadius), (int)cornerRadius);
	        		ri.getGraphics().fillRect((int)x1, (int)(y1 + cornerRadius), (int)(x2 - x1), (int)(y2 - y1 - 2 * cornerRadius));
	        		ri.getGraphics().fillRect((int)(x1 + cornerRadius), (int)(y2 - cornerRadius), (int)(x2 - x1 - 2 * cornerRadius), (int)cornerRadius);
	
	        		// Each arc sits in a square of side twice the radius at its corner; start
	        		// angles 90, 180, 0 and 270 with a 90 degree sweep give the top-left,
	        		// bottom-left, top-right and bottom-right quarters.
	        		ri.getGraphics().fillArc((int)x1, (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 90, 90);
	        		ri.getGraphics().fillArc((int)x1, (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 180, 90);
	        		ri.getGraphics().fillArc((int)(x2 - 2 * cornerRadius), (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 0, 90);
	        		ri.getGraphics().fillArc((int)(x2 - 2 * cornerRadius), (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 270, 90);
	            }
	            else
	            {
	        		// With x2 left of x1 the same pieces are laid out from x2; only x is mirrored,
	        		// and y1 is still the top.
	        		ri.getGraphics().fillRect((int)(x2 + cornerRadius), (int)y1, (int)(x1 - x2 - 2 * cornerRadius), (int)cornerRadius);
	        		ri.getGraphics().fillRect((int)x2, (int)(y1 + cornerRadius), (int)(x1 - x2), (int)(y2 - y1 - 2 * cornerRadius));
	        		ri.getGraphics().fillRect((int)(x2 + cornerRadius), (int)(y2 - cornerRadius), (int)(x1 - x2 - 2 * cornerRadius), (int)cornerRadius);
	
	        		ri.getGraphics().fillArc((int)x2, (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 90, 90);
	        		ri.getGraphics().fillArc((int)x2, (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 180, 90);
	        		ri.getGraphics().fillArc((int)(x1 - 2 * cornerRadius), (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 0, 90);
	        		ri.getGraphics().fillArc((int)(x1 - 2 * cornerRadius), (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 270, 90);
	            }
			}
			// The outline is four straight edges shortened by the radius at each end, joined by
			// four 90 degree arcs; a mirrored box has x1 and x2 swapped first, as for the fill.
			if (sp.isStroked())
			{		
				ri.getGraphics().setColor(strokeColor);
				if (x1 > x2)
				{
					float swap = x1;
					x1 = x2;
					x2 = swap;
				}
				ri.getGraphics().drawLine((int)(x1 + cornerRadius), (int)y1, (int)(x2 - cornerRadius), (int)y1);
				ri.getGraphics().drawLine((int)x2, (int)(y1 + cornerRadius), (int)x2, (int)(y2 - cornerRadius));
				ri.getGraphics().drawLine((int)x1, (int)(y1 + cornerRadius), (int)x1, (int)(y2 - cornerRadius));
				ri.getGraphics().drawLine((int)(x1 + cornerRadius), (int)y2, (int)(x2 - cornerRadius), (int)y2);
				
				ri.getGraphics().drawArc((int)x1, (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 90, 90); 
				ri.getGraphics().drawArc((int)x1, (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 180, 90); 
				ri.getGraphics().drawArc((int)(x2 - 2 * cornerRadius), (int)y1, (int)(2 * cornerRadius), (int)(2 * cornerRadius), 0, 90); 
				ri.getGraphics().drawArc((int)(x2 - 2 * cornerRadius), (int)(y2 - 2 * cornerRadius), (int)(2 * cornerRadius), (int)(2 * cornerRadius), 270, 90); 
			}
		}
		super.draw(ri);
	}
}
