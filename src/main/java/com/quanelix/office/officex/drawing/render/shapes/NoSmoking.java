/*
 * Draws a ring crossed by a diagonal bar. An outer ellipse fills the box. An inner white ellipse,
 * inset on each side by ringFraction of the width and height, hollows it out. A four-point polygon
 * through the centre forms the bar; it uses the fill colour or white and gets two edge lines when
 * stroked. The bar's ends lie on the inner ellipse at angles close to 45 degrees.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class NoSmoking extends Shape
{
  public NoSmoking(ShapeProperties sp)
  {
    super(sp);
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException
  {
    float ringFraction;
    if (sp.adj.size() > 0 && sp.adj.get( 0) != null) {
			// adj[0] is read as a fraction of 21600, so 2160 gives 0.1, the same as the default.
			ringFraction = sp.adj.get(0).floatValue() / 21600F;
    }
    else {
      ringFraction = 0.1f;
    }
    // For a 200 by 100 shape at 0.1, the ring is 20 thick at the sides and 10 at the top and
    // bottom.
    float xa = ringFraction * sp.width;
    float ya = ringFraction * sp.height;

    Color c = (sp.fillColor != null) ? sp.fillColor.getJavaColor() : Color.white;
    Color sc = (sp.strokeColor != null) ? sp.strokeColor.getJavaColor() : Color.black;
		float sw = sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f;

		int f5 = (int)(Math.abs(getBotRightCorner().getX() - getPosition().getX()) / 2);
		int f6 = (int)(Math.abs(getBotRightCorner().getY() - getPosition().getY()) / 2);

    // parallel / perpendicular line length
    float k3 = f6 * ringFraction / f5;

		// ellipse params
		OfficeGraphics.addEllipse(info, getPosition().getX(), getPosition().getY(),
				getBotRightCorner().getX() - getPosition().getX(),
				getBotRightCorner().getY() - getPosition().getY(),
				sp.isFilled() ? c : Color.white,
				sp.isStroked() ? sc : null,
				sw);


		// inner ellipse
		float f8 = 0.293F * f5; // x coord of inscribed square point on larger ellipse
		float f9 = 0.293F * f6; // y coord

		OfficeGraphics.addEllipse(info, getPosition().getX() + xa, getPosition().getY() + ya,
				sp.width.floatValue() - 2*xa, sp.height.floatValue() - 2*ya,
				Color.white,
				sp.isStroked() ? sc : null,
				sw);


		// path coords
		int[] fx = new int[4];
		int[] fy = new int[4];

		int draw_interval = 3;
		float hseg_loc = xa;
		// f5 and f6 are reused as the box centre, each halved by an unsigned shift of the
		// truncated sum.
		f5 = (int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		f6 = (int)(getPosition().getY() + getBotRightCorner().getY()) >>> 1;
		float innerWidth = getBotRightCorner().getX() - getPosition().getX() - 2 * xa;
		float innerHeight = getBotRightCorner().getY() - getPosition().getY() - 2 * ya;
		//45 degree gradient
		float deg = 45;
		// deg is pulled back by half the angular span hseg_loc / draw_interval, so the bar edges
		// sit at deg and deg plus that span, centred on 45. With xa 20 the span is about 6.67,
		// giving edges at about 41.67 and 48.33 degrees.
		deg -= hseg_loc/2 / draw_interval;

    // translate 1 :UL
		fx[0] = (int)(f5 - (innerWidth/2) * Math.cos((deg + hseg_loc / draw_interval) * Math.PI / 180));
		fy[0] = (int)(f6 - (innerHeight/2) * Math.sin((deg + hseg_loc / draw_interval) * Math.PI / 180));
		//translate 2 :LR
		fx[1] = (int)(f5 + (innerWidth/2) * Math.cos(deg * Math.PI / 180));
		fy[1] = (int)(f6 + (innerHeight/2) * Math.sin(deg * Math.PI / 180));
		//translate 3
		fx[2] = (int)(f5 + (innerWidth/2) * Math.cos((deg + hseg_loc / draw_interval) * Math.PI / 180));
		fy[2] = (int)(f6 + (innerHeight/2) * Math.sin((deg + hseg_loc / draw_interval) * Math.PI / 180));
		//translate 4
		fx[3] = (int)(f5 - (innerWidth/2) * Math.cos(deg * Math.PI / 180));
		fy[3] = (int)(f6 - (innerHeight/2) * Math.sin(deg * Math.PI / 180));

		// The bar has no stroke of its own; only its long sides 0-1 and 2-3 get lines, leaving its
		// ends against the ring unlined.
		OfficeGraphics.addPoly(info, fx, fy, 4, sp.isFilled() ? c : Color.white, null, 0);

    if (sp.isStroked()) {
			OfficeGraphics.addLine(info, fx[0], fy[0], fx[1], fy[1], sc, sw);
			OfficeGraphics.addLine(info, fx[2], fy[2], fx[3], fy[3], sc, sw);
    }

    super.draw(info);
  }
}
