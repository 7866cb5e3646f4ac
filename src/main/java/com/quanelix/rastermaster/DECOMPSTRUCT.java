package com.quanelix.rastermaster;

/**
 * Bit position state of an LZW code reader or writer: bits taken from the buffer, bits left in
 * it, byte pointer, current code width with its mask, and the bit fill order (2 = reversed).
 */
public class DECOMPSTRUCT {
	private int bitsin;
	private int bitsleft;
	private int bp;
	/**
	 * Width in bits of the next code; LZW widens it as the table fills.
	 */
	private int codesize;
	/**
	 * Low codesize bits set, e.g. codesize 9 gives 0x1FF.
	 */
	private int csmask;
	/**
	 * 2 takes the bits of each byte least significant first.
	 */
	private int fillorder;

	public int getBitsin() { return bitsin; }
	public void setBitsin(int bitsin) { this.bitsin = bitsin; }
	public int getBitsleft() { return bitsleft; }
	public void setBitsleft(int bitsleft) { this.bitsleft = bitsleft; }
	public int getBp() { return bp; }
	public void setBp(int bp) { this.bp = bp; }
	public int getCodesize() { return codesize; }
	public void setCodesize(int codesize) { this.codesize = codesize; }
	public int getCsmask() { return csmask; }
	public void setCsmask(int csmask) { this.csmask = csmask; }
	public int getFillorder() { return fillorder; }
	public void setFillorder(int fillorder) { this.fillorder = fillorder; }
}
