package com.quanelix.rastermaster;

/**
 * Photoshop (PSD) file header as RasterOpener reads it: signature, version, channels, size,
 * depth, colour mode and the length of the colour mode data.
 */
class FileInfo {
	byte[] signature;
	short version;
	byte[] reserved;
	short planes;
	int height;
	int width;
	short bitsPerPixel;
	short compression;
	/**
	 * Length of the colour mode data; RasterOpener skips this many bytes when it is nonzero.
	 */
	int colorMapOffset;
}
