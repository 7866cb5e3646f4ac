package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

import java.util.ArrayList;

/**
 * A run of characters that line breaking keeps together. Its characters stand side by side from
 * its position; its width is the sum of theirs and its height the tallest of them. Right to left
 * characters are kept in visual order (each new one goes in front).
 */
public class Word extends LineContent
{
	private ArrayList<Character> characters = new ArrayList<Character>();
	private float ascent;
	private float descent;
	private float leading;
	// where the next latin character of a latin run inside right to left text goes
	private int latinInsert = -1;

	public ArrayList<Character> getCharacters()
	{
		return characters;
	}

	public void addCharacter(Character character)
	{
		// Width only grows and height, ascent, descent and leading take the maximum, so removing
		// characters never shrinks them.
		calcNewHeight(character);
		setWidth(getWidth() + character.getWidth());
		characters.add(character);
	}

	/**
	 * Adds a character of right to left text: it goes in front of the word, except that a run of
	 * latin characters (latin set) keeps its own left to right order.
	 */
	public void addBidiCharacter(Character character, boolean latin)
	{
		calcNewHeight(character);
		setWidth(getWidth() + character.getWidth());
		if (latin && !character.isrToL()) {
			// The first latin character of a run goes to index 0 and each next one right after it:
			// rtl A, rtl B, latin x, latin y give x y B A.
			latinInsert = latinInsert < 0 ? 0 : latinInsert + 1;
			characters.add(latinInsert, character);
		} else {
			// Any right to left or non-latin character ends the latin run.
			latinInsert = -1;
			characters.add(0, character);
		}
		// Layout needs a position, so an unplaced word is laid out later by setPosition.
		if (pos != null)
			layout();
	}

	/** Grows the word's height, ascent and descent to take the character. */
	protected void calcNewHeight(Character character)
	{
		setHeight(Math.max(getHeight(), character.getHeight()));
		ascent = Math.max(ascent, character.getAscendingHeight());
		descent = Math.max(descent, character.getDescendingHeight());
		leading = Math.max(leading, character.getLeading());
	}

	@Override
	public float getAscendingHeight()
	{
		return ascent;
	}

	@Override
	public float getDescendingHeight()
	{
		return descent;
	}

	@Override
	public float getLeading()
	{
		return leading;
	}

	/** Places the word and its characters side by side from position. */
	@Override
	public void setPosition(Point position) throws InterruptedException
	{
		super.setPosition(position);
		layout();
	}

	private void layout()
	{
		float x = pos.getX();
		for (Character c : characters) {
			c.pos = new Point(x, pos.getY());
			x += c.getWidth();
		}
	}

	@Override
	public void move(Point dt) throws InterruptedException
	{
		// A word not yet placed still moves its characters.
		if (pos != null)
			pos = pos.addCopy(dt);
		for (Character c : characters)
			c.move(dt);
	}

	@Override
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		for (Character c : characters)
			c.draw(renderInfo);
	}

	public boolean containsRtlChars()
	{
		for (Character c : characters)
			if (c.isrToL())
				return true;
		return false;
	}

	/**
	 * Splits the word where it stops fitting into width: the first word takes the characters
	 * that fit (at least one), the second the rest (maybe none). Both start at this word's
	 * position.
	 */
	public ArrayList splitIntoTwoWords(float width) throws InterruptedException
	{
		OfficeHelper.Pair<LineContent, LineContent> pair = newSplitInTwoWords(width);
		ArrayList<LineContent> list = new ArrayList<LineContent>();
		list.add(pair.left);
		list.add(pair.right);
		return list;
	}

	public OfficeHelper.Pair<LineContent, LineContent> newSplitInTwoWords(double width) throws InterruptedException
	{
		Word first = new Word();
		Word second = new Word();
		float used = 0;
		for (Character c : characters) {
			// Once a character goes to the second word all later ones follow, even narrower ones;
			// the first word takes its first character even if it alone is wider than width.
			if (second.characters.isEmpty() && (first.characters.isEmpty() || used + c.getWidth() <= width)) {
				first.addCharacter(c);
				used += c.getWidth();
			} else {
				second.addCharacter(c);
			}
		}
		// Both halves start at the same point; the caller has to move the second one after the
		// first.
		Point at = pos != null ? pos : new Point();
		first.setPosition(at);
		second.setPosition(at);
		OfficeHelper.Pair<LineContent, LineContent> pair = new OfficeHelper.Pair<LineContent, LineContent>();
		pair.left = first;
		pair.right = second;
		return pair;
	}

	/** True when the word holds Arabic letters, which take their joined forms when drawn. */
	public boolean needsArabicAdjusted()
	{
		for (Character c : characters) {
			char ch = c.getChar();
			// Only the basic Arabic block counts, not the presentation-form or supplement ranges.
			if (ch >= '\u0600' && ch <= '\u06FF')
				return true;
		}
		return false;
	}

	/**
	 * Replaces the Arabic letters by their joined (presentation) forms, as the glyphs are drawn
	 * one by one, and measures them again. The characters are in visual order, left to right.
	 */
	public void tryArabicAdjustment()
	{
		char[] visual = new char[characters.size()];
		for (int i = 0; i < visual.length; i++)
			visual[i] = characters.get(i).getChar();
		try {
			ArabicShaping shaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE | ArabicShaping.TEXT_DIRECTION_VISUAL_LTR
					| ArabicShaping.LENGTH_FIXED_SPACES_NEAR);
			char[] shaped = shaping.shape(new String(visual)).toCharArray();
			float newWidth = 0;
			// LENGTH_FIXED_SPACES_NEAR keeps the shaped text the same length, so shaped[i] still
			// matches character i.
			for (int i = 0; i < shaped.length && i < characters.size(); i++) {
				Character c = characters.get(i);
				if (shaped[i] != c.getChar()) {
					c.setChar(shaped[i]);
					if (c.getFontMetrics() != null)
						c.setWidth(c.getFontMetrics().charWidth(shaped[i]));
				}
				newWidth += c.getWidth();
			}
			// Only the width is recomputed; height and ascent stay as they were.
			setWidth(newWidth);
			if (pos != null)
				layout();
		} catch (ArabicShapingException e) {
			// the letters stay in their plain forms
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		for (Character c : characters)
			sb.append(c.getChar());
		return sb.toString();
	}
}
