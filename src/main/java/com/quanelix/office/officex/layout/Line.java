package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.Drawable;
import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;

import java.util.ArrayList;

/**
 * One line of laid-out text: the contents placed on it (words, characters, inline graphics),
 * its position and size. Its height is the tallest content, changed by the paragraph's line
 * spacing rule: "auto" multiplies it by the spacing value, "exact" replaces it, "atLeast" keeps
 * the larger of the two.
 */
public class Line implements Drawable
{
	public ArrayList<LineContent> lineContent = new ArrayList<LineContent>();
	private Point pos;
	private float width;
	private float height;
	private Float contentsHeight;
	private boolean finalLine;
	private String spacingRule;
	private float spacingValue;
	// index in lineContent where the current left to right run of a right to left line begins
	private int lastLtrBidiStart;

	public ArrayList<LineContent> getLineContent()
	{
		return lineContent;
	}

	public void setLineContent(ArrayList<LineContent> lineContent)
	{
		this.lineContent = lineContent;
	}

	public void addLineContent(LineContent content)
	{
		lineContent.add(content);
		width += content.getWidth();
		height = Math.max(height, content.getHeight());
		lastLtrBidiStart = lineContent.size();
	}

	/**
	 * Content of a left to right run inside a right to left line. The caller placed it left of
	 * everything, as right to left text goes; the run keeps its own order, so the run so far moves
	 * left by the content's width and the content takes the right end of the run.
	 */
	public void addLtrBidiContent(LineContent content) throws InterruptedException
	{
		int start = Math.min(Math.max(lastLtrBidiStart, 0), lineContent.size());
		float runWidth = 0;
		for (int i = start; i < lineContent.size(); i++)
			runWidth += lineContent.get(i).getWidth();
		if (content.getPosition() != null && runWidth > 0) {
			Point shift = new Point(-content.getWidth(), 0);
			for (int i = start; i < lineContent.size(); i++)
				if (lineContent.get(i).getPosition() != null)
					lineContent.get(i).move(shift);
			content.setPosition(new Point(content.getPosition().getX() + runWidth, content.getPosition().getY()));
		}
		lineContent.add(content);
		width += content.getWidth();
		height = Math.max(height, content.getHeight());
		lastLtrBidiStart = start;
	}

	/** Marks where the next left to right run begins (the contents so far stay as they are). */
	public void setLastLtrBidiStart(int index)
	{
		lastLtrBidiStart = index;
	}

	public boolean isEmpty()
	{
		return lineContent.isEmpty();
	}

	/** True when the line holds nothing but spaces. */
	public boolean hasOnlySpaces()
	{
		for (LineContent lc : lineContent)
			if (!(lc instanceof SpaceCharacter))
				return false;
		return true;
	}

	@Override
	public Point getPosition()
	{
		return pos;
	}

	/** Places the line; its contents move with it. */
	@Override
	public void setPosition(Point position) throws InterruptedException
	{
		if (pos != null && position != null) {
			Point delta = new Point(position.getX() - pos.getX(), position.getY() - pos.getY());
			for (LineContent lc : lineContent)
				if (lc.getPosition() != null)
					lc.move(delta);
		}
		pos = position == null ? null : position.copy();
	}

	@Override
	public void move(Point dt) throws InterruptedException
	{
		if (pos != null)
			pos = pos.addCopy(dt);
		shiftTextOver(lineContent, dt);
	}

	public float getWidth()
	{
		return width;
	}

	public void setWidth(float width)
	{
		this.width = width;
	}

	/** The width of the contents without the spaces at the end of the line. */
	public float getWidthFixed()
	{
		int end = lineContent.size();
		while (end > 0 && lineContent.get(end - 1) instanceof SpaceCharacter)
			end--;
		float w = 0;
		for (int i = 0; i < end; i++)
			w += lineContent.get(i).getWidth();
		return w;
	}

	/** The width of all contents, spaces at the end included. */
	public float getWidthPlusSpaces()
	{
		float w = 0;
		for (LineContent lc : lineContent)
			w += lc.getWidth();
		return w;
	}

	/** The height of the line after the spacing rule. */
	public float getHeight()
	{
		if (spacingRule == null)
			return height;
		switch (spacingRule) {
		case "auto":
			return spacingValue > 0 ? height * spacingValue : height;
		case "exact":
			return spacingValue;
		case "atLeast":
			return Math.max(height, spacingValue);
		default:
			return height;
		}
	}

	/** The line grows to height if it is taller than what the line holds so far. */
	public void setHeight(float height)
	{
		this.height = Math.max(this.height, height);
	}

	/** The height of the tallest content, unless overridden. */
	public float getContentsHeight()
	{
		if (contentsHeight != null)
			return contentsHeight;
		float h = 0;
		for (LineContent lc : lineContent)
			h = Math.max(h, lc.getHeight());
		return h;
	}

	public void overrideContentsHeight(float height)
	{
		contentsHeight = height;
	}

	public float getAscendingHeight()
	{
		float h = 0;
		for (LineContent lc : lineContent)
			h = Math.max(h, lc.getAscendingHeight());
		return h;
	}

	public float getDescendingHeight()
	{
		float h = 0;
		for (LineContent lc : lineContent)
			h = Math.max(h, lc.getDescendingHeight());
		return h;
	}

	public float getLeading()
	{
		float h = 0;
		for (LineContent lc : lineContent)
			h = Math.max(h, lc.getLeading());
		return h;
	}

	public boolean isFinalLine()
	{
		return finalLine;
	}

	public void setFinalLine(boolean finalLine)
	{
		this.finalLine = finalLine;
	}

	public void setSpacingRule(String spacingRule)
	{
		this.spacingRule = spacingRule;
	}

	public void setSpacingValue(float spacingValue)
	{
		this.spacingValue = spacingValue;
	}

	public Range getRange()
	{
		return new Range(pos, getWidth(), getHeight());
	}

	/** The graphics placed inline on the line. */
	public ArrayList<Graphics> getGraphics()
	{
		ArrayList<Graphics> graphics = new ArrayList<Graphics>();
		for (LineContent lc : lineContent)
			if (lc instanceof Graphics)
				graphics.add((Graphics) lc);
		return graphics;
	}

	/** The contents that lie wholly between the x positions left and right. */
	public ArrayList<LineContent> getLCInXRange(float left, float right)
	{
		ArrayList<LineContent> in = new ArrayList<LineContent>();
		for (LineContent lc : lineContent) {
			Point p = lc.getPosition();
			if (p != null && p.getX() >= left && p.getX() + lc.getWidth() <= right)
				in.add(lc);
		}
		return in;
	}

	public static void shiftTextOver(ArrayList<LineContent> contents, Point shift) throws InterruptedException
	{
		for (LineContent lc : contents)
			if (lc.getPosition() != null)
				lc.move(shift);
	}

	/** The right edge of the rightmost content (0 when there is none). */
	public static float getXPosOfLastCharacter(ArrayList<LineContent> contents)
	{
		float x = 0;
		for (LineContent lc : contents)
			if (lc.getPosition() != null)
				x = Math.max(x, lc.getPosition().getX() + lc.getWidth());
		return x;
	}

	/** In right to left text the last character is the leftmost: its left edge. */
	public static float getXPosOfLastCharacterBidi(ArrayList<LineContent> contents)
	{
		float x = Float.MAX_VALUE;
		for (LineContent lc : contents)
			if (lc.getPosition() != null)
				x = Math.min(x, lc.getPosition().getX());
		return x == Float.MAX_VALUE ? 0 : x;
	}

	/** Turns every character of the line for vertical text. */
	public void rotate()
	{
		for (Character c : characters())
			c.setRotated(true);
	}

	// the characters of the line in order, words taken apart
	private ArrayList<Character> characters()
	{
		ArrayList<Character> chars = new ArrayList<Character>();
		for (LineContent lc : lineContent) {
			if (lc instanceof Word)
				chars.addAll(((Word) lc).getCharacters());
			else if (lc instanceof Character)
				chars.add((Character) lc);
		}
		return chars;
	}

	public int numberOfCharsInLine()
	{
		return characters().size();
	}

	public float widthOfCharAt(int index)
	{
		return characters().get(index).getWidth();
	}

	/** A line with the characters from begin up to (not including) end, where they stand now. */
	public Line textSubstring(int begin, int end) throws InterruptedException
	{
		Line sub = new Line();
		sub.pos = pos == null ? null : pos.copy();
		ArrayList<Character> chars = characters();
		for (int i = Math.max(0, begin); i < end && i < chars.size(); i++)
			sub.addLineContent(chars.get(i));
		sub.spacingRule = spacingRule;
		sub.spacingValue = spacingValue;
		sub.finalLine = finalLine;
		return sub;
	}

	@Override
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		for (LineContent lc : lineContent)
			lc.draw(renderInfo);
	}
}
