/*
 * Draws a cloud callout from overlapping ellipses: a ring of bubbles around the box, a filled
 * rectangle over the middle and three small ellipses trailing below the bottom-left corner. Each
 * bubble is filled and then, when stroked, outlined with a full 360-degree arc; later fills paint
 * over earlier outlines where they overlap. The central rectangle comes after all bubbles, so it
 * hides the outline seams inside the ring. Cloud bubbles take the fill color whether or not the
 * shape is filled, while the tail ellipses follow isFilled and isStroked.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class CloudCallOut extends Shape
{

	public CloudCallOut(ShapeProperties inSP)
	{
		super(inSP);
	}

	public void setup()
	{

	}

	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		Color foreColor = sp.fillColor != null ? sp.fillColor.getJavaColor() : Color.white;
		Color backColor = sp.strokeColor != null ? sp.strokeColor.getJavaColor() : Color.black;
		float strokeWeight = (sp.strokeWeight != null ? sp.strokeWeight.floatValue() : 1.0f);

		float midPointX = (getBotRightCorner().getX() + getPosition().getX()) / 2.0f;
		float midPointY = (getBotRightCorner().getY() + getPosition().getY()) / 2.0f;

		// h and v are half the signed width and height; the two offsets use absolute sizes and are
		// 2% of each, nudging bubbles up or down so the ring looks uneven.
		float h = (getBotRightCorner().getX() - getPosition().getX()) / 2.0f;
		float v = (getBotRightCorner().getY() - getPosition().getY()) / 2.0f;

		float hOffset = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * .02f;
		float vOffset = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * .02f;

		// to determine the size of the circle bubble diamater
		float cut1c = (getBotRightCorner().getX() - getPosition().getX()) / (1.0f * 3 * 2);
		// Each bubble is a third of the box in each direction; a 300 by 120 box gives cut1c 50 and
		// cut1d 20, so 100 by 40 bubbles and a vOffset of 2.4.
		float cut1d = (getBotRightCorner().getY() - getPosition().getY()) / (1.0f * 3 * 2);

		// Left side
		// (x,y, width, height, foreColor, backColor, strokeWeight)
		OfficeGraphics.addEllipse(inRI, getPosition().getX(), 
				midPointY - cut1d - vOffset, 
				2 * cut1c, 2 * cut1d, foreColor, null, 0);

		// Right side
		OfficeGraphics.addEllipse(inRI, getBotRightCorner().getX() - (2 * cut1c),
				midPointY - cut1d + vOffset, 
				2 * cut1c, 2 * cut1d, foreColor, null, 0);

		// The outline arcs reuse each bubble's box; their start angles differ but every sweep is
		// 360, so each draws the whole ellipse outline.
		if (sp.isStroked())
		{
			// void addArc(OfficePageRenderInfo inRI, float inX, float inY, float
			// inWidth, float inHeight, float startAngle, float arcAngle, Color
			// inFillColor ,Color inStrokeColor, float inLineWidth)
			OfficeGraphics.addArc(inRI, getPosition().getX(), 
					midPointY - cut1d - vOffset, 
					2 * cut1c, 2 * cut1d, 90, 360, null, backColor, strokeWeight);
			OfficeGraphics.addArc(inRI, getBotRightCorner().getX() - (2 * cut1c),
					midPointY - cut1d + vOffset, 
					2 * cut1c, 2 * cut1d, 270, 360, null, backColor, strokeWeight);
		}

		// top left
		float dif1 = getPosition().getX() + (h / 2.0f);
		// This bubble is centred at the quarter point of the box, x0+h/2 and y0+v/2, then raised
		// by vOffset.
		float dif2 = getPosition().getY() + (v / 2.0f);

		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, 
				dif2 - cut1d - vOffset, 
				2 * cut1c, 2 * cut1d, foreColor, null, 0);

		if (sp.isStroked())
			OfficeGraphics.addArc(inRI, dif1 - cut1c, 
					dif2 - cut1d - vOffset, 
					2 * cut1c, 2 * cut1d, 45, 360, null, backColor, strokeWeight);

		// Bottom
		dif1 = (getBotRightCorner().getX() + getPosition().getX()) / 2.0f;
		dif2 = (getBotRightCorner().getY() + getPosition().getY()) / 2.0f;

		// Centred horizontally and resting on the bottom edge: in the example box its top is at
		// 120-40=80.
		OfficeGraphics.addEllipse(inRI, dif1 - cut1c,
				getBotRightCorner().getY() - 2 * cut1d,
				2 * cut1c, 2 * cut1d, foreColor, null, 0);

		if (sp.isStroked())
			OfficeGraphics.addArc(inRI, dif1 - cut1c, 
					getBotRightCorner().getY() - 2 * cut1d, 
					2 * cut1c, 2 * cut1d, 0, 360, null, backColor, strokeWeight);

		// bottom right
		dif1 = getBotRightCorner().getX() - (h / 2.0f);
		dif2 = getBotRightCorner().getY() - (v / 2.0f);

		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, dif2 - cut1d - vOffset, 2 * cut1c, 2 * cut1d, foreColor,
				null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, dif1 - cut1c, dif2 - cut1d - vOffset, 2 * cut1c, 2 * cut1d, 210, 360, null,
					backColor, strokeWeight);
		}

		// bottom left
		dif1 = getPosition().getX() + (h / 2.0f);
		dif2 = getBotRightCorner().getY() - (v / 2.0f);

		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, dif2 - cut1d + vOffset, 2 * cut1c, 2 * cut1d,
				foreColor, null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, dif1 - cut1c, dif2 - cut1d + vOffset, 2 * cut1c, 2 * cut1d, 180, 360, null,
					backColor, strokeWeight);
		}

		// other ones:
		dif1 = getPosition().getX() + (h / 2.0f);
		dif2 = getBotRightCorner().getY() - (v / 2.0f);

		// lower left big circle
		OfficeGraphics.addEllipse(inRI, getPosition().getX() + hOffset, (dif2 - cut1d) - (2 * vOffset), 2 * cut1c, 2 * cut1d, foreColor,
				null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, getPosition().getX() + hOffset, (dif2 - cut1d) - (2 * vOffset), 2 * cut1c, 2 * cut1d, 125, 360,
					null, backColor, strokeWeight);
		}

		// small circle top
		dif1 = getPosition().getX() + ((h * 5) / 6.0f);
		dif2 = getPosition().getY() + (v / 2.0f);
		// The three top bubbles are centred at 5h/6, 7h/6 and x1-h/2 from the left, i.e. 125, 175
		// and 225 in the example, and touch the top edge, the first one lowered by vOffset.
		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, getPosition().getY() + vOffset, 2 * cut1c, 2 * cut1d, foreColor,
				null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, dif1 - cut1c, getPosition().getY() + vOffset, 2 * cut1c, 2 * cut1d, 0, 360, null, backColor,
					strokeWeight);
		}

		// small circle top 2nd
		dif1 = getPosition().getX() + ((h * 7.0f) / 6.0f);
		dif2 = getPosition().getY();
		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, dif2, 2 * cut1c, 2 * cut1d, foreColor, null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, dif1 - cut1c, dif2, 2 * cut1c, 2 * cut1d, 0, 360, null, backColor, strokeWeight);
		}

		// small circle top 3rd
		dif1 = getBotRightCorner().getX() - (h / 2.0f);
		dif2 = getPosition().getY() + (v / 2.0f);
		OfficeGraphics.addEllipse(inRI, dif1 - cut1c, getPosition().getY(), 2 * cut1c, 2 * cut1d, foreColor, null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, dif1 - cut1c, getPosition().getY(), 2 * cut1c, 2 * cut1d, 0, 360, null, backColor,
					strokeWeight);
		}

		// small circle right
		dif1 = getPosition().getY() + (v / 2.0f);
		// Flush with the right edge and centred a quarter of the way down, lowered by vOffset.
		OfficeGraphics.addEllipse(inRI, getBotRightCorner().getX() - (2 * cut1c), dif1 - cut1d + vOffset, 2 * cut1c, 2 * cut1d, foreColor,
				null, 0);

		if (sp.isStroked())
		{
			OfficeGraphics.addArc(inRI, getBotRightCorner().getX() - (2 * cut1c), dif1 - cut1d + vOffset, 2 * cut1c, 2 * cut1d, 300, 360,
					null, backColor, strokeWeight);
		}

		// draws rectangle in middle of Cloud

		// (float inX, float inY, float inWidth, float inHeight, Color
		// inForeColor, Color inBackColor)
		OfficeGraphics.addRect(inRI, getPosition().getX() + (h / 3.5f), getPosition().getY() + (v / 3.5f),
				(getBotRightCorner().getX() - getPosition().getX()) - (h / 1.8f), (getBotRightCorner().getY() - getPosition().getY()) - (v / 1.5f),
				foreColor, null, 0);

		// draw smaller tail
		float finalPositionX, finalPositionY;
		// The tail ellipses are sized without doubling, so cut2c and cut2d are their full width
		// and height; they grow toward the cloud: 9.4 by 3.75, 15 by 6 and 25 by 10 in the example
		// box.
		float cut2c = (getBotRightCorner().getX() - getPosition().getX()) / (1.0f * 32);
		float cut2d =( getBotRightCorner().getY() - getPosition().getY()) / (1.0f * 32.0f);

		// The first, farthest tail ellipse is placed below the box: in the example its top left is
		// at (9.4, 140.25), from 300/16-9.375 and 120+24-3.75.
		finalPositionX = (getBotRightCorner().getX() - getPosition().getX()) / (1.0f * 16.0f);
		finalPositionY = (getBotRightCorner().getY() - getPosition().getY()) / 5.0f;

		OfficeGraphics.addEllipse(inRI, getPosition().getX() + finalPositionX - cut2c,
				 getBotRightCorner().getY() + finalPositionY - cut2d,
				cut2c, cut2d,
				((sp.isFilled()) ? foreColor : null), 
				((sp.isStroked()) ? backColor : null), strokeWeight);
		
		cut2c = (getBotRightCorner().getX() - getPosition().getX()) * (0.05f); 
		cut2d = (getBotRightCorner().getY() - getPosition().getY()) * (0.05f);
		finalPositionX = (getBotRightCorner().getX() - getPosition().getX()) / (1.0f * 10.0f);
		finalPositionY = (getBotRightCorner().getY() - getPosition().getY()) / (1.0f * 8.0f);
		
		// The second starts at (15, 129) in the example, from 30-15 and 120+15-6.
		OfficeGraphics.addEllipse(inRI, 
				getPosition().getX() + finalPositionX - cut2c, 
				getBotRightCorner().getY() + finalPositionY - cut2d,
				cut2c, cut2d,
				((sp.isFilled()) ? foreColor : null),
				((sp.isStroked()) ? backColor : null), strokeWeight);

		cut2c = (getBotRightCorner().getX() - getPosition().getX()) / (1.0f * 12.0f);
		cut2d = (getBotRightCorner().getY() - getPosition().getY()) / (1.0f * 12.0f);

		finalPositionX = (getBotRightCorner().getX() - getPosition().getX()) * 3.0f / 16.0f;
		finalPositionY = (getBotRightCorner().getY() - getPosition().getY()) / (1.0f * 8.0f);

		// The third overlaps the bottom edge, its top being the bottom minus its own height:
		// (31.25, 110) in the example.
		OfficeGraphics.addEllipse(inRI, 
				getPosition().getX() + finalPositionX - cut2c, 
				getBotRightCorner().getY() - cut2d,
				cut2c, cut2d, 
				((sp.isFilled()) ? foreColor : null), 
				((sp.isStroked()) ? backColor : null), strokeWeight);
		
		super.draw(inRI);
	}
}
