/*
 * Holds a point count with per-point flag, x and y integer arrays.
 */
package com.quanelix.pdf;

class GlyphContour
{
	int pointCount;
	int[] flags;
	int[] xCoords;
	int[] yCoords;
}
