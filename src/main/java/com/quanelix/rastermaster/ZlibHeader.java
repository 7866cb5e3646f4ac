package com.quanelix.rastermaster;

/** The two header bytes of a zlib stream. */
class ZlibHeader
{
	byte cmf;
	byte flg;
}
