/*
 * Base for drawable shapes whose text sits in a list of page containers, driven by the
 * ShapeProperties record held in sp. The property constructor fills in default size, inline or
 * wrap mode, page anchoring, copied colors and vertical anchoring from sp, in an order where sp
 * must be set first. At layout time, setPosition with a parent container works out x and y from
 * the relative-to reference, centering and margin offsets, and updateSize rescales the shape from
 * percentages against the current page. Drawing and moving are passed on to the containers.
 */
package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.render.DocxContainer;
import com.quanelix.office.officex.docx.render.DocxPage;
import com.quanelix.office.officex.docx.render.DocxRender;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;

public abstract class Shape extends Graphics {

    private ArrayList<DocxBLC> content;
    private Color fill;
    public Color outline;
    /**
     * setFill and updateSize write back into this record, so later reads of sp see the shape's
     * current fill and size.
     */
    public ShapeProperties sp;
    public Shape parentShape;
    private String verticalAlignment;
    private boolean relativeToOtherShapesInGroup;
    public ArrayList<OfficeContainer> containers;

    public Color getFill() {
        return fill;
    }

    public void setFill(Color fill) {
        this.fill = fill;
        // Also stores the same reference in sp so the property record stays in step; sp must
        // already be set, which both constructors ensure.
        sp.fillColor = fill;
    }

    public void setShapeProperty(ShapeProperties properties) {
        sp = properties;
    }

    public ArrayList<OfficeContainer> getContainers() {
        return containers;
    }

    public void setContainers(ArrayList<OfficeContainer> containers) {
        this.containers = containers;
    }

    public void addContainer(OfficeContainer container) {
        // Both constructors create an empty list, so this only fails if setContainers was given
        // null.
        containers.add(container);
    }

    public Point getBotRightCorner() {
        // The corner is position plus current size, e.g. position (10,20) with size 100×50 gives
        // (110,70).
        return new Point(getPosition().getX() + getWidth(), getPosition().getY() + getHeight());
    }

    public void setParentShape(Shape sh) {
        parentShape = sh;
    }

    public Shape getParentShape() {
        return parentShape;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(String verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public ArrayList<DocxBLC> getContent() {
        return content;
    }

    public void setContent(ArrayList<DocxBLC> content) {
        this.content = content;
    }

    public boolean isRelativeToOtherShapesInGroup() {
        return relativeToOtherShapesInGroup;
    }

    public void setRelativeToOtherShapesInGroup(boolean relativeToOtherShapesInGroup) {
        this.relativeToOtherShapesInGroup = relativeToOtherShapesInGroup;
    }

    public boolean hasTextBox() {
        // Reports a text box when content is unset or holds at least one element; only an empty
        // list gives false.
        if (this.getContent() == null || !this.getContent().isEmpty()) {
            return true;
        }
        return false;
    }

    public Shape(ShapeProperties sp) {
        // sp must be set first because every helper below reads it, and initDefaultSize must come
        // before setWidth and setHeight so they never receive a null size.
        setShapeProperty(sp);
        setContainers(new ArrayList<>());
        initDefaultSize();
        setWidth(sp.width);
        setHeight(sp.height);
        applyPositionAndWrap();
        adjustPageAnchors();
        copyFillAndStrokeColors();
        setRelativeToOtherShapesInGroup(true);
        applyVerticalAnchor();
    }

    public Shape() {
        // Only an empty container list and a fresh property record are set; size, position and
        // colors stay at inherited defaults.
        setContainers(new ArrayList<>());
        setShapeProperty(new ShapeProperties());
    }

    @Override
    public void draw(OfficePageRenderInfo renderInfo) {
        // The shape draws nothing itself; each container draws its own content in list order.
        for (OfficeContainer container : getContainers()) {
            container.draw(renderInfo);
        }
    }

    @Override
    public void move(Point o) {
        // Passes the same point to every container after the shape itself.
        super.move(o);

        for (OfficeContainer ofc : getContainers()) {
            ofc.move(o);
        }
    }

    @Override
    public void setPosition(Point newPos) {
        super.setPosition(newPos);
    }

    public Shape getTransformedCopy(AffineTransform at) {
        return this;
    }

    public void alignVertically() {
        // Only "middle" is acted on; any other or null alignment leaves the containers as laid
        // out, so call this after the containers hold their text.
        if ( this.verticalAlignment != null && this.verticalAlignment.equals( "middle" ) ) {
            for ( OfficeContainer container : this.containers ) {
                container.alignTextVertically( "middle" );
            }
        }
    }
    

    public void setPosition(DocxContainer parentContainer, DocxPage currPage, int dpi, int currColSectionNum) {
        Point nPosition = null;
        float nXCoord = 0.0f;
        float nYCoord = 0.0f;

        // currColSectionNum is 1-based: the column lookups use index currColSectionNum - 1.
        nXCoord = calculateHorizontalPosition(parentContainer, currPage, dpi, currColSectionNum);
        nYCoord = calculateVerticalPosition(parentContainer, currPage, dpi, currColSectionNum);

        nPosition = new Point(nXCoord,nYCoord);

        this.setPosition(nPosition);
    }

    private float calculateVerticalPosition(DocxContainer parentContainer, DocxPage currPage, int dpi, int currColSectionNum) {
        
        float YCoord = 0.0f;

        // Base y comes from yPosRel: page and top-margin-area start at 0; margin uses the current
        // column's offset when the parent is a page with columns, else the top margin; line uses
        // the current line or falls back to the paragraph; text and a null reference use the
        // current paragraph; any other value leaves 0.
        if (sp.yPosRel != null) {
            if (sp.yPosRel.equals("page")) {
                YCoord = 0.0f;
            } else if (sp.yPosRel.equals("top-margin-area")) {
                YCoord = 0.0f;
            } else if (sp.yPosRel.equals("margin")) {
                if ( parentContainer instanceof DocxPage && ( (DocxPage)parentContainer ).hasColumns() ) {
                    YCoord = ( (DocxPage)parentContainer ).columns.get( currColSectionNum - 1 ).getOffset().getY();
                } else {
                    YCoord = parentContainer.margins.getTop();                
                }
                
            } else if (sp.yPosRel.equals("line")) {
                if(parentContainer.currLine != null ){
                    YCoord = parentContainer.currLine.getPosition().getY();
                }else{
                    YCoord = parentContainer.currParagraph.getPosition().getY();
                }
            } else if (sp.yPosRel.equals("text")) {
                YCoord = parentContainer.currParagraph.getPosition().getY();
            }
        } else {
            YCoord = parentContainer.currParagraph.getPosition().getY();
        }

        if (sp.yPos != null) {
            // A center position replaces the base with half the rendered page height, without
            // subtracting the shape's own height.
            if (sp.yPos.equals("center")) {
                YCoord = currPage.renderPageHeight / 2.0f;
            }
        }

        // Offsets are applied after the base: marginBottom takes precedence over marginTop, and a
        // marginTop inside the checked band replaces y entirely instead of being added.
        if (sp.marginBottom != null) {
            YCoord += sp.marginBottom;
        } else if (sp.marginTop != null) {
            if (isTopMarginInRange(sp, dpi)) {
                YCoord = computeAdjustedMarginTop(sp, dpi);
            } else {
                YCoord += sp.marginTop;
            }
        }

        return YCoord;
    }

    private float calculateHorizontalPosition(DocxContainer parentContainer, DocxPage currPage, int dpi, int currColSectionNum) {
        
        float XCoord = 0.0f;

        // inner-margin-area starts at the right margin edge, outer-margin-area at 0, char at the
        // parent's current position, text and a null reference at the paragraph, and margin at the
        // column offset or left margin; page and unknown values leave 0.
        if (sp.xPosRel != null) {
            if (sp.xPosRel.equals("inner-margin-area")) {
                XCoord = currPage.renderPageWidth - currPage.margins.getRight();
            } else if (sp.xPosRel.equals("outer-margin-area")) {
                XCoord = 0.0f;
            } else if (sp.xPosRel.equals("char")) {
                XCoord = parentContainer.currPosition.getX();
            } else if (sp.xPosRel.equals("text")) {
                XCoord = parentContainer.currParagraph.getPosition().getX();
            } else if (sp.xPosRel.equals("margin")) {
                if ( parentContainer instanceof DocxPage && ( (DocxPage) parentContainer ).hasColumns() ) {
                    XCoord = ( (DocxPage)parentContainer ).columns.get( currColSectionNum - 1 ).getOffset().getX();
                } else {
                    XCoord = parentContainer.margins.getLeft();
                }
            }
        } else {
            XCoord = parentContainer.currParagraph.getPosition().getX();
        }

        if (sp.xPos != null) {
            // Centers the shape across the page width when its width is known, e.g. page 800 and
            // width 200 give x 300; otherwise the page midpoint is used.
            if (sp.xPos.equals("center")) {
                if(null != sp.width)
                {
                    XCoord = (currPage.renderPageWidth - sp.width) / 2.0f;
                }else{
                    XCoord = currPage.renderPageWidth / 2.0f;
                }
            }
        }

        // Only one horizontal offset is added, and marginLeft takes precedence over marginRight.
        if (sp.marginLeft != null) {
            XCoord += sp.marginLeft;
        } else if (sp.marginRight != null) {
            XCoord += sp.marginRight;
        }
        
        return XCoord;
    }

    private boolean isTopMarginInRange(ShapeProperties sp, int dpi) {
        // checks whether the top margin, scaled to 300 dpi, lies in the range that needs an adjusted offset
        float negativeMinRange = -1800;
        float negativeMaxRange = -2500;

        // Scales the margin to 300 dpi, e.g. marginTop -1000 at 150 dpi gives -2000, which lies
        // inside the accepted band from -2500 to -1800.
        float dpiAdjustedMarginTop = sp.marginTop * ((float) 300/dpi );

        if (dpiAdjustedMarginTop <= negativeMinRange && dpiAdjustedMarginTop >= negativeMaxRange) {
            return true;
        } else {
            return false;
        }
    }
    
    private float computeAdjustedMarginTop( ShapeProperties sp, int dpi ){
        // Adds a constant given at 300 dpi and scaled to the current dpi; marginTop -1000 at 150
        // dpi gives -1000 + 1882.5 = 882.5.
        return sp.marginTop + ( 3765 * ( (float) dpi / 300 ) );
    }
    

    public void updateSize(DocxRender render) {
        Float heightPercentage = null;
        if (sp.heightPercentage != null) {
            // The stored value is multiplied by 0.001 to get a fraction, e.g. 500 becomes 0.5.
            heightPercentage = sp.heightPercentage * 0.001f;
        }

        Float widthPercentage = null;
        if (sp.widthPercentage != null) {
            widthPercentage = sp.widthPercentage * 0.001f;
        }

        // A null or zero percentage leaves the height untouched. heightRelative picks the
        // reference: page height when null or unknown, one original margin for the margin areas
        // (outer uses left, inner uses right), and page height minus top and bottom margins for
        // margin, e.g. 0.5 of an 1100 page with 100 margins gives 450.
        if (heightPercentage != null && heightPercentage != 0) {
            float newHeight = 0.0f;

            if ( sp.heightRelative == null ) {
                newHeight = heightPercentage * render.currPage.renderPageHeight;

            } else if ( sp.heightRelative.equals( "left-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getLeft();

            } else if ( sp.heightRelative.equals( "right-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getRight();

            } else if ( sp.heightRelative.equals( "top-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getTop();

            } else if ( sp.heightRelative.equals( "outer-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getLeft();

            } else if ( sp.heightRelative.equals( "inner-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getRight();

            } else if ( sp.heightRelative.equals( "bottom-margin-area" ) ) {
                newHeight = heightPercentage * render.currPage.originalMargins.getBottom();

            } else if ( sp.heightRelative.equals( "margin" ) ) {
                newHeight = heightPercentage * ( render.currPage.renderPageHeight -
                        ( render.currPage.originalMargins.getBottom() + render.currPage.originalMargins.getTop() ) );

            } else {
                newHeight = heightPercentage * render.currPage.renderPageHeight;
            }
            
            // Also written to sp so later reads of sp.height match the new size.
            setHeight( newHeight );            
            sp.height = newHeight;
        }

        // Width follows the same rules, with left plus right margins subtracted for margin, e.g.
        // 0.5 of an 850 page with 100 margins gives 325.
        if (widthPercentage != null && widthPercentage != 0) {
            float newWidth = 0.0f;          

            if ( sp.widthRelative == null ){
                newWidth = widthPercentage * render.currPage.renderPageWidth;
                
            } else if ( sp.widthRelative.equals( "left-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getLeft();
                
            } else if ( sp.widthRelative.equals( "right-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getRight();
                
            } else if ( sp.widthRelative.equals( "top-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getTop();
                
            } else if ( sp.widthRelative.equals( "outer-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getLeft();
                
            } else if ( sp.widthRelative.equals( "inner-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getRight();
                
            } else if ( sp.widthRelative.equals( "bottom-margin-area" ) ) {
                newWidth = widthPercentage * render.currPage.originalMargins.getBottom();
                
            } else if ( sp.widthRelative.equals( "margin" ) ) {
                newWidth = widthPercentage * ( render.currPage.renderPageWidth -
                        ( render.currPage.originalMargins.getLeft() + render.currPage.originalMargins.getRight() ) );
                
            } else {
                newWidth = widthPercentage * render.currPage.renderPageWidth;
            }
            
            setWidth( newWidth );
            // Keeps sp.width in step, which horizontal centering reads.
            sp.width = newWidth;
        }

    }

    private  void applyVerticalAnchor(){
        // Only a middle anchor is recorded; alignVertically acts on it later.
        if ( sp.vTextAnchor != null && sp.vTextAnchor.equals( "middle" ) ) {
            this.setVerticalAlignment( "middle" );
        }
    }
    
    private void adjustPageAnchors() {
        // A page-relative reference turns off paraAnchX or paraAnchY on that axis only.
        if (sp.xPosRel != null) {
            if (sp.xPosRel.equals("page")) {
                this.paraAnchX = false;
            }
        }
        if (sp.yPosRel != null) {
            if (sp.yPosRel.equals("page")) {
                this.paraAnchY = false;
            }
        }
    }

    private void initDefaultSize() {
        // A missing size comes from the from–to span when both corners exist, else 100; e.g. from
        // (10,20) to (110,70) gives width 100 and height 50.
        boolean hasFromTo = sp.from != null && sp.to != null;

        if (sp.width == null) {
            sp.width = hasFromTo ? sp.to.getX() - sp.from.getX() : 100;
        }
        if (sp.height == null) {
            sp.height = hasFromTo ? sp.to.getY() - sp.from.getY() : 100;
        }

    }

    private void copyFillAndStrokeColors(){
        if ( sp.fillColor != null ){
            // Fill and outline take copy() of the property colors; a null color leaves its field
            // unset.
            this.fill = sp.fillColor.copy();
        }
        if ( sp.strokeColor != null ){
            this.outline = sp.strokeColor.copy();
        }
    }
    
    private void applyPositionAndWrap(){
        // No position makes the shape inline. Otherwise only the topAndBottom wrap is mapped, to
        // TopAndBottom in the inherited wrapType; other wraps leave it unchanged.
        if ( sp.position == null ){
            this.setInLine( true );
            
        } else {
            if ( sp.wrapType != null && sp.wrapType.equals( "topAndBottom" ) ){
                this.wrapType = "TopAndBottom";
            }
        }
    }    
}
