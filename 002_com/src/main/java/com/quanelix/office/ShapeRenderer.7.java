package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

final class ShapeRenderer {

	/**
	 * Draws the end decorations of a line in the given fill color, either onto the graphics
	 * (bDraw false) or into the extended stream (bDraw true). The line runs from
	 * (bounds.x, bounds.y) to (bounds.width, bounds.height).
	 */
	static int drawLineEnds(Graphics2D g2d, Rectangle bounds, int style1, int style2, int fill, int lineWidth, int sx1, int sy1, int sx2, int sy2, SNBD_EXTSTREAM s, boolean bDraw) {	

		int[] xPoints = new int[5];
		int[] yPoints = new int[5];
		int divisor = 50, modifier = 20;
		// fill is packed with red in the low byte, green next, then blue, so 0x0000FF gives pure
		// red.
		Color c = new Color(fill & 0xff, (fill >> 8) & 0xff, (fill >> 16) & 0xff);

		// Bounds holds two endpoints, not a box: (x, y) is the start and (width, height) is the
		// end.
		double x2 = bounds.width;
		double x1 = bounds.x;
		double y2 = bounds.height;
		double y1 = bounds.y;
		// Every decoration divides by this length to get a unit direction. For a line from (0,0)
		// to (10,0), dist is 10 and the direction is (1,0).
		double dist = Math.sqrt((bounds.width - bounds.x) * (bounds.width - bounds.x)
				+ (bounds.height - bounds.y) * (bounds.height - bounds.y));
		int Wnew = 0, Lnew = 0;
		double newx = 0, newy = 0;
		double t = 0;
	
		switch (style1) {
	
		case 0: // none
			break;
	
		case 1: // triangle
		default:
			// The default size is 1.5 line widths across each side and 3 line widths along the
			// line. Integer division truncates, so lineWidth 3 gives Wnew 4.
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			// sx1 picks the width, 0 narrow or 2 wide. Any other value keeps the default.
			if (sx1 == 0)
				Wnew = lineWidth;
	
			if (sx1 == 2)
				Wnew = lineWidth * 5 / 2;
	
			// sy1 picks the length, 0 short or 2 long. Any other value keeps the default.
			if (sy1 == 0)
				Lnew = lineWidth * 2;
	
			if (sy1 == 2)
				Lnew = lineWidth * 5;
	
			// This is the base centre of the triangle, Lnew back along the line from the start
			// point.
			newx = x1 + Lnew * (x2 - x1) / dist;
			newy = y1 + Lnew * (y2 - y1) / dist;
	
			// (dy, -dx) scaled by Wnew is the perpendicular offset. For (0,0)-(10,0) with
			// lineWidth 2, the points are (0,0), (6,-3), (6,3), (0,0).
			t = Wnew * (y2 - y1) / dist;
			// Slot 3 repeats the tip so the four drawn points close the triangle.
			xPoints[3] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[2] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / dist;
			yPoints[3] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[2] = (int) (newy + t);
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 4);
				// The colour goes back to white after each fill so later drawing on g2d does not
				// pick up the decoration colour.
				g2d.setColor(Color.white);
			}
			else { 
				Point[] p = new Point[4];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 4);
			}
			break;
	
		case 2: // notched arrow
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx1 == 0)
				Wnew = lineWidth;
	
			if (sx1 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				Lnew = lineWidth * 2;
	
			if (sy1 == 2)
				Lnew = lineWidth * 5;
	
			// Halving the length and width makes this head half the size of a triangle with the
			// same settings.
			newx = x1 + Lnew * (x2 - x1) / (2 * dist);
			newy = y1 + Lnew * (y2 - y1) / (2 * dist);
	
			t = Wnew * (y2 - y1) / (2 * dist);
			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / (2 * dist);
			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The notch point sits at one third of Lnew. That is inside the wing base at one half,
			// so the back edge bends toward the tip.
			newx = x1 + Lnew * (x2 - x1) / (3 * dist);
			newy = y1 + Lnew * (y2 - y1) / (3 * dist);
	
			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;
	
		case 3: // diamond
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx1 == 0)
				Wnew = lineWidth;
	
			if (sx1 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				Lnew = lineWidth * 2;
	
			if (sy1 == 2)
				Lnew = lineWidth * 5;
	
			// The side corners sit at half length but use the full width. The far corner at full
			// length closes the diamond.
			newx = x1 + Lnew * (x2 - x1) / (2 * dist);
			newy = y1 + Lnew * (y2 - y1) / (2 * dist);
	
			t = Wnew * (y2 - y1) / dist;
			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / dist;
			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			newx = x1 + Lnew * (x2 - x1) / dist;
			newy = y1 + Lnew * (y2 - y1) / dist;

			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;

		case 4: // oval
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx1 == 0)
				Wnew = lineWidth;
	
			if (sx1 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				Lnew = lineWidth * 2;
	
			if (sy1 == 2)
				Lnew = lineWidth * 5;
	
			// The oval's box runs from one corner offset at the start point to the opposite corner
			// at full length. Its extent therefore depends on the line direction.
			newx = x1 + Lnew * (x2 - x1) / dist;
			newy = y1 + Lnew * (y2 - y1) / dist;
	
			t = Wnew * (y2 - y1) / dist;

			double x3 = x1 + t;
			double x4 = newx - t;

			t = Wnew * (x2 - x1) / dist;
			double y3 = y1 - t;
			double y4 = newy + t;

			if (!bDraw) {
				g2d.setColor(c);
				// fillOval draws only when the width and height are positive. The sign of x4 - x3
				// and y4 - y3 follows the line direction.
				g2d.fillOval((int) x3, (int) y3, (int) (x4 - x3), (int) (y4 - y3));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_fillcolor(s, fill);
				// Both axes are converted to points with the x resolution.
				docext.snbd_add_ellipse(s, (float) toPoints((int) x3, s.getXdpi()), (float) toPoints((int) y3, s.getXdpi()), 
						(float) toPoints((int) x4, s.getXdpi()), (float) toPoints((int) y4, s.getXdpi()), fill, fill, 0, lineWidth, 0);
			}
			break;

		case 5: // open arrow
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;

			if (sx1 == 0)
				Wnew = lineWidth;

			if (sx1 == 2)
				Wnew = lineWidth * 5 / 2;

			if (sy1 == 0)
				Lnew = lineWidth * 2;

			if (sy1 == 2)
				Lnew = lineWidth * 5;

			newx = x1 + Lnew * (x2 - x1) / (2 * dist);
			newy = y1 + Lnew * (y2 - y1) / (2 * dist);

			// offX and offY are the half-size perpendicular offset. The wing lines below double
			// them to reach the full Wnew.
			double offX = Wnew * (y2 - y1) / (2 * dist);
			double offY = Wnew * (x2 - x1) / (2 * dist);

			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + offX);

			xPoints[2] = (int) newx;
			xPoints[3] = (int) (newx - offX);

			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - offY);

			yPoints[2] = (int) newy;
			yPoints[3] = (int) (newy + offY);

			// The open wing ends use the full length, unlike the polygon built above at half
			// length.
			newx = x1 + Lnew * (x2 - x1) / dist;
			newy = y1 + Lnew * (y2 - y1) / dist;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.drawLine((int) x1, (int) y1, (int) (newx + 2*offX), (int) (newy - 2*offY));
				g2d.drawLine((int) x1, (int) y1, (int) (newx - 2*offX), (int) (newy + 2*offY));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_linecolor(s, fill);
				// The stream path starts from the raw start point, while the graphics branch uses
				// the same point through x1 and y1.
				docext.snbd_moveto(s, bounds.x, bounds.y);
				docext.snbd_add_line(s, (float) (newx + 2*offX), (float) (newy - 2*offY));
				docext.snbd_moveto(s, bounds.x, bounds.y);
				docext.snbd_add_line(s, (float) (newx - 2*offX), (float) (newy + 2*offY));
			}
			break;
		}
	
		// The end decoration mirrors the start decoration. It measures back from (x2, y2) by
		// subtracting the direction, so the head points outward at the far end.
		switch (style2) {
	
		case 0: // none
			break;
	
		case 1: // triangle
		default:
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx2== 0)
				Wnew = lineWidth;
	
			if (sx2 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				Lnew = lineWidth * 2;
	
			if (sy2 == 2)
				Lnew = lineWidth * 5;
	
			// The base centre lies Lnew before the end point. The tip is the end point itself.
			newx = x2 - Lnew * (x2 - x1) / dist;
			newy = y2 - Lnew * (y2 - y1) / dist;
	
			t = Wnew * (y2 - y1) / dist;
			xPoints[3] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
			xPoints[2] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / dist;
			yPoints[3] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[2] = (int) (newy + t);
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 4);
				g2d.setColor(Color.white);
			}
			else { 
				Point[] p = new Point[4];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 4);
			}
			break;
	
		case 2: // notched arrow
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx2 == 0)
				Wnew = lineWidth;
	
			if (sx2 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				Lnew = lineWidth * 2;
	
			if (sy2 == 2)
				Lnew = lineWidth * 5;
	
			newx = x2 - Lnew * (x2 - x1) / (2 * dist);
			newy = y2 - Lnew * (y2 - y1) / (2 * dist);
	
			t = Wnew * (y2 - y1) / (2 * dist);
			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / (2 * dist);
			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The notch lies at one third of Lnew back from the end. That keeps it between the tip
			// and the wing base.
			newx = x2 - Lnew * (x2 - x1) / (3 * dist);
			newy = y2 - Lnew * (y2 - y1) / (3 * dist);
	
			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;
	
		case 3: // diamond
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx2 == 0)
				Wnew = lineWidth;
	
			if (sx2 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				Lnew = lineWidth * 2;
	
			if (sy2 == 2)
				Lnew = lineWidth * 5;
	
			newx = x2 - Lnew * (x2 - x1) / (2 * dist);
			newy = y2 - Lnew * (y2 - y1) / (2 * dist);
	
			t = Wnew * (y2 - y1) / dist;
			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
	
			xPoints[3] = (int) (newx - t);
	
			t = Wnew * (x2 - x1) / dist;
			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The far corner of the diamond lies a full Lnew back from the end point.
			newx = x2 - Lnew * (x2 - x1) / dist;
			newy = y2 - Lnew * (y2 - y1) / dist;

			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;

		case 4: // oval
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;
	
			if (sx2 == 0)
				Wnew = lineWidth;
	
			if (sx2 == 2)
				Wnew = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				Lnew = lineWidth * 2;
	
			if (sy2 == 2)
				Lnew = lineWidth * 5;
	
			// The box spans from the point Lnew back to the end point, with corners offset by the
			// perpendicular.
			newx = x2 - Lnew * (x2 - x1) / dist;
			newy = y2 - Lnew * (y2 - y1) / dist;
	
			t = Wnew * (y2 - y1) / dist;

			double x3 = newx + t;
			double x4 = x2 - t;

			t = Wnew * (x2 - x1) / dist;
			double y3 = newy - t;
			double y4 = y2 + t;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillOval((int) x3, (int) y3, (int) (x4 - x3), (int) (y4 - y3));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_ellipse(s, (float) toPoints((int) x3, s.getXdpi()), (float) toPoints((int) y3, s.getXdpi()), 
						(float) toPoints((int) x4, s.getXdpi()), (float) toPoints((int) y4, s.getXdpi()), fill, fill, 0, lineWidth, 0);
			}
			break;

		case 5: // open arrow
			Wnew = lineWidth * 3 / 2;
			Lnew = lineWidth * 3;

			if (sx2 == 0)
				Wnew = lineWidth;

			if (sx2 == 2)
				Wnew = lineWidth * 5 / 2;

			if (sy2 == 0)
				Lnew = lineWidth * 2;

			if (sy2 == 2)
				Lnew = lineWidth * 5;

			newx = x2 - Lnew * (x2 - x1) / (2 * dist);
			newy = y2 - Lnew * (y2 - y1) / (2 * dist);

			double offX = Wnew * (y2 - y1) / (2 * dist);
			double offY = Wnew * (x2 - x1) / (2 * dist);

			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + offX);

			xPoints[2] = (int) newx;
			xPoints[3] = (int) (newx - offX);

			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - offY);

			yPoints[2] = (int) newy;
			yPoints[3] = (int) (newy + offY);

			newx = x2 - Lnew * (x2 - x1) / dist;
			newy = y2 - Lnew * (y2 - y1) / dist;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.drawLine((int) x2, (int) y2, (int) (newx + 2*offX), (int) (newy - 2*offY));
				g2d.drawLine((int) x2, (int) y2, (int) (newx - 2*offX), (int) (newy + 2*offY));
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
				docext.snbd_add_linecolor(s, fill);
				// The wing lines start from the end point as stored in bounds.
				docext.snbd_moveto(s, bounds.width, bounds.height);
				docext.snbd_add_line(s, (float) (newx + 2*offX), (float) (newy - 2*offY));
				docext.snbd_moveto(s, bounds.width, bounds.height);
				docext.snbd_add_line(s, (float) (newx - 2*offX), (float) (newy + 2*offY));
			}
			break;
		}
	
		// The result is always 0.
		return 0;

	}
}
