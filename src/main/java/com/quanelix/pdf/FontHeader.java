package com.quanelix.pdf;

/** The 4-byte header of a CFF font: format version, header size and absolute offset size. */
class FontHeader
{
	/**
	 * Java bytes are signed, so mask each field with 0xFF before use.
	 */
	byte major, minor, headerSize, offsetSize;
}
