/*
 * Holds an arc step read from an a:arcTo element: a point built from the hR and wR attributes,
 * plus start and sweep angles in degrees, which copy() and getTransformedCopy() duplicate
 * unchanged.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import org.w3c.dom.Node;

/**
 * This class manages OOX arc commands which are used to create curved geometry, like circular
 * arcs.
 * 
 * @see Path
 * @see PathStep
 */
public class ArcTo implements PathStep {
	// TODO: Implement this
	Point radii;
	float startAngle;	// degrees 
	float sweepAngle;  // degrees
	public ArcTo(Node xmlNode) {
		radii = new Point();
		for (int i = 0; i < xmlNode.getAttributes().getLength(); i++) {
			Node att = xmlNode.getAttributes().item(i);
			if (att.getNodeName().equals("hR")) {
				// The stored value is twice the parsed integer, e.g. hR="500" gives 1000.0; a
				// non-integer string throws NumberFormatException.
				radii.setY(Integer.parseInt(att.getNodeValue()) * 2.0f);
			}
			else if (att.getNodeName().equals("wR")) {
				radii.setX(Integer.parseInt(att.getNodeValue()) * 2.0f);
			}
			else if (att.getNodeName().equals("stAng")) {
			    // Angles arrive in 60000ths of a degree, so stAng="5400000" gives 90.0.
			    startAngle = Float.parseFloat(att.getNodeValue())/60000f;
			}
			else if (att.getNodeName().equals("swAng")) {
			    sweepAngle = Float.parseFloat(att.getNodeValue())/60000f;
			}
		}
	}

	@Override
	public void addToPath(GeneralPath p) {

	}
	@Override
	public String getSVGCommand(int templateDpi) {
		return "";
	}
	
	@Override
	public void move(Point p) {
	}
	@Override
	public void scale(Point p) {
	}
	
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
		// Builds through the private constructor and copies the radius point, so the copy's radii
		// are independent of this step's.
		ArcTo tReturn = new ArcTo();
		tReturn.radii = radii.copy();
		tReturn.sweepAngle = sweepAngle;
		tReturn.startAngle = startAngle;
		return tReturn;
	}
	
	private ArcTo() {
		// do nothing
	}

}
