/*
 * Holds four box extents plus advance and left side bearing integers.
 */
package com.quanelix.pdf;

class GlyphBounds
{
	int xMin;
	int yMin;
	int xMax;
	int yMax;
	int advance;
	int leftSideBearing;
}
