/*
 * Builds a drawable DOCX shape from a ShapeProperties record, then places, sizes and rotates it on
 * a rendered page. The ShapeProperties constructor fills in a default size, then copies width,
 * height, wrap mode, page anchoring, colors and text anchor onto the shape. The sp object stays
 * shared, and setFill and updateSize write back into it. During layout, setPosition(parent, page,
 * dpi, column) works out X and then Y from sp's relative-to keywords, centering and margins, and
 * updateSize turns thousandth-based percentages into sizes against the current page. Drawing,
 * moving and vertical alignment are passed to the child containers, and rotate turns a subclass's
 * point arrays around the shape's center.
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

public abstract class Shape extends com.quanelix.office.officex.drawing.render.Graphics {
	private ArrayList<DocxBLC> content;

	private Color fill;
	public Color getFill() {
		return fill;
	}

	public void setFill(Color fill) {
		this.fill = fill;
		// Also writes the color into sp, so sp must already be set; both constructors do this
		// before anything else.
		sp.fillColor = fill;
	}

	public Color outline;
	public ShapeProperties sp;
	public void setShapeProperty(ShapeProperties sp) {
		this.sp = sp;
	}
	
	private String verticalAlignment;
	
	//	declares which container is parent for shape: textBox for example
	public ArrayList<OfficeContainer> containers;
	public ArrayList<OfficeContainer> getContainers() {
		return containers;
	}

	public void setContainers(ArrayList<OfficeContainer> c) {
		containers = c;
	}
	
	public void addContainer(OfficeContainer c) {
		// The list is created by both constructors, so adding is only unsafe if setContainers was
		// later given null.
		containers.add(c);
	}

	public Shape parentShape;

	private boolean relativeToOtherShapesInGroup;
	
	/**
	 * Worked example: position (10,20) with width 30 and height 40 gives the corner (40,60).
	 */
	public Point getBotRightCorner() {
		return new Point(this.getPosition().getX() + this.getWidth(), this.getPosition().getY()
				+ this.getHeight());
	}

	public void setParentShape(Shape parentShape) {
		this.parentShape = parentShape;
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
		return getContent() != null && !getContent().isEmpty();
	}
	
	/**
	 * Order matters. sp must be stored first because every helper reads this.sp, and
	 * resolveDefaultSize must run before setWidth and setHeight, because sp.width or sp.height may
	 * still be null and unboxing it would fail.
	 */
	public Shape(ShapeProperties sp) {
		setShapeProperty(sp);
		setContainers(new ArrayList<OfficeContainer>());
		resolveDefaultSize();
		setWidth(sp.width);
		setHeight(sp.height);
		applyPositionAndWrap();
		applyPageAnchors();
		copyColors();
		setRelativeToOtherShapesInGroup(true);
		applyTextAnchor();
	}
	
	/**
	 * Leaves size, position and colors unset and relativeToOtherShapesInGroup false; sp is a fresh
	 * ShapeProperties.
	 */
	public Shape() {
		setContainers(new ArrayList<OfficeContainer>());
		setShapeProperty(new ShapeProperties());
	}
	
	// --- DOCX ---
	// all the shapes draw container
	@Override
	public void draw(OfficePageRenderInfo rp)  throws InterruptedException {
		// The shape draws nothing itself; all painting comes from its containers, in list order.
		for (OfficeContainer oc : this.getContainers()) {
			oc.draw(rp);
		}
		
	}
	
	@Override
	public void move(Point newCoord) throws InterruptedException {
		// Each container is sent the same target point as the shape, not an offset.
		super.move(newCoord);
		for (OfficeContainer c : this.getContainers()) {
			c.move(newCoord);
		}
	}

	//	rotate
	protected void rotate(int xpoints[], int ypoints[]) {
	    // Rotates the points in place around the shape's center, with sp.rotation in degrees.
	    // Example: a point 10 to the right of the center at 90 degrees ends up 10 below it. The
	    // (int) cast cuts toward zero, so any fractional part is dropped.
	    if (null != sp.rotation && sp.rotation != 0) {
	        Point center = new Point(pos.getX() + width * 0.5, pos.getY() + height * 0.5);
	
	        double alpha = Math.toRadians(sp.rotation);
	        //TODO: check rotation center in case origin = "character" - box
	        for (int i=0; i<xpoints.length; i++) {
	            double x = xpoints[i] - center.getX();
	            double y = ypoints[i] - center.getY();
	
	            double cosAlpha = Math.cos(alpha);
	            double sinAlpha = Math.sin(alpha);
	
	            double pRotatedCoordX = x * cosAlpha - y * sinAlpha;
	            double pRotatedCoordY = x * sinAlpha + y * cosAlpha;
	
	            xpoints[i] = (int)(pRotatedCoordX + center.getX());
	            ypoints[i] = (int)(pRotatedCoordY + center.getY());
	        }
	    }
	}
	
	@Override
	public void setPosition(Point pos) throws InterruptedException {
	   super.setPosition(pos);
	}
	
	/**
	 * Ignores the matrix and returns this same instance.
	 */
	public Shape getTransformedCopy(AffineTransform transformMatrix) throws InterruptedException {
		return this;
	}
		
	public void alignVertically() throws InterruptedException {
		// Only the value "middle" is passed on; every other alignment leaves the containers as
		// they are.
		if (this.verticalAlignment != null && this.verticalAlignment.equals("middle")) {
			for (OfficeContainer c : this.containers) {
				c.alignTextVertically("middle");
			}
		}
	}

	public void setPosition(DocxContainer parent, DocxPage currPage, int currentDPI, int currentColumnNumber) throws InterruptedException {
		// X is worked out before Y. The bidi "text" case of X subtracts getWidth(), so the width
		// must already be final.
		float posX = computeXPosition(parent, currPage, currentDPI, currentColumnNumber);
		float posY = computeYPosition(parent, currPage, currentDPI, currentColumnNumber);

		setPosition(new Point(posX, posY));
	}

	private float computeYPosition(DocxContainer parent, DocxPage currPage, int currentDPI, int currentColumnNumber) {
		
		// Starts from a base chosen by yPosRel, then may replace it with page centering, then
		// applies one margin. A yPosRel value that is not recognized leaves the base at 0.
		float posY = 0;
		if (this.sp.yPosRel != null) {
			if (this.sp.yPosRel.equals("page")) {
				// TODO: complete!!!
				posY = 0;
			}
			else if(this.sp.yPosRel.equals("top-margin-area")){
				posY = 0;
			}
			else if(this.sp.yPosRel.equals("margin")){
				if (parent instanceof DocxPage) {
					DocxPage page = (DocxPage)parent;
					if(page.hasColumns()){
						// Column numbers start at 1, so column 1 reads index 0.
						posY = page.columns.get(currentColumnNumber - 1).getOffset().getY();
					}
					else{
						posY = parent.margins.getTop();
					}
				}
				else{
					posY = parent.margins.getTop();
				}
			}
			else if (this.sp.yPosRel.equals("line")) {
				if(parent.currLine != null){
			        posY = parent.currLine.getPosition().getY();
				}
				else{
			        posY = parent.currParagraph.getPosition().getY();
				}
			}
			else if (this.sp.yPosRel.equals("text")) {
		        posY = parent.currParagraph.getPosition().getY();
			}
		}
		else{
		    posY = parent.currParagraph.getPosition().getY();
		}

		if (this.sp.yPos != null && this.sp.yPos.equals("center")) {
			posY = currPage.renderPageHeight/2;
		}
		
		// A non-zero marginBottom takes precedence; a zero or null one falls through to marginTop.
		if (this.sp.marginBottom != null && this.sp.marginBottom != 0) {
			posY += this.sp.marginBottom;
		}
		else if (this.sp.marginTop != null) {
			// In range, the margin replaces posY outright instead of being added to it.
			if (isMarginTopInRange(this.sp, currentDPI))
				posY = adjustedMarginTop(this.sp, currentDPI);
			else 
				posY += this.sp.marginTop;
		}
		
		return posY;
	}

	private float computeXPosition(DocxContainer parent, DocxPage currPage, int currentDPI, int currentColumnNumber) {
		// Same scheme as the Y side. Unlisted xPosRel values, including "page", leave the base at
		// 0.
		float posX = 0;
		if (this.sp.xPosRel != null) {
			if (this.sp.xPosRel.equals("inner-margin-area")) {
				posX = currPage.renderPageWidth - currPage.margins.getRight();
			}
			else if(this.sp.xPosRel.equals("outer-margin-area")){
				posX = 0;
			}
			else if(this.sp.xPosRel.equals("char")){
				posX = parent.currPosition.getX();				
			}
			else if (this.sp.xPosRel.equals("text")) {
				if (parent.currParagraph.isBidi()) {
					// For a right-to-left paragraph the shape is moved left by its own width, so
					// its right edge sits at the paragraph's X.
					posX = parent.currParagraph.getPosition().getX() - this.getWidth();
				}
				else
					posX = parent.currParagraph.getPosition().getX();
			}
			else if(this.sp.xPosRel.equals("margin")){
				if (parent instanceof DocxPage) {
					DocxPage page = (DocxPage)parent;
					if(page.hasColumns()){
						posX = page.columns.get(currentColumnNumber - 1).getOffset().getX();
					}
					else{
						posX = parent.margins.getLeft();
					}
				}
				else{
					posX = parent.margins.getLeft();
				}
			}
		}
		else{
			if (parent.currParagraph.isBidi()) {
				posX = parent.currParagraph.posWithoutIndent - parent.currParagraph.getWidth();
			}
			else
		        posX = parent.currParagraph.posWithoutIndent;
		}

		if (this.sp.xPos != null && this.sp.xPos.equals("center")) {
			if (null != this.sp.width) {
				// Worked example: page width 800 and shape width 200 give X = 300.
				posX = (currPage.renderPageWidth - this.sp.width) / 2 ;
			} else {
				posX = currPage.renderPageWidth/2;
			}
		}

		// A non-zero marginLeft wins. Otherwise marginRight is added as well, not subtracted.
		if (this.sp.marginLeft != null && this.sp.marginLeft != 0) {
			posX += this.sp.marginLeft;
		}
		else if (this.sp.marginRight != null) {
			posX += this.sp.marginRight;
		}
			
	    return posX;
	}

	private boolean isMarginTopInRange(ShapeProperties shapeProperties, int currentDPI) {
	    boolean isInRange = false;

	    // just thresholds
	    float min = -1800;
	    float max = -2500;

	    // Scales marginTop to a 300 DPI basis before comparing. Example: at 150 DPI, -1000 becomes
	    // -2000.
	    float marginTop = (float)shapeProperties.marginTop * ((float)300 / (float)currentDPI);


	    // Holds only when the scaled value lies between -2500 and -1800, both ends included, since
	    // max here is the lower bound.
	    if (marginTop <= min && marginTop >= max) 
	    	isInRange = true;

		return isInRange;
	}

	private float adjustedMarginTop(ShapeProperties shapeProperties, int currentDPI) {
		// The constant is scaled from 300 DPI to the current DPI. Example: at 150 DPI it adds
		// 1882.5, so -1000 becomes 882.5.
		float marginTop100TH = shapeProperties.marginTop + 3765 * ((float)currentDPI / (float)300);
		
		return marginTop100TH;
	}

	public void updateSize(DocxRender render) {
		Float pHeight = null;
		if (this.sp.heightPercentage != null) {
			// Percentages are in thousandths, so 500 becomes the fraction 0.5.
			pHeight = (float)this.sp.heightPercentage * 0.001f;
		}
		Float pWidth = null;
		if (this.sp.widthPercentage != null) {
			pWidth = (float)this.sp.widthPercentage * 0.001f;
		}
		
		// A null or zero percentage leaves the size untouched. Otherwise the base is picked by
		// heightRelative, with null or unknown values falling back to the full page height.
		if (pHeight != null && pHeight != 0) {
			float _height;
			if (this.sp.heightRelative == null) {
				_height = pHeight * render.currPage.renderPageHeight;
			}
			else if (this.sp.heightRelative.equals("left-margin-area")) {
				_height = pHeight * render.currPage.originalMargins.getLeft();
			}
			else if (this.sp.heightRelative.equals("right-margin-area")) {
				_height = pHeight * render.currPage.originalMargins.getRight();
			}
			else if (this.sp.heightRelative.equals("top-margin-area")) {
				_height = pHeight * render.currPage.originalMargins.getTop();				
			}
			else if (this.sp.heightRelative.equals("outer-margin-area")) {
				// Outer and inner margin areas fall back to the left and right margins of
				// originalMargins.
				_height = pHeight * render.currPage.originalMargins.getLeft();
			}
			else if (this.sp.heightRelative.equals("inner-margin-area")) {
				_height = pHeight * render.currPage.originalMargins.getRight();
			}
			else if (this.sp.heightRelative.equals("bottom-margin-area")) {
				_height = pHeight * render.currPage.originalMargins.getBottom();
			}
			else if (this.sp.heightRelative.equals("margin")) {
				// "margin" takes the page height minus the top and bottom margins.
				_height = pHeight * (render.currPage.renderPageHeight - (render.currPage.originalMargins.getBottom() + render.currPage.originalMargins.getTop()));
			}
			else {
				_height = pHeight * render.currPage.renderPageHeight;
			}

			setHeight(_height);
			// Writing into sp as well keeps later reads of sp.height, such as X centering, in step
			// with the shape.
			this.sp.height = _height;
		}
		if (pWidth != null && pWidth != 0) {
			float _width;
			if (this.sp.widthRelative == null) {
				_width = pWidth * render.currPage.renderPageWidth;
			}
			else if (this.sp.widthRelative.equals("left-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getLeft(); 
			}
			else if (this.sp.widthRelative.equals("right-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getRight(); 
			}
			else if (this.sp.widthRelative.equals("top-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getTop();
			}
			else if (this.sp.widthRelative.equals("outer-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getLeft();
			}
			else if (this.sp.widthRelative.equals("inner-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getRight();
			}
			else if (this.sp.widthRelative.equals("bottom-margin-area")) {
				_width = pWidth * render.currPage.originalMargins.getBottom();				
			}
			else if (this.sp.widthRelative.equals("margin")) {
				// Example: widthPercentage 400 on a 1000-wide page with margins of 100 on each
				// side gives 0.4 * 800 = 320.
				_width = pWidth * (render.currPage.renderPageWidth - (render.currPage.originalMargins.getLeft() + render.currPage.originalMargins.getRight()));
			}
			else {_width = pWidth * render.currPage.renderPageWidth;}

			setWidth(_width);
			this.sp.width = _width;
		}

	}

	private void applyTextAnchor() {
		if (this.sp.vTextAnchor != null && this.sp.vTextAnchor.equals("middle")) {
			this.setVerticalAlignment("middle");
		}
	}

	private void applyPageAnchors() {
		if (this.sp.xPosRel != null && this.sp.xPosRel.equals("page")) {
			// Only "page" clears the inherited paraAnchX and paraAnchY flags; other keywords leave
			// them as they are.
			this.paraAnchX = false;
		}
		if (this.sp.yPosRel != null && this.sp.yPosRel.equals("page")) {
			this.paraAnchY = false;
		}
	}

	private void resolveDefaultSize() {
		// default size when width and height aren't defined 
		boolean geometryDefined = null != this.sp.from && null != this.sp.to;
		// A zero size is replaced only when both from and to exist. Example: from (10,20) to
		// (110,70) gives width 100 and height 50. Without that geometry a null size becomes 100,
		// and a zero stays 0.
		if (null == this.sp.width || (geometryDefined && this.sp.width == 0f)) {
			this.sp.width = geometryDefined ? this.sp.to.getX() - this.sp.from.getX() : 100f; 
		}
		if (null == this.sp.height || (geometryDefined && this.sp.height == 0f)) {
			this.sp.height = geometryDefined ? this.sp.to.getY() - this.sp.from.getY() : 100f; 
		}
	}

	private void copyColors() {
		// A null color leaves the matching field as it was, so fill stays null.
		if (this.sp.fillColor != null) {
			this.fill = this.sp.fillColor.copy();
		}
		if (this.sp.strokeColor != null) {
			this.outline = this.sp.strokeColor.copy();
		}
	}

	private void applyPositionAndWrap() {
		// position (inLine or not?)
		if (this.sp.position != null && !this.sp.position.equals("default")) {
			if (this.sp.wrapType != null && this.sp.wrapType.equals("topAndBottom")) {
				this.wrapType = "TopAndBottom";
			}
		}
		else {
			this.setInLine(true);
		}
		// A missing zIndex becomes 0.
		this.zIndex = this.sp.zIndex != null ? this.sp.zIndex : 0;
	}
	
}
