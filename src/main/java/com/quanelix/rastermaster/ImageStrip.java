/*
 * Plain holder for a width, a height, an int array and a byte array.
 */
package com.quanelix.rastermaster;

class ImageStrip
{
	int width;
	int	height;
	int[]	stripCounts;
	byte[]	data;
}
