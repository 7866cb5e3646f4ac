/*
 * Passive record of four package-private fields, with no methods or validation.
 */
package com.quanelix.rastermaster;

class ImageInfo
{
	byte blockSize;

	byte packedFields;

	short delayTime;

	byte transparentIndex;
}
