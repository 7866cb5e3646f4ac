/*
 * Passive record of signature bytes, a width, a height and three byte-sized fields.
 */
package com.quanelix.rastermaster;

class ScanlineBuffer
{
	byte[] signature;

	short width;

	short height;

	byte packedFields;

	byte backgroundIndex;

	byte aspectRatio;
}
