/*
 * Draws a set of composite shapes in one of two ways: straight onto a Graphics2D when the stream
 * argument is null, or as line-colour, fill-colour, rectangle, line, ellipse, arc and polygon
 * records on that SNBD_EXTSTREAM otherwise. Each method reads its Rectangle with width and height
 * as the right and bottom coordinates, not as sizes, so every extent is computed as width - x or
 * height - y. Colour ints are passed through toBgr into a Color; the stream path sends
 * Color.hashCode. Each shape is filled first and outlined afterwards. drawCurvedTriple is built
 * from three drawCurvedBar calls, and every method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Utility class for rendering a few extended shape types
 */
final class ShapeRenderer
{
    /**
     * Builds the cylinder from a body rectangle spanning from the middle of the top lid to the
     * middle of the bottom lid, two side lines, a full top ellipse and the lower half of a bottom
     * ellipse. Example: x=10, y=20, width=110, height=220 and lidHeight=40 give a body at y=40
     * with height 161, side lines from 40 to 200, a top ellipse over 20..60 and a bottom one over
     * 180..220.
     */
    static int drawCylinder( Graphics2D g2, Rectangle outerRect, int lidHeight, int inFillColor,
            int inBorderColor, int dot, int lineThickness, int fill, SNBD_EXTSTREAM out )
    {
        // Color(int) keeps only the low 24 bits and forces full alpha, so the hashCode later sent
        // to the stream is that opaque ARGB value.
        Color borderColor = new Color( toBgr( inBorderColor ) ) ;
        Color fillColor = new Color( toBgr( inFillColor ) ) ;

        // The stroke is set before the branch, so g2 is dereferenced even when writing to the
        // stream and must be non-null in both modes; this is the only method here that sets a
        // stroke.
        g2.setStroke(new BasicStroke(lineThickness));

        boolean doesFill = (fill != 0) ;

        // In stream mode the filled parts are written only when fill is non-zero; the outline
        // block after this if/else writes the side lines and both ellipses again unfilled, so with
        // fill == 0 only outlines reach the stream.
        if ( null != out )
        {
            if ( doesFill )
            {
                docext.snbd_add_linecolor( out, borderColor.hashCode() ) ;
                docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
                // The +1 on the body height matches the raster fillRect below, so the body reaches
                // the row where the side lines end.
                drawRectangle( out, outerRect.x, outerRect.y + lidHeight/2,
                        (outerRect.width - outerRect.x), ((outerRect.height - outerRect.y) - lidHeight + 1),
                        lineThickness, true ) ;

                // Side lines are written here as well as in the outline block, so a filled
                // cylinder emits each side line twice.
                drawLine( out, outerRect.x, outerRect.y + lidHeight/2, outerRect.x,
                        (outerRect.height - lidHeight/2), lineThickness ) ;
                drawLine( out, outerRect.width, outerRect.y + lidHeight/2, outerRect.width,
                         (outerRect.height - lidHeight/2), lineThickness ) ;

                drawEllipse( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                        lidHeight, inFillColor, inBorderColor, lineThickness, true ) ;
                drawEllipse( out, outerRect.x, ( outerRect.height - lidHeight ), (outerRect.width - outerRect.x),
                        lidHeight, inFillColor, inBorderColor, lineThickness, true ) ;
            }
        }
        else
        {
            // The fill happens before the border, so the border lines and arcs stay visible on top
            // of the body.
            if ( doesFill )
            {
                g2.setColor(fillColor);
                g2.fillRect(outerRect.x, outerRect.y + lidHeight/2, (outerRect.width - outerRect.x),
                        ((outerRect.height - outerRect.y) - lidHeight + 1));

                g2.fillOval(outerRect.x, outerRect.y, (outerRect.width - outerRect.x), lidHeight);
                // A start of 180 degrees with a sweep of +180 runs counter-clockwise through 6
                // o'clock, giving only the lower half of the bottom lid; the upper half stays
                // hidden behind the body fill.
                g2.fillArc(outerRect.x, (outerRect.height - lidHeight), (outerRect.width - outerRect.x), lidHeight, 180, 180);
            }

            g2.setColor(borderColor);
            g2.drawLine(outerRect.x, outerRect.y + lidHeight/2, outerRect.x, (outerRect.height - lidHeight/2));
            g2.drawLine(outerRect.width, outerRect.y + lidHeight/2, outerRect.width, (outerRect.height - lidHeight/2));

            g2.drawOval(outerRect.x, outerRect.y, (outerRect.width - outerRect.x), lidHeight);
            // Only the lower half of the bottom ellipse is outlined, so no back edge shows through
            // the body.
            g2.drawArc(outerRect.x, (outerRect.height - lidHeight), (outerRect.width - outerRect.x), lidHeight, 180, 180);
        }

        // This block runs whenever a stream is given, whatever the fill flag is, and emits the
        // outline with the final argument false.
        if ( null != out )
        {
            docext.snbd_add_linecolor( out, borderColor.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
            drawLine( out, outerRect.x, outerRect.y + lidHeight/2, outerRect.x,
                    (outerRect.height - lidHeight/2), lineThickness ) ;
            drawLine( out, outerRect.width, outerRect.y + lidHeight/2, outerRect.width,
                      (outerRect.height - lidHeight/2), lineThickness ) ;
            drawEllipse( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                    lidHeight, inFillColor, inBorderColor, lineThickness, false ) ;
            drawEllipse( out, outerRect.x, ( outerRect.height - lidHeight ), (outerRect.width - outerRect.x),
                    lidHeight, inFillColor, inBorderColor, lineThickness, false ) ;
        }

        return 0 ;
    }

    /**
     * Draws an elliptical band: the full outer ellipse is filled with fillColor, and an inner
     * ellipse is cut out with white. On the raster path the inner hole is painted Color.WHITE over
     * the fill, not made transparent.
     */
    static int drawRing ( Graphics2D g2, Rectangle outerRect, int ringSize, int inFillColor, int inBorderColor, int dot,
                          int lineThickness, SNBD_EXTSTREAM out )
    {
        Color borderColor = new Color( toBgr( inBorderColor ) ) ;
        Color fillColor   = new Color( toBgr( inFillColor ) ) ;

        // Scales the horizontal band thickness to the vertical axis by the ellipse's aspect ratio
        // so the band keeps a similar look. Example: x=0, y=0, width=200, height=100 and
        // ringSize=20 give 20*50/100 = 10. The division is integer arithmetic, so a rectangle less
        // than 2 units wide divides by zero and throws ArithmeticException.
        int innerHeightOffset = (ringSize * (Math.abs( outerRect.height - outerRect.y ) / 2)) /
                                (Math.abs( outerRect.width - outerRect.x ) / 2) ;

        if ( null == out )
        {
            g2.setColor(fillColor);
            g2.fillOval(outerRect.x, outerRect.y, (outerRect.width - outerRect.x), (outerRect.height - outerRect.y));
            // The white inner fill must follow the outer fill, or the hole would be covered.
            g2.setColor(Color.WHITE);
            g2.fillOval((outerRect.x + ringSize), (outerRect.y + innerHeightOffset),
                    (outerRect.width - outerRect.x - (ringSize * 2)),
                    (outerRect.height - outerRect.y - (innerHeightOffset * 2)));

            g2.setColor(borderColor);
            g2.drawOval(outerRect.x, outerRect.y, (outerRect.width - outerRect.x), (outerRect.height - outerRect.y));
            g2.drawOval((outerRect.x + ringSize), (outerRect.y + innerHeightOffset),
                    (outerRect.width - outerRect.x - (ringSize * 2)),
                    (outerRect.height - outerRect.y - (innerHeightOffset * 2)));
        }
        else
        {
            // This branch emits a fill colour but no line colour, so outlines use whatever line
            // colour the stream already holds.
            docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
            drawEllipse( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                    (outerRect.height - outerRect.y), inFillColor, inBorderColor, lineThickness, true ) ;
            // The inner ellipse passes Color.WHITE.hashCode() as its fill where the outer one
            // passes the raw inFillColor, so the two fill arguments are not encoded the same way.
            drawEllipse( out, (outerRect.x + ringSize), (outerRect.y + innerHeightOffset),
                    (outerRect.width - outerRect.x - (ringSize * 2)),
                    (outerRect.height - outerRect.y - (innerHeightOffset * 2)), Color.WHITE.hashCode(),
                    inBorderColor, lineThickness, true ) ;
        }

        return 0 ;
    }

    /**
     * Draws a filled and outlined box with two vertical dividers, each set segmentDividerPos in
     * from one side, so the dividers mirror each other about the centre.
     */
    static int drawSegmentedBox( Graphics2D g2, Rectangle outerRect, int segmentDividerPos, int inFillColor, int inBorderColor,
                                 int dot, int lineThickness, SNBD_EXTSTREAM out )
    {
        Color borderColor = new Color( toBgr( inBorderColor ) ) ;
        Color fillColor = new Color( toBgr( inFillColor ) );

        if ( null == out )
        {
            g2.setColor( fillColor );
            g2.fillRect( outerRect.x, outerRect.y, outerRect.width - outerRect.x, outerRect.height - outerRect.y );

            g2.setColor( borderColor );
            g2.drawRect( outerRect.x, outerRect.y, outerRect.width - outerRect.x, outerRect.height - outerRect.y );

            // The divider lines end at outerRect.height, the bottom coordinate, so they span the
            // full box.
            g2.drawLine( (outerRect.x + segmentDividerPos), outerRect.y, (outerRect.x + segmentDividerPos), outerRect.height );
            g2.drawLine( (outerRect.width - segmentDividerPos), outerRect.y, (outerRect.width - segmentDividerPos), outerRect.height );
        }
        else
        {
            // Line and fill colours are set once and used by all four records after them: a filled
            // rectangle, the same rectangle as an outline, and the two dividers.
            docext.snbd_add_linecolor( out, borderColor.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
            drawRectangle( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                           (outerRect.height - outerRect.y), lineThickness, true ) ;
            drawRectangle( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                           (outerRect.height - outerRect.y), lineThickness, false ) ;
            drawLine( out, (outerRect.x + segmentDividerPos), outerRect.y, (outerRect.x + segmentDividerPos),
                      outerRect.height, lineThickness ) ;
            drawLine( out, (outerRect.width - segmentDividerPos), outerRect.y, (outerRect.width - segmentDividerPos),
                      outerRect.height, lineThickness ) ;
        }

        return 0 ;
    }

    /**
     * Draws a filled and outlined box split by one vertical line at horizPos from the left edge
     * and one horizontal line at vertPos from the top edge. The offsets are not checked against
     * the box, so values outside it put the lines outside the shape.
     */
    static int drawGridCell( Graphics2D g2, Rectangle outerRect, int horizPos, int vertPos, int inFillColor,
                             int inBorderColor, int dot, int lineThickness, SNBD_EXTSTREAM out )
    {
        int result = 0 ;

        Color borderColor = new Color( toBgr( inBorderColor ) ) ;
        Color fillColor = new Color( toBgr( inFillColor ) ) ;

        if ( null == out )
        {
            g2.setColor( fillColor ) ;
            g2.fillRect( outerRect.x, outerRect.y, outerRect.width - outerRect.x, outerRect.height - outerRect.y ) ;

            g2.setColor( borderColor ) ;
            g2.drawRect( outerRect.x, outerRect.y, outerRect.width - outerRect.x, outerRect.height - outerRect.y ) ;

            // The vertical line uses outerRect.height and the horizontal line uses outerRect.width
            // as their far ends, because those fields hold the bottom and right coordinates.
            g2.drawLine( (outerRect.x + horizPos), outerRect.y, (outerRect.x + horizPos), outerRect.height ) ;
            g2.drawLine( outerRect.x, (outerRect.y + vertPos), outerRect.width, (outerRect.y + vertPos) ) ;
        }
        else
        {
            // Stream order is colours, filled rectangle, outlined rectangle, then both dividers,
            // so the dividers are written after the body.
            docext.snbd_add_linecolor( out, borderColor.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
            drawRectangle( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                           (outerRect.height - outerRect.y), lineThickness, true ) ;
            drawRectangle( out, outerRect.x, outerRect.y, (outerRect.width - outerRect.x),
                           (outerRect.height - outerRect.y), lineThickness, false ) ;
            drawLine( out, (outerRect.x + horizPos), outerRect.y, (outerRect.x + horizPos), outerRect.height,
                      lineThickness ) ;
            drawLine( out, outerRect.x, (outerRect.y + vertPos), outerRect.width, (outerRect.y + vertPos), lineThickness ) ;
        }

        return result ;
    }

    /**
     * Builds a polygon whose lower edge samples a cubic every 20 units across the width and whose
     * upper edge is the rectangle's top, then fills and outlines it.
     */
    static int drawCurvedBar( Graphics2D g2, Rectangle outerRect, int endHeight, int startHeight, int inFillColor,
                              int inBorderColor, int dot, int lineThickness, SNBD_EXTSTREAM out )
    {
        // The fixed 1000-slot arrays must hold indices up to dxCount+3, so the extent may be at
        // most 19939 before an ArrayIndexOutOfBoundsException.
        int    xPoints[] = new int[1000] ;
        int    yPoints[] = new int[1000] ;
        double A = 0.0 ;
        double B = 0.0 ;
        double C = 0.0 ;
        double D = 0.0 ;
        int    dx = 20 ;
        int    dxCount ;
        int    i ;
        int    cubeVal ;
        // The cubic coefficients divide by this extent, so a zero-width rectangle gives infinite
        // or NaN doubles.
        int scaler = (outerRect.width - outerRect.x) ;

        Color borderColor = new Color( toBgr( inBorderColor ) ) ;
        Color fillColor = new Color( toBgr( inFillColor ) ) ;

        // Cubic curve coefficients running from startHeight to endHeight across the width
        A = 8.0*(endHeight - startHeight)/scaler/scaler/scaler ;
        B = -15.0*(endHeight - startHeight)/scaler/scaler ;
        C = 6.0*(endHeight - startHeight)/scaler ;
        D = startHeight ;

        // Integer division, so any remainder under 20 is not sampled. For example an extent of 170
        // gives dxCount 8, with the last sample at offset 160.
        dxCount = (outerRect.width - outerRect.x) / dx ;

        xPoints[0] = outerRect.x ;
        yPoints[0] = (int) (outerRect.height - startHeight) ;

        xPoints[dxCount] = outerRect.width ;
        yPoints[dxCount] = (int) (outerRect.height - endHeight) ;

        // The cubic evaluated at a quarter of the width, used as a baseline that moves the whole
        // curve vertically. Example: start 0 and end 16 over an extent of 160 give about 2 - 15 +
        // 24 = 11.
        cubeVal = (int) ((A * scaler * scaler * scaler / 64) + (B * scaler * scaler / 16) +
                      (C * scaler / 4) + D) ;

        // For each sample, y is the bottom coordinate minus the quarter-width baseline plus the
        // cubic at offset i*dx, and the cast truncates toward zero. With the example above, i=0
        // gives height - 11, and the last sample falls about 16 units higher.
        for ( i = 0 ; i <= dxCount ; i++ )
        {
            xPoints[i] = (outerRect.x) + (i*dx) ;
            yPoints[i] = (outerRect.height - cubeVal) +
                            (int) ((A * i * dx * i * dx * i * dx) +
                            (B * i * dx * i * dx) + (C * i * dx) + D) ;

        }

        // Moves the final sample to the right edge, so a remainder left by the 20-unit step is
        // closed by one shorter segment that keeps the last computed y.
        xPoints[dxCount] = (outerRect.width);
        // Adds the top-right and then the top-left corner, so the polygon's upper edge is the
        // rectangle's top.
        xPoints[dxCount+1] = (outerRect.width);
        yPoints[dxCount+1] = (outerRect.y);
        xPoints[dxCount+2] = (outerRect.x);
        yPoints[dxCount+2] = (outerRect.y);
        xPoints[dxCount+3] = (outerRect.x);
        yPoints[dxCount+3] = (int) (outerRect.height - startHeight);

        if ( null == out )
        {
            g2.setColor(fillColor);
            // A count of dxCount+3 covers indices 0 through dxCount+2, ending at the top-left
            // corner; fillPolygon and drawPolygon close the shape back to the first curve point.
            g2.fillPolygon(xPoints, yPoints, dxCount+3);

            g2.setColor(borderColor);
            g2.drawPolygon(xPoints, yPoints, dxCount+3);
        }
        else
        {
            // The stream receives the same dxCount+3 vertices as the raster path.
            Point[] polygonPoints = toPoints( xPoints, yPoints, dxCount+3 ) ;
            docext.snbd_add_linecolor( out, borderColor.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillColor.hashCode() ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length ) ;
            // The first polygon call uses the short form; this second call passes false, a width
            // converted from lineThickness using the stream's x DPI, and a "mitre" join.
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length,
                                     false, (float) toPoints( lineThickness, out.getXdpi() ), "mitre" ) ;
        }

        return 0 ;
    }

    /**
     * Draws three copies of the curved bar, each offset by a sixth of the width and height, to
     * give a stacked look. Later calls are written over earlier ones, so the third, lower-left
     * copy ends up on top.
     */
    static int drawCurvedTriple( Graphics2D g2, Rectangle area, int endHeight, int startHeight,
                                 int fillColor, int borderColor, int dot, int lineThickness,
                                 SNBD_EXTSTREAM out ) {
        Rectangle newArea = new Rectangle();

        int result = 0;

        int totalWidth = (area.width - area.x);
        int totalHeight = (area.height - area.y);
        // Example: area 0,0 to 600,300 gives offsets of 100 and 50. The copies span x 100..600 / y
        // 0..250, then 50..550 / 25..275, then 0..500 / 50..300.
        int widthIsolation = (int) (totalWidth / 6);
        int heightIsolation = (int) (totalHeight / 6);

        // One Rectangle is reused and fully reassigned before each call; drawCurvedBar only reads
        // it.
        newArea.x = (area.x + widthIsolation);
        newArea.width = (area.width);
        newArea.y = (area.y);
        newArea.height = (int) (area.height - heightIsolation);

        result = drawCurvedBar(g2, newArea, endHeight, startHeight,
                fillColor, borderColor, dot, lineThickness, out);

        newArea.x = ((area.x + (widthIsolation / 2)));
        newArea.width = ((area.width - (widthIsolation / 2)));
        newArea.y = ((area.y + (heightIsolation / 2)));
        newArea.height = ((area.height - (heightIsolation / 2)));

        result = drawCurvedBar(g2, newArea, endHeight, startHeight,
                fillColor, borderColor, dot, lineThickness, out);

        newArea.x = (area.x);
        newArea.width = ((area.width - widthIsolation));
        newArea.y = ((area.y + heightIsolation));
        newArea.height = (area.height);

        result = drawCurvedBar(g2, newArea, endHeight, startHeight,
                fillColor, borderColor, dot, lineThickness, out);

        // Holds only the last drawCurvedBar result, which is always 0.
        return result;
    }

    /**
     * Draws a bar with semicircular end caps: a body rectangle inset curveSize from each side, a
     * left half-ellipse and a right half-ellipse, each 2*curveSize wide and as tall as the area.
     */
    static int drawRoundedRect2( Graphics2D g2, Rectangle area, int curveSize, int fillColor, int borderColor, int dot,
                                 int lineThickness, SNBD_EXTSTREAM out ) {
        int result = 0;
        Color fillC;
        Color lineC;

        lineC = new Color(toBgr(borderColor));
        fillC = new Color(toBgr(fillColor));

        if ( null == out )
        {
            g2.setColor(fillC);
            // The body width subtracts both insets, so curveSize larger than half the extent gives
            // a negative width.
            g2.fillRect((area.x + curveSize), (area.y), (area.width - area.x - (2 * curveSize)), (area.height - area.y));
            // A start of 90 degrees with a sweep of +180 runs counter-clockwise through 9 o'clock,
            // giving the left half of the cap ellipse.
            g2.fillArc(area.x, area.y, 2 * curveSize, area.height - area.y, 90, 180);
            // A sweep of -180 from 90 degrees runs clockwise through 3 o'clock, giving the right
            // half; the ellipse's left edge is width - 2*curveSize, so its centre lies on the
            // body's right inset.
            g2.fillArc(area.width - 2 * curveSize, area.y, 2 * curveSize, area.height - area.y, 90, 180 * -1);

            g2.setColor(lineC);
            g2.drawArc(area.x, area.y, 2 * curveSize, area.height - area.y, 90, 180);
            g2.drawArc(area.width - 2 * curveSize, area.y, 2 * curveSize, area.height - area.y, 90, 180 * -1);
            // Only the top and bottom body edges are outlined, leaving no vertical seams where the
            // caps meet the body.
            g2.drawLine((area.x + curveSize), (area.y), (area.width - curveSize), (area.y));
            g2.drawLine((area.x + curveSize), (area.height), (area.width - curveSize), (area.height));
        }
        else
        {
            // The line colour is set to the fill colour first, so the body rectangle's outline
            // blends with its fill, matching the raster path, which draws no vertical body edges.
            docext.snbd_add_linecolor( out, fillC.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillC.hashCode() ) ;
            drawRectangle( out, (area.x + curveSize), (area.y), (area.width - area.x - (2 * curveSize)),
                            (area.height - area.y), lineThickness, true ) ;
            drawRectangle( out, (area.x + curveSize), (area.y), (area.width - area.x - (2 * curveSize)),
                            (area.height - area.y), lineThickness, false ) ;
            // The border colour is switched in only now, so the cap arcs and the top and bottom
            // lines are written in the border colour.
            docext.snbd_add_linecolor( out, lineC.hashCode() ) ;
            drawArc( out, area.x, area.y, 2 * curveSize, area.height - area.y, 90, 180, fillC, lineC, lineThickness,
                     true ) ;
            drawArc( out, area.x, area.y, 2 * curveSize, area.height - area.y, 90, 180, fillC, lineC, lineThickness,
                     false ) ;
            drawArc( out, area.width - 2 * curveSize, area.y, 2 * curveSize, area.height - area.y, 90, 180 * -1,
                     fillC, lineC, lineThickness, true ) ;
            drawArc( out, area.width - 2 * curveSize, area.y, 2 * curveSize, area.height - area.y, 90, 180 * -1,
                     fillC, lineC, lineThickness, false ) ;
            drawLine( out, (area.x + curveSize), (area.y), (area.width - curveSize), (area.y), lineThickness ) ;
            drawLine( out, (area.x + curveSize), (area.height), (area.width - curveSize), (area.height), lineThickness ) ;
        }

        return result;
    }

    /**
     * Builds a six-sided outline, with left and right points at mid-height and the top and bottom
     * edges inset by inPoint from each side, then fills and outlines it. The seventh point repeats
     * the first.
     */
    static int drawHexagon( Graphics2D g2, Rectangle area, int inPoint, int inFillColor, int inBorderColor, int dot,
                            int lineThickness, SNBD_EXTSTREAM out ) {

        int result;
        int[] xPoints = new int[7];
        int[] yPoints = new int[7];

        xPoints[0] = area.x;
        // '+' binds tighter than '>>>', so this is (y + height) >>> 1, the midpoint between the
        // top and bottom coordinates. For example y=20 and height=120 give 70. A negative sum
        // would shift to a large positive value.
        yPoints[0] = area.y + area.height >>> 1;
        xPoints[1] = area.x + inPoint;
        yPoints[1] = area.y;
        xPoints[2] = area.width - inPoint;
        yPoints[2] = area.y;
        xPoints[3] = area.width;
        yPoints[3] = area.y + area.height >>> 1;
        xPoints[4] = area.width - inPoint;
        yPoints[4] = area.height;
        xPoints[5] = area.x + inPoint;
        yPoints[5] = area.height;
        xPoints[6] = area.x;
        yPoints[6] = area.y + area.height >>> 1;

        Color lineC = new Color( toBgr( inBorderColor ) ) ;
        Color fillC = new Color( toBgr( inFillColor ) ) ;

        if ( null == out )
        {
            g2.setColor(fillC);
            g2.fillPolygon(xPoints, yPoints, xPoints.length);

            g2.setColor(lineC);
            g2.drawPolygon(xPoints, yPoints, xPoints.length);
        }
        else
        {
            // The Point array is built from all seven entries, including the repeated first point.
            Point[] polygonPoints = toPoints( xPoints, yPoints, xPoints.length ) ;
            docext.snbd_add_linecolor( out, lineC.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillC.hashCode() ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length, false,
                                     (float) toPoints( lineThickness, out.getXdpi() ), "mitre" ) ;
        }

        result = 0;

        return result;
    }

    /**
     * Builds a closed outline from four distinct corners plus a repeat of the first: the left edge
     * starts inPoint below the top, so the top edge slopes from the lower left to the top-right
     * corner.
     */
    static int drawPentagon( Graphics2D g2, Rectangle area, int inPoint, int inFillColor, int inBorderColor, int dot,
                             int lineThickness, SNBD_EXTSTREAM out ) {
        int result;
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];

        // Example: area 0,0 to 100,50 with inPoint 10 gives (0,10), (100,0), (100,50), (0,50) and
        // (0,10) again.
        xPoints[0] = area.x;
        yPoints[0] = area.y + inPoint;
        xPoints[1] = area.width;
        yPoints[1] = area.y;
        xPoints[2] = area.width;
        yPoints[2] = area.height;
        xPoints[3] = area.x;
        yPoints[3] = area.height;
        xPoints[4] = area.x;
        yPoints[4] = area.y + inPoint;

        Color fillC = new Color(toBgr(inFillColor));
        Color lineC = new Color(toBgr(inBorderColor));

        if ( null == out )
        {
            g2.setColor(fillC);
            g2.fillPolygon(xPoints, yPoints, xPoints.length);

            g2.setColor(lineC);
            g2.drawPolygon(xPoints, yPoints, xPoints.length);
        }
        else
        {
            Point[] polygonPoints = toPoints( xPoints, yPoints, xPoints.length ) ;
            docext.snbd_add_linecolor( out, lineC.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillC.hashCode() ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length, false,
                                     (float) toPoints( lineThickness, out.getXdpi() ), "mitre" ) ;
        }

        result = 0;

        return result;
    }

    /**
     * Builds a five-point outline with the top-left corner cut diagonally from (x,
     * y+inVerticalPoint) to (x+inPoint, y). The shape is closed by the polygon calls, not by a
     * repeated point.
     */
    static int drawNotchedPanel( Graphics2D g2, Rectangle area, int inPoint, int inVerticalPoint, int inFillColor,
                                 int inBorderColor, int dot, int lineThickness, SNBD_EXTSTREAM out ) {
        int result;
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];

        // inPoint and inVerticalPoint set the notch independently, so the cut need not be at 45
        // degrees.
        xPoints[0] = area.x;
        yPoints[0] = area.y + inVerticalPoint;
        xPoints[1] = area.x + inPoint;
        yPoints[1] = area.y;
        xPoints[2] = area.width;
        yPoints[2] = area.y;
        xPoints[3] = area.width;
        yPoints[3] = area.height;
        xPoints[4] = area.x;
        yPoints[4] = area.height;

        Color fillC = new Color(toBgr(inFillColor));
        Color lineC = new Color(toBgr(inBorderColor));

        if ( null == out )
        {
            g2.setColor(fillC);
            g2.fillPolygon(xPoints, yPoints, xPoints.length);

            g2.setColor(lineC);
            g2.drawPolygon(xPoints, yPoints, xPoints.length);
        }
        else
        {
            Point[] polygonPoints = toPoints( xPoints, yPoints, xPoints.length ) ;
            docext.snbd_add_linecolor( out, lineC.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillC.hashCode() ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length ) ;
            docext.snbd_add_polygon( out, polygonPoints, polygonPoints.length, false,
                                     (float) toPoints( lineThickness, out.getXdpi() ), "mitre" ) ;
        }

        result = 0;

        return result;
    }

    /**
     * Draws a rectangle whose top and bottom edges are replaced by S-shaped waves. Each edge is
     * made of two half-ellipse arcs, each half the width and points tall: one bulges outward in
     * the fill colour, and the other is cut inward with white.
     */
    static int drawBarrel( Graphics2D g2, Rectangle area, int points, int inFillColor, int inBorderColor, int dot,
                           int lineThickness, SNBD_EXTSTREAM out ) {
        int result = 0;

        // The horizontal midpoint between the left and right coordinates, where the right-hand
        // arcs start. Example: x=0, width=200 and points=20 give 100, with arcs 100 wide and a
        // body from y=10 to 90 whose top and bottom edges run through the arcs' centres.
        int volumeEnd = (area.x + area.width) / 2;

        Color lineC = new Color( toBgr( inBorderColor ) ) ;
        Color fillC = new Color( toBgr( inFillColor ) ) ;

        if ( null == out )
        {
            g2.setColor(fillC);
            // The body is drawn first so that the white arcs after it can cut into it; swapping
            // the order would hide the cutouts.
            g2.fillRect((area.x), (area.y + points / 2), (area.width - area.x), (area.height - area.y - points));
            g2.fillArc((volumeEnd), (area.y), ((area.width - area.x) / 2), (points), 180, -180);
            g2.fillArc((area.x), (area.height - points), ((area.width - area.x) / 2), (points), 180, 180);
            // The white half-ellipses scoop the upper-left and lower-right of the body, which with
            // the fill-coloured bulges produces the wave edges.
            g2.setColor(Color.WHITE);
            g2.fillArc((area.x), (area.y), ((area.width - area.x) / 2), (points), 180, 180);
            g2.fillArc((volumeEnd), (area.height - points), ((area.width - area.x) / 2), (points), 180, -180);

            g2.setColor(lineC);
            // Outlines all four arcs and the two sides; the body has no top or bottom line, so the
            // wave arcs form those edges.
            g2.drawArc((volumeEnd), (area.y), ((area.width - area.x) / 2), (points), 180, -180);
            g2.drawArc((area.x), (area.height - points), ((area.width - area.x) / 2), (points), 180, 180);
            g2.drawArc((area.x), (area.y), ((area.width - area.x) / 2), (points), 180, 180);
            g2.drawArc((volumeEnd), (area.height - points), ((area.width - area.x) / 2), (points), 180, -180);
            g2.drawLine((area.x), (area.y + points / 2), (area.x), (area.height - points / 2));
            g2.drawLine((area.width), (area.y + points / 2), (area.width), (area.height - points / 2));
        }
        else
        {
            // The stream path writes the body filled but not outlined, then the four arcs filled,
            // with Color.white passed for the two cutouts, then the same four arcs as outlines,
            // and finally the sides.
            docext.snbd_add_linecolor( out, lineC.hashCode() ) ;
            docext.snbd_add_fillcolor( out, fillC.hashCode() ) ;
            drawRectangle( out, (area.x), (area.y + points / 2), (area.width - area.x),
                           (area.height - area.y - points), lineThickness, true ) ;
            drawArc( out, (volumeEnd), (area.y), ((area.width - area.x) / 2), points, 180, -180,
                     fillC, lineC, lineThickness, true ) ;
            drawArc( out, (area.x), (area.height - points), ((area.width - area.x) / 2), points, 180, 180,
                     fillC, lineC, lineThickness, true ) ;
            drawArc( out, (area.x), (area.y), ((area.width - area.x) / 2), points, 180, 180,
                     Color.white, lineC, lineThickness, true ) ;
            drawArc( out, (volumeEnd), (area.height - points), ((area.width - area.x) / 2), points, 180, -180,
                     Color.white, lineC, lineThickness, true ) ;
            drawArc( out, (volumeEnd), (area.y), ((area.width - area.x) / 2), points, 180, -180,
                     fillC, lineC, lineThickness, false ) ;
            drawArc( out, (area.x), (area.height - points), ((area.width - area.x) / 2), points, 180, 180,
                     fillC, lineC, lineThickness, false ) ;
            drawArc( out, (area.x), (area.y), ((area.width - area.x) / 2), points, 180, 180,
                     fillC, lineC, lineThickness, false ) ;
            drawArc( out, (volumeEnd), (area.height - points), ((area.width - area.x) / 2), points, 180, -180,
                     fillC, lineC, lineThickness, false ) ;
            // Side lines run between the arc centre lines, so the wave ends meet them.
            drawLine( out, (area.x), (area.y + points / 2), (area.x), (area.height - points / 2), lineThickness ) ;
            drawLine( out, (area.width), (area.y + points / 2), (area.width), (area.height - points / 2), lineThickness ) ;
        }

        return result;
    }
}
