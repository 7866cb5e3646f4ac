package com.quanelix.rastermaster;

/** The fixed deflate code, indexed by its 7, 8 and 9 leading bits (0 = no code of that length). */
class HuffmanTables
{
	/**
	 * Indexed by the leading 7 bits, so 128 entries; code8 and code9 have 256 and 512.
	 */
	int[] code7;
	int[] code8;
	int[] code9;
}
