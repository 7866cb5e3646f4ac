package com.quanelix.rastermaster;

/**
 * Photoshop resolution info resource as RasterOpener reads it: horizontal and vertical
 * resolution (16.16 fixed) with their display units.
 */
class TagValues {
	/**
	 * Values are 16.16 fixed; shifting right by 16 keeps whole units, e.g. 0x00480000 gives 72.
	 */
	int xValue;
	short xType;
	short xCount;
	int yValue;
	short yType;
	short yCount;
}
