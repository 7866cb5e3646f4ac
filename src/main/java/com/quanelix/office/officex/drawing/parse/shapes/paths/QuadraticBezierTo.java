/*
 * Represents one quadratic Bezier segment of a drawing path as a control point and an end point.
 * The constructor reads both points from the step's first two child nodes. After that the step can
 * be appended to a GeneralPath, written as an SVG "Q" command in points, moved, scaled or copied,
 * or copied through the linear part of an AffineTransform.
 */
package com.quanelix.office.officex.drawing.parse.shapes.paths;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;

public class QuadraticBezierTo implements PathStep {

    Point controlPoint;
    Point endPoint;

    public QuadraticBezierTo(Node item) {
        // The first child node is read as the control point and the second as the end point, so
        // these must be the first two nodes with nothing between them. With fewer than two
        // children both points stay null, and every other method dereferences them.
        if (item.getChildNodes().getLength() > 1) {
            controlPoint = new Point();
            endPoint = new Point();
            Node pointNode = item.getChildNodes().item(0);
            for (int i = 0; i < pointNode.getAttributes().getLength(); i++) {
                Node attribute = pointNode.getAttributes().item(i);
                if (attribute.getNodeName().equals("x"))
                    controlPoint.setX(Integer.parseInt(attribute.getNodeValue()));
                else if (attribute.getNodeName().equals("y"))
                    controlPoint.setY(Integer.parseInt(attribute.getNodeValue()));
            }
            pointNode = item.getChildNodes().item(1);
            for (int i = 0; i < pointNode.getAttributes().getLength(); i++) {
                Node attribute = pointNode.getAttributes().item(i);
                if (attribute.getNodeName().equals("x"))
                    endPoint.setX(Integer.parseInt(attribute.getNodeValue()));
                else if (attribute.getNodeName().equals("y"))
                    endPoint.setY(Integer.parseInt(attribute.getNodeValue()));
            }
        }
    }

    @Override
    public void addToPath(GeneralPath path) {
        path.quadTo(controlPoint.getX(), controlPoint.getY(),
                endPoint.getX(), endPoint.getY());
    }

    @Override
    public String getSVGCommand(int dpi) {
        float x1 = OfficeHelper.pixFToPoints(controlPoint.getX(), dpi),
                y1 = OfficeHelper.pixFToPoints(controlPoint.getY(), dpi),
                x2 = OfficeHelper.pixFToPoints(endPoint.getX(), dpi),
                y2 = OfficeHelper.pixFToPoints(endPoint.getY(), dpi);
        // Both points are converted from pixels to points at the given dpi and written as "Q x1
        // y1, x2 y2", with a comma between the two coordinate pairs.
        return "Q " + x1 + " " + y1 + ", " + x2 + " " + y2;
    }

    @Override
    public void move(Point point) {
        controlPoint.move(point);
        endPoint.move(point);
    }

    /**
     * Both points are rebuilt from the scale factors here. A factor of 2 turns (10, 5)
     * into (20, 10).
     */
    @Override
    public void scale(Point scale) {
        controlPoint = new Point(controlPoint.getX() * scale.getX(),
                controlPoint.getY() * scale.getY());
        endPoint = new Point(endPoint.getX() * scale.getX(),
                endPoint.getY() * scale.getY());
    }

    @Override
    public Point getEndPoint() {
        // Returns the field itself, not a copy; scale replaces the field with a new Point, so a
        // reference taken before scaling keeps the old coordinates.
        return endPoint;
    }

    @Override
    public PathStep getTransformedCopy(AffineTransform at) {
        // The copy is made first so the result is independent of this step, and then its points
        // are overwritten with the transformed ones.
        QuadraticBezierTo quadraticBezierTo = (QuadraticBezierTo) copy();
        Point2D.Float ptSrc = new Point2D.Float();
        ptSrc.setLocation(controlPoint.getX(), controlPoint.getY());
        // deltaTransform applies only the scale, rotation and shear of the transform and drops its
        // translation, so a pure translation leaves (10, 5) unchanged while a scale of 2 maps it
        // to (20, 10).
        at.deltaTransform(ptSrc, ptSrc);
        quadraticBezierTo.controlPoint = new Point(ptSrc.getX(), ptSrc.getY());
        ptSrc.setLocation(endPoint.getX(), endPoint.getY());
        at.deltaTransform(ptSrc, ptSrc);
        quadraticBezierTo.endPoint = new Point(ptSrc.getX(), ptSrc.getY());
        return quadraticBezierTo;
    }

    @Override
    public PathStep copy() {
        QuadraticBezierTo copy = new QuadraticBezierTo();
        copy.controlPoint = controlPoint.copy();
        copy.endPoint = endPoint.copy();
        return copy;
    }

    private QuadraticBezierTo() {
    }
}
