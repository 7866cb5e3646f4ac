/*
 * Fills rectangular regions with two-colour linear gradients on a Java2D graphics context, or
 * writes a plain rectangle to an extension stream instead. Colours arrive as packed ints with red
 * in the low byte. A direction code picks the gradient axis and a variant code picks its end
 * points, which become a GradientPaint before the fill.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Helper class to render graphic shapes.
 */
final class ShapeRenderer {

	// Sign of a value with a small tolerance around zero.
	private static int signOf(float value) {
		// The positive threshold is 1e-06 but the negative one is -1e-05, so 5e-6 yields 1 while
		// -5e-6 yields 0.
		if (value > 1e-06) {
			return 1;
		}
		if (value < -1e-05) {
			return -1;
		}
		return 0;
	}

	/**
	 * Returns 0 on every path. r.width and r.height hold the right and bottom coordinates, not
	 * sizes, as the fill width r.width - r.x shows.
	 */
	static int fillGradientRect(Graphics2D g,
			Rectangle r, 		// Rectangle inscribing the region to
								// differential fill
			int startColor, 	// begin gradient
			int endColor, 		// end gradient
			int direction, 		// horizontal-, vertical-, diagonal
			int variant, 		// variant of directions
			SNBD_EXTSTREAM extstr) { // output stream, or null to paint on g
		int iReturn = 0;
		Rectangle rr = new Rectangle();

		// Unpacks 0x00BBGGRR, so 0x0000FF gives pure red.
		final Color start = new Color(startColor & 0xFF,
				(startColor >> 8) & 0xFF, (startColor >> 16) & 0xFF);
		final Color finish = new Color(endColor & 0xFF, (endColor >> 8) & 0xFF,
				(endColor >> 16) & 0xFF);

		boolean cycle = false;
		// rr holds the gradient's two end points, (rr.x, rr.y) and (rr.width, rr.height); for an
		// unmatched direction or variant they stay at (0,0).
		switch (direction) {
		// Horizontal: both points lie on the top edge, so colour varies only with x; variant 2
		// runs left to right, 3 right to left, 4 from the centre outward.
		case 0:
			rr.y = r.y;
			rr.height = r.y;

			switch (variant) {
			case 2:
				rr.x = r.x;
				rr.width = r.width;
				break;
			case 3:
				rr.x = r.width;
				rr.width = r.x;
				break;
			case 4:
				rr.x = (r.x + r.width) / 2;
				rr.width = r.width;
				// A cyclic paint repeats past the end point, so the fill mirrors on both sides of
				// the centre.
				cycle = true;
				break;
			}
			break;
		// Vertical, same pattern: variant 0 top to bottom, 1 bottom to top, 4 from the middle row.
		case 1:
			rr.x = r.x;
			rr.width = r.x;

			switch (variant) {
			case 0:
				rr.y = r.y;
				rr.height = r.height;
				break;
			case 1:
				rr.y = r.height;
				rr.height = r.y;
				break;
			case 4:
				rr.y = (r.y + r.height) / 2;
				rr.height = r.height;
				cycle = true;
				break;
			}
			break;
		// Diagonal: variant 0 runs top-left to bottom-right, 1 bottom-left to top-right; 5, 6 and
		// 7 start at the centre and end at the top-right corner, bottom-right corner and
		// bottom-centre.
		case 2:
			switch (variant) {
			case 0:
				rr.x = r.x;
				rr.width = r.width;
				rr.y = r.y;
				rr.height = r.height;
				break;
			case 1:
				rr.x = r.x;
				rr.width = r.width;
				rr.y = r.height;
				rr.height = r.y;
				break;
			case 5:
				rr.x = (r.x + r.width) / 2;
				rr.width = r.width;
				rr.y = (r.y + r.height) / 2;
				rr.height = r.y;
				cycle = true;
				break;
			case 6:
				rr.x = (r.x + r.width) / 2;
				rr.width = r.width;
				rr.y = (r.y + r.height) / 2;
				rr.height = r.height;
				cycle = true;
				break;
			case 7:
				rr.x = (r.x + r.width) / 2;
				rr.width = (r.x + r.width) / 2;
				rr.y = (r.y + r.height) / 2;
				rr.height = r.height;
				cycle = true;
				break;
			}
			break;
		}
		// With a stream, no gradient is written: startColor becomes both the line and fill colour
		// of the rectangle.
		if (null == extstr) {
			g.setPaint(new GradientPaint(rr.x, rr.y, start, rr.width, rr.height,
					finish, cycle));
			g.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
		} else {
			docext.snbd_add_linecolor(extstr, toBgr(startColor));
			docext.snbd_add_fillcolor(extstr, toBgr(startColor));
			drawRectangle(extstr, r.x, r.y, r.width - r.x, r.height - r.y,
					1, true);
		}

		return iReturn;
	}

	/**
	 * Returns -1 for a null array, 0 otherwise; an empty array throws
	 * ArrayIndexOutOfBoundsException at vertices[0].
	 */
	static int fillGradientBounds(Graphics2D g, Vertex[] vertices, // boundaries
																	// of
																	// differentially
																	// fill
			int startColor, // begin gradient
			int endColor, // end gradient
			int direction) {
		int retval = 0;
		if (null == vertices) {
			return -1;
		}

		Color start = new Color(startColor & 0xFF, (startColor >> 8) & 0xFF,
				(startColor >> 16) & 0xFF);
		Color finish = new Color(endColor & 0xFF, (endColor >> 8) & 0xFF,
				(endColor >> 16) & 0xFF);

		// Only a default branch exists, so every direction takes the same path.
		switch (direction) {
		default: {
			int x = vertices[0].x;
			int y = vertices[0].y;
			int width = vertices[0].x;
			int height = vertices[0].y;

			// Builds the bounding box: x and y become the minimum and width and height the maximum
			// coordinates; (2,5) and (8,1) give 2, 1, 8, 5.
			for (int idx = 1; idx < vertices.length; idx++) {
				if (x > vertices[idx].x) {
					x = vertices[idx].x;
				}
				if (y > vertices[idx].y) {
					y = vertices[idx].y;
				}
				if (width < vertices[idx].x) {
					width = vertices[idx].x;
				}
				if (height < vertices[idx].y) {
					height = vertices[idx].y;
				}
			}
			g.setPaint(new GradientPaint(x, y, start, width, height, finish));
			// Fills the whole bounding box, not the polygon, with a gradient from its top-left to
			// bottom-right corner.
			g.fillRect(x, y, width - x, height - y);
		}
			break;
		}
		return retval;
	}

}
