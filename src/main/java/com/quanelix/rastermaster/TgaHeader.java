package com.quanelix.rastermaster;

/**
 * The 18-byte Targa file header, read field by field by targa.open_tga.
 */
class TgaHeader
{
	/**
	 * Six bytes and six shorts make up the 18 header bytes.
	 */
	byte idLength;
	byte colorMapType;
	byte imageType;
	short colorMapOrigin;
	short colorMapLength;
	byte colorMapDepth;
	short xOrigin;
	short yOrigin;
	short width;
	short height;
	byte pixelDepth;
	byte descriptor;
}
