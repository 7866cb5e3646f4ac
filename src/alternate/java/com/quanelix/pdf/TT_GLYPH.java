/*
 * Plain holder of a glyph's contours, bounding box and horizontal metrics.
 */
package com.quanelix.pdf;

public class TT_GLYPH {
	int numberOfContours;
	GlyphPoint contours[];
	boolean isComposite;
	int xMin;
	int yMin;
	int xMax;
	int yMax;
	int advanceWidth;
	int leftSideBearing;
}
