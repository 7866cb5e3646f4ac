package com.quanelix.pdf;

/** One entry of a text state's glyph cache (a linked list): the font name and size it was loaded for,
 *  the font type (0 TrueType, 1/4 Type 1/CFF) and the loaded glyph set. */
class CMapEncoding
{
	byte[] fontName;
	double fontSize;
	int fontType;
	TYPE1_FONT glyphSet;
	/**
	 * Next cache entry; null ends the list.
	 */
	CMapEncoding next;
}
