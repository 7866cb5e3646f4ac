package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

final class ShapeRenderer
{
	// Gradient types
	private static final int ST_GRADLINEAR = 0;
	private static final int ST_GRADELLIPSE = 1;
	private static final int ST_GRADRADIAL = 2;

	
	// Gradient directions for linear gradient
	private static final int ST_GRADLEFT = 2;
	private static final int ST_GRADRIGHT = 3;
	private static final int ST_GRADHORIZ = 4;

	// Gradient directions for gradient ellipse
	private static final int ST_GRADFROMCENTER = 0;
	private static final int ST_GRADTOCENTER = 1;

	// Gradient directions for radial gradient
	private static final int ST_GRADFROMULC = 0;
	private static final int ST_GRADFROMURC = 1;
	private static final int ST_GRADFROMLRC = 5;
	private static final int ST_GRADFROMLLC = 6;
	private static final int ST_GRADFROMMID = 7;

	/**
	 * Returns 0 for values between -1.0e-5 and 1.0e-6, so the two thresholds are not symmetric.
	 */
	private static int sign(float v)
	{
		if (v > 1.0e-6)
			return 1;
		if (v < -1.0e-5)
			return -1;
		return 0;
	}

	/**
	 * Returns 0 in every case. Rectangle fields are used as corners: x and y are the first point,
	 * width and height the second, so the filled area is (width - x) by (height - y).
	 */
	static int fillRectGradient(Graphics2D g, Rectangle shaperect,
		int color1, int color2, int gradienttype, int direction,
		SNBD_EXTSTREAM snbd_extstream, boolean draw2d)
	{
		int rc = 0;

		// construct the gradient shape bounds
		Rectangle gradshape = new Rectangle();
	    boolean cyclic = false;
	
		// Colors are packed with red in the low byte, then green, then blue. For example 0x0000FF
		// gives pure red.
		Color color1_ = new Color(((color1) & 0xff), ((color1 >> 8) & 0xff),
								((color1 >> 16) & 0xff));
		Color color2_ = new Color(((color2) & 0xff), ((color2 >> 8) & 0xff),
								((color2 >> 16) & 0xff));
															
		// Determine the rectangular gradient bounds based on the gradient type
		// and direction.
		switch (gradienttype)
			{
			case ST_GRADLINEAR : // linear gradient

				gradshape.y = shaperect.y;
				gradshape.height = shaperect.y;

				switch (direction)
					{
					case ST_GRADHORIZ :
						// Starting at the midpoint with cyclic set makes the gradient repeat back
						// past the second point, so both edges get color2 and the center gets
						// color1. For example, x = 10 and width = 110 start it at 60.
						gradshape.x = (shaperect.x + shaperect.width) / 2;
						gradshape.width = shaperect.width;
						cyclic = true;
						break;
					case ST_GRADLEFT :
						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						break;
					case ST_GRADRIGHT :
						// Swapping the two x values reverses the direction of the gradient.
						gradshape.x = shaperect.width;
						gradshape.width = shaperect.x;
						break;
					}
				break;
			case ST_GRADELLIPSE : // ellipse gradient

				gradshape.x = shaperect.x;
				gradshape.width = shaperect.x;

				switch (direction)
					{
					case ST_GRADFROMCENTER :
						gradshape.y = shaperect.y;
						gradshape.height = shaperect.height;
						break;

					case ST_GRADTOCENTER :

						// Swapping the y corners makes the gradient run from bottom to top.
						gradshape.y = shaperect.height;
						gradshape.height = shaperect.y;
						break;

					// This literal shares its value with ST_GRADHORIZ, so mirroring uses the same
					// value in both gradient types.
					case 4 : // mirrored around the vertical center
						gradshape.y = (shaperect.y + shaperect.height) / 2;
						gradshape.height = shaperect.height;
						cyclic = true;
						break;
					} // case direction
				break;
			case ST_GRADRADIAL : // radial

				switch (direction)
					{
					case ST_GRADFROMULC : // from upper left corner

						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						gradshape.y = shaperect.y;
						gradshape.height = shaperect.height;
						break;

					case ST_GRADFROMURC : // from upper right corner

						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						gradshape.y = shaperect.height;
						gradshape.height = shaperect.y;
						break;

					case ST_GRADFROMLLC : // from lower left corner
						gradshape.x = (shaperect.x + shaperect.width) / 2 ;
						gradshape.width = shaperect.width;
						gradshape.y = (shaperect.y + shaperect.height) / 2 ;
						gradshape.height = shaperect.height; 
						cyclic = true;
						break;

					case ST_GRADFROMLRC : // from lower right corner
						gradshape.x = (shaperect.x + shaperect.width) / 2 ;
						gradshape.width = shaperect.width;
						gradshape.y = (shaperect.y + shaperect.height) / 2 ;
						gradshape.height = shaperect.y; 
						cyclic = true;
						break;

					case ST_GRADFROMMID :
						gradshape.x = (shaperect.x + shaperect.width) / 2;
						gradshape.width = (shaperect.x + shaperect.width) / 2;
						gradshape.y = (shaperect.y + shaperect.height) / 2;
						gradshape.height = shaperect.height;
						cyclic = true;
						break;
					} // case direction
				break;
			} // case gradienttype
		                                         
		// Without draw2d, the gradient is painted on the Graphics2D. With draw2d, only a solid
		// fill in color1 is written to the stream, and color2, the type and the direction are
		// ignored.
		if(false == draw2d)
		{
			g.setPaint(new GradientPaint(gradshape.x, gradshape.y, color1_, gradshape.width, gradshape.height, color2_, cyclic));
			g.fillRect(shaperect.x, shaperect.y, shaperect.width - shaperect.x, shaperect.height - shaperect.y);
		}
		else
		{
			int r = (color1 & 0xFF);
			int gr = (color1 >> 8) & 0xFF;
			int b = (color1 >> 16) & 0xFF;
			docext.snbd_add_color(snbd_extstream, r, gr, b);
			// The stream fill color is packed with red in the high byte, the reverse of the order
			// in the arguments.
			docext.snbd_add_fillcolor(snbd_extstream, (r << 16) + (gr << 8) + b);
			// The horizontal dpi is used for all four values, including the vertical ones.
			docext.snbd_fill_rectangle(snbd_extstream, (float) toPoints(shaperect.x, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.y, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.width - shaperect.x, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.height - shaperect.y, snbd_extstream.getXdpi()));
		}
		return rc;
	}// end fillRectGradient()

	/**
	 * Returns -1 when vertices is null and 0 otherwise. Every gradient type is handled the same
	 * way, as a linear gradient from the top-left corner of the vertex bounds to the bottom-right
	 * corner.
	 */
	static int fillBoundsGradient(Graphics2D g, Vertex[] vertices,
		int color1, int color2, int gradienttype)
	{
		int rc = 0;

		if (vertices == null)
			return -1;
	
		Color color1_ = new Color(((color1) & 0xff), ((color1 >> 8) & 0xff),
								((color1 >> 16) & 0xff));
		Color color2_ = new Color(((color2) & 0xff), ((color2 >> 8) & 0xff),
								((color2 >> 16) & 0xff));
															
		switch (gradienttype)
		{
			default:
				{
					// bounding box of all vertices
					int x1 = vertices[0].x;
					int y1 = vertices[0].y;
					int x2 = vertices[0].x;
					int y2 = vertices[0].y;
					for(int i = 1; i < vertices.length; i++)
					{
						if(x1 > vertices[i].x)
							x1 = vertices[i].x;
						if(y1 > vertices[i].y)
							y1 = vertices[i].y;
						if(x2 < vertices[i].x)
							x2 = vertices[i].x;
						if(y2 < vertices[i].y)
							y2 = vertices[i].y;
					}
					g.setPaint(new GradientPaint(x1, y1, color1_, x2, y2, color2_));
					// When all vertices share an x or a y value, the width or height is zero and
					// nothing is filled.
					g.fillRect(x1, y1, x2 - x1, y2 - y1);
					break;
				}			
		}
		return rc;
	}
	
}// end ShapeRenderer class
