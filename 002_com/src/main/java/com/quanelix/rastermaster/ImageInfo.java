package com.quanelix.rastermaster;

class ImageInfo
{
	byte bitsPerPixel;

	byte colorType;

	short rowStride;

	byte flags;
}
