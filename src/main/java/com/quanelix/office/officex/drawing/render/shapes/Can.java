/*
 * Draws a cylinder as a box whose top is a full ellipse and whose bottom is half of an ellipse of
 * the same size. setup sets ellipseHeight at the start of each draw. The fill pass runs before the
 * stroke pass, so the outlines are painted over the filled body.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Can extends Shape
{

	float ellipseHeight;

	public Can(ShapeProperties inSP)
	{
		super(inSP);
	}

	public void setup()
	{
		// The default ellipse height is a sixth of the box height, e.g. 20 for a 120-high box; an
		// adjust value is in 1/21600 of the height, so 5400 gives 30.
		if (sp.adj.isEmpty() || sp.adj.get(0) == null)
		{
			ellipseHeight = (getBotRightCorner().getY() - getPosition().getY()) / 6.0f;

		}
		else
		{
			ellipseHeight = sp.adj.get(0).floatValue();
			ellipseHeight = ellipseHeight * (getBotRightCorner().getY() - getPosition().getY()) / 21600.0f;
		}
	}

	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		setup();
		Color foreColor = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
		Color backColor = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
		float strokeWeight = (sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f);

		if (sp.isFilled())
		{
			// The body spans from the middle of the top ellipse to the middle of the bottom one;
			// the +1 makes it overlap the bottom half-ellipse by one unit.
			OfficeGraphics.addRect(inRI, getPosition().getX(), getPosition().getY() + ellipseHeight / 2.0f, getBotRightCorner().getX() - getPosition().getX(),
					getBotRightCorner().getY() - getPosition().getY() - ellipseHeight + 1, foreColor, null, 0.0f);

			OfficeGraphics.addEllipse(inRI, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(), ellipseHeight,
					foreColor, null, 0);

			// Start 180 with a 180-degree sweep gives only half of the bottom ellipse, so no rim
			// line crosses the base.
			OfficeGraphics.addArc(inRI, getPosition().getX(), getBotRightCorner().getY() - ellipseHeight, getBotRightCorner().getX() - getPosition().getX(),
					ellipseHeight, 180, 180, foreColor, null, 0.0f);
		}

		if (sp.isStroked())
		{
			OfficeGraphics.addLine(inRI, getPosition().getX(), getPosition().getY() + ellipseHeight / 2.0f, getPosition().getX(),
					getBotRightCorner().getY() - ellipseHeight / 2.0f, backColor, strokeWeight);

			OfficeGraphics.addLine(inRI, getBotRightCorner().getX(), getPosition().getY() + ellipseHeight / 2.0f, getBotRightCorner().getX(),
					getBotRightCorner().getY() - ellipseHeight / 2.0f, backColor, strokeWeight);

			OfficeGraphics.addEllipse(inRI, getPosition().getX(), getPosition().getY(), getBotRightCorner().getX() - getPosition().getX(), ellipseHeight, null,
					backColor, strokeWeight);

			OfficeGraphics.addArc(inRI, getPosition().getX(), getBotRightCorner().getY() - ellipseHeight, getBotRightCorner().getX() - getPosition().getX(),
					ellipseHeight, 180, 180, null, backColor, strokeWeight);
		}

		super.draw(inRI);
	}
}
