package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/**
 * Draws a cube: the front face, the top face and the right face. The depth is adj (a fraction
 * of 21600) of the smaller side, a quarter without adj.
 */
public class Cube extends Shape
{
	public Cube(ShapeProperties prop)
	{
		super(prop);
	}

	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		float x = getPosition().getX(), y = getPosition().getY(), w = getWidth(), h = getHeight();
		// adj 5400 gives 0.25, so a 200 by 100 box has depth 25.
		float d = Math.min(w, h) * (sp.adj != null && sp.adj.size() > 0 && sp.adj.get(0) != null ? sp.adj.get(0) / 21600f : 0.25f);
		// Rows come in x,y pairs for the front, top and right face. Each face has five points, the
		// first repeated to close, and all are truncated to int.
		int[][] faces = {
				{ (int) x, (int) (x + w - d), (int) (x + w - d), (int) x, (int) x },
				{ (int) (y + d), (int) (y + d), (int) (y + h), (int) (y + h), (int) (y + d) },
				{ (int) x, (int) (x + d), (int) (x + w), (int) (x + w - d), (int) x },
				{ (int) (y + d), (int) y, (int) y, (int) (y + d), (int) (y + d) },
				{ (int) (x + w - d), (int) (x + w), (int) (x + w), (int) (x + w - d), (int) (x + w - d) },
				{ (int) (y + d), (int) y, (int) (y + h - d), (int) (y + h), (int) (y + d) } };
		// Steps by two so faces[f] and faces[f + 1] are one face's x and y. The front is added
		// first, then top and right.
		for (int f = 0; f < faces.length; f += 2) {
			rotate(faces[f], faces[f + 1]);
			OfficeGraphics.addPoly(ri, faces[f], faces[f + 1], 5, sp);
		}
		super.draw(ri);
	}
}
