/*
 * Draws a triangle whose base spans the bottom of the box and whose apex lies on the top edge, at
 * a fraction of the width taken from the first adjustment. The three points are passed through
 * rotate before being added as a polygon.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;

/// <summary>
/// Isoceles Triangle
/// Adjusts:
/// 1. horizontal position of the apex as a ratio of the width, defaults to the middle
/// </summary>
public class IsocelesTriangle extends Shape
{
	/**
	 * Distance of the apex from the left edge, set by setup from the width at that time.
	 */
	float apexOffset;
	
	public IsocelesTriangle( ShapeProperties sp )
	{
		super( sp );
	}
	
	/**
	 * Builds a filled, stroked triangle from an explicit size, colours and rotation. It creates
	 * its own properties instead of receiving them, and sets the shape's width and height to
	 * match.
	 */
	public IsocelesTriangle( float w, float h, Color fillColor, Color strokeColor, float rot )
	{
		sp = new ShapeProperties();
		sp.width = w;
		sp.height = h;
		sp.fillColor = fillColor;
		sp.setFilled( true );
		sp.setStroked( true );
		sp.strokeColor = strokeColor;
		sp.rotation = rot;
		
		this.setWidth( w );
		this.setHeight( h );
	}
	
	public void setup()
	{
		float point = 0.5f;
		if ( !sp.adj.isEmpty() && sp.adj.get( 0 ) != null )
		{
			// The adjustment uses a 0-100000 scale. A value of 25000 puts the apex a quarter of
			// the way across, so a width of 80 gives an offset of 20. Without an adjustment the
			// apex stays centred.
			point = sp.adj.get( 0 ).floatValue() / 100000f;
		}
		
		apexOffset = width * point;
	}
	
	@Override
	public void draw( OfficePageRenderInfo rinfo ) throws InterruptedException
	{
		// Setup must run first because the apex offset depends on the width at draw time.
		setup();
		
		int x[] = new int[3];
		int y[] = new int[3];
		
		float left = pos.getX();
		float right = left + width;
		float top = pos.getY();
		float bot = top + height;
		
		x[0] = (int) (left + apexOffset);
		y[0] = (int) top;
				
		x[1] = (int) right;
		y[1] = (int) bot;
		
		x[2] = (int) left;
		y[2] = (int) bot;
		
		this.rotate( x, y );
		
		OfficeGraphics.addPoly( rinfo, x, y, 3, sp );
		super.draw( rinfo );
	}
}
