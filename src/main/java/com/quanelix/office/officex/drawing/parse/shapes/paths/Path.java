/*
 * Parses one path element into fill and stroke flags, a size from its w and h attributes, and an
 * ordered list of steps, one per recognised child element. The steps are the single source for
 * both drawing and bounds: the bounding box is computed lazily from step end points and recomputed
 * after move, scale and getTransformedCopy. copy() shares step objects between paths, so each
 * operation that changes geometry first copies every step and then swaps in a new list.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * This class manages OOX geometry paths, including bezier curves. It is the basis for most of the more
 * complicated geometry created by <code>CustomGeometry</code> and is built from the OOX descriptions provided in
 * the <code>PathStep</code> classes.
 * 
 * @see CustomGeometry
 * @see PathStep
 */
public class Path {
	String fill;
	public Point maxSize = new Point();
	boolean stroke = true;
	public ArrayList<PathStep> steps = new ArrayList<PathStep>();
	private Range boundingBox;
	
	public Range getBoundingBox() {
		if (boundingBox == null) {
			computeBounds();
		}
		return boundingBox;
	}
	
	public boolean isFilled() {
		// A missing fill attribute counts as filled; only the exact value "none" turns filling
		// off.
		return fill == null || !fill.equals("none");
	}
	
	public boolean isStroked() {
		return stroke;
	}
	
	public Path(Node xmlNode) {
		for (int i = 0; i < xmlNode.getAttributes().getLength(); i++) {
			Node att = xmlNode.getAttributes().item(i);
			if (att.getNodeName().equals("fill")) {
				fill = att.getNodeValue();
			}
			else if (att.getNodeName().equals("h")) {
				maxSize.setY(Integer.parseInt(att.getNodeValue()));
			}
			else if (att.getNodeName().equals("stroke")) {
				stroke = OfficeHelper.stringToBool(att.getNodeValue());
			}
			else if (att.getNodeName().equals("w")) {
				maxSize.setX(Integer.parseInt(att.getNodeValue()));
			}
		}
		// Child nodes with other names, such as whitespace text nodes, add no step, so the list
		// keeps the order of the recognised commands.
		for (int i = 0; i < xmlNode.getChildNodes().getLength(); i++) {
			Node pathInfo = xmlNode.getChildNodes().item(i);
			if (pathInfo.getNodeName().equals("a:close")) {
				steps.add(new Close());
			}
			else if (pathInfo.getNodeName().equals("a:moveTo")) {
				steps.add(new MoveTo(pathInfo));
			}
			else if (pathInfo.getNodeName().equals("a:lnTo")) {
				steps.add(new LineTo(pathInfo));
			}
			else if (pathInfo.getNodeName().equals("a:arcTo")) {
				steps.add(new ArcTo(pathInfo));
			}
			else if (pathInfo.getNodeName().equals("a:quadBezTo")) {
				steps.add(new QuadraticBezierTo(pathInfo));
			}
			else if (pathInfo.getNodeName().equals("a:cubicBezTo")) {
				steps.add(new CubicBezierTo(pathInfo));
			}
		}
	}

	public void move(Point p) {
		// Copying each step before moving it leaves unchanged any paths that share steps with this
		// one through copy().
		ArrayList<PathStep> tempSteps = new ArrayList<PathStep>();
		for (PathStep s : steps) {
			PathStep tCopy = s.copy();
			tCopy.move(p);
			tempSteps.add(tCopy);
		}
		steps = tempSteps;
		computeBounds();
	}
	public void scale(Point p) {
		ArrayList<PathStep> tempSteps = new ArrayList<PathStep>();
		for (PathStep s : steps) {
			PathStep tCopy = s.copy();
			tCopy.scale(p);
			tempSteps.add(tCopy);
		}
		steps = tempSteps;
		computeBounds();
	}
	
	/**
	 * Create a shallow copy of the path; the steps are shared
	 */
	public Path copy(){
		Path tReturn = new Path();
		tReturn.fill = fill==null?null:new String(this.fill);
		tReturn.maxSize = maxSize.copy();
		tReturn.stroke = stroke;
		for (PathStep path: steps){
			tReturn.steps.add(path);
		}
		return tReturn;
	}
	
	/**
	 * Hide this constructor so it can only be used by copy().
	 */
	private Path(){
		
	}

	private void computeBounds() {
		// Only end points count, so Bezier control points can lie outside the box; if no step has
		// an end point, as with an empty list or only Close and ArcTo steps, min stays at
		// Integer.MAX_VALUE and max at Integer.MIN_VALUE as floats, which gives an inverted box.
		float minX = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;
		float minY = Integer.MAX_VALUE;
		float maxY = Integer.MIN_VALUE;
		
		for (PathStep s : steps) {
			Point endPoint = s.getEndPoint();
			if (endPoint != null) {
				minX = Math.min(minX, endPoint.getX());
				maxX = Math.max(maxX, endPoint.getX());
				minY = Math.min(minY, endPoint.getY());
				maxY = Math.max(maxY, endPoint.getY());
			}
		}
		
		boundingBox = new Range(new Point(minX, minY), new Point(maxX, maxY));
	}

	public Path getTransformedCopy(AffineTransform transform) {
		Path tCopy = copy();
		// The step list shared by copy() is replaced with transformed step copies, while fill,
		// stroke and maxSize stay as copied and are untouched by the transform.
		tCopy.steps = new ArrayList<PathStep>();
		for (PathStep step : steps) {
			tCopy.steps.add(step.getTransformedCopy(transform));
		}
		tCopy.computeBounds();
		return tCopy;
	}

	

	
}
