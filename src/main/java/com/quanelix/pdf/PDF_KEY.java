package com.quanelix.pdf;

/**
 * The value found for a dictionary key: its bytes, their length and the kind of object they hold.
 */
class PDF_KEY
{
	byte[] data;
	/**
	 * Valid byte count in data; parsing stops here, not at data.length.
	 */
	int length;
	int type;
	// true when data holds the object through its end ("endobj" or the end of its object-stream slot)
	boolean complete;
	// the object the value was resolved from (a reference's xref entry), null for a direct value
	GlyphState entry;
}
