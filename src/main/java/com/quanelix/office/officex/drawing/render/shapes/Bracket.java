/*
 * Draws a single bracket with curved ends; the constructor fixes it as a left or right bracket.
 * setup derives the vertical radius of the end curves from the height, using the first adjustment
 * value when present. draw calls setup, then emits two quarter arcs and a vertical line on the
 * matching edge, followed by the base Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Bracket extends Shape {
	/**
	 * Vertical radius of each end curve, rewritten by setup on every draw.
	 */
	public float offset;
	public boolean leftBracket;

	public Bracket(ShapeProperties shapeProperties, boolean leftBracket)
	{
		super(shapeProperties);
		this.leftBracket = leftBracket;
	}
	public void setup()
	{
		// The adjustment is a fraction of 21600 of the height: height 216 with adj 1800 gives 18.
		// The default of one twelfth of the height also gives 18 for that height.
		if (!this.sp.adj.isEmpty() && this.sp.adj.get(0) != null)
		{
			offset = this.sp.adj.get(0).floatValue();
			offset = offset * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
		}
		else
		{
			offset = (getBotRightCorner().getY() - getPosition().getY()) / 12;
		}
	}
	@Override
	public void draw(OfficePageRenderInfo docRenderInfo) throws InterruptedException
	{
		setup();
		// Width is truncated to int. Each arc box is twice this wide, so a quarter of the ellipse
		// spans exactly the bracket's width.
		int archWidth = (int) (getBotRightCorner().getX() - getPosition().getX());
		java.awt.Color strokeColor = (this.sp.strokeColor != null ? this.sp.strokeColor.getJavaColor() : java.awt.Color.black);
		float strokeWeight = (this.sp.strokeWeight != null ? this.sp.strokeWeight.floatValue() : 1);

		// Left: the arc box starts at the left edge, so the 90-to-180 quarter runs from the top at
		// the box centre (left + width) down to the left edge, where the side line begins. Right:
		// the box starts one width further left, so its quarter runs from the left edge across to
		// the right edge, where the side line sits.
		if (leftBracket) {
			// top
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getPosition().getY(), 2 * archWidth, 2 * offset, 90, 90, null, strokeColor, strokeWeight);
			// bottom
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getBotRightCorner().getY() - 2 * offset, 2 * archWidth, 2 * offset, 180, 90, null, strokeColor, strokeWeight);
			// side
			OfficeGraphics.addLine(docRenderInfo, getPosition().getX(), getPosition().getY() + offset, getPosition().getX(), getBotRightCorner().getY() - offset, strokeColor, strokeWeight);
		}
		else // right
		{
			// top
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX() - archWidth, getPosition().getY(), 2 * archWidth, 2 * offset, 90, -90, null, strokeColor, strokeWeight);
			// bottom
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX() - archWidth, getBotRightCorner().getY() - 2 * offset, 2 * archWidth, 2 * offset, 0, -90, null, strokeColor, strokeWeight);
			// side
			OfficeGraphics.addLine(docRenderInfo, getBotRightCorner().getX(), getPosition().getY() + offset, getBotRightCorner().getX(), getBotRightCorner().getY() - offset, strokeColor, strokeWeight);

		}
		// Base drawing runs after the bracket outline.
		super.draw(docRenderInfo);
	}
}
