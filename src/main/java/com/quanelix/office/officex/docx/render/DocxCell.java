package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.table.DocxTableData;
import com.quanelix.office.officex.docx.parse.table.DocxTableStyleData;
import com.quanelix.office.officex.docx.parse.table.DocxTc;
import com.quanelix.office.officex.docx.parse.table.DocxTr;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Border;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Margin;

import java.util.ArrayList;

/**
 * One table cell. It covers the grid from topLeft to botRight (column in x, row in y, both
 * inclusive). Its content is laid out from the cell origin (0, 0); the table then moves the cell,
 * and the content with it, to its place. The width comes from the grid columns and the height
 * from the rows the cell spans, so the cell always matches the current row heights.
 */
public class DocxCell extends DocxContainer
{
	private DocxTable table;
	private Point topLeft;
	private Point botRight;
	private DocxTc cellData;
	private DocxTr rowData;

	public DocxCell(DocxTable table, Point grid, DocxTc tc, DocxTr tr, DocxRender render) throws InterruptedException
	{
		super(render);
		this.table = table;
		this.cellData = tc;
		this.rowData = tr;
		this.topLeft = new Point(grid.getX(), grid.getY());
		// A gridSpan below 1 counts as 1, so botRight is never left of topLeft. Example: grid
		// column 2 with span 3 covers columns 2 to 4.
		int span = 1;
		if (tc.getTcPr() != null && tc.getTcPr().getGridSpan() != null)
			span = Math.max(1, tc.getTcPr().getGridSpan().intValue());
		// A new cell covers one row. vMerge extends it downwards.
		this.botRight = new Point(grid.getX() + span - 1, grid.getY());
		setBorders(new Borders());
		// Default cell margins: 0.08 inch left and right, none at top and bottom.
		float side = OfficeHelper.unitsToPixF("0.08in", render.getResolution());
		setMargins(new Margin(side, side, 0, 0));
		// calcWidth reads the table's column widths, so table must be set first. setUpBarriers
		// uses the width and must come after it.
		setWidth(calcWidth());
		setUpBarriers();
	}

	/**
	 * A copy with the same table, grid area, data, margins, borders and size but no content,
	 * placed at the origin; used when a table is split between pages.
	 */
	public DocxCell(DocxCell cell, int pageNumber) throws InterruptedException
	{
		super(cell.getRender());
		this.table = cell.table;
		this.cellData = cell.cellData;
		this.rowData = cell.rowData;
		this.topLeft = cell.topLeft.copy();
		this.botRight = cell.botRight.copy();
		// Borders are copied, so changing one cell's borders leaves the other's alone. The
		// source's margins must be non-null.
		setBorders(cell.getBorders() == null ? new Borders() : cell.getBorders().copy());
		setMargins(new Margin(cell.getMargins().getLeft(), cell.getMargins().getRight(), cell.getMargins().getTop(),
				cell.getMargins().getBottom()));
		setWidth(cell.getWidth());
		setPageNumber(pageNumber);
		setUpBarriers();
		getCurrPosition().setX(getMargins().getLeft());
		getCurrPosition().setY(getMargins().getTop());
	}

	private float calcWidth()
	{
		float w = 0;
		ArrayList<Float> cols = table.getColWidths();
		// Columns past the end of the list add nothing. Example: widths 100, 150 and 200 with
		// columns 1 to 2 give 350.
		for (int c = (int) topLeft.getX(); c <= (int) botRight.getX() && c < cols.size(); c++)
			w += cols.get(c).floatValue();
		return w;
	}

	/**
	 * Left and right margin barriers keep the text inside the cell; the top barrier covers the
	 * top margin. There is no bottom barrier: the cell grows with its content.
	 */
	private void setUpBarriers()
	{
		// The barriers depend on width and margins, so this must run again after either one
		// changes.
		getBarriers().clear();
		Barrier left = new Barrier(new Point(0, 0), getMargins().getLeft(), Float.MAX_VALUE);
		left.type = Barrier.Type.LEFTMARGIN;
		getBarriers().add(left);
		Barrier right = new Barrier(new Point(getWidth() - getMargins().getRight(), 0), Float.MAX_VALUE, Float.MAX_VALUE);
		right.type = Barrier.Type.RIGHTMARGIN;
		getBarriers().add(right);
		Barrier top = new Barrier(new Point(0, 0), getWidth(), getMargins().getTop());
		top.type = Barrier.Type.TOPMARGIN;
		getBarriers().add(top);
	}

	/**
	 * Prepares the cell just before its content is laid out: the style and page number are taken
	 * from the renderer as they are now, and layout starts inside the margins.
	 */
	public void setUp()
	{
		// The renderer's style object is taken as is, not copied.
		setActiveStyle(getRender().activeStyle);
		setPageNumber(getRender().currPageNumber);
		setCurrParagraph(null);
		setCurrLine(null);
		setCurrLineContent(null);
		getCurrPosition().setX(getMargins().getLeft());
		getCurrPosition().setY(getMargins().getTop());
	}

	/** A continued vertical merge: the cell takes in one more row. */
	public void vMerge()
	{
		botRight.setY(botRight.getY() + 1);
	}

	/** True when the grid position (column, row) lies in this cell. */
	public boolean containsPos(Point p)
	{
		return p.getX() >= topLeft.getX() && p.getX() <= botRight.getX() && p.getY() >= topLeft.getY()
				&& p.getY() <= botRight.getY();
	}

	/**
	 * Grows the last row the cell spans so that the content and margins fit. Rows with an exact
	 * height rule keep their height.
	 */
	public void updateTable()
	{
		ArrayList<Float> rows = table.getRowHeights();
		int last = (int) botRight.getY();
		if (last >= rows.size())
			return;
		// The exact rule is honoured only for a cell in one row. A vertically merged cell still
		// grows its last row.
		if (rowData != null && rowData.getTrPr() != null && "exact".equals(rowData.getTrPr().trHeightRule)
				&& topLeft.getY() == botRight.getY())
			return;
		// Example: content 50, margins 0 and spanned rows of 20 and 20 give a shortfall of 10, so
		// the last row becomes 30.
		float needed = calcContentHeight() + getMargins().getTop() + getMargins().getBottom();
		float have = 0;
		for (int r = (int) topLeft.getY(); r <= last; r++)
			have += rows.get(r).floatValue();
		if (needed > have)
			rows.set(last, Float.valueOf(rows.get(last).floatValue() + needed - have));
	}

	/** The height of the rows the cell spans. */
	@Override
	public float getHeight()
	{
		// Before a table is set, the stored height field is used.
		if (table == null)
			return height;
		float h = 0;
		ArrayList<Float> rows = table.getRowHeights();
		for (int r = (int) topLeft.getY(); r <= (int) botRight.getY() && r < rows.size(); r++)
			h += rows.get(r).floatValue();
		return h;
	}

	/**
	 * The fill of the cell shading, or null when the cell is not shaded: the cell's own, else that
	 * of the conditional formats of the table style that apply to the cell (as the table's
	 * tblLook selects them), the later in CONDITIONS winning.
	 */
	public Color getShadingColor()
	{
		// The cell's own shd wins even when its fill is null, and in that case no style shading is
		// looked up.
		if (cellData != null && cellData.getTcPr() != null && cellData.getTcPr().shd != null)
			return cellData.getTcPr().shd.fill;
		if (table == null || table.getTableStyles() == null || table.getDocxTbl() == null
				|| table.getDocxTbl().getTblData() == null)
			return null;
		Color fill = null;
		// The order of CONDITIONS sets precedence: first and last rows or columns override the
		// bands.
		for (String type : CONDITIONS) {
			DocxTableStyleData cond = table.getTableStyles().get(type);
			if (cond != null && cond.tcPr != null && cond.tcPr.shd != null && cond.tcPr.shd.fill != null
					&& appliesTo(type, table.getDocxTbl().getTblData()))
				fill = cond.tcPr.shd.fill;
		}
		return fill;
	}

	private static final String[] CONDITIONS = {"band1Vert", "band2Vert", "band1Horz", "band2Horz", "firstCol",
			"lastCol", "firstRow", "lastRow"};

	private boolean appliesTo(String type, DocxTableData look)
	{
		// The last-row and last-column checks use botRight, so a merged cell reaching the end
		// counts as last.
		int row = (int) topLeft.getY(), col = (int) topLeft.getX();
		boolean first = look.look(0x20) && row == 0;
		boolean last = look.look(0x40) && (int) botRight.getY() == table.getRowHeights().size() - 1;
		boolean firstC = look.look(0x80) && col == 0;
		boolean lastC = look.look(0x100) && (int) botRight.getX() == table.getColWidths().size() - 1;
		// bands are counted after a first row or column that has its own format
		int bandRow = row - (look.look(0x20) ? 1 : 0), bandCol = col - (look.look(0x80) ? 1 : 0);
		switch (type) {
		case "firstRow": return first;
		case "lastRow": return last;
		case "firstCol": return firstC;
		case "lastCol": return lastC;
		// Bit 0x200 turns horizontal bands off, and 0x400 turns off vertical bands. Example: with
		// 0x20 set, row 1 gives bandRow 0 and so band1Horz.
		case "band1Horz": return !look.look(0x200) && !first && !last && bandRow % 2 == 0;
		case "band2Horz": return !look.look(0x200) && !first && !last && bandRow % 2 == 1;
		case "band1Vert": return !look.look(0x400) && !firstC && !lastC && bandCol % 2 == 0;
		default: return !look.look(0x400) && !firstC && !lastC && bandCol % 2 == 1;
		}
	}

	@Override
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		// shading below the content, borders above it
		Color shade = getShadingColor();
		if (shade != null && getPosition() != null)
			new Rectangle(getPosition(), getWidth(), getHeight(), shade).draw(renderInfo);
		// content laid out from the top is moved down for w:vAlign center or bottom while drawn
		float shift = getPosition() == null ? 0 : vAlignShift();
		// The shift is undone after drawing, so the stored layout positions stay unchanged.
		if (shift > 0)
			move(new Point(0, shift));
		super.draw(renderInfo);
		if (shift > 0)
			move(new Point(0, -shift));
		drawBorders(renderInfo);
	}

	/** The free space below the content for "bottom", half of it for "center", else 0. */
	private float vAlignShift()
	{
		String vAlign = cellData == null || cellData.getTcPr() == null ? null : cellData.getTcPr().vAlign;
		if (!"center".equals(vAlign) && !"bottom".equals(vAlign))
			return 0;
		// Example: height 100, content 40 and bottom margin 0 leave 60 free, so center shifts by
		// 30.
		float free = getHeight() - calcContentHeight() - getMargins().getBottom();
		return "center".equals(vAlign) ? free / 2 : free;
	}

	private void drawBorders(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		Borders b = getBorders();
		if (b == null || getPosition() == null)
			return;
		float x = getPosition().getX();
		float y = getPosition().getY();
		float w = getWidth();
		float h = getHeight();
		if (b.topBorder != null)
			drawEdge(renderInfo, b.topBorder, new Point(x, y), w, b.topBorder.getWidth());
		if (b.leftBorder != null)
			drawEdge(renderInfo, b.leftBorder, new Point(x, y), b.leftBorder.getWidth(), h);
		// The right and bottom edges start at the far side, so they lie just outside the cell's
		// width and height.
		if (b.rightBorder != null)
			drawEdge(renderInfo, b.rightBorder, new Point(x + w, y), b.rightBorder.getWidth(), h);
		if (b.bottomBorder != null)
			// widened by its own thickness so it closes the corner under the right border
			drawEdge(renderInfo, b.bottomBorder, new Point(x, y + h), w + b.bottomBorder.getWidth(),
					b.bottomBorder.getWidth());
	}

	private void drawEdge(OfficePageRenderInfo renderInfo, Border border, Point p, float w, float h)
			throws InterruptedException
	{
		// A zero or negative thickness draws nothing.
		if (w <= 0 || h <= 0)
			return;
		Color c = border.getColor() != null ? border.getColor() : new Color(java.awt.Color.BLACK);
		new Rectangle(p, w, h, c).draw(renderInfo);
	}

	public ArrayList<BlockLevelContent> getBLC()
	{
		return getBlc();
	}

	public Point getTopLeft()
	{
		return topLeft;
	}

	public Point getBotRight()
	{
		return botRight;
	}

	public DocxTc getCellData()
	{
		return cellData;
	}

	public DocxTr getRowData()
	{
		return rowData;
	}

	public void setTable(DocxTable table)
	{
		this.table = table;
	}

	@Override
	public String toString()
	{
		String ret = "[cell " + (int) topLeft.getX() + "," + (int) topLeft.getY() + "]";
		for (BlockLevelContent b : getBlc())
			ret += b.toString();
		return ret;
	}
}
