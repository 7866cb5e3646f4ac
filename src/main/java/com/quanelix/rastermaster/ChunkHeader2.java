package com.quanelix.rastermaster;

/** Length and four-letter type of a PNG chunk. */
class ChunkHeader2
{
	/**
	 * Counts the data bytes only, not the type or the CRC.
	 */
	int length;
	byte[] type;
}
