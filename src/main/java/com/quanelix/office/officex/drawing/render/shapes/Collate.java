/*
 * Draws a collate symbol as two triangles meeting at the centre of the box, one based on the top
 * edge and one on the bottom edge, giving an hourglass.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Collate extends Shape
{

	public Collate(ShapeProperties inSP)
	{
		super(inSP);
	}

	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		int[] x = new int[3];
		int[] y = new int[3];

		Color foreColor = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
		Color backColor = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
		// adjusts thickness of line
		float strokeWeight = (sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 0.0f);

		// gets the "center" point of the figure
		int sumx = (int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1;
		// The cast applies before the shift, so the truncated sum of the two edges is halved; a
		// box from (10,20) to (50,80) gives a centre of (30,50).
		int sumy = (int) (getPosition().getY() + getBotRightCorner().getY()) >>> 1;

		int tmpx = 0;
		int tmpy = 0;

		tmpx = (int) (getPosition().getX());
		tmpy = (int) getPosition().getY();

		// In that example the top triangle is (10,20), (50,20), (30,50).
		x[0] = tmpx;
		y[0] = tmpy;

		tmpx = (int) (getBotRightCorner().getX());
		tmpy = (int) (getPosition().getY());

		x[1] = tmpx;
		y[1] = tmpy;

		x[2] = sumx;
		y[2] = sumy;
		// void addPoly(OfficePageRenderInfo inRI, int[] x, int[] y, int
		// n,Color foreColor, Color backColor, float strokeWeight)
		OfficeGraphics.addPoly(inRI, x, y, 3, ((sp.isFilled()) ? foreColor : null), ((sp.isStroked()) ? backColor : null), strokeWeight);

		// The same arrays are refilled for the bottom triangle, whose base is the bottom edge.
		tmpx = (int) (getPosition().getX());
		tmpy = (int) getBotRightCorner().getY();

		x[0] = tmpx;
		y[0] = tmpy;

		tmpx = (int) getBotRightCorner().getX();
		tmpy = (int) getBotRightCorner().getY();

		x[1] = tmpx;
		y[1] = tmpy;

		x[2] = sumx;
		y[2] = sumy;
		// Fill and outline are each added only when the properties enable them, with a default
		// stroke weight of 0.
		OfficeGraphics.addPoly(inRI, x, y, 3, (sp.isFilled() ? foreColor : null), ((sp.isStroked()) ? backColor : null), strokeWeight);
		super.draw(inRI);
	}


}
