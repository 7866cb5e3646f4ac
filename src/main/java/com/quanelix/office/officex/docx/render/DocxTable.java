/*
 * Lays out a parsed DOCX table as a grid of DocxCell objects, where each cell knows its grid span
 * (topLeft and botRight hold column and row indexes) and row heights and column widths are summed
 * to place cells on the page. The constructor builds rows and cells from the parsed rows, handling
 * gridBefore, gridSpan and vertical merges, then assigns borders and records whether any row has a
 * height. setupHeightlessTable derives row heights from content, and calcPosition works out an
 * inline or floating position relative to the parent container. splitIntoTwoTables cuts the table
 * at a height limit into two tables, dividing the straddling row's content line by line and
 * recursing into nested tables. That work reads and temporarily changes the render's
 * currContainer, currPage and containerDepth.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.table.DocxFloatingTableData;
import com.quanelix.office.officex.docx.parse.table.DocxTableStyleData;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;
import com.quanelix.office.officex.docx.parse.table.DocxTc;
import com.quanelix.office.officex.docx.parse.table.DocxTr;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.ArrayList;
import java.util.Hashtable;

public class DocxTable extends OnScreen implements BlockLevelContent {

	/**
	 * Parsed source table; the split creates its two tables from this same object.
	 */
	private DocxTbl docxTbl;
	/**
	 * Cells in build order; findCellAt returns the first match in this order.
	 */
	private ArrayList<DocxCell> cells;
	/**
	 * One height per grid row, indexed by row; getHeight is their sum and cell y offsets are
	 * partial sums.
	 */
	private ArrayList<Float> rowHeights;
	/**
	 * Column widths indexed by grid column, starting from the parsed tblGrid list;
	 * buildRowsAndCells may append to it when a row reaches past the grid.
	 */
	private ArrayList<Float> colWidths;
	/**
	 * Optional barrier that move shifts along with the cells; it may be null.
	 */
	private Barrier barrier;
	/**
	 * True when every row height is zero; updateNoRowHeights sets it and setupHeightlessTable
	 * clears it once heights are computed.
	 */
	private boolean noRowHeights;
	/**
	 * Set by calcPosition: true only when the table has tblpPr floating data.
	 */
	private boolean floating;
	private boolean wrapAroundText;
	private DocxRender render;
	private Hashtable<String, DocxTableStyleData> tableStyles;
	/**
	 * Container whose position is the origin for the value calcPosition returns.
	 */
	private DocxContainer parent;
	/**
	 * Set from bidiVisual; when true, a cell's x offset is the sum of the columns to its right,
	 * mirroring the layout.
	 */
	public boolean isBidi;
	
	public ArrayList<DocxCell> getCells() {
		return this.cells;
	}

	public void setCells(ArrayList<DocxCell> cells) {
		this.cells = cells;
	}

	public ArrayList<Float> getRowHeights() {
		return this.rowHeights;
	}

	public void setRowHeights(ArrayList<Float> rowHeights) {
		this.rowHeights = rowHeights;
	}

	public ArrayList<Float> getColWidths() {
		return this.colWidths;
	}

	public void setColWidths(ArrayList<Float> colWidths) {
		this.colWidths = colWidths;
	}

	public DocxTbl getDocxTbl() {
		return this.docxTbl;
	}

	public void setDocxTbl(DocxTbl docxTbl) {
		this.docxTbl = docxTbl;
	}

	public DocxRender getRender() {
		return this.render;
	}

	public void setRender(DocxRender render) {
		this.render = render;
	}

	public DocxContainer getParent() {
		return this.parent;
	}

	public void setParent(DocxContainer parent) {
		this.parent = parent;
	}

	public Barrier getBarrier() {
		return this.barrier;
	}

	public void setBarrier(Barrier barrier) {
		this.barrier = barrier;
	}

	public boolean isNoRowHeights() {
		return this.noRowHeights;
	}

	public void setNoRowHeights(boolean noRowHeights) {
		this.noRowHeights = noRowHeights;
	}

	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	public boolean isFloating() {
		return this.floating;
	}

	public boolean isWrapAroundText() {
		return this.wrapAroundText;
	}

	public void setWrapAroundText(boolean wrapAroundText) {
		this.wrapAroundText = wrapAroundText;
	}

	public Hashtable<String, DocxTableStyleData> getTableStyles() {
		return this.tableStyles;
	}

	public void setTableStyles(Hashtable<String, DocxTableStyleData> tableStyles) {
		this.tableStyles = tableStyles;
	}

	/**
	 * Appends the cell, then lets it call updateTable so it can react to its table; the split uses
	 * this to fill its two new tables.
	 */
	public void addCell(DocxCell cell) {
		getCells().add(cell);
		cell.updateTable();
	}

	@Override
	public float getHeight() {
		// Sums every row height, so a table with rows of 10 and 20 reports 30; with no rows it
		// reports 0.
		float height = 0.0F;
		for (Float row : this.rowHeights) {
			height += row.floatValue();
		}
		return height;
	}

	@Override
	public float getWidth() {
		// Sums every column width in the same way as getHeight.
		float width = 0.0F;
		for (Float col : getColWidths()) {
			width += col.floatValue();
		}
		return width;
	}

	/**
	 * Steps run in a fixed order: borders are set up from the style before tblBorders is layered
	 * on, cells must exist before setCellBorders can compare them with the row and column counts,
	 * and updateNoRowHeights needs every row height to be added first.
	 */
	public DocxTable(DocxTbl docxTable, Hashtable<String, DocxTableStyleData> tableStyles, DocxRender render, DocxContainer container)
			throws InterruptedException {
		setParent(container);
		// pos is still null here, so setPosition only stores the point and moves nothing.
		setPosition(new Point(container.currPosition.getX(), container.currPosition.getY()));
		setRender(render);
		setTableStyles(tableStyles);
		setDocxTbl(docxTable);
		this.isBidi = (docxTable.getTblData() != null) && (docxTable.getTblData().bidiVisual != null) && (docxTable.getTblData().bidiVisual.booleanValue());
		if (docxTable.getTblGrid() != null) {
			setColWidths(docxTable.getTblGrid());
		} else {
			setColWidths(new ArrayList());
		}
		setCells(new ArrayList());
		setRowHeights(new ArrayList());
		setUpBorders();
		getBorders().addInfo(getDocxTbl().getTblData().tblBorders);
		buildRowsAndCells();
		setCellBorders();
		updateNoRowHeights();
	}

	/**
	 * Copies only the render, styles, source table and column grid; position, parent, borders and
	 * cells are not carried over, so the first setPosition stores the point directly.
	 */
	public DocxTable(DocxTable oldTable) {
		setRender(oldTable.getRender());
		setTableStyles(oldTable.getTableStyles());
		setDocxTbl(oldTable.getDocxTbl());
		if (oldTable.getDocxTbl().getTblGrid() != null) {
			setColWidths(oldTable.getDocxTbl().getTblGrid());
		} else {
			setColWidths(new ArrayList());
		}
		setCells(new ArrayList());
		setRowHeights(new ArrayList());
	}

	@Override
	public void draw(OfficePageRenderInfo renderInfo)
			throws InterruptedException {
		// Drawing is delegated cell by cell; this method draws nothing for the table itself.
		for (DocxCell cell : getCells()) {
			cell.draw(renderInfo);
		}
	}

	@Override
	public void setPosition(Point position)
			throws InterruptedException {
		// The first call stores the point; later calls turn it into an offset and call move, so
		// cells and barrier follow. For example, from (10,20) to (15,50) calls move(5,30).
		if (this.pos == null) {
			this.pos = new Point(position.getX(), position.getY());
		} else {
			move(new Point(position.getX() - this.pos.getX(), position.getY() - this.pos.getY()));
		}
	}

	@Override
	public void move(Point offset)
			throws InterruptedException {
		// Applies the offset to the table, its barrier and every cell alike, so their relative
		// layout stays the same.
		float newX = getPosition().getX() + offset.getX();

		float newY = getPosition().getY() + offset.getY();

		this.pos = new Point(newX, newY);
		if (getBarrier() != null) {
			getBarrier().move(offset);
		}
		for (DocxCell cell : getCells()) {
			cell.move(offset);
		}
	}

	/**
	 * Gathers every cell that covers the row, including cells that reach into it through a
	 * vertical merge; the row is compared with the cells' grid row indexes.
	 */
	public ArrayList<DocxCell> getCellsInRow(int row) {
		ArrayList ret = new ArrayList();
		for (DocxCell cell : getCells()) {
			// This keeps any cell whose top row is at or before the index and whose bottom
			// row is at or after it.
			if ((cell.getTopLeft().getY() <= row) && (cell.getBotRight().getY() >= row)) {
				ret.add(cell);
			}
		}
		return ret;
	}

	public void setupHeightlessTable()
			throws InterruptedException {
		// Every row starts at zero, so while row r is computed the rows above it already hold
		// their final heights and the rows below add nothing.
		zeroRowHeights(0, getRowHeights().size());
		for (int row = 0; row < getRowHeights().size(); row++) {
			float maxHeightDif = 0.0F;
			for (DocxCell cell : getCells()) {
				// Needed height is content plus top and bottom margins.
				float height = cell.calcContentHeight() + cell.getMargins().getTop() + cell.getMargins().getBottom();

				float rowsOver = 0.0F;
				// Only a cell whose last row is this row adds to it, and only by what its earlier
				// rows do not already give. A cell spanning rows 0 to 1 that needs 50, with row 0
				// at 20, makes row 1 at least 30.
				if ((int) cell.getBotRight().getY() == row) {
					for (int spanningRow = (int) cell.getTopLeft().getY(); spanningRow < (int) cell.getBotRight().getY(); spanningRow++) {
						rowsOver += getRowHeights().get(spanningRow).floatValue();
					}
					if (height - rowsOver > maxHeightDif) {
						maxHeightDif = height - rowsOver;
					}
				}
			}
			// maxHeightDif starts at 0, so a row where no cell ends, or where every cell already
			// fits, stays 0.
			getRowHeights().set(row, Float.valueOf(maxHeightDif));
		}
		for (DocxCell cell : getCells()) {
			// colWidth and rowHeight hold absolute coordinates, starting from the table's own
			// position.
			float colWidth = getPosition().getX();

			float rowHeight = getPosition().getY();
			for (int i = 0; i < (int) cell.getTopLeft().getY(); i++) {
				rowHeight += getRowHeights().get(i).floatValue();
			}
			if (this.isBidi) {
				// right-to-left tables are offset by the columns right of the cell
				for (int i = getColWidths().size() - 1; i > (int) cell.getBotRight().getX(); i--) {
					colWidth += getColWidths().get(i).floatValue();
				}
			} else {
				for (int i = 0; i < (int) cell.getTopLeft().getX(); i++) {
					colWidth += getColWidths().get(i).floatValue();
				}
			}
			// Moves by the difference from the cell's current position, so the cell lands on the
			// computed point wherever it was before.
			cell.move(new Point(colWidth - cell.getPosition().getX(), rowHeight - cell.getPosition().getY()));
		}
		setNoRowHeights(false);
	}

	public void moveCells()
			throws InterruptedException {
		// Computes the same grid offsets as setupHeightlessTable but passes them to move as the
		// offset itself, so a cell ends on its grid slot when it starts at the origin.
		for (DocxCell cell : getCells()) {
			float colWidth = getPosition().getX();

			float rowHeight = getPosition().getY();
			int i;
			if (this.isBidi) {
				for (i = getColWidths().size() - 1; i > (int) cell.getBotRight().getX(); i--) {
					colWidth += getColWidths().get(i).floatValue();
				}
			} else {
				for (i = 0; i < (int) cell.getTopLeft().getX(); i++) {
					colWidth += getColWidths().get(i).floatValue();
				}
			}
			for (i = 0; i < (int) cell.getTopLeft().getY(); i++) {
				rowHeight += getRowHeights().get(i).floatValue();
			}
			cell.move(new Point(colWidth, rowHeight));
		}
	}

	/**
	 * Returns the table's position relative to the parent's position and sets the floating flag as
	 * a side effect. Without tblpPr the current position is kept, unless justification moves x:
	 * center gives (container width − table width) / 2, so a 400-wide table in a 600-wide
	 * container gets 100, and right also takes off the right margin.
	 */
	public Point calcPosition() {
		Point ret = new Point();
		if (getDocxTbl().getTblData().tblpPr == null) {
			setFloating(false);
			ret = new Point(getPosition().getX(), getPosition().getY());
			if (getDocxTbl().getTblData().justification != null) {
				if (getDocxTbl().getTblData().justification.equals("center")) {
					ret.setX((getRender().currContainer.getWidth() - getWidth()) / 2.0F);
				} else if (getDocxTbl().getTblData().justification.equals("right")) {
					ret.setX(getRender().currContainer.getWidth() - getRender().currContainer.getMargins().getRight() - getWidth());
				}
			}
		} else {
			DocxFloatingTableData tblpPr = getDocxTbl().getTblData().tblpPr;
			setFloating(true);

			// Missing anchors are written back into the parsed tblpPr as page, so the defaults
			// persist for later calls on the same table data.
			if (tblpPr.vertAnchor == null) {
				tblpPr.vertAnchor = "page";
			}
			if (tblpPr.horzAnchor == null) {
				tblpPr.horzAnchor = "page";
			}
			// Without an alignment keyword, x is the anchor reference plus tblpX. For page the
			// reference is the parent's x; for margin and text it is the parent's left margin
			// value alone.
			if (tblpPr.tblpXSpec == null) {
				Point relToPoint = new Point(0, 0);
				if (tblpPr.horzAnchor == null) {
					relToPoint.setX(getPosition().getX());
				} else if (tblpPr.horzAnchor.equals("page")) {
					relToPoint.setX(getParent().getPosition().getX());
				} else if (tblpPr.horzAnchor.equals("margin")) {
					relToPoint.setX(getParent().getMargins().getLeft());
				} else if (tblpPr.horzAnchor.equals("text")) {
					relToPoint.setX(getParent().getMargins().getLeft());
				}
				ret.setX(relToPoint.getX() + tblpPr.tblpX);
			} else {
				// With an alignment keyword, x comes from the anchor area's edges; when there is
				// no parent, x is 0.
				if (getParent() != null) {
					// "inside" and "outside" leave the x position unchanged
					if (tblpPr.horzAnchor.equals("margin")) {
						// The margin area runs from the parent's left margin to its right margin.
						// For center with a 500 margin width and a 600-wide table, x is xStart −
						// 50, so the overflow is split evenly.
						float margWidth = getParent().getWidth() - getParent().getMargins().getLeft() - getParent().getMargins().getRight();
						float xStart = getParent().getPosition().getX() + getParent().getMargins().getLeft();

						if (tblpPr.tblpXSpec.equals("center")) {
							if (getWidth() < margWidth) {
								ret.setX(xStart + (margWidth - getWidth()) / 2.0F);
							} else {
								ret.setX(xStart - (getWidth() - margWidth) / 2.0F);
							}
						} else if (tblpPr.tblpXSpec.equals("left")) {
							ret.setX(xStart);
						} else if (tblpPr.tblpXSpec.equals("right")) {
							ret.setX(xStart + margWidth - getWidth());
						}
					} else if (tblpPr.horzAnchor.equals("page")) {
						if (tblpPr.tblpXSpec.equals("center")) {
							if (getWidth() < getParent().getWidth()) {
								ret.setX(getParent().getPosition().getX() + (getParent().getWidth() - getWidth()) / 2.0F);
							} else {
								ret.setX(getParent().getPosition().getX() - (getWidth() - getParent().getWidth()) / 2.0F);
							}
						} else if (tblpPr.tblpXSpec.equals("left")) {
							ret.setX(getParent().getPosition().getX());
						} else if (tblpPr.tblpXSpec.equals("right")) {
							ret.setX(getParent().getPosition().getX() + getParent().getWidth() - getWidth());
						}

					} else if (tblpPr.horzAnchor.equals("text")) {
						if (tblpPr.tblpXSpec.equals("center")) {
							float margWidth = getParent().getWidth() - getParent().getMargins().getLeft() - getParent().getMargins().getRight();
							if (getWidth() < margWidth) {
								ret.setX(getParent().getPosition().getX() + getParent().getMargins().getLeft() + (margWidth - getWidth()) / 2.0F);
							} else {
								ret.setX(getParent().getPosition().getX() + getParent().getMargins().getLeft() - (getWidth() - margWidth) / 2.0F);
							}
						} else if (tblpPr.tblpXSpec.equals("left")) {
							ret.setX(getParent().getPosition().getX() + getParent().getMargins().getLeft());
						} else if (tblpPr.tblpXSpec.equals("right")) {
							ret.setX(getParent().getPosition().getX() + getParent().getWidth() - getParent().getMargins().getRight() - getWidth());
						}
					}
				} else {
					ret.setX(0.0F);
				}
			}
			// y uses the absolute offset tblpY when there is no alignment keyword or when the
			// table is anchored to text; the text reference is the current page's current y.
			if (tblpPr.tblpYSpec == null || (tblpPr.vertAnchor != null && tblpPr.vertAnchor.equals("text"))) {
				Point relToPoint = new Point(0,0);
				if (tblpPr.vertAnchor == null) {
					relToPoint.setY(getPosition().getY());
				} else if (tblpPr.vertAnchor.equals("page")) {
					relToPoint.setY(getParent().getPosition().getY());
				} else if (tblpPr.vertAnchor.equals("margin")) {
					relToPoint.setY(getParent().getMargins().getTop());
				} else if (tblpPr.vertAnchor.equals("text")) {
					relToPoint.setY(this.render.currPage.currPosition.getY());
				}
				ret.setY(relToPoint.getY() + tblpPr.tblpY);
			} else {
				// With an alignment keyword and a parent, y is placed inside the anchor area;
				// without a parent, y is 0.
				if (getParent() != null) {
					// "inline" leaves the y position unchanged
					if (tblpPr.vertAnchor.equals("margin")) {
						if (tblpPr.tblpYSpec.equals("bottom")) {
							ret.setY(getParent().getPosition().getY() + getParent().getHeight() - getParent().getMargins().getBottom() - getHeight());

						} else if (tblpPr.tblpYSpec.equals("center")) {
							float margHeight = getParent().getHeight() - getParent().getMargins().getTop() - getParent().getMargins().getBottom();
							if (margHeight > getHeight()) {
								ret.setY(getParent().getPosition().getY() + getParent().getMargins().getTop() + (margHeight - getHeight()) / 2.0F);
							} else {
								ret.setY(getParent().getPosition().getY() + getParent().getMargins().getTop() - (getHeight() - margHeight) / 2.0F);
							}
						} else if (tblpPr.tblpYSpec.equals("inside")) {
							ret.setY(getParent().getPosition().getY() + getParent().getMargins().getTop());

						} else if (tblpPr.tblpYSpec.equals("outside")) {
							ret.setY(getParent().getPosition().getY() + getParent().getHeight() - getHeight() - getParent().getMargins().getBottom());

						} else if (tblpPr.tblpYSpec.equals("top")) {
							ret.setY(getParent().getPosition().getY() + getParent().getMargins().getTop());
						}
					} else if (tblpPr.vertAnchor.equals("page")) {
						if (tblpPr.tblpYSpec.equals("bottom")) {
							// Page bottom alignment uses the parent's getBottom() added to its y,
							// minus the table height.
							ret.setY(getParent().getPosition().getY() + getParent().getBottom() - getHeight());
						} else if (tblpPr.tblpYSpec.equals("center")) {
							ret.setY(getParent().getPosition().getY() + (getParent().getHeight() - getHeight()) / 2.0F);
						} else if (tblpPr.tblpYSpec.equals("inside")) {
							ret.setY(getParent().getPosition().getY());
						} else if (tblpPr.tblpYSpec.equals("outside")) {
							ret.setY(getParent().getPosition().getY() + getParent().getHeight() - getHeight());
						} else if (tblpPr.tblpYSpec.equals("top")) {
							ret.setY(getParent().getPosition().getY());
						}
					}
				} else {
					ret.setY(0.0F);
				}
			}
		}
		// Both axes become relative to the parent's position; an absolute x of 150 with the parent
		// at x 50 gives 100.
		ret.setX(ret.getX() - getParent().getPosition().getX());
		ret.setY(ret.getY() - getParent().getPosition().getY());
		// The table indent is added only for left or unset justification, so centered and
		// right-aligned tables ignore it.
		if ((getDocxTbl().getTblData().tblInd != null)
				&& ((getDocxTbl().getTblData().justification == null) || (getDocxTbl().getTblData().justification.equals("left")))) {
			ret.setX(ret.getX() + getDocxTbl().getTblData().tblInd.getWidth());
		}
		return ret;
	}

	/**
	 * Runs two passes. The first gives each edge the table's outer border when it lies on the grid
	 * boundary and otherwise the inside border. The second layers each cell's own tcPr borders on
	 * top, or replaces all of them with text-box defaults when the cell has no tcPr. In a 3×3
	 * grid, the top-left cell gets the table's top and left borders, insideH at the bottom and
	 * insideV on the right.
	 */
	public void setCellBorders() {
		for (DocxCell cell : getCells()) {
			// Outer edges take the table's outer borders, and inner edges take the inside borders.
			// Horizontal edges use insideH and vertical edges use insideV.
			if (cell.getTopLeft().getY() == 0.0F) {
				cell.getBorders().topBorder = getBorders().topBorder;
			} else {
				cell.getBorders().topBorder = getBorders().insideH;
			}
			// The last row index comes from rowHeights, so the rows must already be built.
			if (cell.getBotRight().getY() == getRowHeights().size() - 1) {
				cell.getBorders().bottomBorder = getBorders().bottomBorder;
			} else {
				cell.getBorders().bottomBorder = getBorders().insideH;
			}
			if (cell.getTopLeft().getX() == 0.0F) {
				cell.getBorders().leftBorder = getBorders().leftBorder;
			} else {
				cell.getBorders().leftBorder = getBorders().insideV;
			}
			if (cell.getBotRight().getX() == getColWidths().size() - 1) {
				cell.getBorders().rightBorder = getBorders().rightBorder;
			} else {
				cell.getBorders().rightBorder = getBorders().insideV;
			}
		}

		// This pass runs after the first so that borders set on a cell win over the table's
		// borders.
		for (DocxCell cell : getCells()) {
			if (cell.getCellData().getTcPr() != null) {
				DocxBorderData[] borders = cell.getCellData().getTcPr().borders;
				cell.getBorders().addInfo(borders);
			} else {
				cell.setBorders(Borders.defaultTextBoxSetUp());
			}
		}
	}

	/**
	 * Walks the parsed rows in order. Each row adds its trHeight, or 0, then places cells left to
	 * right from column gridBefore, clamped to at least 0, moving on by each cell's gridSpan, at
	 * least 1. A row with gridBefore 1 and cells spanning 2 and 1 places them at columns 1 and 3.
	 */
	private void buildRowsAndCells()
			throws InterruptedException {
		for (int c = 0; c < getDocxTbl().getTblRows().size(); c++) {
			int row = c;
			int col = 0;

			DocxTr curr = getDocxTbl().getTblRows().get(c);

			if ((curr.getTrPr() != null) && (curr.getTrPr().getTrHeight() != null)) {
				getRowHeights().add(c, curr.getTrPr().getTrHeight());
			} else {
				getRowHeights().add(c, Float.valueOf(0.0F));
			}

			if ((curr.getTrPr() != null) && (curr.getTrPr().gridBefore != null)) {
				col = Math.max(0, curr.getTrPr().gridBefore.intValue());
			}
			for (int t = 0; t < curr.getCells().size(); t++) {
				DocxTc tcCurr = curr.getCells().get(t);

				// a continued vertical merge extends the cell above instead of adding a new one
				if ((tcCurr.getTcPr() == null) || (tcCurr.getTcPr().getvMerge() == null)
						|| ((!tcCurr.getTcPr().getvMerge().equals("continue")) && (!tcCurr.getTcPr().getvMerge().equals("")))
						|| (findCellAt(col, row - 1) == null)) {

					// Adds fixed-width columns until index col exists, so later width sums never
					// run past the list.
					if (col >= this.colWidths.size()) {
						for (int i = this.colWidths.size(); i <= col; i++) {
							this.colWidths.add(Float.valueOf(1000.0F));
						}
					}
					// The grid coordinates are passed as the cell's (column, row) top-left.
					DocxCell toAdd = new DocxCell(this, new Point(col, row), tcCurr, curr, getRender());
					getCells().add(toAdd);
					if ((tcCurr.getTcPr() != null) && (tcCurr.getTcPr().getGridSpan() != null)) {
						col += Math.max(1, tcCurr.getTcPr().getGridSpan().intValue());
					} else {
						col++;
					}

				} else {
					findCellAt(col, row - 1).vMerge();
					if ((tcCurr.getTcPr() != null) && (tcCurr.getTcPr().getGridSpan() != null)) {
						col += Math.max(1, tcCurr.getTcPr().getGridSpan().intValue());
					} else {
						col++;
					}
				}
			}
		}
	}

	/**
	 * Splits at an absolute y limit. Rows above the first row that crosses the limit go to the
	 * first table, rows below go to the second table placed at freshPoint, and the crossing row's
	 * cells are copied into both with their lines shared out. addPage moves everything in the
	 * second table to the next page number.
	 */
	public OfficeHelper.Pair<DocxTable, DocxTable> splitIntoTwoTables(float height, Point freshPoint, boolean addPage)
			throws InterruptedException {
		// Index of the first row with a non-zero height, or -1 if no row checked so far has one.
		int hasSeenNonZeroHeightRows = -1;
		int rowThatGoesOverRow = -1;

		float cumulativeY = getPosition().getY();

		for (int c = 0; c < this.rowHeights.size(); c++) {
			float originalRowHeight = this.rowHeights.get(c).floatValue();

			if ((hasSeenNonZeroHeightRows == -1) && (originalRowHeight != 0.0F)) {
				hasSeenNonZeroHeightRows = c;
			}

			// With the table at y 100, rows of 50 and a limit of 220, rows 0 and 1 end at 150 and
			// 200, and row 2 would end at 250, so row 2 is the crossing row.
			if (cumulativeY + originalRowHeight > height) {
				rowThatGoesOverRow = c;
				break;
			}
			cumulativeY += originalRowHeight;
		}

		float breakRowTop = getPosition().getY();

		for (int c = 0; c < rowThatGoesOverRow; c++) {
			breakRowTop += this.rowHeights.get(c).floatValue();
		}
		// The first part of the crossing row is the space from its top to the page bottom, never
		// below 0; the second part is what remains. With the top at 200, the bottom at 230 and a
		// row of 50, that gives 30 and 20.
		float tableH1End = Math.max(0.0F, this.render.currPage.getBottom() - breakRowTop);

		float tableH2Start = this.rowHeights.get(rowThatGoesOverRow).floatValue() - tableH1End;

		// Built with the full constructor from the same parsed table, then given this table's row
		// heights. Rows from the crossing row on are zeroed except the crossing row, which keeps
		// the part that fits.
		DocxTable table1 = new DocxTable(getDocxTbl(), getTableStyles(), this.render, getParent());
		table1.rowHeights.clear();
		for (int c = 0; c < this.rowHeights.size(); c++) {
			table1.rowHeights.add(this.rowHeights.get(c));
		}
		table1.setPosition(getPosition());
		table1.getCells().clear();
		table1.zeroRowHeights(rowThatGoesOverRow, this.rowHeights.size());
		table1.rowHeights.set(rowThatGoesOverRow, tableH1End);

		DocxTable table2 = new DocxTable(getDocxTbl(), getTableStyles(), this.render, getParent());
		table2.rowHeights.clear();

		for (int c = 0; c < this.rowHeights.size(); c++) {
			table2.rowHeights.add(this.rowHeights.get(c));
		}
		table2.setPosition(freshPoint);
		table2.getCells().clear();
		// Rows up to and including the crossing row are zeroed, then the crossing row gets the
		// remainder, so later rows sit just below it.
		table2.zeroRowHeights(0, rowThatGoesOverRow + 1);
		table2.rowHeights.set(rowThatGoesOverRow, tableH2Start);
		float parX;
		for (DocxCell cell : getCells())
			if ((cell.getTopLeft().getY() <= rowThatGoesOverRow) && (cell.getBotRight().getY() >= rowThatGoesOverRow)) {

				DocxCell c1Cell = new DocxCell(cell, cell.getRender().currPageNumber);
				c1Cell.setTable(table1);
				float cellX = table1.getPosition().getX();

				for (int c = 0; c < c1Cell.getTopLeft().getX(); c++) {
					cellX += table1.getColWidths().get(c).floatValue();
				}

				float cellY = table1.getPosition().getY();
				for (int c = 0; c < c1Cell.getTopLeft().getY(); c++) {
					cellY += table1.rowHeights.get(c).floatValue();
				}

				// Each copy starts at the origin and is moved later by its absolute grid offset,
				// which puts it at that point.
				c1Cell.setPosition(new Point(0.0F, 0.0F));

				DocxCell c2Cell = new DocxCell(cell, cell.getRender().currPageNumber);
				if (addPage) {
					c2Cell.setPageNumber(c2Cell.getPageNumber() + 1);
				}
				c2Cell.setTable(table2);

				c2Cell.setPosition(new Point(0.0F, 0.0F));

				boolean seenBreak = false;
				// Blocks are handled in order; once seenBreak is set, every later line and later
				// nested table goes to the second copy.
				for (BlockLevelContent currBLC : cell.getBLC()) {
					if ((currBLC instanceof Paragraph)) {
						Paragraph pCurr = (Paragraph) currBLC;
						ArrayList<Line> lines = new ArrayList(pCurr.getLines());
						Paragraph c1Paragraph = pCurr.clone();
						c1Paragraph.setPosition(
								new Point(c1Cell.getCurrPosition().getX(), c1Cell.getCurrPosition().getY()));
						c1Cell.setCurrParagraph(c1Paragraph);

						Paragraph c2Paragraph = pCurr.clone();
						c2Paragraph.setPosition(
								new Point(c2Cell.getCurrPosition().getX(), c2Cell.getCurrPosition().getY()));
						c2Cell.setCurrParagraph(c2Paragraph);

						parX = c1Paragraph.getPosition().getX();

						// A line's position is the first copy's fill point offset by the original
						// cell's position; the line crosses the bottom if its range contains the
						// current container's bottom or extends past it.
						for (Line l : lines) {
							Point lPos = new Point(c1Cell.getCurrPosition().getX(), c1Cell.getCurrPosition().getY());

							lPos.moveDown(cell.getPosition().getY());
							lPos.moveRight(cell.getPosition().getX());
							Range lRange = new Range(lPos, l.getWidth(), l.getHeight());

							boolean goesOverBottom = (lRange.containsYPosition(this.render.currContainer
									.getBottom()))
									|| (lRange.getyMax() > this.render.currContainer
											.getBottom());

							// An overflowing line still stays in the first copy when the crossing
							// row is the first non-zero row, the page has no blocks and the first
							// copy is still empty.
							if ((!seenBreak) && (goesOverBottom)
									&& (rowThatGoesOverRow == hasSeenNonZeroHeightRows)
									&& (this.render.currPage.getBlc().size() == 0)
									&& (c1Cell.getBlc().size() == 0) && (c1Cell.currParagraph != null)
									&& (c1Cell.currParagraph.lines.size() == 0)) {

								seenBreak = true;
								for (LineContent lCont : l.lineContent) {
									c1Cell.fitLineContent(lCont);

								}
							} else if ((!seenBreak) && (!goesOverBottom)) {
								for (LineContent lCont : l.lineContent) {
									c1Cell.fitLineContent(lCont);
								}
							} else {
								seenBreak = true;
								for (LineContent lCont : l.lineContent) {
									c2Cell.fitLineContent(lCont);
								}
							}
						}
						// The pending line and paragraph are flushed only when something was
						// fitted into that copy.
						if ((c1Cell.currParagraph.lines.size() != 0)
								|| ((c1Cell.currLine != null) && (c1Cell.currLine.lineContent.size() != 0))) {
							c1Cell.fitLine();
							c1Cell.fitParagraph();
						}
						if ((c2Cell.currParagraph.lines.size() != 0)
								|| ((c2Cell.currLine != null) && (c2Cell.currLine.lineContent.size() != 0))) {
							c2Cell.fitLine();
							c2Cell.fitParagraph();
						}

						// Resets the first copy's fill x to the paragraph's x before the next
						// block.
						c1Cell.currPosition.setX(parX);
					} else if ((currBLC instanceof DocxTable)) {
						DocxTable nestedTable = (DocxTable) currBLC;
						Point currPos = c1Cell.getCurrPosition();
						float parentY = nestedTable.getParent().getPosition().getY();

						// A nested table that ends above the limit goes whole into the first copy.
						// It goes whole into the second copy when the break is already past, when
						// it starts at or below the limit, or when it ends exactly on the limit.
						// Otherwise it is split.
						if (currPos.getY() + parentY + nestedTable.getHeight() < height) {
							Point nPos = new Point(currPos.getX() - nestedTable.getPosition().getX(),
									currPos.getY() - nestedTable.getPosition().getY());
							nestedTable.move(nPos);
							this.render.fitTable(nestedTable, c1Cell);
						} else if ((seenBreak) || (currPos.getY() + parentY >= height)
								|| (currPos.getY() + parentY + nestedTable.getHeight() <= height)) {
							Point nPos = new Point(c2Cell.getCurrPosition().getX() - nestedTable.getPosition().getX(),
									c2Cell.getCurrPosition().getY() - nestedTable.getPosition().getY());
							nestedTable.move(nPos);
							this.render.fitTable(nestedTable, c2Cell);

							seenBreak = true;
						} else {
							// To split a nested table, the cell is pushed as the current container
							// while it splits. Afterwards the entry below the top of the depth
							// list is restored as current and the pushed cell is removed.
							this.render.currContainer = cell;
							this.render.containerDepth.add(cell);
							OfficeHelper.Pair<DocxTable, DocxTable> tables = nestedTable.splitIntoTwoTables(height,
									new Point(0.0F, 0.0F), addPage);

							DocxTable first = tables.left;
							DocxTable second = tables.right;

							// The recursive split used (0,0) for its continuation, so both halves
							// are moved onto the fill points of the two copies before being
							// fitted.
							Point newFPos = new Point(c1Cell.getCurrPosition().getX() - first.getPosition().getX(),
									c1Cell.getCurrPosition().getY() - first.getPosition().getY());
							first.move(newFPos);

							Point newSPos = new Point(c2Cell.getCurrPosition().getX() - second.getPosition().getX(),
									c2Cell.getCurrPosition().getY() - second.getPosition().getY());
							second.move(newSPos);

							this.render.fitTable(first, c1Cell);
							this.render.fitTable(second, c2Cell);

							seenBreak = true;

							this.render.currContainer = this.render.containerDepth.get(this.render.containerDepth.size() - 2);

							this.render.containerDepth.remove(this.render.containerDepth.size() - 1);
						}

					}

				}

				// The second copy's x comes from table2's column sums, and its y is the top of the
				// second table, since the crossing row now starts it.
				float cellX2 = table2.getPosition().getX();
				for (int i = 0; i < c1Cell.getTopLeft().getX(); i++) {
					cellX2 += table2.getColWidths().get(i).floatValue();
				}
				table1.addCell(c1Cell);
				c1Cell.move(new Point(cellX, cellY));
				table2.addCell(c2Cell);
				c2Cell.move(new Point(cellX2, freshPoint.getY()));

			} else if (cell.getTopLeft().getY() < rowThatGoesOverRow) {
				cell.setTable(table1);
				table1.addCell(cell);
			} else if (cell.getTopLeft().getY() > rowThatGoesOverRow) {
				if (addPage) {
					cell.setPageNumber(cell.getPageNumber() + 1);
				}
				// Cells wholly below are moved onto table2's grid, where rows up to the crossing
				// row are zero and the crossing row holds its remainder. With table2 at y 0, a
				// remainder of 20 and rows of 50, a cell in the row two below the crossing row
				// lands at y 70.
				float parentXOffset = table2.getPosition().getX();

				int cellLeft = (int) cell.getTopLeft().getX();
				for (int c = 0; c < cellLeft; c++) {
					parentXOffset += table2.getColWidths().get(c).floatValue();
				}

				float parentYOffset = table2.getPosition().getY();
				int cellTop = (int) cell.getTopLeft().getY();
				for (int c = 0; c < cellTop; c++) {
					parentYOffset += table2.rowHeights.get(c).floatValue();
				}

				Point relPoint = new Point(parentXOffset - cell.getPosition().getX(),
						parentYOffset - cell.getPosition().getY());
				cell.move(relPoint);
				cell.setTable(table2);
				table2.addCell(cell);
			}

		if (table2.getCells().size() != 0) {
			DocxCell origCell = table2.getCells().get(0);

			// The second table's position is taken from its first cell.
			table2.pos = origCell.getPosition();

			boolean hasHeightRule = (origCell.getRowData() != null) && (origCell.getRowData().getTrPr() != null)
					&& (origCell.getRowData().getTrPr().trHeightRule != null);

			// A fixed layout whose first cell's row has a height rule keeps the remainder height
			// even if that row is empty.
			if ((this.docxTbl.getTblData().tblLayout.equals("fixed")) && (hasHeightRule)) {
				return new OfficeHelper.Pair<>(table1, table2);
			}

			boolean noOnTableCells = true;
			ArrayList<DocxCell> colCells = table2.getCellsInRow(rowThatGoesOverRow);
			for (DocxCell checkCell : colCells) {
				if (!checkCell.getBlc().isEmpty()) {
					noOnTableCells = false;
					break;
				}
			}

			// When no cell of the crossing row in the second table holds content, the remainder
			// collapses to 0 so no empty band is left.
			if (noOnTableCells) {
				table2.rowHeights.set(rowThatGoesOverRow, Float.valueOf(0.0F));
			}

		}

		return new OfficeHelper.Pair<>(table1, table2);
	}

	/**
	 * Zeroes the half-open range [start, end); both bounds must be valid row indexes.
	 */
	private void zeroRowHeights(int start, int end) {
		for (int i = start; i < end; i++)
			getRowHeights().set(i, Float.valueOf(0.0F));
	}

	/**
	 * Linear scan that returns the first cell whose grid area contains (x, y), or null.
	 */
	private DocxCell findCellAt(int x, int y) {
		Point pos = new Point(x, y);
		for (int i = 0; i < getCells().size(); i++) {
			if (getCells().get(i).containsPos(pos)) {
				return getCells().get(i);
			}
		}
		return null;
	}

	private void updateNoRowHeights() {
		// Ends true only if every height is zero; an empty list also gives true.
		setNoRowHeights(true);
		for (Float f : getRowHeights()) {
			if (f.floatValue() != 0.0F) {
				setNoRowHeights(false);
			}
		}
	}

	private void setUpBorders() {
		// The TableGrid style starts from the table border defaults, and any other style from
		// paragraph defaults; the constructor then layers tblBorders on top.
		if ((getDocxTbl().getTblData().tblStyle != null) && (getDocxTbl().getTblData().tblStyle.equals("TableGrid"))) {
			setBorders(Borders.defaultTableSetUp());
		} else
			setBorders(Borders.defaultParagraphSetUp());
	}

	@Override
	public String toString() {
		// Writes start and end markers around each cell's text, one cell per line.
		String ret = "\n----StartTable----";
		for (DocxCell cell : this.cells) {
			ret = ret.concat("\n" + cell.toString());
		}
		return ret + "\n----EndTable----";
	}
}
