package com.quanelix.pdf;

/**
 * A parsed colour space.
 */
class PDF_COLORSPACE
{
	PdfPalette palette;
	// the colour space name ("/DeviceRGB", "/Black" ...) and an ICCBased profile's bytes
	byte[] name;
	byte[] profile;
	// family code, component count, the ICC converter (null for the device spaces) and the 1-bit black flag
	int family;
	int numComponents;
	java.awt.color.ColorSpace converter;
	int isBlack;
	int objectNumber;
	double[] whitePoint;
	// the tint-transform / shading function: type, inputs, and its C0/C1, Domain, Range, Encode, Decode,
	// Size arrays with their lengths, the type 2 exponent and the type 0 sample table
	PdfFunction function;
	int functionType;
	int numInputs;
	double[] c0, c1;
	int c0Size, c1Size;
	double[] domain, range, encode, decode;
	int domainSize, rangeSize, encodeSize, decodeSize;
	int[] sizes;
	int sizeCount;
	/**
	 * Held as an int, so a fractional type 2 exponent cannot be stored in this field.
	 */
	int exponent;
	int bitsPerSample;
	byte[] samples;
	int samplesLength;
	int streamLength;
}
