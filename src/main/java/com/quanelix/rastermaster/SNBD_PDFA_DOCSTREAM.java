package com.quanelix.rastermaster;

import Snow.FONT_REMAP_ENTRY;
import Snow.SNBD_PDFA_BITMAP_CHAIN;
import Snow.SNBD_PDFA_FONT_CHAIN;
import Snow.SnbdFileio;

/**
 * Working state of a PDF/A document being written from the SDK's document stream: the page
 * opcodes, the current drawing position and colour, the fonts and images of the page and the
 * output file with its deflate buffer. The PDF/A twin of SNBD_DOCSTREAM.
 */
public class SNBD_PDFA_DOCSTREAM {
	/** opcodes of the page and the offset where they end */
	public byte[] pageData;
	public int pageEnd;
	public int pageNumber, pageWidth, pageHeight, rotation;
	/** current point, size of the current object, path points */
	public double curX, curY, width, height, lastX, lastY, endX, endY, ctrlX, ctrlY;
	public int red, green, blue;
	/** text of the current text operator and its length; 1 while a BT block is open */
	public byte[] text;
	public int textLength, textOpen;
	public int fontSize, fontIndex, fontCount, baseFontCount, fontObjectCount, cidSystemObject;
	public String lastFontName;
	public FONT_REMAP_ENTRY[] fontRemap;
	public int fontRemapCount;
	public SNBD_PDFA_FONT_CHAIN fontChain;
	public SNBD_PDFA_BITMAP_CHAIN bitmapChain;
	public int bitmapCount;
	/** end of line written after each line (CR LF) */
	public short lineEnd = (short) 0x0d0a;

	private SnbdFileio fh;
	private byte[] deflatePtr;
	private int deflatePos, totalBitmaps, page;

	public SnbdFileio getFh() {
		return fh;
	}

	public void setFh(SnbdFileio fh) {
		this.fh = fh;
	}

	public byte[] getDeflatePtr() {
		return deflatePtr;
	}

	public void setDeflatePtr(byte[] deflatePtr) {
		this.deflatePtr = deflatePtr;
	}

	public int getDeflatePos() {
		return deflatePos;
	}

	public void setDeflatePos(int deflatePos) {
		this.deflatePos = deflatePos;
	}

	public int getTotal_bitmaps() {
		return totalBitmaps;
	}

	public void setTotal_bitmaps(int totalBitmaps) {
		this.totalBitmaps = totalBitmaps;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
