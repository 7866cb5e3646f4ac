package com.quanelix.pdf;

import java.awt.Font;

/** Text state shared by a GraphicsState and its save copies: the AWT font in use, whether the font or the
 *  text matrix changed since the last glyph was drawn, and the glyph cache of the current font. */
class TextState
{
	Font font;
	int fontChanged;
	int matrixChanged;
	CMapEncoding glyphCache;
}
