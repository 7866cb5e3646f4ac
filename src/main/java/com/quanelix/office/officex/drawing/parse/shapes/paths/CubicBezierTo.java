/*
 * Holds one cubic Bezier step as two control points and an end point read from an a:cubicBezTo
 * element. The same points feed both outputs: addToPath appends a curve to a java.awt GeneralPath
 * in the stored units, and getSVGCommand converts them to points at a DPI for an SVG C command.
 * move and scale change this step directly, while copy and getTransformedCopy return new steps
 * with their own Point objects.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;

/**
 * This class manages OOX cubic Bezier curve commands used by <code>Path</code> to put together curved geometry.
 * 
 * @see Path
 * @see PathStep
 */
public class CubicBezierTo implements PathStep {
	Point controlPoint1;
	Point controlPoint2;
	Point endPoint;
	
	public CubicBezierTo(Node xmlNode) {
		// The first three child nodes are read by position as control point 1, control point 2 and
		// the end point; with two or fewer children all three points stay null.
		if (xmlNode.getChildNodes().getLength() > 2) {
			controlPoint1 = new Point();
			controlPoint2 = new Point();
			endPoint = new Point();
			
			Node pt = xmlNode.getChildNodes().item(0);
			for (int i = 0; i < pt.getAttributes().getLength(); i++) {
				Node r = pt.getAttributes().item(i);
				if (r.getNodeName().equals("x")) {
					// Integer.parseInt accepts only whole-number text, so a coordinate given as a
					// guide name throws NumberFormatException.
					controlPoint1.setX(Integer.parseInt(r.getNodeValue()));
				}
				else if (r.getNodeName().equals("y")) {
					controlPoint1.setY(Integer.parseInt(r.getNodeValue()));
				}
			}

			pt = xmlNode.getChildNodes().item(1);

			for (int i = 0; i < pt.getAttributes().getLength(); i++) {
				Node r = pt.getAttributes().item(i);
				if (r.getNodeName().equals("x")) {
					controlPoint2.setX(Integer.parseInt(r.getNodeValue()));
				}
				else if (r.getNodeName().equals("y")) {
					controlPoint2.setY(Integer.parseInt(r.getNodeValue()));
				}
			}

			pt = xmlNode.getChildNodes().item(2);
			for (int i = 0; i < pt.getAttributes().getLength(); i++) {
				Node r = pt.getAttributes().item(i);
				if (r.getNodeName().equals("x")) {
					endPoint.setX(Integer.parseInt(r.getNodeValue()));
				}
				else if (r.getNodeName().equals("y")) {
					endPoint.setY(Integer.parseInt(r.getNodeValue()));
				}
			}
		}
	}

	@Override
	public void addToPath(GeneralPath p) {
		p.curveTo(controlPoint1.getX(), controlPoint1.getY(), 
				controlPoint2.getX(), controlPoint2.getY(),
				endPoint.getX(), endPoint.getY());
	}
	
	@Override
	public String getSVGCommand(int templateDpi){
		// Each coordinate goes through pixFToPoints with the same DPI, and the result is formatted
		// as "C x1 y1, x2 y2, ex ey" using Java's default float text.
		float x1 = OfficeHelper.pixFToPoints(controlPoint1.getX(), templateDpi);
		float y1 = OfficeHelper.pixFToPoints(controlPoint1.getY(), templateDpi);
		float x2 = OfficeHelper.pixFToPoints(controlPoint2.getX(), templateDpi);
		float y2 = OfficeHelper.pixFToPoints(controlPoint2.getY(), templateDpi);
		float ex = OfficeHelper.pixFToPoints(endPoint.getX(), templateDpi);
		float ey = OfficeHelper.pixFToPoints(endPoint.getY(), templateDpi);
		return "C " + x1 + " " + y1 + ", " + x2 + " " + y2 + ", " + ex + " " + ey;
	}

	@Override
	public void move(Point p) {
		controlPoint1.move(p);
		controlPoint2.move(p);
		endPoint.move(p);
	}
	@Override
	public void scale(Point p) {
		// The points are replaced, not mutated, with x and y multiplied separately: scale (2, 0.5)
		// turns (100, 40) into (200, 20).
		controlPoint1 = new Point(controlPoint1.getX() * p.getX(), controlPoint1.getY() * p.getY());
		controlPoint2 = new Point(controlPoint2.getX() * p.getX(), controlPoint2.getY() * p.getY());
		endPoint = new Point(endPoint.getX() * p.getX(), endPoint.getY() * p.getY());
	}

	@Override
	public Point getEndPoint() {
		// Returns the stored Point itself, so a caller that mutates it changes this step;
		// Path.computeBounds only reads it.
		return endPoint;
	}

	@Override
	public PathStep getTransformedCopy(AffineTransform transform) {
		CubicBezierTo tCopy = (CubicBezierTo) copy();
		
		Point2D cp1 = new Point2D.Float();
		cp1.setLocation(controlPoint1.getX(), controlPoint1.getY());
		// deltaTransform ignores the translation part: with scale 2 and translation (10, 20), (3,
		// 4) becomes (6, 8), not (16, 28).
		transform.deltaTransform(cp1, cp1);
		tCopy.controlPoint1 = new Point((float)cp1.getX(), (float)cp1.getY());
		
		Point2D cp2 = new Point2D.Float();
		cp2.setLocation(controlPoint2.getX(), controlPoint2.getY());
		transform.deltaTransform(cp2, cp2);
		tCopy.controlPoint2 = new Point((float)cp2.getX(), (float)cp2.getY());
		
		Point2D ep = new Point2D.Float();
		ep.setLocation(endPoint.getX(), endPoint.getY());
		transform.deltaTransform(ep, ep);
		tCopy.endPoint = new Point((float)ep.getX(), (float)ep.getY());


		return tCopy;
	}

	@Override
	public PathStep copy() {
		CubicBezierTo tReturn= new CubicBezierTo();
		tReturn.controlPoint1 = controlPoint1.copy();
		tReturn.controlPoint2 = controlPoint2.copy();
		tReturn.endPoint = endPoint.copy();
		return tReturn;
	}

	private CubicBezierTo() {
		// do nothing
	}


}
