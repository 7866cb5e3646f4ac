/*
 * Lays out text inside a drawn shape as its own container. The constructor sizes the box from the
 * shape, sets margins from the shape's inset or a default, then adds barriers along the left,
 * right and top margins so flowed text keeps clear of the edges. Frame properties are kept only
 * when the shape is a DocxFrame. getContentWidth then measures the rightmost laid-out content, and
 * toString concatenates the text of the block contents.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.Iterator;

public class DocxTextBox extends DocxContainer {
    public Shape shape;
    public DocxFrameProp frameProps;
    /** Set for the text box of a w:framePr frame. */
    public boolean isFrame;

    public void setParentShape(Shape _parentShape) {
        shape = _parentShape;
    }

    public Shape getParentShape() {
        return shape;
    }

    /**
     * The shape's sp must be non-null, since width and height are read from it.
     */
    public DocxTextBox(DocxRender _docxRender, Shape _parentShape) throws InterruptedException {
        super(_docxRender);
        setParentShape(_parentShape);
        setWidth(shape.sp.width);
        setHeight(shape.sp.height);
        setPosition(new Point(0, 0));
        // Margins must be set before placeLineContentPositions, because the barriers are built
        // from them.
        setMargins(_docxRender);
        placeLineContentPositions();
        applyFrameProperties(_parentShape);
    }

    // If the shape has an inset then use it, else use 0.1 inch left/right and half that top/bottom
    public void setMargins(DocxRender docxRender) {
        if (getParentShape().sp.inset != null) {
            setMargins(getParentShape().sp.inset.copy());
        } else {
            // Converts 0.1 inch to pixels at the renderer's resolution. Top and bottom get half of
            // that value.
            float margin = OfficeHelper.unitsToPixF("0.1in", docxRender.getResolution());
            setMargins(new Margin(margin, margin, margin / 2.0f, margin / 2.0f));
        }
    }

    private void applyFrameProperties(Shape shape) {
        if (shape instanceof DocxFrame) {
            // Left null for ordinary shapes, so callers must check before use.
            frameProps = ((DocxFrame) shape).getFrameProperties().copy();
        } else {
            frameProps = null;
        }
    }

    @Override
    public void move(Point p) throws InterruptedException {
        super.move(p);
    }

    @Override
    public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException {
        super.draw(renderInfo);
    }

    public float getContentWidth() {
        // Starts at zero, so a box with no paragraphs or no line content reports width 0. Content
        // at x 40 with width 120 gives 160.
        float width = 0;
        Line line;
        LineContent lc;

        // Find the rightmost extent of the line content
        for (BlockLevelContent blc : getBlc()) {
            if (blc instanceof Paragraph) {
                for (Iterator lineIterator = ((Paragraph) blc).getLines().iterator(); lineIterator
                        .hasNext(); ) {
                    line = (Line) lineIterator.next();
                    for (Iterator contentIterator = line.getLineContent().iterator(); contentIterator
                            .hasNext(); ) {
                        lc = (LineContent) contentIterator.next();
                        if ((lc.getPosition().getX() + lc.getWidth()) > width) {
                            width = lc.getPosition().getX() + lc.getWidth();
                        }
                    }
                }
            }
        }

        return width;
    }

    private void placeLineContentPositions() {
        // Create margin barriers to prevent text from being cut off by shape boundary
        Barrier leftMarginBarrier = new Barrier(new Point(0, 0), margins.getLeft(), Float.MAX_VALUE);
        leftMarginBarrier.type = Barrier.Type.LEFTMARGIN;
        getBarriers().add(leftMarginBarrier);

        Barrier rightMarginBarrier = new Barrier(new Point(getWidth() - margins.getRight(), 0.0f),
                Float.MAX_VALUE, Float.MAX_VALUE);
        rightMarginBarrier.type = Barrier.Type.RIGHTMARGIN;
        getBarriers().add(rightMarginBarrier);

        // Spans the full box width and is as tall as the top margin.
        Barrier topMarginBarrier = new Barrier(new Point(0, 0), getWidth(), margins.getTop());
        topMarginBarrier.type = Barrier.Type.TOPMARGIN;
        getBarriers().add(topMarginBarrier);

    }

    @Override
    public String toString() {
        // An empty box returns an empty string.
        String retString = "";
        for (BlockLevelContent content : getBlc()) {
            retString += content.toString();

        }
        return retString;
    }

}
