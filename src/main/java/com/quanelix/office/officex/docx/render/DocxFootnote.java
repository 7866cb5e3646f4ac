package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.Margin;

/**
 * The text of one footnote, laid out in a container as wide as the text area of the current
 * page, from (0, 0); the page places it above its bottom margin once its height is known
 * (calcContentHeight).
 */
public class DocxFootnote extends DocxContainer
{
	public DocxFootnote(DocxRender render) throws InterruptedException
	{
		super(render);
		DocxPage page = render.currPage;
		// For example, a page 612 wide with side margins of 72 gives a footnote 468 wide.
		float width = page.getWidth() - page.getMargins().getLeft() - page.getMargins().getRight();
		setWidth(width);
		setHeight(page.getHeight());
		setMargins(new Margin(0, 0, 0, 0));
		setPosition(new Point(0, 0));
		Barrier left = new Barrier(new Point(0, 0), 0, Float.MAX_VALUE);
		left.type = Barrier.Type.LEFTMARGIN;
		getBarriers().add(left);
		// The right barrier starts at that width and reaches far to the right.
		Barrier right = new Barrier(new Point(width, 0), Float.MAX_VALUE, Float.MAX_VALUE);
		right.type = Barrier.Type.RIGHTMARGIN;
		getBarriers().add(right);
	}
}
