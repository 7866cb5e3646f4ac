package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * This is the PathStep interface implemented by individual command types.
 * 
 * @see ArcTo
 * @see Close
 * @see CubicBezierTo
 * @see LineTo
 * @see MoveTo
 * @see Path
 * @see QuadraticBezierTo
 */
public interface PathStep {
	public void addToPath(GeneralPath p);
	public String getSVGCommand(int templateDpi);
	/**
	 * Implementations may change their own points; Path copies each step before calling this.
	 */
	public void move(Point p);
	public void scale(Point p);
	
	/**
	 * This may be null for steps that have no point, such as a close.
	 */
	public Point getEndPoint();

	public PathStep getTransformedCopy(AffineTransform transform);

	public PathStep copy();
}
