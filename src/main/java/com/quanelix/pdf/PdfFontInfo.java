package com.quanelix.pdf;

/** A font resource as loaded for a page: its dictionary values, descriptor, widths, encoding and code
 *  maps. FontFactory.applyFont copies it into the GraphicsState; a descendant font's parent is kept as
 *  GraphicsState.parentFont (its encoding and whether codes go through it). */
class PdfFontInfo
{
	double fontHeight;
	Object fontKey;
	int fontObjectId;
	byte[] baseFontName;
	byte[] embeddedFont;
	int embeddedLength;
	/**
	 * As in the PDF font dictionary, the Widths entry for code c sits at index c - firstChar, so
	 * with firstChar 32 the code 65 reads entry 33. Codes outside firstChar..lastChar take
	 * missingWidth from the descriptor.
	 */
	int firstChar;
	int lastChar;
	int fontWeight;
	int encodingType;
	int fontStyle;
	Object widths;
	Object fontMatrix;
	int fontType;
	int fontFlags;
	double missingWidth;
	Object toUnicode;
	CharMap encodingMap;
	CharMap cidMap;
	Object descriptor;
	boolean fixedPitch;
	boolean useUnicodeMap;
	int charProcCount;
	Object charProcs;
	CharMap unicodeMap;
	Object resources;
	boolean preferEmbeddedCodes;
	boolean standardFont;
	boolean subset;
	boolean smoothText;
	boolean useMappedCodes;
	CharMap encoding;
	/** The base encoding's glyph names and codes (an EncodingTables pair) and the /Differences names by code. */
	String[] baseEncodingNames;
	int[] baseEncodingCodes;
	String[] differences;
	/** A Type 0 font: codes are CIDs of its descendant CIDFont. */
	boolean cidFont;
	/** Identity CIDToGIDMap/encoding: codes are glyph ids. */
	boolean identityEncoding;
	/** TrueType without a usable cmap: glyph i is code i (else code i + 29, the Mac order); font version 0/6 draws the unmapped code. */
	boolean useCharCodes;
}
