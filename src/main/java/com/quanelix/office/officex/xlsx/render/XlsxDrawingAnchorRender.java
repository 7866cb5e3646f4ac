/*
 * Base for a drawing anchored on a sheet, with a slot for each kind of content it can carry: a
 * text box with position and extents, a group shape, a chart with a position/extents pair, or a
 * picture. drawingType tags which kind it is. The debug helpers draw from sheetTopLeft, so it has
 * to be set before they run.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.Picture;

public abstract class XlsxDrawingAnchorRender
{
    /**
     * Sheet origin on the page. The debug lines run from the page origin to here, then on to the
     * shape.
     */
    protected Point sheetTopLeft;

    public TextBodyRender textbox;
    public Point textboxPos;
    public Point textboxExtents;

    public XlsxGroupShapeRender groupShape;

    public Chart chart;
    public OfficeHelper.Pair<Point, Point> chartPos;

    public Picture picture;

    public enum DrawingType
    {
        PICTURE,
        SHAPE,
        GROUP_SHAPE,
        GRAPHIC_FRAME
    };
    public DrawingType drawingType;

    protected XlsxDrawingAnchorRender() { }

    /**
     * Same overlay as below, in red.
     */
    protected void debug(OfficePageRenderInfo pageRenderInfo, OnScreen shape) throws InterruptedException
    {
        debug(pageRenderInfo, shape, new Color(255, 0, 0));
    }

    /**
     * Draws a line of weight 3 from a default point to the sheet origin and another on to the
     * shape's position. It then strokes an unfilled outline of weight 3 around the shape's width
     * and height, so the anchor placement can be checked by eye.
     */
    protected void debug(OfficePageRenderInfo pageRenderInfo, OnScreen shape, Color color) throws InterruptedException {
        Line l = new Line(new Point(), sheetTopLeft, color, 3);
        l.draw(pageRenderInfo);

        l = new Line(sheetTopLeft, shape.getPosition().copy(), color, 3);
        l.draw(pageRenderInfo);

        Rectangle box = new Rectangle(shape.getPosition().copy(), shape.getWidth(), shape.getHeight(), color);
        box.sp.setFilled(false);
        box.sp.setStroked(true);
        box.sp.strokeColor = color;
        box.sp.strokeWeight = 3f;
        box.draw(pageRenderInfo);
    }
}
