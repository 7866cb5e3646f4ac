package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.helper.Color;

import java.awt.Font;

/**
 * A font as the documents name it (family, size in points, bold, underline style, strike) with
 * the AWT font built for it at the render resolution.
 */
public class OfficeFont
{
	public Font javaFont;
	public String name;
	/**
	 * Must not be null: drawing code calls underline.equals, and "none" means no underline.
	 */
	public String underline = "none";
	public float fontsize;
	public boolean bold;
	public boolean strike;
	public Color color;

	protected OfficeFont()
	{
	}

	/**
	 * Every argument is stored as given, so passing a null underline drops the "none" default.
	 */
	public OfficeFont(Font javaFont, String name, String underline, float fontsize, boolean bold, boolean strike)
	{
		this.javaFont = javaFont;
		this.name = name;
		this.underline = underline;
		this.fontsize = fontsize;
		this.bold = bold;
		this.strike = strike;
	}

	/** The family of the font Java actually uses, which differs from name when it was substituted. */
	public String getRealName()
	{
		return javaFont != null ? javaFont.getFamily() : name;
	}
}
