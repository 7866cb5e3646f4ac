package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.helper.Point;

/**
 * One text column of a page: its top left corner (offset), width and height, its number
 * (from 1), whether a divider line is drawn after it, the gap after it, and whether it is the
 * last column of its section.
 */
public class DocxColumn
{
	private final float width;
	private final Point offset;
	private final float height;
	private final int number;
	private final boolean divider;
	private final float afterSpace;
	/**
	 * This is the only field that can change after construction. It stays false until
	 * setLastSection is called.
	 */
	private boolean lastSection;

	public DocxColumn(float width, Point offset, float height, int number, boolean divider, float afterSpace)
	{
		this.width = width;
		// The offset point is stored as given, so later changes to it move the column.
		this.offset = offset;
		this.height = height;
		this.number = number;
		this.divider = divider;
		this.afterSpace = afterSpace;
	}

	public float getWidth() { return width; }
	public Point getOffset() { return offset; }
	public float getHeight() { return height; }
	public int getNumber() { return number; }
	public boolean hasDivider() { return divider; }
	public float getAfterSpace() { return afterSpace; }
	public boolean isLastSection() { return lastSection; }
	public void setLastSection(boolean lastSection) { this.lastSection = lastSection; }
}
