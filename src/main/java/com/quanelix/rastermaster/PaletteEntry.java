/*
 * Passive color record: red and green are shorts, blue is a byte.
 */
package com.quanelix.rastermaster;

class PaletteEntry
{
	short red;

	short green;

	byte blue;
}
