/*
 * Draws a rounded bracket pair as an outline only, with four quarter arcs at the corners and two
 * vertical lines joining them; no top or bottom edge is drawn. setup derives the corner radius
 * `offset` from the first adjustment value, or from a default, and sizes it against the shorter
 * side of the bounds. draw calls setup first, so the radius always matches the current bounds. It
 * then emits the arcs and lines through OfficeGraphics and finishes with the base Shape drawing.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;

public class BracketPair extends Shape {
	/**
	 * Corner radius in the same units as the position coordinates; setup rewrites it on every
	 * draw.
	 */
	public float offset;

	public BracketPair(ShapeProperties shapeProperties)
	{
		super(shapeProperties);
	}
	public void setup()
	{
		// Overwrites any fill colour from the shape properties with black each time setup runs;
		// draw itself passes no fill to the arcs.
		this.sp.fillColor = new Color(java.awt.Color.black);
		if (!this.sp.adj.isEmpty() && this.sp.adj.get(0) != null)
		{
			offset = this.sp.adj.get(0).floatValue();
			// The adjustment is a fraction of 21600 of the shorter side. For example, adj 3600 on
			// a box 120 wide and 240 high picks the width, giving offset = 3600 * 120 / 21600 =
			// 20.
			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY()))
				offset = (float) (offset * (getBotRightCorner().getX() - getPosition().getX()) / 21600f);
			else
				offset = (float) (offset * (getBotRightCorner().getY() - getPosition().getY()) / 21600f);
		}
		else
		{
			// With no adjustment the radius defaults to one twelfth of the shorter side, so a 120
			// by 240 box gets 10.
			if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY()))
				offset = (float) (getBotRightCorner().getX() - getPosition().getX()) / 12;
			else
				offset = (float) (getBotRightCorner().getY() - getPosition().getY()) / 12;
		}
	}
	@Override
	public void draw(OfficePageRenderInfo docRenderInfo)
	{
		// Runs before any drawing so the arc boxes and line endpoints below use a radius matching
		// the current bounds.
		setup();
		java.awt.Color strokeColor = (this.sp.strokeColor != null ? this.sp.strokeColor.getJavaColor() : java.awt.Color.black);
		float strokeWeight = (this.sp.strokeWeight != null ? this.sp.strokeWeight.floatValue() : 1);
		// top-left
		OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getPosition().getY(), offset * 2, offset * 2, 90, 90, null, strokeColor, strokeWeight);
		// top-right
		OfficeGraphics.addArc(docRenderInfo, getBotRightCorner().getX() - 2 * offset, getPosition().getY(), 2 * offset, 2 * offset, 90, -90, null, strokeColor, strokeWeight);
		// bottom-right
		OfficeGraphics.addArc(docRenderInfo, getBotRightCorner().getX() - 2 * offset, getBotRightCorner().getY() - 2 * offset, 2 * offset, 2 * offset, 0, -90, null, strokeColor, strokeWeight);
		// bottom-left
		OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), getBotRightCorner().getY() - 2 * offset, 2 * offset, 2 * offset, 180, 90, null, strokeColor, strokeWeight);
		// left side
		OfficeGraphics.addLine(docRenderInfo, getPosition().getX(), getPosition().getY() + offset, getPosition().getX(), getBotRightCorner().getY() - offset, strokeColor, strokeWeight);
		// right side
		OfficeGraphics.addLine(docRenderInfo, getBotRightCorner().getX(), getPosition().getY() + offset, getBotRightCorner().getX(), getBotRightCorner().getY() - offset, strokeColor, strokeWeight);
		// Base drawing runs after the bracket outline has been queued.
		super.draw(docRenderInfo);
	}
}
