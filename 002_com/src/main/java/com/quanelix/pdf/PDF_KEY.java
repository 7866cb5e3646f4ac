package com.quanelix.pdf;

/**
 * The value found for a dictionary key: its bytes, their length and the kind of object they hold.
 */
class PDF_KEY
{
	byte[] data;
	int length;
	int type;
}
