package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Footer content laid out on the page and then moved out of the page's block list into this
 * object. It is laid out from the top margin like a header, then moved down so that its last
 * line ends the footer distance (w:pgMar w:footer) above the page bottom.
 */
public class DocxFooter
{
	private ArrayList<BlockLevelContent> content;
	private float pageHeight;

	public ArrayList<BlockLevelContent> getContent()
	{
		return this.content;
	}

	public DocxFooter()
	{
		this.content = new ArrayList<BlockLevelContent>();
	}

	public DocxFooter(DocxContainer container, DocxPage page, DocxRender render, ArrayList<DocxBLC> blcs) throws InterruptedException
	{
		this.content = new ArrayList<BlockLevelContent>();
		// getHeight measures from this height, taken when the footer is laid out.
		this.pageHeight = page.renderPageHeight;

		// the body's layout state is kept and given back afterwards, as for the header
		Stack<DocxBLC> currXMLBlcs = (Stack<DocxBLC>) render.currXMLBlcs.clone();
		DocxRun currXMLRun = render.currXMLRun;
		DocxParagraph currParagraph = container.getCurrParagraph();
		Line currLine = container.getCurrLine();
		LineContent currLineContent = container.getCurrLineContent();

		container.setCurrParagraph(new DocxParagraph());
		container.setCurrLineContent(null);
		container.getCurrPosition().setY(page.originalMargins.getTop());
		container.getCurrPosition().setX(page.originalMargins.getLeft());

		// Everything in the page's block list after this call is treated as footer content, so the
		// list must hold only the footer's blocks here.
		render.iterateThroughBLC(blcs);

		float bottom = 0;
		for (BlockLevelContent blc : page.getBlc())
			if (blc.getPosition() != null)
				bottom = Math.max(bottom, blc.getPosition().getY() + blc.getHeight());
		Float distance = render.activeStyle.sectPr.pgMar.get("footer");
		// For example, a page height of 1000, a footer distance of 50 and content ending at 150
		// give a shift of 800, so the footer ends at 950. Without a distance it ends at the page
		// bottom.
		float shift = pageHeight - (distance != null ? distance : 0) - bottom;
		for (BlockLevelContent blc : page.getBlc()) {
			// Only paragraphs and tables are shifted. Other block types keep their laid-out
			// position but still join the footer.
			if (blc instanceof Paragraph)
				((Paragraph) blc).move(new Point(0, shift));
			else if (blc instanceof DocxTable)
				((DocxTable) blc).move(new Point(0, shift));
		}
		// Only text boxes anchored vertically to a paragraph follow the shift.
		for (DocxTextBox textBox : page.getTextBoxes())
			if (textBox.getParentShape().paraAnchY)
				textBox.move(new Point(0, shift));
		for (BlockLevelContent blc : page.getBlc())
			this.content.add(blc);
		// Clearing the list keeps the footer blocks from also being drawn as page body content.
		page.getBlc().clear();

		container.setCurrLine(currLine);
		container.setCurrLineContent(currLineContent);
		container.setCurrParagraph(currParagraph);
		render.currXMLBlcs = currXMLBlcs;
		render.currXMLRun = currXMLRun;
	}

	/** The room the footer takes at the bottom of the page: from its first line to the page bottom. */
	public float getHeight()
	{
		float top = -1;
		for (BlockLevelContent blc : this.content) {
			if (blc.getPosition() == null)
				continue;
			// The value -1 means no position seen yet, so a footer with no positioned block has
			// height 0. For example, a page height of 1000 with the first line at 940 gives 60.
			top = top < 0 ? blc.getPosition().getY() : Math.min(top, blc.getPosition().getY());
		}
		return top < 0 ? 0 : pageHeight - top;
	}
}
