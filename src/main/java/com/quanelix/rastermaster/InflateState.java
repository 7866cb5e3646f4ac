package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * State of the deflate decoder that png and pdfflate share: the bit-reversed input and its bit
 * position, the sliding window, the Huffman tables of the current block, for png the scanline
 * and interlace position, for pdfflate the output buffer.
 */
class InflateState
{
	SnbdFileio stream;
	byte[] input;
	int inputIndex;
	int inputBytePos;
	int inputLimit;
	int bitsLeft;
	int chunkEnd;
	/**
	 * Reverses the bit order of values, because deflate packs Huffman codes starting from their
	 * most significant bit.
	 */
	int[] bitReverse;
	/**
	 * Sliding window for back references, which deflate lets reach up to 32768 bytes back.
	 */
	byte[] window;
	int windowPos;
	HuffmanTables huffman;
	int[] litLenLimits;
	short[] litLenCodes;
	int litLenCount;
	int[] litCache;
	int[] distLimits;
	short[] distCodes;
	int distCount;
	int[] distCache;
	int width;
	int height;
	int bitDepth;
	int colorType;
	int filterMethod;
	int interlaced;
	int invertPalette;
	int strideBytes;
	int scanlineBytes;
	int scanlineStart;
	byte[] scanline;
	byte[] prevScanline;
	byte[] imageBuffer;
	int rowsDone;
	int currentRow;
	int pass;
	int passCol;
	byte[] output;
	int outputSize;
	int outPos;
	int finalBlock;
}
