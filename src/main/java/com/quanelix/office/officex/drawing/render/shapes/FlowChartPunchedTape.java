/*
 * Draws a punched-tape outline: a filled band with wavy top and bottom edges. A strokeless
 * rectangle supplies the body, four half-width arcs form the waves, and two side lines are added
 * only when stroked. Fill, stroke colour and weight fall back to white, black and 1 when unset.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/**
 * Flow chart punched tape.
 */
public class FlowChartPunchedTape extends Shape {

	/** Constructor. */
	public FlowChartPunchedTape(ShapeProperties sp) {
		super(sp);
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {

		// Wave depth is one fifth of the box width, not its height. A width of 100 gives 20, so
		// the rectangle runs from 10 below the top to 10 above the bottom.
		float stepY = (getBotRightCorner().getX() - getPosition().getX()) / 5f;
		int midX = ((int) (getPosition().getX() + getBotRightCorner().getX())) / 2;
		Color fillColor = sp.fillColor != null ? sp.fillColor
				.getJavaColor() : Color.white;
		Color strokeColor = sp.strokeColor != null ? sp.strokeColor
				.getJavaColor() : Color.black;
		float weight = sp.strokeWeight != null ? sp.strokeWeight
				.floatValue() : 1f;

		OfficeGraphics.addRect(rinfo, getPosition().getX(), getPosition()
				.getY()
				+ (stepY / 2f), getBotRightCorner().getX() - getPosition().getX(),
				getBotRightCorner().getY() - getPosition().getY() - stepY,
				sp.isFilled() ? fillColor : null, null, 0f);
		// Each edge is made from two arcs of half the box width and wave depth high. This one
		// covers the right half of the top edge and sweeps with extent -180, the opposite way from
		// the left-hand arcs. When filled, it uses the fill colour.
		OfficeGraphics.addArc(rinfo, midX, getPosition().getY(),
				(getBotRightCorner().getX() - getPosition().getX()) / 2f,
				stepY, 180f, -180f, sp.isFilled() ? fillColor : null,
				sp.isStroked() ? strokeColor : null, weight);
		OfficeGraphics.addArc(rinfo, getPosition().getX(),
				getBotRightCorner().getY() - stepY,
				(getBotRightCorner().getX() - getPosition().getX()) / 2f, stepY,
				180f, 180f, sp.isFilled() ? fillColor : null,
				sp.isStroked() ? strokeColor : null, weight);
		// The left top arc and the right bottom arc are filled white rather than with the fill
		// colour, which gives the edges their wave.
		OfficeGraphics.addArc(rinfo, getPosition().getX(), getPosition()
				.getY(), (getBotRightCorner().getX() - getPosition().getX()) / 2f, stepY,
				180f, 180f, sp.isFilled() ? Color.white : null, sp.isStroked() ? strokeColor : null,
				weight);
		OfficeGraphics.addArc(rinfo, midX, getBotRightCorner().getY() - stepY,
				(getBotRightCorner().getX() - getPosition().getX()) / 2f, stepY,
				180f, -180f, sp.isFilled() ? Color.white : null,
				sp.isStroked() ? strokeColor : null, weight);
		// The rectangle is drawn without a stroke, so these lines supply the left and right sides,
		// spanning between the wave midlines.
		if (sp.isStroked()) {
			OfficeGraphics.addLine(rinfo, getPosition().getX(), getPosition()
					.getY()
					+ (stepY / 2f), getPosition().getX(), getBotRightCorner()
					.getY()
					- (stepY / 2f), strokeColor, weight);
			OfficeGraphics.addLine(rinfo, getBotRightCorner().getX(),
					getPosition().getY() + (stepY / 2f), getBotRightCorner()
							.getX(),
					getBotRightCorner().getY() - (stepY / 2f), strokeColor,
					weight);
		}

		super.draw(rinfo);
	}
}
