package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Line;

public class XlsxCellAlignment {
	XlsxCell cell;
	String vertical;
	String horizontal;

	public XlsxCellAlignment(XlsxCell cell) {
		this.cell = cell;
	}

	/**
	 * Null defaults to bottom and left. An unrecognised value causes no movement on that axis.
	 */
	public void align() {
		if (vertical == null) {
			alignBottom();
		} else if (vertical.equals("center")) {
			alignMiddle();
		} else if (vertical.equals("top")) {
			alignTop();
		} else if (vertical.equals("bottom")) {
			alignBottom();
		}

		if (horizontal == null) {
			alignLeft();
		} else if (horizontal.equals("center")) {
			alignCenter();
		} else if (horizontal.equals("right")) {
			alignRight();
		} else if (horizontal.equals("left")) {
			alignLeft();
		}
	}

	/**
	 * The lines are shifted down by half the free height. For example, a cell 40 high holding 20
	 * of text shifts them by 10. Vertical padding is not used here. Text taller than the cell
	 * stays at the top.
	 */
	private void alignMiddle() {
		if (cell.getLineHeight() > cell.getHeight()) { // if text is longer than
														// cell
			alignTop();
			return;
		}

		float h = cell.getHeight() - cell.getLineHeight();
		h /= 2;
		for (Line ln : cell.getLines()) {
			ln.move(new Point(0, h));
		}
	}

	private void alignTop() {
		// lines already start at the top, nothing to move
	}

	/**
	 * The shift leaves the vertical padding below the text. For example, height 40, padding 8 and
	 * text 20 gives a shift of 12.
	 */
	private void alignBottom() {

		if (cell.getLineHeight() > cell.getHeight()) { // if text is longer than
														// cell
			alignTop();
			return;
		}

		float h = cell.getHeight();
		h -= cell.getVertPadding();
		h -= cell.getLineHeight();
		for (Line ln : cell.getLines()) {
			ln.move(new Point(0, h));
		}
	}

	/**
	 * Each line is centred on its own. No padding or indent is used, and lines as wide as the cell
	 * or wider are left in place.
	 */
	private void alignCenter() {
		Point moveBy;
		for (Line ln : cell.getLines()) {
			if ((cell.getWidth() - ln.getWidth()) > 0) { // only if the line is
															// narrower than the
															// cell
				float difference = cell.getWidth() - ln.getWidth();
				float xMove = difference / 2;
				moveBy = new Point(xMove, 0);
				ln.move(moveBy);
			}
		}
	}

	// this is default
	private void alignLeft() {
		for (Line ln : cell.getLines()) {
			float startX = cell.getHorPadding();
			ln.move(new Point(startX, 0));
		}
	}

	// move all the lines of the cell so they end at the right indent and padding
	private void alignRight() {
		for (Line ln : cell.getLines()) {
			// Uses ln.move as a relative shift. For example, width 100, line 30, indent 0 and
			// padding 8 gives a shift of 62.
			float startX = cell.getWidth() - cell.getRightIndent()
					- ln.getWidth();
			startX -= cell.getHorPadding();
			ln.move(new Point(startX, 0));
		}

	}

}
