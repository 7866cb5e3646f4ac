package com.quanelix.rastermaster;

class ScanlineBuffer
{
	byte[] data;

	short width;

	short height;

	byte bitDepth;

	byte compression;

	byte filter;
}
