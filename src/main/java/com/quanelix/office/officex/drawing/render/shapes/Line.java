/*
 * A straight line shape that keeps its geometry as two endpoints, sp.from and sp.to, and a size,
 * sp.width and sp.height, which the code keeps equal to to minus from. Every constructor ends in
 * setEndpoints, which fills in any missing endpoint, derives the size from the endpoints and then
 * applies sp.flip by moving from and rebuilding to. setWidth and setHeight move sp.to so that it
 * stays one size away from sp.from. draw emits the line, then the base shape output, then any
 * arrowheads, which drawArrows builds in page pixels from the two endpoints.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

public class Line extends Shape {
	public boolean hasArrow;

	/**
	 * The position starts at the origin. If either endpoint is missing, candidate endpoints (0,0)
	 * and (width,height) are offered, but setEndpoints keeps any endpoint sp already has and fills
	 * only the null ones.
	 */
	public Line(ShapeProperties sp) {
		super(sp);
		pos = new Point(0, 0);
		if (sp.to == null || sp.from == null)
			setEndpoints(pos.addCopy(sp.width.floatValue(),
					sp.height.floatValue()), pos.copy());
		else
			setEndpoints(sp.to.copy(), sp.from.copy());
	}

	/**
	 * p1 becomes the from point and p2 the to point, both as copies, and the position starts at a
	 * copy of p1. Fill and stroke get the same color because drawArrows paints arrowheads with the
	 * fill color first.
	 */
	public Line(Point p1, Point p2, Color color, float lineWidth) {
		sp.fillColor = color;
		sp.strokeColor = color;
		sp.strokeWeight = lineWidth;
		pos = p1.copy();
		setEndpoints(p2.copy(), p1.copy());
	}

	/**
	 * Same as the other point-based constructor but without a stroke weight, and the position
	 * stays at the origin whatever p1 is.
	 */
	public Line(Point p1, Point p2, Color color) {
		sp.fillColor = color;
		sp.strokeColor = color;
		pos = new Point(0, 0);
		setEndpoints(p2.copy(), p1.copy());
	}

	/**
	 * Besides storing the height, this drags to.y to from.y + h, so the to endpoint follows the
	 * new height; with either endpoint null only the size changes.
	 */
	@Override
	public void setHeight(float h) {
		sp.height = h;
		if (sp.to != null && sp.from != null)
			sp.to.setY(sp.from.getY() + sp.height.floatValue());
		super.setHeight(h);
	}

	/**
	 * The horizontal counterpart of setHeight: to.x becomes from.x + w before the base class
	 * records the width.
	 */
	@Override
	public void setWidth(float w) {
		sp.width = w;
		if (sp.to != null && sp.from != null)
			sp.to.setX(sp.from.getX() + sp.width.floatValue());
		super.setWidth(w);
	}

	/**
	 * Builds each arrowhead as an integer polygon, ellipse or strokes through OfficeGraphics. The
	 * start head has its tip at sp.from and the end head has its tip at sp.to, and each reaches
	 * along the line toward the other end. Both endpoints must be non-null.
	 */
	private void drawArrows(OfficePageRenderInfo info) {
		int xpoints[] = new int[5];
		int ypoints[] = new int[5];
		float x1, y1, x2, y2;

		x1 = sp.from.getX();
		y1 = sp.from.getY();
		x2 = sp.to.getX();
		y2 = sp.to.getY();

		// Arrowheads are filled with the fill color, else the stroke color, else black.
		java.awt.Color fillColor;
		if (sp.fillColor != null) {
			fillColor = sp.fillColor.getJavaColor();
		} else if (sp.strokeColor != null) {
			// use stroke color instead
			fillColor = sp.strokeColor.getJavaColor();
			sp.strokeColor.getJavaColor().hashCode();
		} else {
			// default to black
			fillColor = java.awt.Color.BLACK;
		}
		fillColor.hashCode();

		// The line length in the same units as the endpoints. Every offset below is a multiple of
		// the unit vector (x2-x1, y2-y1)/dist or of its normal (ddy, -ddx).
		double dist = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

		// OPT is two points turned into pixels at the page resolution. It is the unit for every
		// arrowhead dimension and the stroke width of the oval and open heads.
		int OPT = OfficeHelper.pointsToPix(2.0F, info.getResolution());

		// Every size code stays at 1 (medium), so each case uses width OPT*3/2 and length OPT*3 in
		// integer math; with OPT 4 that gives width 6 and length 12.
		int startType, endType;
		// arrow size: 0 = small, 1 = medium, 2 = large
		int startLength = 1, startWidth = 1, endLength = 1, endWidth = 1;

		// take care of the start arrow.
		if (sp.startArrow != null) {

			// Arrow names map to shape codes: open and arrow to 5, block and triangle to 1,
			// diamond to 3, classic and stealth to 2, oval to 4. Any other name maps to 0, which
			// draws nothing.
			if (sp.startArrow.equals("open")) {
				startType = 5;
			} else if (sp.startArrow.equals("arrow")) {
				startType = 5;
			} else if (sp.startArrow.equals("block")) {
				startType = 1;
			} else if (sp.startArrow.equals("triangle")) {
				startType = 1;
			} else if (sp.startArrow.equals("diamond")) {
				startType = 3;
			} else if (sp.startArrow.equals("classic")) {
				startType = 2;
			} else if (sp.startArrow.equals("stealth")) {
				startType = 2;
			} else if (sp.startArrow.equals("oval")) {
				startType = 4;
			} else
				startType = 0;
		} else
			startType = 0;

		// take care of the end arrow.
		if (sp.endArrow != null) {
			if (sp.endArrow.equals("open")) {
				endType = 5;
			} else if (sp.endArrow.equals("arrow")) {
				endType = 5;
			} else if (sp.endArrow.equals("block")) {
				endType = 1;
			} else if (sp.endArrow.equals("triangle")) {
				endType = 1;
			} else if (sp.endArrow.equals("diamond")) {
				endType = 3;
			} else if (sp.endArrow.equals("classic")) {
				endType = 2;
			} else if (sp.endArrow.equals("stealth")) {
				endType = 2;
			} else if (sp.endArrow.equals("oval")) {
				endType = 4;
			} else
				endType = 0;
		} else
			endType = 0;

		switch (startType) {
		case 0:
			break;
		// A filled triangle with its tip at the endpoint and its base one length along the line,
		// reaching width to each side. Example: from (0,0) to (100,0) with width 6 and length 12
		// gives (0,0), (12,-6), (12,6), (0,0).
		case 1: // size sensitive
		default:
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (startWidth == 0)
				width = OPT;
			if (startWidth == 2)
				width = OPT * 5 / 2;
			if (startLength == 0)
				length = OPT * 2;
			if (startLength == 2)
				length = OPT * 5;

			double x3 = x1 + length * (x2 - x1) / dist;
			double y3 = y1 + length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;
			xpoints[3] = xpoints[0] = (int) x1;
			ypoints[3] = ypoints[0] = (int) y1;
			xpoints[1] = (int) (x3 + ddy);
			ypoints[1] = (int) (y3 - ddx);
			xpoints[2] = (int) (x3 - ddy);
			ypoints[2] = (int) (y3 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 4, fillColor,
					fillColor, 0);
		}
			break;
		// A notched dart with its barbs at half length and half width and a notch point at a third
		// of the length on the axis. With the same numbers it gives (0,0), (6,-3), (4,0), (6,3),
		// (0,0).
		case 2: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (startWidth == 0)
				width = OPT;
			if (startWidth == 2)
				width = OPT * 5 / 2;
			if (startLength == 0)
				length = OPT * 2;
			if (startLength == 2)
				length = OPT * 5;

			double x3 = x1 + length * (x2 - x1) / (2.0 * dist);
			double y3 = y1 + length * (y2 - y1) / (2.0 * dist);
			double ddx = width * (x2 - x1) / (2.0 * dist);
			double ddy = width * (y2 - y1) / (2.0 * dist);
			double x4 = x1 + length * (x2 - x1) / (3.0 * dist);
			double y4 = y1 + length * (y2 - y1) / (3.0 * dist);
			xpoints[4] = xpoints[0] = (int) x1;
			ypoints[4] = ypoints[0] = (int) y1;
			xpoints[1] = (int) (x3 + ddy);
			ypoints[1] = (int) (y3 - ddx);
			xpoints[2] = (int) x4;
			ypoints[2] = (int) y4;
			xpoints[3] = (int) (x3 - ddy);
			ypoints[3] = (int) (y3 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
		}
			break;
		// A diamond with its side corners at half length, reaching a full width out, and its far
		// corner at one length. Example: (0,0), (6,-6), (12,0), (6,6), (0,0).
		case 3: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (startWidth == 0)
				width = OPT;
			if (startWidth == 2)
				width = OPT * 5 / 2;
			if (startLength == 0)
				length = OPT * 2;
			if (startLength == 2)
				length = OPT * 5;

			double x3 = x1 + length * (x2 - x1) / dist;
			double y3 = y1 + length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;
			double x4 = x1 + length * (x2 - x1) / (2.0 * dist);
			double y4 = y1 + length * (y2 - y1) / (2.0 * dist);
			xpoints[4] = xpoints[0] = (int) x1;
			ypoints[4] = ypoints[0] = (int) y1;
			xpoints[1] = (int) (x4 + ddy);
			ypoints[1] = (int) (y4 - ddx);
			xpoints[2] = (int) x3;
			ypoints[2] = (int) y3;
			xpoints[3] = (int) (x4 - ddy);
			ypoints[3] = (int) (y4 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
		}
			break;
		// A circle OPT across, centred on the endpoint and drawn with stroke width OPT; the
		// offsets computed here are not used by the call.
		case 4:// size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (startWidth == 0)
				width = OPT;
			if (startWidth == 2)
				width = OPT * 5 / 2;
			if (startLength == 0)
				length = OPT * 2;
			if (startLength == 2)
				length = OPT * 5;

			double x3 = x1 + length * (x2 - x1) / dist;
			double y3 = y1 + length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;

			OfficeGraphics.addEllipse(info, x1 - OPT / 2.0F,
					y1 - OPT / 2.0F, OPT, OPT, null, fillColor, OPT);
		}

			break;
		// A small filled triangle whose base is at half length with half width, plus two strokes
		// of width OPT from the tip to points one length along the line and a full width out. With
		// the same numbers the strokes run from (0,0) to (12,-6) and to (12,6).
		case 5: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (startWidth == 0)
				width = OPT;
			if (startWidth == 2)
				width = OPT * 5 / 2;
			if (startLength == 0)
				length = OPT * 2;
			if (startLength == 2)
				length = OPT * 5;

			double x3 = x1 + length * (x2 - x1) / dist;
			double y3 = y1 + length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / (2.0 * dist);
			double ddy = width * (y2 - y1) / (2.0 * dist);
			double x4 = x1 + length * (x2 - x1) / (2.0 * dist);
			double y4 = y1 + length * (y2 - y1) / (2.0 * dist);

			xpoints[4] = xpoints[0] = (int) x1;
			ypoints[4] = ypoints[0] = (int) y1;
			xpoints[1] = (int) (x4 + ddy);
			ypoints[1] = (int) (y4 - ddx);
			xpoints[2] = (int) x4;
			ypoints[2] = (int) y4;
			xpoints[3] = (int) (x4 - ddy);
			ypoints[3] = (int) (y4 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
			OfficeGraphics.addLine(info, x1, y1,
					(float) (x3 + ddy * 2.0), (float) (y3 - ddx * 2.0),
					fillColor, OPT);
			OfficeGraphics.addLine(info, x1, y1,
					(float) (x3 - ddy * 2.0), (float) (y3 + ddx * 2.0),
					fillColor, OPT);
		}
			break;
		}

		// Mirrors the start cases, with the tip at sp.to and offsets subtracted, so each head
		// points back toward sp.from.
		switch (endType) {
		case 0:
			break;
		case 1: // size sensitive
		default:
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (endWidth == 0)
				width = OPT;
			if (endWidth == 2)
				width = OPT * 5 / 2;
			if (endLength == 0)
				length = OPT * 2;
			if (endLength == 2)
				length = OPT * 5;

			double x3 = x2 - length * (x2 - x1) / dist;
			double y3 = y2 - length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;
			xpoints[3] = xpoints[0] = (int) x2;
			ypoints[3] = ypoints[0] = (int) y2;
			xpoints[1] = (int) (x3 + ddy);
			ypoints[1] = (int) (y3 - ddx);
			xpoints[2] = (int) (x3 - ddy);
			ypoints[2] = (int) (y3 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 4, fillColor,
					fillColor, 0);
		}
			break;
		case 2: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (endWidth == 0)
				width = OPT;
			if (endWidth == 2)
				width = OPT * 5 / 2;
			if (endLength == 0)
				length = OPT * 2;
			if (endLength == 2)
				length = OPT * 5;

			double x3 = x2 - length * (x2 - x1) / (2.0 * dist);
			double y3 = y2 - length * (y2 - y1) / (2.0 * dist);
			double ddx = width * (x2 - x1) / (2.0 * dist);
			double ddy = width * (y2 - y1) / (2.0 * dist);
			double x4 = x2 - length * (x2 - x1) / (3.0 * dist);
			double y4 = y2 - length * (y2 - y1) / (3.0 * dist);
			xpoints[4] = xpoints[0] = (int) x2;
			ypoints[4] = ypoints[0] = (int) y2;
			xpoints[1] = (int) (x3 + ddy);
			ypoints[1] = (int) (y3 - ddx);
			xpoints[2] = (int) x4;
			ypoints[2] = (int) y4;
			xpoints[3] = (int) (x3 - ddy);
			ypoints[3] = (int) (y3 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
		}
			break;
		case 3: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (endWidth == 0)
				width = OPT;
			if (endWidth == 2)
				width = OPT * 5 / 2;
			if (endLength == 0)
				length = OPT * 2;
			if (endLength == 2)
				length = OPT * 5;

			double x3 = x2 - length * (x2 - x1) / dist;
			double y3 = y2 - length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;
			double x4 = x2 - length * (x2 - x1) / (2.0 * dist);
			double y4 = y2 - length * (y2 - y1) / (2.0 * dist);
			xpoints[4] = xpoints[0] = (int) x2;
			ypoints[4] = ypoints[0] = (int) y2;
			xpoints[1] = (int) (x4 + ddy);
			ypoints[1] = (int) (y4 - ddx);
			xpoints[2] = (int) x3;
			ypoints[2] = (int) y3;
			xpoints[3] = (int) (x4 - ddy);
			ypoints[3] = (int) (y4 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
		}
			break;
		case 4:// size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (endWidth == 0)
				width = OPT;
			if (endWidth == 2)
				width = OPT * 5 / 2;
			if (endLength == 0)
				length = OPT * 2;
			if (endLength == 2)
				length = OPT * 5;

			double x3 = x2 - length * (x2 - x1) / dist;
			double y3 = y2 - length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / dist;
			double ddy = width * (y2 - y1) / dist;

			OfficeGraphics.addEllipse(info, x2 - OPT / 2.0F,
					y2 - OPT / 2.0F, OPT, OPT, null, fillColor, OPT);
		}

			break;
		case 5: // size sensitive
		{
			int width = OPT * 3 / 2;
			int length = OPT * 3;
			if (endWidth == 0)
				width = OPT;
			if (endWidth == 2)
				width = OPT * 5 / 2;
			if (endLength == 0)
				length = OPT * 2;
			if (endLength == 2)
				length = OPT * 5;

			double x3 = x2 - length * (x2 - x1) / dist;
			double y3 = y2 - length * (y2 - y1) / dist;
			double ddx = width * (x2 - x1) / (2.0 * dist);
			double ddy = width * (y2 - y1) / (2.0 * dist);
			double x4 = x2 - length * (x2 - x1) / (2.0 * dist);
			double y4 = y2 - length * (y2 - y1) / (2.0 * dist);

			xpoints[4] = xpoints[0] = (int) x2;
			ypoints[4] = ypoints[0] = (int) y2;
			xpoints[1] = (int) (x4 + ddy);
			ypoints[1] = (int) (y4 - ddx);
			xpoints[2] = (int) x4;
			ypoints[2] = (int) y4;
			xpoints[3] = (int) (x4 - ddy);
			ypoints[3] = (int) (y4 + ddx);
			OfficeGraphics.addPoly(info, xpoints, ypoints, 5, fillColor,
					fillColor, 0);
			OfficeGraphics.addLine(info, x2, y2,
					(float) (x3 + ddy * 2.0), (float) (y3 - ddx * 2.0),
					fillColor, OPT);
			OfficeGraphics.addLine(info, x2, y2,
					(float) (x3 - ddy * 2.0), (float) (y3 + ddx * 2.0),
					fillColor, OPT);
		}
			break;
		}
	}

	@Override
	public void draw(OfficePageRenderInfo info) throws InterruptedException {
		// The arrowheads are added last so that they are painted over the line and over whatever
		// the base draw adds.
		OfficeGraphics.addLine(info, sp);
		super.draw(info);
		if (sp.endArrow != null || sp.startArrow != null)
			drawArrows(info);
	}

	@Override
	public void setPosition(Point pos) throws InterruptedException {
		super.setPosition(pos);
	}

	/**
	 * With both endpoints set, both move by the amount, and the position is reset to a copy of the
	 * new from. Otherwise only the point returned by getPosition is shifted.
	 */
	@Override
	public void move(Point amount) {
		if (sp.to != null && sp.from != null) {
			sp.to.move(amount);
			sp.from.move(amount);
			this.pos = sp.from.copy();
		} else
			getPosition().move(amount);
	}

	/**
	 * Recomputes the size from endpoints that were edited directly. The write-back in setWidth and
	 * setHeight then leaves to where it is.
	 */
	public void adjustLine() {
		if (sp.to != null && sp.from != null) {
			setWidth(sp.to.getX() - sp.from.getX());
			setHeight(sp.to.getY() - sp.from.getY());
		}
	}

	/**
	 * The arguments are used only for endpoints that sp lacks; a null to falls back to (width,
	 * height), measured from the origin.
	 */
	private void setEndpoints(Point to, Point from) {
		if (sp.from == null)
			sp.from = (from != null ? from : new Point(0, 0));
		if (sp.to == null)
			sp.to = (to != null ? to
					: new Point(sp.width.floatValue(), sp.height.floatValue()));

		// Each setter derives the size from the endpoints and writes to back as from plus size, so
		// to is unchanged and the size now matches it.
		setHeight(sp.to.getY() - sp.from.getY());
		setWidth(sp.to.getX() - sp.from.getX());

		// Each flip moves from and then rebuilds to from from and the new size. The size fields
		// are changed directly, not through the setters.
		if (sp.flip != null) {
			// Horizontal mirror: from (10,20), to (40,50) becomes from (40,20), width -30, to
			// (10,50).
			if (sp.flip.equals("h") || sp.flip.equals("x")) {
				sp.from.addRel(sp.width.floatValue(), 0);
				sp.width = -sp.width;
				sp.to = sp.from.addCopy(sp.width.floatValue(),
						sp.height.floatValue());
			} else if (sp.flip.equals("v") || sp.flip.equals("y")) {
				// Vertical mirror: from (10,20), to (40,50) becomes from (10,50), height -30, to
				// (40,20).
				sp.from.addRel(0, sp.height.floatValue());
				sp.height = -sp.height;
				sp.to = sp.from.addCopy(sp.width.floatValue(),
						sp.height.floatValue());
			} else if (sp.flip.equals("b")
					&& sp.height.floatValue() < sp.width.floatValue() * .01) {
				// a nearly horizontal line flipped both ways is turned
				// about its middle
				sp.from
						.addRel(sp.width.floatValue() / 2,
								sp.width.floatValue() / 2);
				// Applies when the height is below one hundredth of the width. From (0,0), to
				// (100,0) gives from (50,50), width 0, height -100, to (50,-50): a vertical line
				// through the old midpoint (50,0).
				float temp = sp.width;
				sp.width = sp.height;
				sp.height = -temp;
				sp.to = sp.from.addCopy(sp.width.floatValue(),
						sp.height.floatValue());
			} else {
				// Any other flip value, including "b" on a line that fails the test above, swaps
				// the ends: from (10,20), to (40,50) becomes from (40,50), to (10,20).
				sp.from.addRel(sp.width.floatValue(),
						sp.height.floatValue());
				sp.width = -sp.width;
				sp.height = -sp.height;
				sp.to = sp.from.addCopy(sp.width.floatValue(),
						sp.height.floatValue());
			}
		}
	}
}
