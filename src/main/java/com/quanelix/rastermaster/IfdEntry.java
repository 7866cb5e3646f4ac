package com.quanelix.rastermaster;

/**
 * Header of one Photoshop image resource block as RasterOpener reads it: signature, id, name
 * and data size.
 */
class IfdEntry {
	byte[] label;
	short id;
	byte[] reserved;
	/**
	 * Data size, which the reader rounds up to an even count before skipping the data.
	 */
	int size;
}
