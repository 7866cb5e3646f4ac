/*
 * Builds a cell's four edge borders from parsed border entries, resolving each color through the
 * cell's sheet and turning style names into line widths, then draws every present edge as a line
 * along the cell's rectangle. For a merged cell, draw first reconciles each side against the cells
 * in the merge range, keeping an edge only when the cells along that side agree on it. The Borders
 * object belongs to this instance, is replaced when loading, and is rewritten field by field
 * during merging. The merged cells' own borders must therefore already be loaded before draw runs.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Border;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.xlsx.parse.XlsxBorder;
import com.quanelix.office.officex.xlsx.parse.XlsxBorderLoc;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;

public class XlsxCellBorder {

	XlsxCell cell;
	Borders borders;

	public Borders getBorders() {
		return borders;
	}

	public void setBorders(Borders borders) {
		this.borders = borders;
	}

	public void setParentCell(XlsxCell cell) {
		this.cell = cell;
	}

	public XlsxCellBorder(XlsxCell cell, XlsxBorder xlsxBorder) {
		setParentCell(cell);
		loadBorders(xlsxBorder);
	}
	
	public XlsxCellBorder(XlsxCell cell) {
		setParentCell(cell);
		setBorders(new Borders());
	}

	/**
	 * Merging must come before drawing because it can replace or clear edges; calling drawBorders
	 * on its own for a merged cell draws only the borders loaded for that single cell.
	 */
	public void draw(OfficePageRenderInfo OPRI) {
		mergeBorders();
		drawBorders(OPRI);
	}

	/**
	 * Each edge is measured from the cell position: left and top start at it, right is shifted by
	 * the width and bottom by the height. For example, position (10,20), width 50 and height 15
	 * give a right edge from (60,20) to (60,35). A null side is skipped.
	 */
	public void drawBorders(OfficePageRenderInfo rInfo) {
		Point a = new Point();
		Point b = new Point();
		float cellHeight = cell.getHeight();
		float cellWidth = cell.getWidth();
		Point pos = cell.getPosition();

		if (borders.leftBorder != null) {
			a = new Point(pos.getX(), pos.getY());
			b = a.addCopy(0, cellHeight);
			new com.quanelix.office.officex.drawing.render.shapes.Line(a, b,
					borders.leftBorder.getColor(), borders.leftBorder.getWidth())
					.draw(rInfo);
		}
		if (borders.rightBorder != null) {
			a = new Point(pos.getX() + cellWidth,
					pos.getY());
			b = a.addCopy(0, cellHeight);
			new com.quanelix.office.officex.drawing.render.shapes.Line(a, b,
					borders.rightBorder.getColor(), borders.rightBorder.getWidth())
					.draw(rInfo);
		}
		if (borders.topBorder != null) {
			a = new Point(pos.getX(), pos.getY());
			b = a.addCopy(cellWidth, 0);
			new com.quanelix.office.officex.drawing.render.shapes.Line(a, b,
					borders.topBorder.getColor(), borders.topBorder.getWidth())
					.draw(rInfo);
		}
		if (borders.bottomBorder != null) {
			a = new Point(pos.getX(), pos.getY()
					+ cellHeight);
			b = a.addCopy(cellWidth, 0);
			new com.quanelix.office.officex.drawing.render.shapes.Line(a, b,
					borders.bottomBorder.getColor(), borders.bottomBorder.getWidth())
					.draw(rInfo);
		}

	}

	private void loadBorders(XlsxBorder xlsxBorder) {
		Borders borders = new Borders();
		// Entries are applied in order, so a later entry for the same location overwrites an
		// earlier one. Unknown locations, and styles whose width is 0, leave that side null.
		for (XlsxBorderLoc xlsxBorderLocation : xlsxBorder.getBorders()) {
			String _location = xlsxBorderLocation.location;
			XlsxColor xLsxColor = xlsxBorderLocation.color;
			// The color is resolved before the width check, so entries that are later dropped are
			// still looked up.
			Color mColor = cell.getSheet().findCustomXlsxColor(xLsxColor,
					cell.getSheet().theme);
			// Line spacing is always 0 for cell borders.
			float borderLineSpacing = 0;
			float borderWidth = getBorderWidth(xlsxBorderLocation.style);

			if (borderWidth != 0) {
				if (_location.equals("left")) {
					Border leftBorder = new Border(mColor, borderWidth,
							borderLineSpacing);
					borders.leftBorder = leftBorder;

				} else if (_location.equals("right")) {
					Border rightBorder = new Border(mColor, borderWidth,
							borderLineSpacing);
					borders.rightBorder = rightBorder;

				} else if (_location.equals("top")) {
					Border topBorder = new Border(mColor, borderWidth,
							borderLineSpacing);
					borders.topBorder = topBorder;

				} else if (_location.equals("bottom")) {
					Border bottomBorder = new Border(mColor, borderWidth,
							borderLineSpacing);
					borders.bottomBorder = bottomBorder;

				}
			}
		}
		setBorders(borders);
	}

	/**
	 * Each side is tracked separately through a last-seen border and a match flag. A mismatch is
	 * recorded only once a non-null border has already been seen on that side. For example, left
	 * borders A, A keep A, while A, B or A, null clear the side.
	 */
	private void mergeBorders() {

		// goes over the cells in merge of this cell
		// and see if the cells have common borders
		// if then the cell will get borders from one of
		// the segments of merged cells
		if (cell.isMerged()) {
			// all to be determined
			Border left = null;
			Border right = null;
			Border bottom = null;
			Border top = null;
			boolean lftMatch = true;
			boolean rtMatch = true;
			boolean bttmMatch = true;
			boolean topMatch = true;
			// The index of the last column in the merge range, for example column 3 spanning 2
			// gives 4. The bottom row is computed the same way.
			int rightColumnNumber = cell.getColumnNumber()
					+ (cell.getColumnSpanned() - 1);
			int bottomRowNumber = cell.getRowNumber()
					+ (cell.getRowSpanned() - 1);

			for (XlsxCell mergedCell : cell.getMergedCells()) {
				if (mergedCell.getColumnNumber() == cell.getColumnNumber()) { // all
																				// with
																				// the
																				// same
					// column number
					if (left != null) {
						if (mergedCell.getXlsxCellBorder().getBorders().leftBorder == null
								|| !left.equals(mergedCell
										.getXlsxCellBorder().getBorders().leftBorder))
							lftMatch = false;
					}
					left = mergedCell.getXlsxCellBorder().getBorders().leftBorder;

				}

				if (mergedCell.getColumnNumber() == rightColumnNumber) { // cells in
																			// the last
																			// column
					if (right != null) {
						if (mergedCell
								.getXlsxCellBorder().getBorders().rightBorder == null
								|| !right.equals(mergedCell
										.getXlsxCellBorder().getBorders().rightBorder))
							rtMatch = false;
					}

					right = mergedCell.getXlsxCellBorder().getBorders().rightBorder;
				}

				if (mergedCell.getRowNumber() == cell.getRowNumber()) { // all
																		// with
																		// the
																		// same
																		// row
																		// number
					if (top != null) {
						if (mergedCell.getXlsxCellBorder().getBorders().topBorder == null
								|| !top.equals(mergedCell
										.getXlsxCellBorder().getBorders().topBorder))
							topMatch = false;
					}

					top = mergedCell.getXlsxCellBorder().getBorders().topBorder;

				}

				if (mergedCell.getRowNumber() == bottomRowNumber) { // cells in
																	// the last
																	// row
					if (bottom != null) {
						if (mergedCell
								.getXlsxCellBorder().getBorders().bottomBorder == null
								|| !bottom.equals(mergedCell
										.getXlsxCellBorder().getBorders().bottomBorder))
							bttmMatch = false;
					}
					bottom = mergedCell.getXlsxCellBorder().getBorders().bottomBorder;
				}
			}

			// A side that no merged cell lies on keeps its null value with the flag still true, so
			// an empty merge list clears all four edges. Non-merged cells skip this block and keep
			// their loaded borders.
			if (lftMatch)
				this.getBorders().leftBorder = left;
			else
				this.getBorders().leftBorder = null;

			if (rtMatch)
				this.getBorders().rightBorder = right;
			else
				this.getBorders().rightBorder = null;

			if (bttmMatch)
				this.getBorders().bottomBorder = bottom;
			else
				this.getBorders().bottomBorder = null;

			if (topMatch)
				this.getBorders().topBorder = top;
			else
				this.getBorders().topBorder = null;

		}
	}

	/**
	 * Style names map to widths of 1, 4 or 7. A null or unrecognized name gives 0, which
	 * loadBorders treats as no border; for example "mediumDashed" gives 4.
	 */
	private float getBorderWidth(String mStr) {
		if (mStr == null) {
			return 0;
		} else if (mStr.equals("thin") || mStr.equals("double")
				|| mStr.equals("dashDotDot") || mStr.equals("dashed")
				|| mStr.equals("hair") || mStr.equals("dotted")
				|| mStr.equals("dashDot")) {
			return 1f;
		} else if (mStr.equals("medium") || mStr.equals("mediumDashDotDot")
				|| mStr.equals("mediumDashed") || mStr.equals("slantDashDot")
				|| mStr.equals("mediumDashDot")) {
			return 4f;
		} else if (mStr.equals("thick")) {
			return 7f;
		} else {
			return 0;
		}
	}
}
