package com.quanelix.pdf;

/**
 * The lookup table of an indexed colour space: its bytes, their number and its entry count.
 */
class PdfPalette
{
	byte[] data;
	int length;
	// the number of entries (hival + 1)
	int entries;
}
