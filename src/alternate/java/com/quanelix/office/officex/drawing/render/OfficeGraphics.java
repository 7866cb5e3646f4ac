/*
 * Draws rectangles, polygons, ellipses, lines, arcs and paths on a page in one of two ways, chosen
 * on each call by pageInfo.isWritingVector(). In vector mode it writes docext commands to the
 * page's extract stream, color commands first and then the shape command, and passes every
 * coordinate and width through OfficeHelper.pixFToPoints with the page resolution. In raster mode
 * it makes Java2D calls on the page graphics, using the pixel values directly after truncating or
 * rounding them to int. Most ShapeProperties overloads resolve defaults of white fill, black
 * stroke and width 1, then switch fill and stroke on or off with isFilled and isStroked;
 * explicit-color overloads mostly skip a part whose color is null. Raster calls set the color and
 * stroke of the shared page graphics and never restore them, so later draws on the same page
 * inherit them.
 */
package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.paths.Path;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.paths.PathStep;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;

/** 
 ** Wrapper functions clients use to add general drawing operations. Each
 **  operation is either written as vector commands to the extract stream
 **  or drawn with the page's Java graphics.
 **/
public class OfficeGraphics
{
    /**
     * The defaults are resolved before branching, so a shape marked filled or stroked without a
     * color still draws in white or black. props.width and props.height must be non-null, because
     * both branches unbox them.
     */
    public static void addRect(OfficePageRenderInfo pageInfo, Point start, ShapeProperties props) {
        Color fillColor = (props.fillColor != null) ? props.fillColor.getJavaColor() : Color.white;
        Color lineColor = (props.strokeColor != null) ? props.strokeColor.getJavaColor() : Color.black;
        float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
        if (pageInfo.isWritingVector()) {
            if (props.isFilled()) {
                docext.snbd_add_fillcolor(pageInfo.getExtractStream(), fillColor.getRGB());
            }
            if (props.isStroked()) {
                docext.snbd_add_linecolor(pageInfo.getExtractStream(), lineColor.getRGB());
            }
            // A filled rectangle goes out as a single fill command that also carries the stroke
            // width, or 0 when isStroked is false, so a filled shape never emits a separate
            // outline command.
            if (props.isFilled()) {
                docext.snbd_fill_rectangle(pageInfo.getExtractStream(),
                        OfficeHelper.pixFToPoints(start.getX(),pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(start.getY(),pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(props.width.floatValue(),pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(props.height.floatValue(),pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(((props.isStroked()) ? lineWidth : 0.0f),pageInfo.getResolution()));
            }
            else {
                // This is reached only when the shape is not filled, so in practice it emits the
                // outline rectangle only for stroked shapes.
                if (props.isFilled() || props.isStroked()) {
                    docext.snbd_add_rectangle(pageInfo.getExtractStream(),
                            OfficeHelper.pixFToPoints(start.getX(),pageInfo.getResolution()),
                            OfficeHelper.pixFToPoints(start.getY(),pageInfo.getResolution()),
                            OfficeHelper.pixFToPoints(props.width.floatValue(),pageInfo.getResolution()),
                            OfficeHelper.pixFToPoints(props.height.floatValue(),pageInfo.getResolution()),
                            OfficeHelper.pixFToPoints(((props.isStroked()) ? lineWidth : 0.0f),pageInfo.getResolution()));
                }
            }
        }
        else {
            // fill the node shape
            if (props.isFilled()) {
                pageInfo.getGraphics().setColor(fillColor);
                // The cast truncates x and y while width and height are rounded. For example, x
                // 3.9 and width 10.6 become 3 and 11.
                pageInfo.getGraphics().fillRect((int)start.getX(),(int)start.getY(),
                        Math.round(props.width.floatValue()),Math.round(props.height.floatValue()));
            }
            // The outline is drawn after the fill, so it sits on top of the filled area.
            if (props.isStroked()) {
                pageInfo.getGraphics().setColor(lineColor);
                pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                pageInfo.getGraphics().drawRect((int)start.getX(),(int)start.getY(),
                        Math.round(props.width.floatValue()),Math.round(props.height.floatValue()));
            }
        }
    }
    /**
     * In this explicit-value overload a null color skips that part in raster mode. Values are
     * pixels and are converted to points only in the vector branch.
     */
    public static void addRect(OfficePageRenderInfo pageInfo, float xPoint, float yPoint,
            float width, float height,
            Color fillColor, Color strokeColor, float lineWidth)
    {
        if (pageInfo.isWritingVector()) {
            if (fillColor != null) {
                docext.snbd_add_fillcolor(pageInfo.getExtractStream(), fillColor.getRGB());
            }
            if (strokeColor != null) {
                docext.snbd_add_linecolor(pageInfo.getExtractStream(), strokeColor.getRGB());
            }
            // line width should be in points, coordinates should be pixels
            if (fillColor != null) {
                docext.snbd_fill_rectangle(pageInfo.getExtractStream(),
                        OfficeHelper.pixFToPoints(xPoint,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(yPoint,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(width,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(height,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(lineWidth,pageInfo.getResolution()));
            }
            else {
                // Every call with a null fillColor lands here, including one whose strokeColor is
                // also null, and lineWidth is passed as given rather than zeroed.
                docext.snbd_add_rectangle(pageInfo.getExtractStream(),
                        OfficeHelper.pixFToPoints(xPoint,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(yPoint,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(width,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(height,pageInfo.getResolution()),
                        OfficeHelper.pixFToPoints(lineWidth,pageInfo.getResolution()));
            }
        }
        else {
            // fill the node shape
            if (fillColor != null) {
                pageInfo.getGraphics().setColor(fillColor);
                // Unlike the ShapeProperties overload, all four values are truncated, so a width
                // of 10.6 draws as 10.
                pageInfo.getGraphics().fillRect((int)xPoint,(int)yPoint,
                        (int)width,(int)height);
            }
            if (strokeColor != null) {
                pageInfo.getGraphics().setColor(strokeColor);
                pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                pageInfo.getGraphics().drawRect((int)xPoint,(int)yPoint,
                        (int)width,(int)height);
            }
        }
    }

    /**
     * The vector branch serializes the points as text, one converted "x y" pair per line, and
     * sends it with nPoints, a fill flag and the join name. nPoints must not exceed the length of
     * either array, or the loop and the Java2D calls throw.
     */
    public static void addPoly(OfficePageRenderInfo pageInfo, int[] xPoints, int[] yPoints, int nPoints,
            Color fillColor, Color lineColor, float lineWidth, String join)
    {
        if (pageInfo.isWritingVector()) {
            if (fillColor != null) {
                docext.snbd_add_fillcolor(pageInfo.getExtractStream(), fillColor.getRGB());
            }
            if (lineColor != null) {
                docext.snbd_add_linecolor(pageInfo.getExtractStream(), lineColor.getRGB());
            }
            // create a blob of points for passing to the draw commmand
            String points = "";
            for (int loop = 0; loop < nPoints; loop++) {
                // With two points the string reads "x0 y0 \nx1 y1 \n", where each value is the
                // pixel coordinate after pixToPoints.
                points += OfficeHelper.pixToPoints(xPoints[loop], pageInfo.getResolution()) + " " +
                          OfficeHelper.pixToPoints(yPoints[loop], pageInfo.getResolution()) + " \n";
            }
            // line width should be in points, coordinates should be pixels
            docext.snbd_add_polygon(pageInfo.getExtractStream(), points, nPoints, (fillColor != null),
                    OfficeHelper.pixFToPoints(lineWidth, pageInfo.getResolution()), join);
        }
        else {
            if (fillColor != null) {
                pageInfo.getGraphics().setColor(fillColor);
                pageInfo.getGraphics().fillPolygon(xPoints,yPoints,nPoints);
            }
            if (lineColor != null) {
                pageInfo.getGraphics().setColor(lineColor);
                pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                pageInfo.getGraphics().drawPolygon(xPoints,yPoints,nPoints);
            }
        }
    }

    /**
     * Maps ShapeProperties onto the explicit overload. An unfilled shape passes a null fill, and
     * an unstroked one passes a null line color with zero width, so that overload skips those
     * parts; the join is always miter.
     */
    public static void addPoly(OfficePageRenderInfo pageInfo, int[] xPoints, int[] yPoints, int nPoints,
            ShapeProperties props) {
        Color fillColor = (props.fillColor != null) ? props.fillColor.getJavaColor() : Color.white;
        Color lineColor = (props.strokeColor != null) ? props.strokeColor.getJavaColor() : Color.black;
        float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
        addPoly(pageInfo, xPoints, yPoints, nPoints,
                ((props.isFilled()) ? fillColor : null),
                ((props.isStroked()) ? lineColor : null),
                ((props.isStroked()) ? lineWidth : 0.0F),"miter");
    }
    
        /**
         * Uses the same mapping as the overload above but lets the caller choose the join.
         */
        public static void addPoly(OfficePageRenderInfo pageInfo, int[] xPoints, int[] yPoints, 
                int nPoints, ShapeProperties props, String join) {
        Color fillColor = (props.fillColor != null) ? props.fillColor.getJavaColor() : Color.white;
        Color lineColor = (props.strokeColor != null) ? props.strokeColor.getJavaColor() : Color.black;
        float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
        addPoly(pageInfo, xPoints, yPoints, nPoints,
                ((props.isFilled()) ? fillColor : null),
                ((props.isStroked()) ? lineColor : null),
                ((props.isStroked()) ? lineWidth : 0.0F), join);
    }
    /**
     * Forwards to the full overload with the join fixed to "miter".
     */
    public static void addPoly(OfficePageRenderInfo pageInfo, int[] xPoints, int[] yPoints, int nPoints,
            Color fillColor, Color lineColor, float lineWidth)
    {
        addPoly(pageInfo, xPoints, yPoints, nPoints, fillColor, lineColor, lineWidth,"miter");
    }
    /**
     * In vector mode the ellipse always gets both colors, with the white and black defaults, and
     * fill is switched by the final 1 or 0.
     */
    public static void addEllipse(OfficePageRenderInfo pageInfo, Point pt, ShapeProperties props)
    {
        Color fillColor = (props.fillColor != null) ? props.fillColor.getJavaColor() : Color.white;
        Color lineColor = (props.strokeColor != null) ? props.strokeColor.getJavaColor() : Color.black;
        float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
        if (pageInfo.isWritingVector()) {
            docext.snbd_add_ellipse(pageInfo.getExtractStream(), OfficeHelper.pixFToPoints(pt.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(pt.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(props.width,pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(props.height,pageInfo.getResolution()),
                    fillColor.getRGB(),lineColor.getRGB(),1,OfficeHelper.pixFToPoints(((props.isStroked()) ? lineWidth : 0.0f),pageInfo.getResolution()),
                    (props.isFilled()) ? 1 : 0);
        }
        else {
            // fill the node shape
            if (props.isFilled()) {
                pageInfo.getGraphics().setColor(fillColor);
                // pt is the top-left of the oval's bounding box, not its center. The origin is
                // truncated while the size is rounded, as in addRect.
                pageInfo.getGraphics().fillOval((int)pt.getX(),(int)pt.getY(),Math.round(props.width.floatValue()),Math.round(props.height.floatValue()));
            }
            if (props.isStroked()) {
                pageInfo.getGraphics().setColor(lineColor);
                pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                pageInfo.getGraphics().drawOval((int)pt.getX(),(int)pt.getY(),Math.round(props.width.floatValue()),Math.round(props.height.floatValue()));
            }
        }
    }
    
        /**
         * In vector mode a null color is sent as -1 with a fill flag of 0, and a null lineColor
         * also forces the width to 0. In raster mode a null color simply skips that part.
         */
        public static void addEllipse(OfficePageRenderInfo pageInfo, float pt_x, float pt_y, float width, 
                float height, Color fillColor, Color lineColor, float lineWidth)
    {
        if (pageInfo.isWritingVector()) {
            docext.snbd_add_ellipse(pageInfo.getExtractStream(), 
                    OfficeHelper.pixFToPoints(pt_x, pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(pt_y, pageInfo.getResolution()), 
                    OfficeHelper.pixFToPoints(width, pageInfo.getResolution()), 
                    OfficeHelper.pixFToPoints(height, pageInfo.getResolution()), 
                    (fillColor != null) ? fillColor.getRGB() : -1,
                    (lineColor != null) ? lineColor.getRGB() : -1, 
                    1, OfficeHelper.pixFToPoints(((lineColor != null) ? lineWidth : 0.0f),pageInfo.getResolution()),
                    (fillColor != null) ? 1 : 0);
        }
        else {
            // fill the node shape
            if (fillColor != null) {
                pageInfo.getGraphics().setColor(fillColor);
                // All four values are truncated here, so fractional sizes shrink toward zero.
                pageInfo.getGraphics().fillOval((int)pt_x, (int)pt_y, (int)width, (int)height);
            }
            if (lineColor != null) {
                pageInfo.getGraphics().setColor(lineColor);
                pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                pageInfo.getGraphics().drawOval((int)pt_x, (int)pt_y, (int)width, (int)height);
            }
        }
    }
    
    /**
     * When either endpoint is missing, both props.to and props.from are set to one shared zero
     * Point. This changes props itself, and the line collapses to the origin.
     */
    public static void addLine(OfficePageRenderInfo pageInfo, ShapeProperties props)
    {
        Color lineColor = (props.strokeColor != null) ? props.strokeColor.getJavaColor() : Color.black;
        float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
        if(props.to==null || props.from==null)
        {
            props.to= props.from = new Point(0,0);
        }
        // The vector command starts at props.to and ends at props.from, while the raster branch
        // draws from props.from to props.to; either way the same segment is covered. The line
        // color is set between the moveto and the line.
        if (pageInfo.isWritingVector()) {
            // line width should be in points, coordinates should be pixels
            docext.snbd_moveto(pageInfo.getExtractStream(),
                    OfficeHelper.pixFToPoints(props.to.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(props.to.getY(),pageInfo.getResolution()));
            docext.snbd_add_linecolor(pageInfo.getExtractStream(), lineColor.getRGB());
            docext.snbd_add_line(pageInfo.getExtractStream(),
                    OfficeHelper.pixFToPoints(props.from.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(props.from.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(lineWidth,pageInfo.getResolution()));
        }
        else {
            pageInfo.getGraphics().setColor(lineColor);
            pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
            pageInfo.getGraphics().drawLine((int)props.from.getX(),(int)props.from.getY(),
                     (int)props.to.getX(),(int)props.to.getY());
        }
    }

    /**
     * A null lineColor is sent as 0 in vector mode but drawn black in raster mode. A negative
     * width is replaced by 1 only in raster mode.
     */
    public static void addLine(OfficePageRenderInfo pageInfo, float x1, float y1, float x2, float y2, 
            Color lineColor, float lineWidth)
    {
        if (pageInfo.isWritingVector()) {
            // line width should be in points, coordinates should be pixels
            docext.snbd_moveto(pageInfo.getExtractStream(),
                    OfficeHelper.pixFToPoints(x1, pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(y1, pageInfo.getResolution()));
            docext.snbd_add_linecolor(pageInfo.getExtractStream(), (lineColor != null) ? lineColor.getRGB() : 0);
            docext.snbd_add_line(pageInfo.getExtractStream(),                
                    OfficeHelper.pixFToPoints(x2, pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(y2, pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(lineWidth,pageInfo.getResolution()));
        }
        else {
            pageInfo.getGraphics().setColor((lineColor != null) ? lineColor : Color.black);
            pageInfo.getGraphics().setStroke(new BasicStroke((lineWidth >= 0) ? lineWidth : 1.0f));
            pageInfo.getGraphics().drawLine((int)x1,(int)y1,(int)x2,(int)y2);
        }
    }
    
    public static void addArc(OfficePageRenderInfo pageInfo, Point pt, ShapeProperties props)
    {
        
        // With no usable adj values, the start of -90 and end of 0 give a quarter arc.
        float startAngle = -90f;
        float endAngle = 0.0f;
        if (props.adj != null && props.adj.size() > 0) {
            if (props.adj.get(0) != null) {
                // Each adjust value is decoded as a packed angle: the high 16 bits of its rounded
                // magnitude give the whole part, the low 16 bits give a fraction over 65535, and
                // the sign is then restored. For example, -5898240 gives t = 90 << 16, so h is 90,
                // l is 0 and the angle is -90.
                int t = Math.round(Math.abs(props.adj.get(0).floatValue()));
                int h = (t >> 16 & 65535);
                int l = t & 65535;
                startAngle = h + (l / 65535f);
                if (props.adj.get(0).floatValue() < 0)
                    startAngle *= -1;
            }
            if (props.adj.size() > 1 && props.adj.get(1) != null) {
                int t = Math.round(Math.abs(props.adj.get(1).floatValue()));
                int h = (t >> 16 & 65535);
                int l = t & 65535;
                endAngle = h + (l / 65535f);
                if (props.adj.get(1).floatValue() < 0)
                    endAngle *= -1;
            }
        }
        // Worked cases for the sweep: start 270 and end 90 are both positive with start greater
        // than end, giving 360 - 180 = 180. The defaults -90 and 0 give 0 - (-90) = 90. Start 300
        // with end -100 gives 360 - 100 - 300 = -40, a negative sweep.
        float sweepAngle = 0.0f;

        // Calculate sweep angle
        if (startAngle > 0) {
            if (endAngle > 0) {
                if (startAngle > endAngle)
                    sweepAngle = 360 - (startAngle - endAngle);
                else
                    sweepAngle = endAngle - startAngle;
            }
            else
                sweepAngle = 360 - Math.abs(endAngle) - startAngle;
        }
        else {
            if (endAngle > 0)
                sweepAngle = Math.abs(startAngle) + endAngle;
            else {
                if (startAngle < endAngle)
                    sweepAngle = endAngle - startAngle;
                else
                    sweepAngle = 360 - (startAngle - endAngle);
            }
        }

        // Calculate the arc radii
        Point arcCtr = new Point(props.width,props.height);
        // Without coordSize, arcCtr keeps the full width and height. With coordSize, each value is
        // divided by coordSize/43200 and then halved; for example, a coordSize x of 21600 gives a
        // scale of 0.5 and an x radius equal to the width.
        if (props.coordSize != null) {
            float scaleFactor_X = (float) props.coordSize.getX() / 43200;
            float scaleFactor_Y = (float) props.coordSize.getY() / 43200;
            arcCtr.setX(props.width / scaleFactor_X / 2);
            arcCtr.setY(props.height / scaleFactor_Y / 2);
        }

        Point topLeft = new Point(0.0f, 0.0f);
        
        // The center defaults to (0, 0.5), as fractions of the doubled radii.
        Point center = new Point(0.0f, .5f);
        // Only a list of exactly three connection locations supplies the center, taken from a
        // copy of the third entry, so scaling it leaves the Point inside props as it was.
        if (props.pathConnectLocs != null && props.pathConnectLocs.size() == 3) {
            center = props.pathConnectLocs.get(2).copy();
            center.setX(center.getX() /43200);
            center.setY(center.getY() /43200);
        }
        //todo should this be 2*ctr?
        topLeft.setX(center.getX() * arcCtr.getX() * 2);
        topLeft.setY(center.getY() * arcCtr.getY() * 2);
        // The bounding-box origin is pt plus the center fraction times twice the radius, minus one
        // radius. With the default center this comes to (pt.x - rx, pt.y), so the ellipse extends
        // one radius to the left of pt.
        topLeft = new Point(pt.getX()+ topLeft.getX()-arcCtr.getX(),pt.getY() + topLeft.getY() - arcCtr.getY());
        
        if (pageInfo.isWritingVector()) {

            // The endpoints default to pt and to pt plus the full size. When there are two or more
            // connection locations, the first two (if non-null) replace them, scaled the same way
            // as the center.
            Point start_pt = new Point(pt.getX(),pt.getY());
            Point end_pt = new Point(pt.getX() + props.width, pt.getY() + props.height);
            if (props.pathConnectLocs != null && props.pathConnectLocs.size() > 1) {
                if (props.pathConnectLocs.get(0) != null)
                    start_pt = new Point(pt.getX() + ((props.pathConnectLocs.get(0).getX() / 43200) * arcCtr.getX() * 2),
                            pt.getY() + ((props.pathConnectLocs.get(0).getY() / 43200) * arcCtr.getY() * 2));
                if (props.pathConnectLocs.get(1) != null)
                    end_pt = new Point(pt.getX() + ((props.pathConnectLocs.get(1).getX() / 43200) * arcCtr.getX() * 2),
                            pt.getY() + ((props.pathConnectLocs.get(1).getY() / 43200) * arcCtr.getY() * 2));
            }
            
            // add the properties
            if (props.isFilled()) {
                // Colors are emitted only for the parts that are switched on, falling back to
                // white and black.
                if (props.fillColor != null)
                    docext.snbd_add_fillcolor(pageInfo.getExtractStream(), props.fillColor.getJavaColor().getRGB());
                else
                    docext.snbd_add_fillcolor(pageInfo.getExtractStream(), Color.white.getRGB());
            }
            if (props.isStroked() ) {
                if (props.strokeColor != null)
                    docext.snbd_add_linecolor(pageInfo.getExtractStream(), props.strokeColor.getJavaColor().getRGB());
                else
                    docext.snbd_add_linecolor(pageInfo.getExtractStream(), Color.black.getRGB());
            }

            // The arc command receives the start and end points, the bounding-box origin and
            // radii, a flag true for sweeps of at most 180 degrees, a flag true for negative
            // sweeps, the stroke width (0 when unstroked) and the fill flag.
            float lineWidth = (props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f;
            // line width should be in points, coordinates should be pixels
            docext.addArc(pageInfo.getExtractStream(),OfficeHelper.pixFToPoints(start_pt.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(start_pt.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(end_pt.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(end_pt.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(topLeft.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(topLeft.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(arcCtr.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(arcCtr.getY(),pageInfo.getResolution()),
                    (Math.abs(sweepAngle) <= 180),(sweepAngle < 0),
                    OfficeHelper.pixFToPoints(((props.isStroked()) ? lineWidth : 0.0f),pageInfo.getResolution()),
                    props.isFilled());
        }
        else {
            // fill the arc shape
            if (props.isFilled()) {
                if (props.fillColor != null)
                    pageInfo.getGraphics().setColor(props.fillColor.getJavaColor());
                else
                    pageInfo.getGraphics().setColor(Color.white);
                // Both angles are negated before reaching Java2D. The defaults, start -90 and
                // sweep 90, become a start of 90 and an extent of -90, a clockwise quarter from
                // the top to the right. The radius is cast before doubling, so 10.6 gives 20.
                pageInfo.getGraphics().fillArc((int)topLeft.getX(), (int)topLeft.getY(),
                        (int)arcCtr.getX() * 2,(int)arcCtr.getY() * 2,
                        (int)-startAngle,(int)-sweepAngle);
            }
            if (props.isStroked()) {
                if (props.strokeColor != null)
                    pageInfo.getGraphics().setColor(props.strokeColor.getJavaColor());
                else
                    pageInfo.getGraphics().setColor(Color.black);
                // The raster stroke width is read from props again here, with the same default of
                // 1 as lineWidth.
                if (props.strokeWeight != null)
                    pageInfo.getGraphics().setStroke(new BasicStroke(props.strokeWeight.floatValue()));
                else
                    pageInfo.getGraphics().setStroke(new BasicStroke(1.0f));
                pageInfo.getGraphics().drawArc((int)topLeft.getX(), (int)topLeft.getY(),
                        (int)arcCtr.getX() * 2,(int)arcCtr.getY() * 2,
                        (int)-startAngle,(int)-sweepAngle);
            }
        }
    }
    
    /**
     * Angles are in degrees and go to Java2D unchanged in raster mode. In vector mode a sweep of
     * exactly plus or minus 360 is sent as an ellipse, and the method returns before any arc math
     * runs.
     */
    public static void addArc(OfficePageRenderInfo pageInfo, float pt_x, float pt_y, float width, float height,
            float startAngle, float sweepAngle,
            Color fillColor, Color lineColor, float lineWidth)
    {
        if (pageInfo.isWritingVector()) {
            if( java.lang.Math.abs(sweepAngle) == 360) // a full 360 arc is drawn as an ellipse
            {
                docext.snbd_add_ellipse(pageInfo.getExtractStream(), 
                    OfficeHelper.pixFToPoints(pt_x, pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(pt_y, pageInfo.getResolution()), 
                    OfficeHelper.pixFToPoints(width, pageInfo.getResolution()), 
                    OfficeHelper.pixFToPoints(height, pageInfo.getResolution()), 
                    (fillColor != null) ? fillColor.getRGB() : -1,
                    (lineColor != null) ? lineColor.getRGB() : -1, 
                    1, OfficeHelper.pixFToPoints(lineWidth,pageInfo.getResolution()),
                    (fillColor != null) ? 1 : 0);
                return;
            }
            float w_2 = width / 2;
            float h_2 = height / 2;
            
            float phi = startAngle; //degrees
            // A negative start angle is shifted into the 0 to 360 range before the endpoint math,
            // e.g. -90 becomes 270.
            if (phi<0) phi = 360 + phi;
            float phi_rads = phi * 0.017453292f;
            
            // These simplify to w_2 * |cos phi| and h_2 * tan phi * |cos phi|. After the sign flip
            // for phi in [90, 270), this is (w_2 cos phi, h_2 sin phi) for every quadrant; for
            // example, phi 0 gives (w_2, 0).
            float x_offset = (float)((w_2 * w_2) / Math.sqrt((w_2*w_2) + (w_2*w_2) * Math.tan(phi_rads) * Math.tan(phi_rads)));
            float y_offset = (float)(h_2 * h_2 * Math.tan(phi_rads) / Math.sqrt((h_2*h_2) + (h_2*h_2) * Math.tan(phi_rads) * Math.tan(phi_rads)));
            if (phi>=90 && phi<270) {
                x_offset = -x_offset;
                y_offset = -y_offset;
            }
            
            // The end angle is the start plus the sweep, wrapped into 0 to 360; for example, phi
            // 300 with a sweep of 120 gives 60.
            float phi_f = (phi + sweepAngle)%360;
            if (phi_f < 0) phi_f = 360 + phi_f;
            float phi_f_rads = phi_f * 0.017453292f;
            
            float x_offset_f = (float)((w_2 * w_2) / Math.sqrt((w_2*w_2) + (w_2*w_2) * Math.tan(phi_f_rads) * Math.tan(phi_f_rads)));
            float y_offset_f = (float)(h_2 * h_2 * Math.tan(phi_f_rads) / Math.sqrt((h_2*h_2) + (h_2*h_2) * Math.tan(phi_f_rads) * Math.tan(phi_f_rads)));
            if (phi_f>=90 && phi_f<270) {
                x_offset_f = -x_offset_f;
                y_offset_f = -y_offset_f;
            }
            
            
            // y_offset is subtracted because page y grows downward while the angles grow
            // counterclockwise. With phi 0 the start point is the middle of the box's right edge.
            Point start_pt = new Point(pt_x + width/2 + x_offset, pt_y + height/2 - y_offset);
            Point end_pt = new Point(pt_x + width/2 + x_offset_f, pt_y + height/2 - y_offset_f);
            if (lineColor != null) {
                docext.snbd_add_linecolor(pageInfo.getExtractStream(), lineColor.getRGB());
            }
            // The color commands come before the arc command, as in the other methods, so the arc
            // uses them.
            if (fillColor != null) {
                docext.snbd_add_fillcolor(pageInfo.getExtractStream(), fillColor.getRGB());
            }
            // line width should be in points, coordinates should be pixels
            docext.addArc(pageInfo.getExtractStream(),OfficeHelper.pixFToPoints(start_pt.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(start_pt.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(end_pt.getX(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(end_pt.getY(),pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(pt_x,pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(pt_y,pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(width/2,pageInfo.getResolution()),
                    OfficeHelper.pixFToPoints(height/2,pageInfo.getResolution()),
                    (Math.abs(sweepAngle) <= 180),(sweepAngle < 0),
                    OfficeHelper.pixFToPoints(((lineColor != null) ? lineWidth : 0.0f),pageInfo.getResolution()),
                    fillColor != null);
        }
        else {
            // fill the node shape
            if (fillColor != null) {
                pageInfo.getGraphics().setColor(fillColor);
                // In raster mode the float angles and box are truncated to int before drawing.
                pageInfo.getGraphics().fillArc((int)pt_x,(int)pt_y,(int)width,(int)height,(int)startAngle,(int)sweepAngle);
            }
            if (lineColor != null) {
                pageInfo.getGraphics().setColor(lineColor);
                // A non-positive width leaves the page graphics' current stroke in place, so the
                // outline uses whatever stroke an earlier call set.
                if (lineWidth > 0) {
                    pageInfo.getGraphics().setStroke(new BasicStroke(lineWidth));
                }
                pageInfo.getGraphics().drawArc((int)pt_x,(int)pt_y,(int)width,(int)height,(int)startAngle,(int)sweepAngle);
            }
        }
    }

    /**
     * Each path step renders itself. In vector mode the steps' getSVGCommand texts are joined with
     * spaces; in raster mode each step appends to one GeneralPath. Unlike the other
     * ShapeProperties methods, a null color is not replaced with white or black.
     */
    public static void addPath(OfficePageRenderInfo pageInfo, Path path, ShapeProperties props) {
        if (pageInfo.isWritingVector()) {
            // add the properties
            if (props.isFilled()) {
                if (props.fillColor != null)
                    docext.snbd_add_fillcolor(pageInfo.getExtractStream(), props.fillColor.getJavaColor().getRGB());
            }
            if (props.isStroked()) {
                if (props.strokeColor != null)
                    docext.snbd_add_linecolor(pageInfo.getExtractStream(), props.strokeColor.getJavaColor().getRGB());
            }

            // create the command
            String commandList = "";
            for (PathStep step : path.steps) {
                // Steps are appended in list order, and each step converts its own coordinates
                // using the page resolution.
                commandList += " " + step.getSVGCommand(pageInfo.getResolution());
            }
            // the commands convert their coordinates as we go; the line width is converted here
            docext.addPath(pageInfo.getExtractStream(), commandList,
                props.isFilled(), props.isStroked(), OfficeHelper.pixFToPoints(((props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f),pageInfo.getResolution()));
        }
        else {
            GeneralPath pathShape = new GeneralPath();
            for (PathStep step : path.steps) {
                step.addToPath(pathShape);
            }
            // Raster mode fills only when a fill color is present, whereas the vector branch
            // passes isFilled to addPath even when no fill color was emitted.
            if (props.isFilled() && props.fillColor != null) {
                pageInfo.getGraphics().setColor(props.fillColor.getJavaColor());
               pageInfo.getGraphics().fill(pathShape);
            }
            if (props.isStroked() && props.strokeColor != null) {
               pageInfo.getGraphics().setColor(props.strokeColor.getJavaColor());
               // The outline width comes from strokeWeight, defaulting to 1 as in the vector branch.
               pageInfo.getGraphics().setStroke(new BasicStroke((props.strokeWeight != null) ? props.strokeWeight.floatValue() : 1.0f));
               pageInfo.getGraphics().draw(pathShape);
            }
        }
    }
}
