package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;
import java.util.Iterator;

/**  
 * A custom polygon Shape
 *
 */
public class Polygon extends Shape {

	public Polygon (ShapeProperties sp) {

		super (sp);
	}

	/** Creates a Polygon from an ArrayList<Point>
	 * containing the corners of the shape.
	 * @param points ArrayList<Point> containing the corners of the Polygon
	 * @param color Fill color (null if no fill desired)
	 */
	public Polygon (ArrayList<Point> points, Color color) {
		// The list is copied, but the Point objects are shared with the caller, so move() also
		// shifts the caller's points.
		sp.pathConnectLocs = new ArrayList<> (points);
		sp.setFilled (null != color);
		// Ensure that the color is saved in ShapeProperties
		sp.fillColor = color;
	}

	/**
	 * Derives the position of the shape from the location of points
	 * @return the position
	 *          @see OfficeContainer#getPosition()
	 */
	public Point getPosition() {
		// The position is computed once and cached; later changes to the points do not update it
		// unless pos is cleared.
		if (pos == null) {
			// The polygon has a position only if it has points
			if (sp.pathConnectLocs != null) {
				// Start with an improbably big X, Y
				float x = 1000000, y = 1000000;
				for (Point pt : sp.pathConnectLocs) {
					// Take the smallest X, Y of all the points
					x = Math.min (x, pt.getX());
					y = Math.min (y, pt.getY());
				}
				pos = new Point (x, y);
			}
			else {
				pos = new Point (0, 0);
			}
		}
		return pos;
	}

	/**
	 * Derives the width of the shape from the location of points
	 * @return the width
	 */
	public float getWidth() {
		// If we have not calculated the width and there are points...
		if (width == 0.0f && sp.pathConnectLocs != null) {
			// start with improbable extremes
			float minX = 100000, maxX = -100000;
			for (Point pt : sp.pathConnectLocs) {
				// find the smallest X
				minX = Math.min (minX, pt.getX());
				// find the largest X
				maxX = Math.max (maxX, pt.getX());
			}
			// width is the bigger minus smaller
			width = maxX - minX;
		}
		return width;
	}

	/**
	 * Derives the height of the shape from the location of points
	 * @return the height
	 */
	public float getHeight() {
		if (height == 0.0f && sp.pathConnectLocs != null) {
			// As with width, the sentinels bound the usable coordinate range to within 100000.
			float minY = 100000, maxY = -100000;
			for (Point pt : sp.pathConnectLocs) {
				minY = Math.min (minY, pt.getY());
				maxY = Math.max (maxY, pt.getY());
			}
			height = maxY - minY;
		}
		return height;
	}

	/**
	 * Moves the shape including individual points which make it up.
	 * @param vector amount to move by
	 */
	public void move (Point vector) {
		// The cached position must move with the points; otherwise the next bounds query would be
		// out of date.
		getPosition().move (vector);
		// A polygon with null points throws here, although getPosition treats null as empty.
		for (Point pt : sp.pathConnectLocs) {
			pt.move (vector);
		}

		/**
		 * we may be containing a group, so
		 * make certain to move their child shapes!
		 */
		Iterator<OfficeContainer> itr = getContainers().iterator();

		while (itr.hasNext()) {
			Object container = itr.next();
			((OfficeContainer) container).move (vector);
		}
		// take any barrier with us
		if (null != barrier) {
			barrier.move (vector);
		}
	}

	/**
	 * Draws the polygon
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		// Set up the points for the polygon
		int[] xPoints = new int[sp.pathConnectLocs.size()];
		int[] yPoints = new int[sp.pathConnectLocs.size()];

		// populate the x and y points
		for (int i = 0; i < sp.pathConnectLocs.size(); i++) {
			xPoints[i] = (int) sp.pathConnectLocs.get (i).getX();
			yPoints[i] = (int) sp.pathConnectLocs.get (i).getY();
		}
		// draw it into the PRI
		OfficeGraphics.addPoly (pri, xPoints, yPoints, xPoints.length, sp);
		super.draw (pri);
	}
}
