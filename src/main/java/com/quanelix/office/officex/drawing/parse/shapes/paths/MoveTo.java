/*
 * Holds the start point of a new subpath read from an a:moveTo element, emitting it as a
 * GeneralPath moveTo or as an SVG M command in points at the given DPI; the rest of its code
 * follows LineTo, differing only in the command it writes.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;

/**
 * This class manages OOX geometry moveto commands used to start a new subpath.
 *  
 * @see Path
 * @see PathStep
 */
public class MoveTo implements PathStep {
	Point endPoint;
	public MoveTo(Node xmlNode) {
		// The first child node supplies x and y as whole numbers; with no children endPoint stays
		// null.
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
		p.moveTo(endPoint.getX(), endPoint.getY());
	}

	@Override
	public String getSVGCommand(int templateDpi) {
		float x = OfficeHelper.pixFToPoints(endPoint.getX(), templateDpi);
		float y = OfficeHelper.pixFToPoints(endPoint.getY(), templateDpi);
		return	"M " + x + " " + y;	
	}

	@Override
	public void move(Point p) {
		endPoint.move(p);
	}
	@Override
	public void scale(Point p) {
		// A new Point replaces the old one, with each axis multiplied separately: scale (0.5, 2)
		// turns (80, 10) into (40, 20).
		endPoint = new Point(endPoint.getX() * p.getX(), endPoint.getY() * p.getY());
	}
	
	@Override
	public Point getEndPoint() {
		return endPoint;
	}
	
	@Override
	public PathStep getTransformedCopy(AffineTransform transform) {
		MoveTo tCopy = (MoveTo) copy();
		Point2D ep = new Point2D.Float();
		ep.setLocation(endPoint.getX(), endPoint.getY());
		// As in the other steps, deltaTransform skips translation, so a transform of scale 3 plus
		// translation (5, 5) maps (2, 1) to (6, 3).
		transform.deltaTransform(ep, ep);
		tCopy.endPoint = new Point((float)ep.getX(), (float)ep.getY());

		return tCopy;
	}

	@Override
	public PathStep copy() {
		MoveTo tReturn= new MoveTo();
		tReturn.endPoint = endPoint.copy();
		return tReturn;
	}
	
	private MoveTo() {
		// do nothing
	}
}
