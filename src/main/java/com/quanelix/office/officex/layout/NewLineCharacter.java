package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.render.XlsxFontRender;

import java.awt.FontMetrics;

/**
 * The end of a paragraph, or with lineBreak set a break inside it. It takes no width; its height
 * is the line height of its font, so an empty line still has a height. Nothing is drawn.
 */
public class NewLineCharacter extends Character
{
	private boolean lineBreak;

	public NewLineCharacter(Point position, OfficeFont font, Color c, FontMetrics charMetrics) throws InterruptedException
	{
		// charMetrics must not be null: its height becomes the line height used for empty lines.
		super('\n', position, font, c);
		setFontMetrics(charMetrics);
		setWidth(0);
		setHeight(charMetrics.getHeight());
	}

	public NewLineCharacter(Point position, XlsxFontRender style) throws InterruptedException
	{
		// The style serves as the font and also supplies the color and metrics.
		this(position, style, style.color, style.metrics());
	}

	public boolean isLineBreak()
	{
		return lineBreak;
	}

	public void setLineBreak(boolean lineBreak)
	{
		this.lineBreak = lineBreak;
	}

	/**
	 * Both getters return the fields set in the constructor: width 0 and the metrics height.
	 */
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
	public void draw(OfficePageRenderInfo pageContext) throws InterruptedException
	{
	}

	@Override
	public String toString()
	{
		return "\n";
	}
}
