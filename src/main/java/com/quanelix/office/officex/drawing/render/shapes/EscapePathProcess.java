/*
 * Turns one elliptical-arc record in a shared point list into geometry on a GeneralPath, chosen by
 * pathType, then runs the inherited draw. The fields are set from outside before draw: path
 * receives the output, points and pointTypes hold the records, pointCursor[0] marks the position
 * in them, and mode picks the tag written back. For pathType 3 and 5 an open arc is appended.
 * Values outside 3 to 6 leave every field untouched.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

public class EscapePathProcess extends Shape{
    GeneralPath path;
    Point[] points;
    byte[] pointTypes;
    int pathType;
    /**
     * A one-element array, so the position it holds changes for every holder of the same array.
     * draw reads and increments only its first slot.
     */
    int[] pointCursor;
    int mode;

    public EscapePathProcess(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) throws InterruptedException {
        int cursor = pointCursor[0];
        switch(pathType){
            // Four points from the cursor are read, so points must hold at least cursor+4 entries.
            // The first two are opposite corners of the ellipse box in either order, the third is
            // where the arc starts and the fourth where it ends.
            case 3:
                path.moveTo(points[cursor+2].getX(), points[cursor+2].getY());
                // The centre is the box midpoint truncated to int. The box's top-left takes the
                // smaller of each pair of corner coordinates.
                int cX = (int)((points[cursor+1].getX() + points[cursor].getX())/2);
                int cY = (int)((points[cursor+1].getY() + points[cursor].getY())/2);
                int minX = (int)points[cursor].getX();
                int minY = (int)points[cursor].getY();
                if(minX > points[cursor+1].getX()) minX = (int)(points[cursor+1].getX());
                if(minY > points[cursor+1].getY()) minY = (int)points[cursor+1].getY();
                // The angles of start and end around the centre come from atan2, converted to
                // whole degrees and moved into 0 to 359. For example, box (0,0)-(100,50) has
                // centre (50,25); start (100,25) gives 0, and end (50,0) gives -90, stored as 270.
                int startAng = (int)Math.toDegrees(Math.atan2(points[cursor+2].getY() -cY,points[cursor+2].getX() -cX));
                if(startAng <0) startAng+=360;
                int endAng = (int)Math.toDegrees(Math.atan2(points[cursor+3].getY() -cY,points[cursor+3].getX() -cX));
                if(endAng<0) endAng+=360;
                // Case 3 sweeps end minus start, 270 in the example. Appending with connect false
                // keeps the arc from being joined to the current point by a line segment.
                Arc2D.Double arc = new Arc2D.Double(minX,minY,Math.abs(points[cursor+1].getX() - points[cursor].getX()),Math.abs(points[cursor+1].getY() - points[cursor].getY()),startAng,endAng - startAng,Arc2D.OPEN);
                path.append(arc,false);
                // Tags the record's first slot 6 when mode is 0 and 2 otherwise.
                if(mode == 0)pointTypes[cursor] = 6;
                else pointTypes[cursor] = 2;
                // The first slot is then overwritten with the arc's end point, truncated to int,
                // and the cursor moves on by one place, not four.
                points[cursor].setX((int)points[cursor+3].getX());
                points[cursor].setY((int)points[cursor+3].getY());
                pointCursor[0]++;
                break;
            case 4:
                path.moveTo(points[cursor+2].getX(), points[cursor+2].getY());
                cX = (int)((points[cursor+1].getX() + points[cursor].getX())/2);
                cY = (int)((points[cursor+1].getY() + points[cursor].getY())/2);
                minX = (int)points[cursor].getX();
                minY = (int)points[cursor].getY();
                if(minX > points[cursor+1].getX()) minX = (int)(points[cursor+1].getX());
                if(minY > points[cursor+1].getY()) minY = (int)points[cursor+1].getY();
                startAng = (int)Math.toDegrees(Math.atan2(points[cursor+2].getY() -cY,points[cursor+2].getX() -cX));
                if(startAng <0) startAng+=360;
                endAng = (int)Math.toDegrees(Math.atan2(points[cursor+3].getY() -cY,points[cursor+3].getX() -cX));
                if(endAng<0) endAng+=360;
                if(mode == 0)pointTypes[cursor] = 6;
                else pointTypes[cursor] = 2;
                points[cursor].setX((int)points[cursor+3].getX());
                points[cursor].setY((int)points[cursor+3].getY());
                pointCursor[0]++;
                break;
            case 5:
                path.moveTo(points[cursor+2].getX(), points[cursor+2].getY());
                cX = (int)((points[cursor+1].getX() + points[cursor].getX())/2);
                cY = (int)((points[cursor+1].getY() + points[cursor].getY())/2);
                minX = (int)points[cursor].getX();
                minY = (int)points[cursor].getY();
                if(minX > points[cursor+1].getX()) minX = (int)(points[cursor+1].getX());
                if(minY > points[cursor+1].getY()) minY = (int)points[cursor+1].getY();
                startAng = (int)Math.toDegrees(Math.atan2(points[cursor+2].getY() -cY,points[cursor+2].getX() -cX));
                if(startAng <0) startAng+=360;
                endAng = (int)Math.toDegrees(Math.atan2(points[cursor+3].getY() -cY,points[cursor+3].getX() -cX));
                if(endAng<0) endAng+=360;
                // Case 5 sweeps start minus end instead, -270 in the same example, so the arc
                // turns the other way.
                arc = new Arc2D.Double(minX,minY,Math.abs(points[cursor+1].getX() - points[cursor].getX()),Math.abs(points[cursor+1].getY() - points[cursor].getY()),startAng,startAng-endAng,Arc2D.OPEN);
                path.append(arc,false);
                if(mode == 0)pointTypes[cursor] = 6;
                else pointTypes[cursor] = 2;
                points[cursor].setX((int)points[cursor+3].getX());
                points[cursor].setY((int)points[cursor+3].getY());
                pointCursor[0]++;
                break;
            case 6:
                path.moveTo(points[cursor+2].getX(), points[cursor+2].getY());
                cX = (int)((points[cursor+1].getX() + points[cursor].getX())/2);
                cY = (int)((points[cursor+1].getY() + points[cursor].getY())/2);
                minX = (int)points[cursor].getX();
                minY = (int)points[cursor].getY();
                if(minX > points[cursor+1].getX()) minX = (int)(points[cursor+1].getX());
                if(minY > points[cursor+1].getY()) minY = (int)points[cursor+1].getY();
                startAng = (int)Math.toDegrees(Math.atan2(points[cursor+2].getY() -cY,points[cursor+2].getX() -cX));
                if(startAng <0) startAng+=360;
                endAng = (int)Math.toDegrees(Math.atan2(points[cursor+3].getY() -cY,points[cursor+3].getX() -cX));
                if(endAng<0) endAng+=360;
                if(mode == 0)pointTypes[cursor] = 6;
                else pointTypes[cursor] = 2;
                points[cursor].setX((int)points[cursor+3].getX());
                points[cursor].setY((int)points[cursor+3].getY());
                pointCursor[0]++;
                break;
            default:
                break;
        }
        super.draw(officeRenderInfo);
    }
}
