/*
 * Data-only holder for one glyph's contour points, composite flag, bounds, width and bearing.
 */
package com.quanelix.pdf;

public class TT_GLYPH
{
	int		contourCount; 
	GlyphContour []	points; 
	boolean 			isComposite;
	int				xMin, yMin, xMax, yMax; 
	int				advanceWidth; 
	int				leftSideBearing;
	int             flags; 
}
