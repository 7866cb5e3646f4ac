package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxTab;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxPTabContent;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.awt.FontMetrics;
import java.util.ArrayList;

/**
 * A tab: blank space from where it stands to the next tab stop. Stops are measured from the
 * text start of the container (its left edge plus left margin). The first stop of the
 * paragraph past the tab's position is taken; without one the tab runs to the next multiple of
 * the default tab size (type "default"). For right and center stops the container later
 * narrows the tab so the text after it ends at (centers on) the stop.
 */
public class TabCharacter extends Character
{
	/**
	 * Holds the val of the chosen stop, or "default" when no stop applied; the positional
	 * constructor stores its alignment here instead.
	 */
	private String type = "default";
	private boolean pTab;
	/** False once the container has set the width from the text after the tab. */
	public boolean manualWidth = true;
	/** A positional tab that asks to go on to a new line first. */
	public boolean goToNextLine;

	public TabCharacter(Point position, OfficeFont font, FontMetrics metrics, Color color, OfficeContainer container,
			ArrayList tabStops, float defaultTabSize) throws InterruptedException
	{
		super('\t', position, font, color);
		setFontMetrics(metrics);
		setHeight(metrics.getHeight());
		float origin = textStart(container);
		// Stops are compared in coordinates relative to the text start, not page coordinates.
		float x = position.getX() - origin;
		Float stop = null;
		if (tabStops != null) {
			for (Object o : tabStops) {
				if (!(o instanceof DocxTab))
					continue;
				DocxTab tab = (DocxTab) o;
				// A stop exactly at x is skipped too, so a matched stop always gives a positive
				// width.
				if (tab.pos == null || "clear".equals(tab.val) || tab.pos <= x)
					continue;
				// The nearest stop past x wins whatever its place in the list, so the list need
				// not be sorted.
				if (stop == null || tab.pos < stop) {
					stop = tab.pos;
					type = tab.val;
				}
			}
		}
		if (stop == null) {
			type = "default";
			// A non-positive default size falls back to 48.
			float size = defaultTabSize > 0 ? defaultTabSize : 48;
			// Next multiple strictly past x: size 48 and x 50 give floor(50/48)+1 = 2, stop 96,
			// width 46; x 48 also gives 96, not 48.
			stop = (float) (Math.floor(x / size) + 1) * size;
		}
		setWidth(stop - x);
	}

	/**
	 * A positional tab (w:ptab): it goes to the left edge, the middle or the right edge of the
	 * text area, as its alignment says.
	 */
	public TabCharacter(Point position, OfficeFont font, FontMetrics metrics, Color color, OfficeContainer container,
			DocxPTabContent ptab) throws InterruptedException
	{
		super('\t', position, font, color);
		setFontMetrics(metrics);
		setHeight(metrics.getHeight());
		pTab = true;
		type = ptab.getAlignment() != null ? ptab.getAlignment() : "left";
		float origin = textStart(container);
		// The text area is the container width less both margins; the target is measured from the
		// left margin.
		float areaWidth = container.getWidth() - container.getMargins().getLeft() - container.getMargins().getRight();
		float target = type.equals("center") ? areaWidth / 2 : type.equals("right") ? areaWidth : 0;
		float x = position.getX() - origin;
		// Only a left tab that already stands past its target asks for a new line; center and
		// right just get zero width.
		if (target < x && type.equals("left"))
			goToNextLine = true;
		setWidth(Math.max(0, target - x));
	}

	private static float textStart(OfficeContainer container)
	{
		// A container without a position counts as starting at 0.
		float start = container.getPosition() != null ? container.getPosition().getX() : 0;
		if (container.getMargins() != null)
			start += container.getMargins().getLeft();
		return start;
	}

	public String getType()
	{
		return type;
	}

	public boolean isPTab()
	{
		return pTab;
	}

	@Override
	public float getWidth()
	{
		return width;
	}

	@Override
	public float getHeight()
	{
		return height;
	}

	/** A tab leaves its space blank. */
	@Override
	public void draw(OfficePageRenderInfo pageContext) throws InterruptedException
	{
	}

	@Override
	public String toString()
	{
		return "\t";
	}
}
