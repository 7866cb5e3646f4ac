package com.quanelix.pdf;

/** Offsets of the CFF INDEX structures and the values of the Top and Private DICTs of a CFF font. */
class CFF_TOPINDEX
{
	/**
	 * Byte offsets locate each structure; topDictDataOffset and topDictDataLength bound the Top
	 * DICT data.
	 */
	int nameIndexOffset, topDictIndexOffset, topDictDataOffset, topDictDataLength;
	int stringIndexOffset, globalSubrIndexOffset;
	int charStringsOffset, charsetOffset, encodingOffset;
	/**
	 * Location and size of the Private DICT, whose width values are defaultWidthX and
	 * nominalWidthX.
	 */
	int privateOffset, privateSize;
	int fdArrayOffset, fdSelectOffset;
	int charstringType;
	boolean cidKeyed;
	int rosRegistry, rosOrdering, rosSupplement;
	int uniqueId, reserved, fullName, familyName, dictPaintType;
	int defaultWidthX, nominalWidthX;
	double[] fontMatrix;
}
