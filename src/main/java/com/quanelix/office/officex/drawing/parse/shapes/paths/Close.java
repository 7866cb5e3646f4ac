package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * This class manages OOX geometry close commands.
 * It closes the current path, drawing a straight line from the last point back to its start.
 * 
 * @see Path
 * @see PathStep
 */
public class Close implements PathStep {
	
	/**
	 * Closing joins the subpath back to its last move point.
	 */
	@Override
	public void addToPath(GeneralPath p) {
		p.closePath();
	}
	@Override
	public String getSVGCommand(int templateDpi) {
		return "Z";
	}

	@Override
	public void move(Point p) {
	}
	@Override
	public void scale(Point p) {		
	}
	
	/**
	 * With no end point, bounds computation skips this step.
	 */
	@Override
	public Point getEndPoint() {
		return null;
	}
	
	@Override
	public PathStep getTransformedCopy(AffineTransform transform) {
		return copy();
	}

	@Override
	public PathStep copy() {
		return new Close();
	}
}
