package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Docx header is a container to organize the content 
 * of a header.
 */
public class DocxHeader 
{
	private float verticalOffset;
	
	private ArrayList<BlockLevelContent> content;
	
	public ArrayList<BlockLevelContent> getContent()
	{
		return content;
	}
	
	public DocxHeader()
	{
		content = new ArrayList<BlockLevelContent>();
	}
	
	/* Lays out the header content on the page starting at the original margins,
	 * shifts it up by the given offset and collects it into this header,
	 * restoring the render state afterwards.
	 */
	public DocxHeader(DocxContainer container, DocxPage page, DocxRender render, float contentHeight, ArrayList<DocxBLC> nestedBlc)
	{
		// The content height is the amount the laid-out blocks are shifted up afterwards.
		this.verticalOffset = contentHeight;
		content = new ArrayList<BlockLevelContent>();
		
		//Back up render information
		Stack oldStack = (Stack)render.currXMLBlcs.clone();
		DocxRun backupRun = render.currXMLRun;
		DocxParagraph 	oldParagraph = container.getCurrParagraph();
		Line				oldLine		 = container.getCurrLine();
		LineContent		oldContent 	 = container.getCurrLineContent();
		
		//Clear render information that we will be changing
		container.setCurrParagraph(new DocxParagraph());
		container.setCurrLineContent(null);
		// Layout starts at the page's original margins, not margins that may have been adjusted
		// for this header.
		container.getCurrPosition().setY(page.originalMargins.getTop());
		container.getCurrPosition().setX(page.originalMargins.getLeft());

		//Fill the header content list
		render.iterateThroughBLC(nestedBlc);
		// The shifts must run before collection, because collection empties the page's block list.
		shiftBlocks(page);
		shiftTextBoxes(page);
		shiftNegativeGraphics(page);
		collectContent(page);
		
		
		//Restore the render information
		container.setCurrLine(oldLine);
		container.setCurrLineContent(oldContent);
		container.setCurrParagraph(oldParagraph);
		render.currXMLBlcs	= oldStack;
		render.currXMLRun	= backupRun;
	}

	private void collectContent(DocxPage page) 
	{
		for (BlockLevelContent block : page.getBlc())
		{
			getContent().add(block);
		}
		page.getBlc().clear();
	}

	private void shiftNegativeGraphics(DocxPage page) 
	{
		for (Graphics graphic : page.getAllGraphics())
		{
			if (graphic.getPosition().getY() < 0)
			{
				// Graphics pushed above the page are moved down so their top sits at 0; for
				// example, Y of -12 moves down by 12.
				float amountToShift = graphic.getPosition().getY() * -1.0f;
				graphic.move(new Point(0.0f,amountToShift));
			}
		}
	}

	private void shiftBlocks(DocxPage page) 
	{
		for (BlockLevelContent blc : page.getBlc())
		{
			if (blc instanceof Paragraph)
			{
				((Paragraph)blc).move(new Point(0,-verticalOffset));				
			}
			else if (blc instanceof DocxTable)
			{
				((DocxTable)blc).move(new Point(0,-verticalOffset));
			}
		}
	}

	private void shiftTextBoxes(DocxPage page) 
	{
		for (DocxTextBox box : page.getTextBoxes())
		{			
			// Only text boxes anchored vertically to a paragraph follow the shifted text.
			if (box.getParentShape().paraAnchY)
			{
				box.move(new Point(0,-verticalOffset));		
			}			
		}
	}
	
	/**
	 * Returns the height of the header.  
	 * 
	 * @return The absolute height of this header.
	 */
	public float getHeight()
	{
		float height = 0;
		
		for (BlockLevelContent blc : getContent())
		{
			// Blocks without a position are skipped. The height is the lowest bottom edge,
			// measured from 0, and is 0 when there is no content.
			if (blc.getPosition() != null && blc.getPosition().getY() + blc.getHeight() > height)
			{
				height = (blc.getPosition().getY() + blc.getHeight());
			}
		}
		
		return height;
	}
}
