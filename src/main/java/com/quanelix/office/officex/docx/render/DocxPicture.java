/*
 * Builds a positioned picture from parsed drawing content. The first constructor makes an inline
 * picture at a position the caller supplies. The second handles anchored pictures: it decides
 * whether X and Y follow the paragraph, applies size, rotation, cropping and wrap, then works out
 * a position from the renderer's current state. Positioning has two stages: applyRelativePosition
 * finds a parent rectangle (offset and size) from each axis's relativeFrom value, and
 * applyAlignedPosition places the picture inside it by alignment or by a numeric offset.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.run.DocxDrawingPos;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxDrawingContent;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.RotationInfo;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficePicture;

/**
 * An extension of the OfficePicture class.
 */
public class DocxPicture extends OfficePicture {
    /**
     * Set by both constructors before any apply method runs. Every apply method dereferences it.
     */
    private DocxDrawingContent drawingContent;
    /**
     * Holds the drawing's relativeHeight, used as the stacking value.
     */
    private Integer zValue;

    public Integer getzValueBehindText() {
        return zValue;
    }

    public void setzValueBehindText(Integer _zValueBehindText) {
        zValue = _zValueBehindText;
    }

    public void setDrawingContent(DocxDrawingContent _drawingContent) {
        drawingContent = _drawingContent;
    }

    /**
     * Creates a new inline DOCX picture.
     *
     * @param drawingContent
     * @param position
     * @param imageKey
     * @param docxRender
     */
    public DocxPicture(DocxDrawingContent drawingContent, Point position,
                       String imageKey, DocxRender docxRender) throws InterruptedException {
        // Inline pictures skip anchoring and relative positioning, so the supplied position is
        // final.
        setPosition(position);
        setDrawingContent(drawingContent);
        setGraphicContentKey(imageKey);
        applyDrawingProperties();
        setInLine(true);
    }

    public DocxPicture(DocxDrawingContent _drawingContent, String imageKey, DocxRender docxRender) throws InterruptedException {
        setDrawingContent(_drawingContent);
        setGraphicContentKey(imageKey);
        // Reads the renderer's current container, page, column and header state. It must therefore
        // be built at the point in layout where the anchor occurs.
        applyParaAnchors();
        applyDrawingProperties();
        applyRelativePosition(docxRender);
    }

    private void applyDrawingProperties() {
        // Width and height start from the extent. applyRotation then enlarges them, so these sets
        // must come before it.
        setWidth(drawingContent.getExtent().getX());
        setHeight(drawingContent.getExtent().getY());
        setBehindText(drawingContent.behindDoc);
        setAllowOverlap(drawingContent.allowOverlap);
        setzValueBehindText(drawingContent.relativeHeight);
        applyRotation();
        applyCropping();
        applyWrapType();
    }

    // Checks whether X and Y are anchored to the paragraph
    private void applyParaAnchors() {
        // Both positionH and positionV and their relativeFrom values must be non-null, or equals()
        // fails.
        String hFrom = drawingContent.getPositionH().relativeFrom;
        String vFrom = drawingContent.getPositionV().relativeFrom;

        // X stays paragraph-anchored unless relativeFrom names a page, margin or column reference,
        // so "character" or "paragraph" gives true. A vertical "topMargin" also clears the X flag
        // here.
        if (hFrom.equals("column") || hFrom.equals("insideMargin")
                || hFrom.equals("page") || hFrom.equals("leftMargin")
                || hFrom.equals("margin") || hFrom.equals("outsideMargin")
                || hFrom.equals("rightMargin") || hFrom.equals("bottomMargin")
                || vFrom.equals("topMargin")) {
            setParaAnchX(false);
        } else {
            setParaAnchX(true);
        }

        // Y stays paragraph-anchored for values such as "line" and "paragraph".
        if (vFrom.equals("bottomMargin") || vFrom.equals("insideMargin")
                || vFrom.equals("page") || vFrom.equals("leftMargin")
                || vFrom.equals("margin") || vFrom.equals("outsideMargin")
                || vFrom.equals("rightMargin") || vFrom.equals("bottomMargin")
                || vFrom.equals("topMargin")) {
            setParaAnchY(false);
        } else {
            setParaAnchY(true);
        }
    }

    // Computes the picture's position relative to its anchor
    private void applyRelativePosition(DocxRender docxRender) throws InterruptedException {
        // Both start at zero, so any relativeFrom value not handled below leaves that axis
        // anchored at the origin with no size.
        Point parentOffset = new Point(0, 0);
        Point parentSize = new Point(0, 0);
        String hFrom;
        String vFrom;
        DocxContainer container;
        DocxPage page;
        int pageNumber;
        int columnNumber;
        boolean inHeader;

        hFrom = drawingContent.getPositionH().relativeFrom;
        vFrom = drawingContent.getPositionV().relativeFrom;
        container = docxRender.currContainer;
        page = docxRender.currPage;
        pageNumber = docxRender.currPageNumber;
        columnNumber = docxRender.currColumnNumber;
        inHeader = docxRender.writingHeader;

        // x-axis
        if (hFrom.equals("character")) { // x = Last drawn x POS
            // The anchor is the container's current drawing x with zero width.
            parentOffset.setX(container.currPosition.getX());
            parentSize.setX(0);
        } else if (hFrom.equals("column")) { // x within the column offset from the left Margin
            if (container instanceof DocxCell) {
                // Inside a table cell the column reference is the cell's own origin.
                parentOffset.setX(0);
                parentSize.setX(0);
            } else {
                if (inHeader) {
                    parentOffset.setX(page.margins.getLeft());
                    // The text width between the page margins; for example, page width 850 with
                    // margins 100 and 100 gives offset 100 and size 650.
                    parentSize.setX(page.getWidth()
                            - (page.margins.getLeft() + page.margins
                            .getRight()));
                } else if (page.hasColumns()) {
                    // currColumnNumber is 1 based
                    parentOffset.setX(page.columns.get(columnNumber - 1)
                            .getOffset().getX());
                    parentSize.setX(container.getWidth());
                } else {
                    parentOffset.setX(page.margins.getLeft());
                    parentSize.setX(page.getWidth()
                            - (page.margins.getLeft() + page.margins
                            .getRight()));
                }
            }
        } else if (hFrom.equals("insideMargin")) { // Page margin offset based
            // on the page's position.
            if ((pageNumber % 2) == 0) { // Even
                // Even pages use the right margin and odd pages the left, and outsideMargin below
                // mirrors this.
                parentOffset.setX(container.getMargins().getRight());
                parentSize.setX(0);
            } else {// Odd
                parentOffset.setX(container.getMargins().getLeft());
                parentSize.setX(0);
            }

        } else if (hFrom.equals("leftMargin")) {
            parentOffset.setX(container.getMargins().getLeft());
            parentSize.setX(0);
        } else if (hFrom.equals("margin")) {
            if ((drawingContent.getPositionH().align == null)
                    || drawingContent.getPositionH().align.equals("left")) {
                parentOffset.setX(container.getMargins().getLeft());
                parentSize.setX(0);
            } else {
                // Any alignment other than left puts the anchor at the container width minus its
                // right margin, for example 850 - 100 = 750.
                parentOffset.setX(container.getWidth()
                        - container.getMargins().getRight());
                parentSize.setX(0);
            }
        } else if (hFrom.equals("outsideMargin")) {
            if ((pageNumber % 2) == 0) {// Even
                parentOffset.setX(container.getMargins().getLeft());
                parentSize.setX(0);
            } else {
                parentOffset.setX(container.getMargins().getRight());
                parentSize.setX(0);
            }
        } else if (hFrom.equals("page")) {
            parentOffset.setX(0);
            // Uses the render page width, so right or center alignment spans the full page.
            parentSize.setX(page.renderPageWidth);
        } else if (hFrom.equals("paragraph")) {
            parentOffset.setX(container.getCurrParagraph().getPosition().getX());
            parentSize.setX(0);
        } else if (hFrom.equals("rightMargin")) {
            parentOffset.setX(container.getMargins().getRight());
            parentSize.setX(0);
        }

        // y-axis
        if (vFrom.equals("bottomMargin")) {
            parentOffset.setY(container.getMargins().getBottom());
            parentSize.setY(0);
        } else if (vFrom.equals("insideMargin")) { // not handled
        } else if (vFrom.equals("line")) {
            // Before any line exists, the current y is used with zero height. Otherwise the
            // current line's top and height are used.
            if (container.getCurrLine() == null) {
                parentOffset.setY(container.getCurrPosition().getY());
                parentSize.setY(0);
            } else {
                parentOffset.setY(container.getCurrLine().getPosition().getY());
                parentSize.setY(container.getCurrLine().getHeight());
            }
        } else if (vFrom.equals("margin")) {
            if ((drawingContent.getPositionV().align == null)
                    || drawingContent.getPositionV().align.equals("top")) {
                parentOffset.setY(container.getMargins().getTop());
                // The parent spans the space between the top and bottom margins, whatever the
                // vertical align value.
                parentSize.setY(container.getHeight()
                        - container.getMargins().getTop()
                        - container.getMargins().getBottom());
            } else {
                parentOffset.setY(container.getMargins().getTop());
                parentSize.setY(container.getHeight()
                        - container.getMargins().getTop()
                        - container.getMargins().getBottom());
            }
        } else if (vFrom.equals("outsideMargin")) { // not handled
        } else if (vFrom.equals("page")) {
            parentOffset.setY(0);
            parentSize.setY(page.renderPageHeight);
        } else if (vFrom.equals("paragraph")) {
            parentOffset.setY(container.currParagraph.getPosition().getY());
            parentSize.setY(container.currParagraph.getHeight());
        } else if (vFrom.equals("topMargin")) {
            parentOffset.setY(container.getMargins().getTop());
            parentSize.setY(0);
        }

        // Hands the parent rectangle to the positioning step, along with the page number used for
        // inside and outside alignment.
        applyAlignedPosition(parentOffset, parentSize, pageNumber, vFrom, hFrom);
    }


    private void applyAlignedPosition(Point parentOffset,
                                      Point parentSize, int pageNumber, String vFrom, String hFrom) throws InterruptedException {

        // Starts at 0,0, so a position type other than align or posOffset puts that axis at zero
        // rather than at the parent offset.
        Point childOffset = new Point(0, 0);
        Point childSize;
        DocxDrawingPos positionH;
        DocxDrawingPos positionV;

        // The unrotated extent is used, not the width and height enlarged by rotation.
        childSize = drawingContent.extent;
        positionH = drawingContent.positionH;
        positionV = drawingContent.positionV;

        if (drawingContent.positionH.type.equals("align")) {
            if (drawingContent.positionH.align.equals("center")) {
                // Because of operator precedence only the parent size is halved. Offset 100, size
                // 600 and child 200 give 100 + 300 - 100 = 300.
                childOffset.setX((parentOffset.getX() + parentSize.getX()
                        / 2.0f)
                        - (childSize.getX() / 2.0f));
            } else if (drawingContent.positionH.align.equals("inside")) {
                // On even pages the picture starts just past the parent's far edge. On odd pages
                // it ends at the parent offset.
                if ((pageNumber % 2) == 0) {// Even
                    childOffset.setX((parentOffset.getX() + parentSize.getX()));
                } else { // Odd
                    childOffset.setX(parentOffset.getX() - childSize.getX());
                }
            } else if (positionH.align.equals("left")) {
                // Against the page or margin the left edge sits on the parent offset. For other
                // anchors the picture ends at the offset instead.
                if (hFrom.equals("page")) {
                    childOffset.setX((parentOffset.getX()));
                } else if (hFrom.equals("margin")) {
                    childOffset.setX((parentOffset.getX()));
                } else {
                    childOffset.setX((parentOffset.getX()) - childSize.getX());
                }
            } else if (positionH.align.equals("outside")) {
                if ((pageNumber % 2) == 0) {// Even
                    childOffset.setX((parentOffset.getX() - childSize.getX()));
                } else {// Odd
                    childOffset.setX(parentOffset.getX() + parentSize.getX());
                }
            } else if (positionH.align.equals("right")) {
                if (hFrom.equals("margin")) {
                    childOffset.setX((parentOffset.getX()) - childSize.getX());
                } else if (hFrom.equals("page") || hFrom.equals("column")) {
                    // The right edge meets the parent's right edge: offset 0, size 850 and child
                    // 200 give 650.
                    childOffset.setX(parentOffset.getX() + parentSize.getX()
                            - childSize.getX());
                } else {
                    childOffset.setX(parentOffset.getX() + parentSize.getX());
                }
            }
        } else if (positionH.type.equals("posOffset")) {
            // The parsed offset is added to the parent offset as it stands, with no unit
            // conversion here.
            childOffset.setX(parentOffset.getX() + positionH.posOffset);
        }

        if (positionV.type.equals("align")) {
            if (positionV.align.equals("top")) {
                childOffset.setY(parentOffset.getY());
            } else if (positionV.align.equals("bottom")) {
                // The bottom edge meets the parent's bottom, so parent y 100, height 500 and child
                // 200 give 400.
                childOffset.setY(parentOffset.getY() + parentSize.getY()
                        - childSize.getY());
            } else if (positionV.align.equals("center")) {
                childOffset.setY(parentOffset.getY() + parentSize.getY()
                        / 2.0f - childSize.getY() / 2.0f);
            } else if (positionV.align.equals("inside")) { // not handled
            } else if (positionV.align.equals("outside")) { // not handled
            }
        } else if (positionV.type.equals("posOffset")) {
            childOffset.setY(parentOffset.getY() + positionV.posOffset);
        }

        // Replaces any earlier position with the computed one.
        this.setPosition(childOffset);
    }

    private void applyCropping() {
        if (drawingContent.getPic() != null) {
            if (drawingContent.getPic().srcRect != null) {
                // Cropping applies only when the drawing has a picture with a source rectangle.
                setCropInfo(new CroppingInfo(drawingContent.getPic().srcRect));
            }
        }
    }

    private void applyRotation() {
        if (drawingContent.getPic() != null) {
            // Rotation grows the bounding box by the amounts RotationInfo computes from the angle
            // and the current size.
            setAngle(drawingContent.pic.rotation);
            setRotationInfo(new RotationInfo(getAngle(), getWidth(),
                    getHeight()));
            setHeight(getHeight() + getRotationInfo().getHeightAdded());
            setWidth(getWidth() + getRotationInfo().getWidthAdded());
        }
    }

    private void applyWrapType() {
        // Inline or wrapNone drawings get no wrap, top-and-bottom is kept, and every other wrap
        // kind falls back to Square.
        if (drawingContent.wrapNone || drawingContent.isInline()) {
            wrapType = "None";
        }
        else {
            if (drawingContent.getWrapTopAndBottom()) {
                wrapType = "TopAndBottom";
            }
            else {
                wrapType = "Square";
            }
        }
    }

}
