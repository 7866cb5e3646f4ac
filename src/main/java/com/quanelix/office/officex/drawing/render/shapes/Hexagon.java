package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/// <summary>
/// Hexagon
/// Adjusts:
/// 1. indent of the point, defaults to 1/4 of the smaller side
/// </summary>
public class Hexagon extends Shape
{
	/**
	 * Horizontal distance from the left and right edges to the top and bottom corners, set by
	 * setup.
	 */
	float cornerInset;
	
	public Hexagon( ShapeProperties sp )
	{
		super( sp );
	}
	
	public void setup()
	{
		// get the adjustments from the shape properties
		float length = 0.5f;
		if ( !sp.adj.isEmpty() && sp.adj.get( 0 ) != null )
		{
			// The adjustment scales against 50000: 25000 gives 0.5, the same as the default.
			length = sp.adj.get( 0 ).floatValue() / 50000f;
		}
		
		// horizontal inset of the side points, relative to the smaller side
		cornerInset = length * Math.min( width, height ) * 0.5f;
	}
	
	@Override
	public void draw( OfficePageRenderInfo rinfo ) throws InterruptedException
	{
		// setup runs on every draw so the inset follows the current size and adjustments.
		setup();
		
		int x[] = new int[6];
		int y[] = new int[6];
		
		float left = pos.getX();
		float right = left + width;
		float top = pos.getY();
		float bot = top + height;
		
		x[0] = (int) (left + cornerInset);
		y[0] = (int) top;
				
		x[1] = (int) (right - cornerInset);
		y[1] = (int) top;
		
		x[2] = (int) (right);
		y[2] = (int) (top + (height * 0.5f));
		
		x[3] = (int) (right - cornerInset);
		y[3] = (int) bot;
		
		x[4] = (int) (left + cornerInset);
		y[4] = (int) bot;
		
		x[5] = (int) left;
		y[5] = (int) (top + (height * 0.5f));
		
		// Points are rotated in place before the polygon is added, so rotation applies to all six.
		this.rotate( x, y );
		
		OfficeGraphics.addPoly( rinfo, x, y, 6, sp );
		super.draw( rinfo );
	}
}
