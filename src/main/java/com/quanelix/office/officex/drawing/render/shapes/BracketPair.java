/*
 * Draws a bracket pair: two vertical strokes at the left and right edges of the shape's box, each
 * capped at top and bottom by a quarter arc curving inward, with no horizontal edges. setup works
 * out the corner radius into offset and forces the fill color to black. draw calls setup itself,
 * then adds four arcs and two lines before handing over to the base Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;

public class BracketPair extends Shape
{

	public float offset;

	public BracketPair(ShapeProperties inSP)
	{
		super(inSP);
	}

	public void setup()
	{

		sp.fillColor = new Color(java.awt.Color.black);

		// adj is read in units of 1/21600 of the shorter side of the box; e.g. width 100, height
		// 200 and adj 3600 give offset 3600*100/21600 ≈ 16.7.
		if (!sp.adj.isEmpty() && sp.adj.get(0) != null)
		{
			offset = sp.adj.get(0).floatValue();

			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math
					.abs(getBotRightCorner().getY() - getPosition().getY()))
			{
				offset = offset * (getBotRightCorner().getX() - getPosition().getX()) / 21600.0f;
			}
			else
			{
				offset = offset * (getBotRightCorner().getY() - getPosition().getY()) / 21600.0f;

			}
		}
		else
		{
			// Without an adjust value the radius is a twelfth of the shorter side, so a 100 by 200
			// box gets offset ≈ 8.3.
			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math
					.abs(getBotRightCorner().getY() - getPosition().getY()))
			{
				offset = (getBotRightCorner().getX() - getPosition().getX()) / 12.0f;
			}
			else
			{
				offset = (getBotRightCorner().getY() - getPosition().getY()) / 12.0f;
			}
		}

	}

	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		setup();
		java.awt.Color col = (sp.strokeColor != null ? sp.strokeColor.getJavaColor() : java.awt.Color.black);
		float strokeWeight = (sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f);

		// Each arc's bounding box is 2*offset square and sits in one corner, so its ends land
		// offset away from the corner, where the vertical lines below begin and end.
		OfficeGraphics.addArc(inRI, getPosition().getX(), getPosition().getY(), 2.0f * offset, 2.0f * offset, 90, 90, null, col, strokeWeight);

		OfficeGraphics.addArc(inRI, getBotRightCorner().getX() - (2.0f * offset), getPosition().getY(), 2.0f * offset, 2.0f * offset, 90, -90, null, col,
				strokeWeight);

		OfficeGraphics.addArc(inRI, getBotRightCorner().getX() - (2.0f * offset), getBotRightCorner().getY() - (2.0f * offset), 2.0f * offset, 2.0f * offset, 0,
				-90, null, col, strokeWeight);

		OfficeGraphics.addArc(inRI, getPosition().getX(), getBotRightCorner().getY() - (2.0f * offset), 2.0f * offset, 2.0f * offset, 180, 90, null, col,
				strokeWeight);

		OfficeGraphics.addLine(inRI, getPosition().getX(), getPosition().getY() + offset, getPosition().getX(), getBotRightCorner().getY() - offset, col,
				strokeWeight);

		OfficeGraphics.addLine(inRI, getBotRightCorner().getX(), getPosition().getY() + offset, getBotRightCorner().getX(),
				getBotRightCorner().getY() - offset, col, strokeWeight);

		super.draw(inRI);
	}
}
