package com.quanelix.rastermaster;

/**
 * Position of the Targa RLE decoder between scan lines: read position in the input buffer,
 * bytes decoded into the line buffer, bytes of one line, pixels per line and bytes per pixel.
 */
class RleState
{
	int bytesPerPixel;
	int readPos;
	int rowPos;
	int carried;
	int pixelCount;
}
