package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * Every method here reads boundingRect as left/top/right/bottom: x and y are the top-left corner,
 * while width and height hold the right and bottom coordinates, not sizes. Colors arrive packed
 * with red in the low byte, green in the next byte and blue in the third. Each method always
 * returns 0.
 */
final class ShapeRenderer {

    /**
     * Draws a rectangular callout with a triangular tail whose tip is at (x1, y1), measured from
     * the box's top-left corner. The tail base sits on the box side that faces the tip. fill_color
     * and paint_mode_fill do not choose the fill color; the fill always uses bgrd_color, and only
     * when paint_mode_fill is non-zero.
     */
    static int drawCallout(Graphics2D g2d,
            Rectangle boundingRect,
            int x1, int y1,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill)

    {
        Point[] pathPts = new Point[8];

        for (int i = 0; i < pathPts.length; i++) {
            pathPts[i] = new Point();
        }

        // The low byte goes to red and the third byte to blue. For example, 0x0000FF gives pure
        // red.
        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);
        BasicStroke basicStroke = new BasicStroke(line_width);
        g2d.setStroke(basicStroke);


        int width, height;

        // Because width and height hold the right and bottom coordinates, subtracting x and y
        // gives the true extent. For example, x=10 and width=110 give 100.
        width = (int) (boundingRect.width - boundingRect.x);
        height = (int) (boundingRect.height - boundingRect.y);

        // The center is the mean of the left and right edges (and of top and bottom), not x plus
        // half a size.
        int rectMidX = (boundingRect.x + boundingRect.width) / 2;
        int rectMidY = (boundingRect.y + boundingRect.height) / 2;

        // The angle is measured in screen coordinates with y pointing down. A positive theta
        // therefore means the tip lies below the center.
        double dy = boundingRect.y + y1 - rectMidY;
        double dx = boundingRect.x + x1 - rectMidX;
        double theta = Math.atan2(dy, dx);

        // alpha is the angle from the center to the bottom-right corner. With ±alpha and π±alpha
        // it splits the plane into the four sides, and the ±π/2 tests split each of the top and
        // bottom sides into two halves.
        double alpha = Math.atan2((double) height, (double) width);

        // the tail leaves the side of the box that faces the tail point
        if (theta < alpha && theta > 0) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.width;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.width;
            pathPts[2].y = boundingRect.y + 47 * height / 80;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y + 67 * height / 80;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta >= alpha && theta < 1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.height;

            pathPts[2].x = boundingRect.x + 47 * width / 80;
            pathPts[2].y = boundingRect.height;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.x + 67 * width / 80;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < 3.1415926535 - alpha && theta >= 1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.height;

            pathPts[2].x = boundingRect.x + 13 * width / 80;
            pathPts[2].y = boundingRect.height;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.x + 33 * width / 80;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < 3.1415926535 && theta >= 3.1415926535 - alpha) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.y + 47 * height / 80;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x;
            pathPts[3].y = boundingRect.y + 67 * height / 80;

            pathPts[4].x = boundingRect.x;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta <= alpha - 3.1415926535 && theta > -3.1415926535) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.y + 13 * height / 80;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x;
            pathPts[3].y = boundingRect.y + 33 * height / 80;

            pathPts[4].x = boundingRect.x;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < -1.57079632675 && theta >= alpha - 3.1415926535) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x + 13 * width / 80;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x + 33 * width / 80;
            pathPts[3].y = boundingRect.y;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < -alpha && theta >= -1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x + 47 * width / 80;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x + 67 * width / 80;
            pathPts[3].y = boundingRect.y;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < 0 && theta > -alpha) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.width;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.width;
            pathPts[2].y = boundingRect.y + 47 * height / 80;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y + 67 * height / 80;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        }

        GeneralPath path = new GeneralPath();
        path.moveTo(pathPts[0].x, pathPts[0].y);

        for (int i = 1; i < 8; i++) {
            path.lineTo(pathPts[i].x, pathPts[i].y);
        }

        // Returning to the first point closes the outline explicitly, so the stroke joins at the
        // start.
        path.lineTo(pathPts[0].x, pathPts[0].y);

        // The fill is painted before the border so the border stroke stays visible on top.
        if (paint_mode_fill != 0) {
            g2d.setColor(fill_clr);
            g2d.fill(path);
        }

        g2d.setColor(border_color);
        g2d.draw(path);

        return 0;

    }

    /**
     * Draws a page with its bottom-right corner folded up. cornerSize is the horizontal cut, and
     * the vertical cut is scaled by the box's aspect ratio. fill_color and size_mode do not affect
     * the result.
     */
    static int drawFoldedCorner(Graphics2D g2d,
            Rectangle boundingRect,
            int cornerSize,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int size_mode)
    {
        int[] linePtsX = new int[5];
        int[] linePtsY = new int[5];

        // Scales the fold so it keeps the box's proportions. For example, cornerSize 20, height
        // 100 and width 200 give a fold of 10. This is integer division, so a box with zero width
        // throws ArithmeticException.
        int foldLength = (int) (cornerSize * Math.abs(boundingRect.height - boundingRect.y) / Math.abs(boundingRect.width - boundingRect.x));
        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        linePtsX[0] = boundingRect.x;          //top left
        linePtsY[0] = boundingRect.y;

        linePtsX[1] = boundingRect.width;        //top right
        linePtsY[1] = boundingRect.y;

        linePtsX[2] = boundingRect.width;        //bottom right
        linePtsY[2] = boundingRect.height - foldLength;

        linePtsX[3] = (boundingRect.width - cornerSize);  //fold point
        linePtsY[3] = boundingRect.height;

        linePtsX[4] = boundingRect.x;
        linePtsY[4] = boundingRect.height;

        // The body is filled and outlined first. The darker fold triangle is painted afterwards so
        // it covers the cut corner.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 5);
        g2d.setColor(border_color);
        g2d.drawPolygon(linePtsX, linePtsY, 5);

        // the fold is shaded with a darker background color
        int bgrd_r = (bgrd_color >> 16) & 0xFF;
        int bgrd_g = (bgrd_color >> 8) & 0xFF;
        int bgrd_b = bgrd_color & 0xFF;
        // Each channel drops to 90% with integer truncation. For example, 200 becomes 180 and 255
        // becomes 229.
        bgrd_b = bgrd_b * 90/100;
        bgrd_g = bgrd_g * 90/100;
        bgrd_r = bgrd_r * 90/100;
        
        // bgrd_b holds the low byte, so passing it first keeps the same channel order as the other
        // colors. The result is the background color darkened.
        g2d.setColor(new Color(bgrd_b, bgrd_g, bgrd_r));
        
        
        linePtsX[0] = boundingRect.width;                //bottom right
        linePtsY[0] = boundingRect.height - foldLength;

        linePtsX[1] = (boundingRect.width - cornerSize);  //fold point
        linePtsY[1] = boundingRect.height;

        // The fold's inner corner sits 0.617 × cornerSize in from the right edge, at the same
        // height as the cut. The cast truncates toward zero.
        linePtsX[2] = (int) (boundingRect.width - 0.617 * cornerSize);
        linePtsY[2] = boundingRect.height - foldLength;

        g2d.fillPolygon(linePtsX, linePtsY, 3);
        g2d.setColor(border_color);
        g2d.drawPolygon(linePtsX, linePtsY, 3);
        // Leaves the background color selected on g2d when the method returns.
        g2d.setColor(fill_clr);
        
        return 0;

    }

    /**
     * Draws a filled triangle with no border. A paint_flag of 0 points it right; any other value
     * points it left. The fourth point repeats the first so the outline is closed.
     */
    static int drawTriangle(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[4];
        int[] linePtsY = new int[4];

        int a = 0;
        int edgeInset = 0;

        edgeInset = edgeInsetIn;


        if (0 == paint_flag) {
            linePtsX[a] = boundingRect.x + edgeInset;    //top left
            linePtsY[a++] = boundingRect.y + edgeInset;

            linePtsX[a] = boundingRect.x + edgeInset;    //bottom left
            linePtsY[a++] = boundingRect.height - edgeInset;


            linePtsX[a] = boundingRect.width - edgeInset;  //mid right
            // The apex is at the vertical middle, computed as top plus half the true height.
            linePtsY[a++] = boundingRect.y + ((boundingRect.height - boundingRect.y) / 2);

            linePtsX[a] = boundingRect.x + edgeInset;    //top left
            linePtsY[a++] = boundingRect.y + edgeInset;
        } else {
            linePtsX[a] = boundingRect.width - edgeInset; //top right
            linePtsY[a++] = boundingRect.y + edgeInset;
            linePtsX[a] = boundingRect.width - edgeInset;  //bottom right
            linePtsY[a++] = boundingRect.height - edgeInset;

            linePtsX[a] = boundingRect.x + edgeInset;   // mid left
            linePtsY[a++] = boundingRect.y + ((boundingRect.height - boundingRect.y) / 2);

            linePtsX[a] = boundingRect.width - edgeInset; //top right
            linePtsY[a++] = boundingRect.y + edgeInset;
        }
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        // Without EMF output, the triangle is painted directly on g2d. With EMF output, it is only
        // written to extStream and g2d is left untouched.
        if (!isEMF) {
            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 4);
        } else {
            Point[] polygonPoints = new Point[4];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            // In EMF output the line color is the background color too, so the edge matches the
            // fill.
            docext.snbd_add_linecolor(extStream, bgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 4, true, fill_color, "miter");
        }
        return 0;
    }

    /**
     * Draws a four-point shape: top-left (inset by edgeInset), bottom-right, bottom-left, and back
     * to the start. Only the top-left point is inset. A paint_mode_fill of 0 draws only the
     * outline.
     */
    static int drawQuadShape(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[4];
        int[] linePtsY = new int[4];

        int a = 0;
        int edgeInset = 0;

        edgeInset = edgeInsetIn;

        //top left
        linePtsX[a] = boundingRect.x + edgeInset;
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width; //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x; //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;
        linePtsY[a++] = boundingRect.y;



        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);


        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(fill_clr);
                g2d.fillPolygon(linePtsX, linePtsY, 4);
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 4);
            } else {
                Point[] polygonPoints = new Point[4];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 4);
            }
        } else {   //draw line
            if (!isEMF) {
                g2d.setColor(border_color);
                // The fourth point repeats the first, so the open polyline still traces a closed
                // outline.
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[4];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 4);
            }
        }
        return 0;

    }

    /**
     * Draws a rectangle with all four corners cut at 45 degrees by edgeInset. There are eight
     * vertices, and the ninth repeats the first. paint_flag is ignored.
     */
    static int drawCutCornerRect(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[9];
        int[] linePtsY = new int[9];

        int a = 0;

        int edgeInset = 0;

        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;         //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;  //top right
        linePtsY[a++] = boundingRect.y;


        linePtsX[a] = boundingRect.width;            //edge1 top right
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.width;            //edge2 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.width - edgeInset; //bottom right
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x + edgeInset;         //bottom left
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x;                //egde1 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.x;                //edge2 middle left
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + edgeInset;             //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 9);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 9);
        } else {
            Point[] polygonPoints = new Point[9];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 9);
        }

        return 0;

    }

    /**
     * Draws a six-sided shape with points at the middle of the left and right edges, each inset by
     * edgeInset. The seventh point repeats the first.
     */
    static int drawChevron(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[7];
        int[] linePtsY = new int[7];

        int a = 0;

        int edgeInset = 0;
        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;      // top right
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width;                  // facet point
        // The unsigned shift halves the sum as a midpoint. It is only correct while top + bottom
        // is non-negative; a negative sum becomes a large positive value.
        linePtsY[a++] = (boundingRect.y + boundingRect.height) >>> 1;

        linePtsX[a] = boundingRect.width - edgeInset;        //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;          //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x;                    //facet point
        linePtsY[a++] = (boundingRect.y + boundingRect.height) >>> 1;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 7);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 7);
        } else {
            Point[] polygonPoints = new Point[7];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 7);
        }

        return 0;

    }

    /**
     * Draws a plus-shaped cross. Each arm has edgeInset width removed from both sides at every
     * corner. There are twelve vertices, and the thirteenth closes the outline.
     */
    static int drawCross(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[13];
        int[] linePtsY = new int[13];
        int a = 0;

        int edgeInset = 0;
        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;      // top right
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;        //edge1 top right
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;                    // edge2 top right
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;                    // edge1 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.width - edgeInset;        //edge2 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.width - edgeInset;        // bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;          //bottom left
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x + edgeInset;          //edge1 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.x;                    //edge2 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.x;                    //edge1 top left
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.x + edgeInset;          //edge2 top left
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 13);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 13);
        } else {
            Point[] polygonPoints = new Point[13];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 13);
        }
        return 0;
    }

    /**
     * Draws an upward arrow. The head spans the full width down to edgeInset, and the shaft is
     * inset by facetInset on both sides. Point 8 repeats point 1.
     */
    static int drawUpPointer(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int facetInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[8];
        int[] linePtsY = new int[8];

        int a = 0;

        int edgeInset = edgeInsetIn;
        int facetInset = facetInsetIn;



        linePtsX[a] = boundingRect.x;          //top left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        // Unsigned-shift midpoint: left + right must be non-negative.
        linePtsX[a] = (boundingRect.x + boundingRect.width) >>> 1;   //top point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width;        //top right middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width - facetInset;     //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width - facetInset;     //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + facetInset;         //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + facetInset;         //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x;          //top left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);


        // The fill is always painted on g2d, even for EMF output and outline-only mode. Only the
        // border path depends on paint_mode_fill and isEMF.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 8);

        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 8);
            } else {
                Point[] polygonPoints = new Point[8];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 8);
            }
        } else {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[8];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 8);
            }
        }

        return 0;

    }

    /**
     * Draws a downward arrow. The shaft runs from the top to edgeInset, and the head spans the
     * full width down to the bottom midpoint. Points 1 and 8 are identical, which closes the
     * outline.
     */
    static int drawDownPointer(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int facetInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[8];
        int[] linePtsY = new int[8];

        int a = 0;


        int edgeInset = edgeInsetIn;
        int facetInset = facetInsetIn;


        linePtsX[a] = boundingRect.x + facetInset;         //top left
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + facetInset;         //top left middle point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - facetInset;     //top right middle point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - facetInset;     //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;        //bottom right middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        // Unsigned-shift midpoint: left + right must be non-negative.
        linePtsX[a] = (boundingRect.x + boundingRect.width) >>> 1;   //bottom point
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x;          //bottom left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + facetInset;         //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        // The fill is always painted on g2d, as in drawUpPointer, before the border or EMF output.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 8);

        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 8);
            } else {
                Point[] polygonPoints = new Point[8];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 8);
            }
        } else {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[8];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 8);
            }
        }

        return 0;

    }

}
