package com.quanelix.pdf;

/** An image XObject or inline image as the renderer reads it: its parameters, its (encoded) data and its masks. */
class PdfImage
{
	int width, height;
	int bitsPerComponent, bitsPerPixel, components;
	PDF_COLORSPACE colorSpace;
	int filter;
	byte[] data;
	int dataOffset;
	int dataLength;
	int imageMask;
	int invert;
	int decodeReversed;
	int[] colorKeyRange;
	PdfImage mask;
	int maskId;
	int forceBlack;
	int maskSubtype;
	int colorMode;
	int compression;
	int directDraw;
	int expandFactor;
	int needsExpansion;
	int faxK, faxByteAlign, faxVariant, faxOptions;
	int format;
	int rotation;
	int[] params;
	int formObjectLevel;
	int graphicCount;
	GraphicObject[] graphicObjects;
	double xStep, yStep;
	DecodeParms decodeParms;
	// painting: bytes per pixel of the target, the 1-bit mask decode flag (with colorKeyRange), and for a
	// form XObject whether its text clips and whether the scale is reset after it
	int bytesPerPixel;
	int decodeFlag;
	boolean clipText;
	boolean resetScale;
	// a form XObject's content stream (object number, dictionary, decoded content), listed for redaction
	PdfStreamContents formStream;

	/** A JBIG2 image's /DecodeParms: the bytes of its /JBIG2Globals stream. */
	static class DecodeParms
	{
		byte[] globals;
	}
}
