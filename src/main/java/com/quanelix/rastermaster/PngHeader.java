package com.quanelix.rastermaster;

/** The IHDR chunk of a PNG file. */
class PngHeader
{
	int width;
	int height;
	byte bitDepth;
	byte colorType;
	byte compression;
	byte filter;
	byte interlace;
	/**
	 * CRC over the chunk type and data, stored after the IHDR data.
	 */
	int crc;
}
