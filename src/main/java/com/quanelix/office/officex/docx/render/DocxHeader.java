/*
 * Lays out a header's block-level content on the page and takes ownership of the result. The
 * constructor saves the render's and container's parsing and line state, lays the content out from
 * the page's original top-left margins, shifts paragraphs, tables and paragraph-anchored text
 * boxes up, moves graphics above the page edge down, then moves the page's blocks into its own
 * list and restores the saved state. getHeight measures the lowest block bottom.
 */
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

public class DocxHeader  
{
	private ArrayList<BlockLevelContent> content;
	
	public ArrayList<BlockLevelContent> getContent()
	{
		return this.content;
	}
	
	/**
	 * Distance subtracted from block and text box y values; 0 for an empty header.
	 */
	private float shift;
	
	public DocxHeader() 
	{
		this.content = new ArrayList<BlockLevelContent>();
	}

	public DocxHeader(DocxContainer container, DocxPage page, DocxRender render, float h, ArrayList<DocxBLC> content) throws InterruptedException
	{
		this.shift = h;
		this.content = new ArrayList<BlockLevelContent>();
		
		Stack<DocxBLC> currXMLBlcs = render.currXMLBlcs;
		DocxRun currXMLRun = render.currXMLRun;
		DocxParagraph currParagraph = container.getCurrParagraph();
		Line currLine = container.getCurrLine();
		LineContent currLineContent = container.getCurrLineContent();
		
		// The render later gets back this copy of the stack as it stood before layout, so pushes
		// and pops made while laying out the header do not persist.
		currXMLBlcs = (Stack<DocxBLC>)currXMLBlcs.clone();

		// A fresh paragraph and no line content make the header start its own paragraph instead of
		// continuing the body's.
		container.setCurrParagraph(new DocxParagraph());
		container.setCurrLineContent(null);
		
		container.getCurrPosition().setY(page.originalMargins.getTop());
		container.getCurrPosition().setX(page.originalMargins.getLeft());
		
		render.iterateThroughBLC(content);
		
		shiftParagraphs(page);
		shiftTextBoxes(page);
		offsetNegativeGraphics(page);
		
		// Runs after the shifts so the stored blocks hold their final positions; the page's block
		// list is then emptied.
		collectPageContent(page);

		container.setCurrLine(currLine);
		container.setCurrLineContent(currLineContent);
		container.setCurrParagraph(currParagraph);
			
		render.currXMLBlcs = currXMLBlcs;
		render.currXMLRun = currXMLRun;
	}

	private void collectPageContent(DocxPage page)
	{
		for(BlockLevelContent blc : page.getBlc())
		{
			this.getContent().add(blc);
		}
		
		page.getBlc().clear();
	}

	private void offsetNegativeGraphics(DocxPage page) throws InterruptedException
	{
		for(Graphics g : page.getAllGraphics())
		{
			// A graphic at y -15 is moved down by 15.
			if(g.getPosition().getY() < 0)
			{
				float yPos = -1 * g.getPosition().getY();
				g.move(new Point(0, yPos));
			}
		}
	}

	private void shiftParagraphs(DocxPage page) throws InterruptedException
	{
		for(BlockLevelContent blc : page.getBlc())
		{
			if(blc instanceof Paragraph)
			{
				((Paragraph)blc).move(new Point(0, -this.shift));
			}
			else if(blc instanceof DocxTable)
			{
				((DocxTable)blc).move(new Point(0, -this.shift));
			}
		}
	}
	
	private void shiftTextBoxes(DocxPage page) throws InterruptedException
	{
		for(DocxTextBox textBox : page.getTextBoxes())
		{
			if(textBox.getParentShape().paraAnchY)
				textBox.move(new Point(0, -this.shift));
		}
	}

	public float getHeight()
	{
		float height = 0;
		
		for (BlockLevelContent blc : this.getContent()) 
		{
			// Blocks without a position are skipped; blocks at y 10 with height 20 and y 40 with
			// height 15 give 55, and an empty header gives 0.
			if(blc.getPosition() == null)
				continue;
			
			if (blc.getPosition().getY() + blc.getHeight() > height) 
			{
				height = blc.getPosition().getY() + blc.getHeight();
			}
		}
		
		return height;
	}
}
