package com.quanelix.pdf;

/**
 * The lookup table of an indexed colour space: its bytes and their number.
 */
class PdfPalette
{
	byte[] data;
	int length;
}
