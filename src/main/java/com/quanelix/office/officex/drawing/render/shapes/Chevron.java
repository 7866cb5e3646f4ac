/*
 * Draws a chevron as a six-point polygon whose right side is an arrow point and whose left side is
 * notched in by the same inset.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Chevron extends Shape
{

	float inset;
	
	public Chevron(ShapeProperties inSP)
	{
		super(inSP);
		
	}
	
	/**
	 * inset is the adjust value over 100000 times the smaller of width and height, with 0.5 as the
	 * default ratio; a 200 by 80 box gives 40.
	 */
	private void applyTextAnchor()
	{
		float adj = 50000f / 100000f;
		if( !sp.adj.isEmpty())
		{
			adj=sp.adj.get(0).floatValue()/100000f;
		}
		this.inset=adj*Math.min(width,height);
	}

	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		applyTextAnchor();
		
		int[] x = new int[6];
		int[] y = new int[6];

		float x0=pos.getX();
		float x1=pos.getX()+width;
		float y0 = pos.getY();
		float y2 = pos.getY() + height;
		
		
		// Points are truncated to int before rotate and addPoly receive them.
		x[0] = (int) x0;
		y[0] = (int) y0;
			
		x[1] = (int) (x1-inset);
		y[1] = (int) y0;
			
		x[2] = (int) x1;
		y[2] = (int) (y0 + height/2f);
		
		x[3] = (int) (x1-inset);
		y[3] = (int) y2;
				
		x[4] = (int) x0;
		y[4] = (int) y2;
					
		x[5] = (int) (x0+inset);
		y[5] = (int) (y0 + height/2f);

		rotate(x, y);

		OfficeGraphics.addPoly(inRI, x, y, x.length, sp);

		super.draw(inRI);
	}
}
