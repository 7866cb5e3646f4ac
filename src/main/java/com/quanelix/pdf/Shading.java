package com.quanelix.pdf;

/** An axial (type 2) or radial (type 3) shading: its Coords, its optional pattern Matrix and the
 *  colours (0xRRGGBB) sampled along it. */
class Shading
{
	int shadingType;
	/**
	 * Axial shadings (type 2) hold four numbers here, radial ones (type 3) six.
	 */
	double[] coords;
	boolean usePatternMatrix;
	double[] matrix;
	int[] rgbColors;
}
