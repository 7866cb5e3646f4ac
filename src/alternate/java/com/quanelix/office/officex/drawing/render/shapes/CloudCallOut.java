/*
 * Approximates a cloud callout by overlapping ellipses. Ten puffs are laid around the bounding
 * box; each is filled and, when stroked, outlined with a full 360-degree arc. A filled, unstroked
 * rectangle then covers the interior so the inner parts of the puff outlines are hidden, leaving a
 * scalloped edge. Three small ellipses placed at and below the bottom edge form the trail. Puffs
 * always fill, whatever isFilled says. setup is empty and draw does not call it, so adjustment
 * values have no effect on the layout.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class CloudCallOut extends Shape {
	public CloudCallOut(ShapeProperties shapeProperties) {
		super(shapeProperties);
	}

	public void setup() {

	}

	@Override
	public void draw(OfficePageRenderInfo docRenderInfo) {
		Color fillColor = (this.sp.fillColor != null ? this.sp.fillColor.getJavaColor() : Color.white);
		Color strokeColor = (this.sp.strokeColor != null ? this.sp.strokeColor.getJavaColor() : Color.black);
		float strokeWeight = (this.sp.strokeWeight != null ? this.sp.strokeWeight.floatValue() : 1);

		// Centre and half extents of the bounds; cX and cY are reused below as the centre of each
		// puff in turn.
		float cX = (getBotRightCorner().getX() + getPosition().getX()) / 2;
		float cY = (getBotRightCorner().getY() + getPosition().getY()) / 2;
		float halfWidth = ((getBotRightCorner().getX() - getPosition().getX())) / 2;
		float halfHeight = ((getBotRightCorner().getY() - getPosition().getY())) / 2;

		// About 2% of each side, used to shift puffs slightly off a strict grid; a 300-unit width
		// gives 6.
		float circleOverlap = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * 0.02f;
		float circleOverlapY = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * 0.02f;

		// Each puff is drawn 2 * circleWidth by 2 * circleHeight, i.e. a third of the box; a 300
		// by 180 box gives 100 by 60 puffs. The first two sit flush with the left and right edges
		// around mid-height, nudged up and down by the vertical overlap.
		float circleWidth = (getBotRightCorner().getX() - getPosition().getX()) /6;
		float circleHeight = (getBotRightCorner().getY() - getPosition().getY())/6;
		//left circle
		OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX(), cY - circleHeight - circleOverlapY, 2*circleWidth, 2 * circleHeight, fillColor, null, 0);
		//right circle
		OfficeGraphics.addEllipse(docRenderInfo, getBotRightCorner().getX() - 2*circleWidth, cY - circleHeight + circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);

		// Every outline arc sweeps 360 degrees over the same box as its fill, so it traces the
		// whole ellipse, whatever start angle each puff uses.
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX(), cY - circleHeight - circleOverlapY, 2*circleWidth, 2 * circleHeight, 90, 360, null, strokeColor, strokeWeight);
			OfficeGraphics.addArc(docRenderInfo, getBotRightCorner().getX() - 2*circleWidth, cY - circleHeight + circleOverlapY, 2 * circleWidth, 2 * circleHeight, 270, 360, null, strokeColor, strokeWeight);
		}

		// Upper-left puff centred a quarter of the way in from the left and top edges.
		cX = getPosition().getX() + halfWidth / 2;
		cY = getPosition().getY() + halfHeight/2;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, cY -circleHeight - circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, cY -circleHeight - circleOverlapY, 2 * circleWidth, 2 * circleHeight, 45, 360, null, strokeColor, strokeWeight);
		}
		// Bottom-centre puff sits with its lower edge on the bottom of the bounds.
		cX = (getBotRightCorner().getX() + getPosition().getX()) / 2;
		cY = (getBotRightCorner().getY() + getPosition().getY()) / 2;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, getBotRightCorner().getY() - 2*circleHeight, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, getBotRightCorner().getY() - 2*circleHeight, 2 * circleWidth, + 2 *circleHeight, 0, 360, null, strokeColor, strokeWeight);
		}
		// Lower-right puff centred a quarter of the way in from the right and bottom edges, lifted
		// by the vertical overlap.
		cX = getBotRightCorner().getX() - halfWidth / 2;
		cY = getBotRightCorner().getY() - halfHeight / 2;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, cY - circleHeight - circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, cY - circleHeight - circleOverlapY, 2 * circleWidth, 2 * circleHeight, 210, 360, null, strokeColor, strokeWeight);
		}
		// Lower-left puff mirrors the lower-right one but is shifted down by the overlap instead
		// of up.
		cX = getPosition().getX() + halfWidth / 2;
		cY = getBotRightCorner().getY() - halfHeight / 2;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, cY - circleHeight + circleOverlapY , 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, cY - circleHeight + circleOverlapY, 2 * circleWidth, 2 * circleHeight, 180, 360, null, strokeColor, strokeWeight);
		}


		// Extra left-side puff placed from the left edge plus circleOverlap and raised by twice
		// the vertical overlap, filling the gap between the left and lower-left puffs.
		cX = getPosition().getX() + halfWidth / 2;
		cY = getBotRightCorner().getY() - halfHeight / 2;
		OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX() + circleOverlap, cY - circleHeight - 2 * circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, getPosition().getX() + circleOverlap, cY - circleHeight - 2 * circleOverlapY, 2 * circleWidth, 2 * circleHeight, 125, 360, null, strokeColor, strokeWeight);
		}

		// Two top puffs centred at 5/12 and 7/12 of the width, e.g. x = 125 and 175 on a 300-wide
		// box; the first is dropped by the vertical overlap, the second touches the top edge.
		cX = getPosition().getX() + ((5f) / 6f) * halfWidth;
		cY = getPosition().getY() + halfHeight / 2;

		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, getPosition().getY() + circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, getPosition().getY() + circleOverlapY, 2 * circleWidth, 2 * circleHeight, 0, 360, null, strokeColor, strokeWeight);
		}
		cX = getPosition().getX() + ((7f) / 6f) * halfWidth;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, getPosition().getY(), 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, getPosition().getY(), 2 * circleWidth, 2 * circleHeight, 0, 360, null, strokeColor, strokeWeight);

		}
		// Upper-right puff touching the top edge, centred a quarter of the way in from the right.
		cX = getBotRightCorner().getX() - halfWidth / 2;
		cY = getPosition().getY() + halfHeight / 2;
		OfficeGraphics.addEllipse(docRenderInfo, cX - circleWidth, getPosition().getY(), 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, cX - circleWidth, getPosition().getY(), 2 * circleWidth, 2 * circleHeight, 0, 360, null, strokeColor, strokeWeight);
		}
		// Right-edge puff at upper-quarter height, shifted down by the vertical overlap.
		cY = getPosition().getY() + halfHeight / 2;
		OfficeGraphics.addEllipse(docRenderInfo, getBotRightCorner().getX() - 2*circleWidth , cY - circleHeight + circleOverlapY, 2 * circleWidth, 2 * circleHeight, fillColor, null, 0);
		if(this.sp.isStroked())
		{
			OfficeGraphics.addArc(docRenderInfo, getBotRightCorner().getX() - 2*circleWidth , cY - circleHeight + circleOverlapY, 2 * circleWidth, 2 * circleHeight, 300, 360, null, strokeColor, strokeWeight);
		}

		// Interior patch inset by halfWidth/3.5 and halfHeight/3.5. Its width is the full width
		// less halfWidth/1.8, and its height the full height less halfHeight/1.5. On a 300 by 180
		// box that is an inset of about 42.9 by 25.7 and a size of about 216.7 by 120. It has no
		// stroke, so painting it after the puffs hides their inner outlines.
		OfficeGraphics.addRect(docRenderInfo, 
				getPosition().getX() + halfWidth / 3.5f, 
				getPosition().getY() + halfHeight / 3.50f, 
				(getBotRightCorner().getX() - getPosition().getX()) - (halfWidth / (float)1.8), 
				(getBotRightCorner().getY() - getPosition().getY()) - (halfHeight / (float)1.5), 
				fillColor, 
				null, 
				0);

		// Trail ellipses are drawn circleWidth by circleHeight, not twice that, growing from 1/32
		// to 1/20 to 1/12 of the box. The first, on a 320 by 160 box, is 10 by 5, placed 10 units
		// right of the left edge and 27 units below the bottom.
		circleWidth = (getBotRightCorner().getX() - getPosition().getX()) / 32;
		circleHeight = (getBotRightCorner().getY() - getPosition().getY()) / 32;
		cX = (getBotRightCorner().getX() - getPosition().getX()) / 16;
		cY = (getBotRightCorner().getY() - getPosition().getY()) / 5;
		// Unlike the puffs, the trail honours isFilled and isStroked, passing null for whichever
		// part is off.
		OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX() + cX - circleWidth, getBotRightCorner().getY() + cY  - circleHeight, circleWidth, circleHeight, this.sp.isFilled() ? fillColor : null, this.sp.isStroked() ? strokeColor : null, strokeWeight);
		circleWidth = (getBotRightCorner().getX() - getPosition().getX())/20;
		circleHeight = (getBotRightCorner().getY() - getPosition().getY())/20;
		cX = (getBotRightCorner().getX() - getPosition().getX()) / 10;
		cY = (getBotRightCorner().getY() - getPosition().getY()) / 8;
		// Second trail ellipse, larger and closer: it starts 16 units right of the left edge and
		// 12 units below the bottom on a 320 by 160 box.
		OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX() + cX -  circleWidth , getBotRightCorner().getY() + cY - circleHeight, circleWidth, circleHeight, this.sp.isFilled() ? fillColor : null, this.sp.isStroked() ? strokeColor : null, strokeWeight);
		circleWidth = (getBotRightCorner().getX() - getPosition().getX()) /12;
		circleHeight = (getBotRightCorner().getY() - getPosition().getY()) /12;
		cX = 3 * (getBotRightCorner().getX() - getPosition().getX()) /16;
		cY = (getBotRightCorner().getY() - getPosition().getY()) / 8;
		// Largest trail ellipse has its lower edge on the bottom of the bounds, since its y is the
		// bottom minus its own height.
		OfficeGraphics.addEllipse(docRenderInfo, getPosition().getX() + cX - circleWidth, getBotRightCorner().getY() - circleHeight,  circleWidth, circleHeight, this.sp.isFilled() ? fillColor : null, this.sp.isStroked() ? strokeColor : null, strokeWeight);


		// Base drawing runs after all puffs, the patch and the trail.
		super.draw(docRenderInfo);

	}

}
