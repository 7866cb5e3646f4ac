/*
 * Holds a straight-line step as a single end point read from an a:lnTo element. It emits that
 * point as a GeneralPath lineTo or as an SVG L command in points at the given DPI, and supports
 * in-place move and scale as well as copies with their own Point.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;

/**
 * This class manages OOX geometry straight line commands used to draw geometry like boxes.
 * It is related to <code>Close</code>.
 * 
 * @see Path
 * @see PathStep
 */
public class LineTo implements PathStep {
	Point endPoint;
	public LineTo(Node xmlNode) {
		// Only the first child node is read, as the end point; with no children endPoint stays
		// null, and a non-integer coordinate throws NumberFormatException from Integer.parseInt.
		if (xmlNode.getChildNodes().getLength() > 0) {
			endPoint = new Point();
			
			Node pt = xmlNode.getChildNodes().item(0);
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
		p.lineTo(endPoint.getX(), endPoint.getY());
	}

	@Override
	public String getSVGCommand(int templateDpi) {
		float x = OfficeHelper.pixFToPoints(endPoint.getX(), templateDpi);
		float y = OfficeHelper.pixFToPoints(endPoint.getY(), templateDpi);
		return "L " + x + " " + y;
	}

	@Override
	public void move(Point p) {
		endPoint.move(p);
	}
	@Override
	public void scale(Point p) {
		endPoint = new Point(endPoint.getX() * p.getX(), endPoint.getY() * p.getY());
	}
	
	@Override
	public Point getEndPoint() {
		return endPoint;
	}
	
	@Override
	public PathStep getTransformedCopy(AffineTransform transform) {
		LineTo tCopy = (LineTo) copy();
		Point2D ep = new Point2D.Float();
		ep.setLocation(endPoint.getX(), endPoint.getY());
		// The translation part of the transform is dropped, so only scaling, rotation and shear
		// reach the end point; under a pure translation the copy's point equals the original's.
		transform.deltaTransform(ep, ep);
		tCopy.endPoint = new Point((float)ep.getX(), (float)ep.getY());

		return tCopy;
	}

	@Override
	public PathStep copy() {
		LineTo tReturn= new LineTo();
		tReturn.endPoint = endPoint.copy();
		return tReturn;
	}
	
	private LineTo() {
		// do nothing
	}

}
