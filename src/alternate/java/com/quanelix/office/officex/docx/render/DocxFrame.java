/*
 * Builds an invisible rectangle for a docx frame and places a text box inside it. The
 * constructor's order matters: it sizes the rectangle, computes its position from the frame's
 * anchors and absolute offsets, and then creates the text box. The text box is shifted by that
 * final position, so it inherits any right alignment. Drawing outputs the unstroked, unfilled
 * rectangle followed by the text box.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.TextRectangle;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;

/**
 * A rectangle that contains a text-box and text if any.
 */
public class DocxFrame
   extends TextRectangle
{
	private DocxFrameProp frameProperties;
	
	public DocxFrameProp getFrameProperties() 
   {
		return frameProperties;
	}

	void setFrameProperties(DocxFrameProp frameProperties) 
   {
		this.frameProperties = frameProperties;
	}

   /**
    * Set only through setTextBox, which the constructor calls, so draw can rely on it being
    * present.
    */
   private DocxTextBox textbox;  

   
	public DocxTextBox getTextbox() 
   {
		return textbox;
	}

	public void setTextBox(DocxTextBox textbox) 
   {
		this.textbox = textbox;
      // This shifts the box by the frame's position. It must run after computePosition and
      // alignRightEdge, or the box would sit at the unadjusted origin.
      textbox.move(getPosition());
	}

	public DocxFrame(DocxFrameProp frameProp, DocxRender render)
   {
      setFrameProperties(frameProp);
		applyVerticalAnchor();
      computePosition(render);
      addTextBoxToFrame(render);
   }
   
   @Override
   public void draw(OfficePageRenderInfo renderInfo)
   {
      OfficeGraphics.addRect(renderInfo, getPosition(), this.sp);
      textbox.draw(renderInfo);
   }
	
	private void applyVerticalAnchor()
	{
		// Size X becomes the width and size Y the height. A zero width is replaced by 5 so the
		// frame never collapses.
		float frameHeight = frameProperties.getSize().getX();
		float frameWidth = frameProperties.getSize().getY();
		if (frameHeight == 0) frameHeight = 5;
		sp = new ShapeProperties();
		sp.width = frameHeight;
		sp.height = frameWidth;
		sp.setStroked(false);
		sp.setFilled(false);
		this.setHeight(frameWidth);
		this.setWidth(frameHeight);
	}
   
   public void addTextBoxToFrame(DocxRender render)
   {
      DocxTextBox textbox = new DocxTextBox(render, this);
      alignRightEdge(render);
      setTextBox(textbox);
		applyAnchors(textbox);
   }
   
   private void alignRightEdge(DocxRender render) 
   {
   	if (frameProperties.xAlign != null && frameProperties.xAlign.equals("right"))
   	{
   		// Shifting by (pageWidth - sizeX - currentX) puts the left edge at pageWidth - sizeX. For
   		// example, page 600, size 200 and X 50 give a shift of 350, so the frame ends at X 400.
   		float x = render.currPage.getWidth()-frameProperties.getSize().getX()-getPosition().getX();
   		getPosition().move(new Point(x,0));
   	}
	}

	private void applyAnchors(DocxTextBox textbox) 
   {
		// An automatic width drops the right-margin barrier, so text in the box is not stopped at
		// the margin.
		if (frameProperties.gethRule().equals("auto"))
		{
			textbox.getBarriers().remove(textbox.getBarrier(Barrier.Type.RIGHTMARGIN));
		}
		if (frameProperties.gethAnchor() == null || !frameProperties.gethAnchor().equals("paragraph"))
		{
			// Clearing this flag stops DocxHeader.shiftTextBoxes from shifting the box with header
			// content.
			setParaAnchX(false);
		}
		if (frameProperties.getvAnchor() == null || !frameProperties.getvAnchor().equals("paragraph"))
		{
			setParaAnchY(false);
		}
	}

	private void computePosition(DocxRender render) 
	{
		Float yOffset = 0f;
		Float xOffset = 0f;
		//Compute page values
		//default to page and margin in case values were not included
		String pageRelY = frameProperties.getvAnchor();
		String pageRelX = frameProperties.gethAnchor();
		if (pageRelY == null)
		{
			// When no horizontal anchor is given, an explicit X position is measured from the page
			// edge. Without one, X is measured from the margin.
			pageRelY = "page";
		}
		if (pageRelX == null)
		{
			if (frameProperties.getXPosition() != null)
			{
				pageRelX = "page";
			}
			else
			{
				pageRelX = "margin";
			}
		}

		//Apply y anchor
		if (pageRelY.equals("page"))
		{
			yOffset = 0f;
		}
		else if (pageRelY.equals("paragraph") || pageRelY.equals("text"))
		{
			if (render.currContainer.currParagraph != null && render.currContainer.getCurrParagraph().getPosition() != null)
			{
				// The frame is placed at the paragraph's Y when the paragraph is positioned, and
				// at the container's current Y otherwise. Any unrecognized anchor leaves the
				// offset at 0.
				yOffset = render.currContainer.currParagraph.getPosition().getY();
			}
			else
			{
				yOffset = render.currContainer.getCurrPosition().getY();
			}
		}
		else if (pageRelY.equals("margin"))
		{
			//TODO: Do I need to consider header and footer heights
			yOffset = render.currContainer.getTop();
		}
		//Apply x anchor
		if (pageRelX.equals("page"))
		{
			xOffset = 0f;
		}
		else if (pageRelX.equals("column"))
		{
			if (render.writingHeader || render.writingHeader)
			{
				xOffset = render.currPage.margins.getLeft();
			}
			else if (render.currPage.hasColumns())
			{
				// Column numbers are 1-based, so column 1 reads index 0.
				xOffset = render.currPage.columns.get(render.currColumnNumber-1).getOffset().getX();
			}
			else 
			{
				xOffset = render.currPage.margins.getLeft();
			}

		}
		else if (pageRelX.equals("margin"))
		{
			//x is relative to the left most part of the left margin, even if we are in a column
			xOffset = render.currContainer.margins.getLeft();
		}
		
		//Add absolute offsets
		float x = 0f;
		float y = 0f;
		if (frameProperties.getXPosition() != null)
		{
			x = frameProperties.getXPosition();
		}
		if (frameProperties.getYPosition() != null)
		{
			y = frameProperties.getYPosition();
		}
		// The absolute offset is added to the anchor base. For example, a 72 margin plus an X
		// position of 30 gives X 102.
		x += xOffset;
		y += yOffset;
		pos = new Point(x, y);
	}
}
