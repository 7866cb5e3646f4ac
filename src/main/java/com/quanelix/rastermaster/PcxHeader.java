package com.quanelix.rastermaster;

/**
 * The 128-byte PCX file header, read field by field by pcx.open_pcx.
 */
class PcxHeader
{
	byte manufacturer;
	byte version;
	byte encoding;
	byte bitsPerPixel;
	short xMin;
	short yMin;
	short xMax;
	short yMax;
	short xResolution;
	short yResolution;
	/**
	 * The 16-colour palette of the header, 48 bytes of RGB triples.
	 */
	byte[] colorMap;
	byte reserved;
	byte numPlanes;
	short bytesPerLine;
	short paletteInfo;
	byte[] padding;
}
