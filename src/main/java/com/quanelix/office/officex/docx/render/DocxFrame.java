/*
 * Builds a rendered frame from parsed frame properties. The constructor sizes an unstroked,
 * unfilled rectangle, resolves its top-left point from the anchors and offsets, then creates a
 * text box, adjusts the position for right alignment and moves the box there. The order matters
 * because each step reads what the previous one set, and the text box is placed at the position
 * current when setTextBox runs.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.TextRectangle;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;

public class DocxFrame extends TextRectangle
{
	private DocxFrameProp frameProperties;
	private DocxTextBox textBox;

	public DocxFrameProp getFrameProperties()
	{
		return this.frameProperties;
	}
	
	void setFrameProperties(DocxFrameProp frameProperties)
	{
		this.frameProperties = frameProperties;
	}

	public DocxTextBox getTextBox()
	{
		return this.textBox;
	}

	public void setTextBox(DocxTextBox textBox) throws InterruptedException
	{
		this.textBox = textBox;
		this.textBox.move(this.getPosition());
	}
	
	public DocxFrame(DocxFrameProp frame, DocxRender render) throws InterruptedException
	{
		this.setFrameProperties(frame);
		this.initShapeProperties();
		this.computePosition(render);
		this.addTextBox(render);
	}

	@Override
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		// Add the (unstroked, unfilled) frame rectangle, then the frame's text.
		OfficeGraphics.addRect(renderInfo, this.getPosition(), sp);
		
		this.textBox.draw(renderInfo);
		
	}

	private void initShapeProperties()
	{
		float width = this.frameProperties.getSize().getX();
		float height = this.frameProperties.getSize().getY();
		
		// A zero width falls back to 5, so a frame of size (0, 40) becomes a 5 by 40 shape; a zero
		// height is kept.
		if(width == 0)
			width = 5;
		
		this.sp = new ShapeProperties();
		
		this.sp.width = width;
		this.sp.height = height;
		
		this.sp.setStroked(false);
		this.sp.setFilled(false);
		
		this.setHeight(height);
		this.setWidth(width);
	}

	public void addTextBox(DocxRender render) throws InterruptedException
	{
		DocxTextBox textBox = new DocxTextBox(render, this);
		textBox.isFrame = true;
		// Right alignment adjusts the position before setTextBox, so the text box lands on the
		// adjusted point rather than the anchor point.
		alignRightEdge(render);
		this.setTextBox(textBox);
		updateAnchorFlags(textBox);
	}

	private void alignRightEdge(DocxRender render) 
	{
		if(this.frameProperties.xAlign != null && this.frameProperties.xAlign.equals("right"))
		{
			// The distance given to move is page width minus frame width minus the current x; a
			// page 600 wide, a frame 100 wide and x 50 give 450.
			float xPos = render.currPage.getWidth() - this.frameProperties.getSize().getX() - this.getPosition().getX();
			this.getPosition().move(new Point(xPos, 0));		
		}		
	}

	private void updateAnchorFlags(DocxTextBox textBox)
	{
		//  Avoid text wrapping at the right margin.
		if(this.frameProperties.gethRule().equals("auto"))
		{
			textBox.getBarriers().remove(textBox.getBarrier(Barrier.Type.RIGHTMARGIN));			
		}
		
		// If the frame is not anchored to a PARAGRAPH horizontally, clear the paraAnchX flag
		if(this.frameProperties.getHAnchor() == null || !this.frameProperties.getHAnchor().equals(DocxFrameProp.HAnchorType.PARAGRAPH))
		{
			this.setParaAnchX(false);
		}
		// If the frame is not anchored to a PARAGRAPH vertically, clear the paraAnchY flag
		if(this.frameProperties.getVAnchor() == null || !this.frameProperties.getVAnchor().equals(DocxFrameProp.VAnchorType.PARAGRAPH))
		{
			this.setParaAnchY(false);
		}
	}

	private void computePosition(DocxRender render)
	{
		DocxFrameProp.VAnchorType verticalAnchorType = this.frameProperties.getVAnchor();
		DocxFrameProp.HAnchorType horizontalAnchorType = this.frameProperties.getHAnchor();

		// A missing vertical anchor means the page; a missing horizontal anchor means the margin
		// unless an explicit x exists, then the page.
		if(verticalAnchorType == null)
		{
			verticalAnchorType = DocxFrameProp.VAnchorType.PAGE;
		}

		if(horizontalAnchorType == null)
		{
			if(this.frameProperties.getXPosition() == null)
				horizontalAnchorType = DocxFrameProp.HAnchorType.MARGIN;
			else
				horizontalAnchorType = DocxFrameProp.HAnchorType.PAGE;
		}
		
		float yOffset = this.getVerticalAnchorOffset(verticalAnchorType, render);
		float xOffset = this.getHorizontalAnchorOffset(horizontalAnchorType, render);
		
		// Missing offsets count as 0: no anchors, x 100 and no y give (100, 0), while no anchor
		// and no x with a container left margin of 72 give x 72.
		float x = this.frameProperties.getXPosition() != null ? this.frameProperties.getXPosition() : 0;
		float y = this.frameProperties.getYPosition() != null ? this.frameProperties.getYPosition() : 0;
	
		this.pos = new Point(xOffset + x, yOffset + y);
	}

	private float getVerticalAnchorOffset(DocxFrameProp.VAnchorType anchorType, DocxRender render)
	{
		switch(anchorType)
		{
			// Before the current paragraph has a position, the container's cursor stands in for
			// it.
			case PARAGRAPH:
			case TEXT:
				if(render.currContainer.currParagraph != null && render.currContainer.currParagraph.getPosition() != null)
					return render.currContainer.currParagraph.getPosition().getY(); 
				else 
					return render.currContainer.getCurrPosition().getY(); 
					
			case MARGIN:
				return render.currContainer.getTop();
			case PAGE:
				return 0;
			default:
				return 0;
		}
	}

	private float getHorizontalAnchorOffset(DocxFrameProp.HAnchorType anchorType, DocxRender render)
	{
		switch(anchorType)
		{
			case MARGIN:
				return render.currContainer.margins.getLeft();
			case COLUMN:
				// While a header is written the page left margin is used; otherwise column numbers
				// are 1-based, so column 2 reads index 1 and the number must be at least 1.
				if(render.writingHeader || render.writingHeader)
					return render.currPage.margins.getLeft();
				
				if(render.currPage.hasColumns())
				{
					return render.currPage.columns.get(render.currColumnNumber - 1).getOffset().getX();
				} else {
					return render.currPage.margins.getLeft();
				}
			case PAGE:
				return 0;
			default:
				return 0;
		}
	}

}
