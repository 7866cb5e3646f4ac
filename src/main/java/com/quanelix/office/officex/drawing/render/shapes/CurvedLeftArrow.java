package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Draws an arrow that bends along the right side of the box, from its top back to an arrow head
 * pointing left at its bottom. The band is a quarter of the width thick.
 */
public class CurvedLeftArrow extends Shape
{
	private static final int STEPS = 16;

	public CurvedLeftArrow(ShapeProperties prop)
	{
		super(prop);
	}

	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		float x = getPosition().getX(), y = getPosition().getY(), w = getWidth(), h = getHeight();
		// On a 200 by 160 box, band is 50 and head 40, giving cx at x+50, cy at y+60, rxOut 150
		// and ryOut 60.
		float band = w / 4, head = h / 4;
		// outer and inner edge of the band: half ellipses from the top to the arrow head
		double cx = x + w / 4, cy = y + (h - head) / 2;
		double rxOut = w * 3 / 4, ryOut = (h - head) / 2, rxIn = rxOut - band, ryIn = ryOut - band;
		// 17 outer points, 3 head points, 17 inner points and a closing copy of point 0: 38 in
		// all.
		int n = 2 * (STEPS + 1) + 4;
		int[] xs = new int[n], ys = new int[n];
		int k = 0;
		for (int i = 0; i <= STEPS; i++, k++) {
			// Angles run from -90 to +90 degrees, so the edge goes from the top through the
			// rightmost point to the bottom.
			double a = -Math.PI / 2 + Math.PI * i / STEPS;
			xs[k] = (int) (cx + Math.cos(a) * rxOut);
			ys[k] = (int) (cy + Math.sin(a) * ryOut);
		}
		// arrow head at the bottom, pointing left
		xs[k] = (int) cx; ys[k++] = (int) (y + h);
		xs[k] = (int) x; ys[k++] = (int) (cy + ryOut - band / 4);
		xs[k] = (int) cx; ys[k++] = (int) (y + h - head * 2);
		// The inner edge runs back from bottom to top so the outline does not cross itself.
		for (int i = STEPS; i >= 0; i--, k++) {
			double a = -Math.PI / 2 + Math.PI * i / STEPS;
			xs[k] = (int) (cx + Math.cos(a) * rxIn);
			ys[k] = (int) (cy + Math.sin(a) * ryIn);
		}
		xs[k] = xs[0]; ys[k] = ys[0];
		rotate(xs, ys);
		OfficeGraphics.addPoly(ri, xs, ys, n, sp);
		super.draw(ri);
	}
}
