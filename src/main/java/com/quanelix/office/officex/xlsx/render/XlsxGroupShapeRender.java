/*
 * Lays out and draws a group from a spreadsheet drawing: pictures, shapes with text bodies, chart
 * frames and nested groups. The constructor creates one entry per picture, per text-body shape and
 * per frame with a chart target, and recurses into child groups. setTopLeftPosition then fills in
 * positions and sizes, also recursively. After that, whitewashArea paints white boxes under the
 * pictures, and draw paints pictures, text bodies and nested groups. Most lists here are matched
 * to rootShape's lists by index.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.xlsx.parse.XlsxGrpSp;
import com.quanelix.office.officex.xlsx.parse.XlsxSp;

import java.util.ArrayList;

public class XlsxGroupShapeRender
{
    /**
     * Parsed group being rendered. Its lists drive every loop in this class.
     */
    public XlsxGrpSp rootShape;
    public ArrayList<Shape> shapes = new ArrayList<Shape>();
    public ArrayList<Point> textBoxLocs = new ArrayList<Point>();
    public ArrayList<Point> textBoxExtents = new ArrayList<Point>();
    public ArrayList<Picture> pictures = new ArrayList<Picture>();
    public ArrayList<Chart> charts = new ArrayList<Chart>();
    public ArrayList<OfficeHelper.Pair<Point, Point>> chartPosAndExtents = new ArrayList<OfficeHelper.Pair<Point, Point>>();
    public ArrayList<XlsxGroupShapeRender> groupShapes = new ArrayList<XlsxGroupShapeRender>();
    public Chart chart;
    public String chartTarget;
    /**
     * Copy of the sheet origin from the last setTopLeftPosition call. It is null before that call,
     * and debug reads it.
     */
    private Point topLeft;
    /**
     * Extra shapes that whitewashArea draws after the white boxes.
     */
    public ArrayList<Shape> debug = new ArrayList<Shape>();

    private XlsxGroupShapeRender()
    {
    }

    public XlsxGroupShapeRender(XlsxGrpSp sp, XlsxSheetRender sheetRenderer) throws InterruptedException
    {
        this();
        this.rootShape = sp;

        for (Pic pic : rootShape.pics)
        {
            // Position and size start as default points and are replaced in setTopLeftPosition.
            // Cropping is set only when the picture has a source rectangle.
            Picture newPicture = new Picture(new Point(), new Point(), pic.embedTarget);
            if (pic.srcRect != null)
            {
                newPicture.setCropInfo(new CroppingInfo(pic.srcRect));
            }
            pictures.add(newPicture);
        }

        for (XlsxSp shape : rootShape.shapes)
        {
            if (shape.textBody != null)
            {
                // Placeholder only: one entry per shape with a text body, in shape order, replaced
                // during layout.
                textBoxLocs.add(new Point(sheetRenderer.sheetData.pageMargins.left, sheetRenderer.sheetData.pageMargins.top));
            }
        }

        for (final DmlGraphicFrame frame : rootShape.graphicFrames)
        {
            if (frame.chartTarget != null)
            {
                // Empty pair per frame that has a chart target. Its left and right are filled
                // during layout.
                chartPosAndExtents.add(new OfficeHelper.Pair<Point, Point>());
            }
        }

        for (XlsxGrpSp grpShape : rootShape.groupShapes)
        {
            groupShapes.add(new XlsxGroupShapeRender(grpShape, sheetRenderer));
        }
    }

    /**
     * sheetTopLeft anchors the offsets within the group, while globalTopLeft is used only for
     * pictures that carry their own offset. Both points are passed unchanged to nested groups.
     */
    public void setTopLeftPosition(Point sheetTopLeft, Point globalTopLeft) throws InterruptedException
    {
        topLeft = sheetTopLeft.copy();

        // pictures
        for (int i = 0; i < rootShape.pics.size(); i++)
        {

            Point position;
            // A picture with its own offset is placed from globalTopLeft. Otherwise it is placed
            // at the group's child offset from the sheet origin, so every such picture gets the
            // same position.
            if (rootShape.pics.get(i).getOffset() != null)
            {
                position = globalTopLeft.addCopy(rootShape.pics.get(i).getOffset());
            }
            else
            {
                position = topLeft.addCopy(rootShape.groupTransform.childOffset.copy());
            }
            pictures.get(i).setPosition(position);

            // The size comes from OfficeHelper.layer over a default point, the group's child
            // extents and the picture's extents. Text boxes and charts below use the same
            // three-point form.
            final Point extents = OfficeHelper.layer(new Point[]{new Point(), rootShape.groupTransform.childExtents.copy(), rootShape.pics.get(i).getExtents()});
            pictures.get(i).setWidth(extents.getX());
            pictures.get(i).setHeight(extents.getY());
        }

        // text boxes
        int textBoxIndex = 0;
        for (int i = 0; i < rootShape.shapes.size(); i++)
        {
            if (rootShape.shapes.get(i).textBody == null)
            {
                continue;
            }
            // The offset comes from the group's child offset and the shape's own offset via layer,
            // then it is added to the sheet origin.
            final Point shapeOffset = OfficeHelper.layer(new Point[]{new Point(), rootShape.groupTransform.childOffset.copy(), rootShape.shapes.get(i).getOffset()});
            // Only shapes with a text body got a placeholder in the constructor, in the same order.
            textBoxLocs.set(textBoxIndex++, topLeft.addCopy(shapeOffset));

            final Point extent = OfficeHelper.layer(new Point[]{new Point(), rootShape.groupTransform.childExtents.copy(), rootShape.shapes.get(i).getExtents()});
            // Appended in the same order as textBoxLocs, so index i in both lists refers to the
            // same text-body shape when draw reads them.
            textBoxExtents.add(extent);
        }

        // graphics frames
        for (int i = 0; i < rootShape.graphicFrames.size(); i++)
        {
            // Only frames with both a chart and a position pair are placed. left gets the on-page
            // position and right the size.
            if (charts.get(i) != null && chartPosAndExtents.get(i) != null)
            {
                final Point chartOffset = OfficeHelper.layer(new Point[]{new Point(), rootShape.groupTransform.childOffset.copy(), rootShape.graphicFrames.get(i).getOffset()});
                chartPosAndExtents.get(i).left = topLeft.addCopy(chartOffset);

                final Point chartExtents = OfficeHelper.layer(new Point[]{new Point(), rootShape.groupTransform.childExtents.copy(), rootShape.graphicFrames.get(i).getExtents()});
                chartPosAndExtents.get(i).right = chartExtents;
            }
        }

        // group shapes
        for (int i = 0; i < rootShape.groupShapes.size(); i++)
        {
            // Children get the same sheet and global origins, not this group's position.
            groupShapes.get(i).setTopLeftPosition(sheetTopLeft, globalTopLeft);
        }
    }

    /**
     * Paints a white rectangle over each picture's area, including those of nested groups, then
     * the debug shapes. This covers content under the pictures before draw paints them.
     */
    public void whitewashArea(OfficePageRenderInfo pageRenderInfo) throws InterruptedException
    {
        for (Picture pic : pictures)
        {
            new Rectangle(pic.getPosition(), pic.getWidth(), pic.getHeight(), new Color(255, 255, 255)).draw(pageRenderInfo);
        }

        for (XlsxGroupShapeRender nested : groupShapes)
        {
            nested.whitewashArea(pageRenderInfo);
        }

        // debug
        for (Shape shape : debug)
        {
            shape.draw(pageRenderInfo);
        }
    }

    /**
     * Painting order is pictures, then text bodies, then nested groups, so later items cover
     * earlier ones. The text bodies use the page's theme, which requires pageRenderInfo to be an
     * XlsxPageRenderInfo.
     */
    public void draw(OfficePageRenderInfo pageRenderInfo) throws InterruptedException
    {
        for (Picture pic : pictures)
        {
            pic.draw(pageRenderInfo);
        }

        for (int i = 0; i < shapes.size(); i++)
        {
            TextBodyRender renderer = new TextBodyRender(rootShape.shapes.get(i).textBody, ((XlsxPageRenderInfo) pageRenderInfo).styles.theme, textBoxLocs.get(i), textBoxExtents.get(i), pageRenderInfo.colorMap, pageRenderInfo.getResolution());
            renderer.draw(pageRenderInfo);
        }

        for (XlsxGroupShapeRender nested : groupShapes)
        {
            nested.draw(pageRenderInfo);
        }
    }

    /**
     * Red line of weight 3 from this group's origin to the shape, plus a red unfilled outline
     * around it. It relies on topLeft having been set by setTopLeftPosition.
     */
    protected void debug(OfficePageRenderInfo pageRenderInfo, OnScreen shape) throws InterruptedException
    {
        Line l = new Line(topLeft.copy(), shape.getPosition().copy(), new Color(255, 0, 0), 3);
        l.draw(pageRenderInfo);

        Rectangle box = new Rectangle(shape.getPosition().copy(), shape.getWidth(), shape.getHeight(), new Color(255, 0, 0));
        box.sp.setFilled(false);
        box.sp.setStroked(true);
        box.sp.strokeColor = new Color(255, 0, 0);
        box.sp.strokeWeight = 3f;
        box.draw(pageRenderInfo);
    }
}
