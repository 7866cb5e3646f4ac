package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.Point;

/**
 * A printable glyph: measured with the metrics of its font, its width is the advance of the
 * character plus the extra spacing after it.
 */
public class TextCharacter extends Character
{
	public TextCharacter(char c, Point position, OfficeFont font, Color color, float spacing) throws InterruptedException
	{
		super(c, position, font, color, spacing);
		setFontMetrics(FontHelper.getFontMetrics(font.javaFont));
		// Width is the advance plus spacing: an advance of 7 with spacing 1.5 gives 8.5.
		setWidth(getFontMetrics().charWidth(c) + spacing);
		setHeight(getFontMetrics().getHeight());
	}

	public TextCharacter(char c, Point position, OfficeFont font, Color color) throws InterruptedException
	{
		// No extra spacing after the glyph.
		this(c, position, font, color, 0f);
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

	@Override
	public String toString()
	{
		return String.valueOf(character);
	}
}
