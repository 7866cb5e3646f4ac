package com.quanelix.rastermaster;

/**
 * A format filter that draws text with installed TrueType fonts and so needs to know where they
 * are.
 */
public interface FontPathInterface
{
	/**
	 * Sets the folder that holds the TTF font files.
	 * 
	 * @param fontPath the folder; null clears it
	 * @return 0, or a negative error code
	 */
	public int setFontPath(String fontPath);
}
