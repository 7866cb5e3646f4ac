package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;

import java.util.ArrayList;

/**
 * This mechanism is used to track the currently active merged cell while cells are visited.
 */
public class XlsxMergedCellManager {

	private XlsxMergedCellManager() {}

	private ArrayList<XlsxIntRange> ranges;
	private ArrayList<Integer> rangeIndices = new ArrayList<Integer>();
	private ArrayList<OfficeHelper.Indicator> indicators = new ArrayList<OfficeHelper.Indicator>();
	/**
	 * Points into rangeIndices at the next range expected to start. Ranges must be given in the
	 * order their top-left cells are visited.
	 */
	private int nextIndex = 0;

	/**
	 * Check to see if our new coordinate is the start or end of a merged cell, set a bunch of flags
	 * to be checked by the caller.
	 */
	public void manageMergedCells(int x, int y) {
		// Reset flags
		this.skipCellFlag = false;
		this.started = false;
		this.ended = false;

		// Returns early when no ranges are tracked, so all flags stay false.
		if (this.rangeIndices.isEmpty()) return;
		// Do we need to start the next range, and if so, set some flags
		if (this.nextIndex < this.rangeIndices.size() && this.ranges.get(this.rangeIndices.get(this.nextIndex)).startsAt(x, y)) {
			this.newestRange = this.ranges.get(this.rangeIndices.get(this.nextIndex));
			this.indicators.set(this.nextIndex, OfficeHelper.Indicator.OPEN);
			this.nextIndex++;
			this.started = true;
		} else {
			// Is this a cell that has occurred in a previous range? Skip it, and check to see if it ends the range or continues
			for (int i = 0; i < this.rangeIndices.size(); i++) {
				// Hasn't been started, or we've already completed this one
				if (this.indicators.get(i) != OfficeHelper.Indicator.OPEN) continue;
				XlsxIntRange range = this.ranges.get(this.rangeIndices.get(i));

				if (range.contains(x, y)) {
					this.skipCellFlag = true;
					this.topEdgeFlag = range.getTopLeft().getY() == y;
					this.bottomEdgeFlag = range.getBottomRight().getY() == y;
					this.leftEdgeFlag = range.getTopLeft().getX() == x;
					this.rightEdgeFlag = range.getBottomRight().getX() == x;

					// The range is closed at its bottom-right cell and never matched again until
					// reset.
					if (range.endsAt(x, y)) {
						this.indicators.set(i, OfficeHelper.Indicator.COMPLETE);
						this.ended = true;
					}
					return;
				}
			}
		}
	}

	/**
	 * Reset all of our flags
	 */
	public void reset() {
		this.nextIndex = 0;
		// Call this before a new pass over the cells, so that every range can open again from the
		// first index.
		this.indicators.replaceAll((i) -> OfficeHelper.Indicator.NOT_STARTED);
	}

	private XlsxIntRange newestRange;
	private boolean started = false;
	private boolean ended = false;
	private boolean skipCellFlag = false;
	private boolean topEdgeFlag, bottomEdgeFlag, leftEdgeFlag, rightEdgeFlag;

	public XlsxMergedCellManager(ArrayList<XlsxIntRange> mergedCellRanges, ArrayList<Integer> dimensionIndices) {
		this();
		this.ranges = mergedCellRanges;
		this.rangeIndices = dimensionIndices;

		for (int i = 0; i < this.rangeIndices.size(); i++) {
			this.indicators.add(OfficeHelper.Indicator.NOT_STARTED);
		}
	}

	public boolean isStart() { return started; }
	public boolean isEnd() { return ended; }
	public XlsxIntRange newestMergedCell() { return newestRange; }
	public boolean skipCell() { return skipCellFlag; }
	public boolean topEdge() { return topEdgeFlag; }
	public boolean bottomEdge() { return bottomEdgeFlag; }
	public boolean rightEdge() { return rightEdgeFlag; }
	public boolean leftEdge() { return leftEdgeFlag; }
}
