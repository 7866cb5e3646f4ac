package com.quanelix.rastermaster;

/** The pHYs chunk of a PNG file: pixels per unit in x and y, and the unit (1 = metre). */
class PhysicalDimensions
{
	/**
	 * Pixels per unit; with unit 1, 2835 per metre is about 72 per inch.
	 */
	int x;
	int y;
	byte unit;
	int extra;
}
