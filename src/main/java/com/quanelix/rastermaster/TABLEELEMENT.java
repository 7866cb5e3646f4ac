package com.quanelix.rastermaster;

/**
 * One LZW string table entry: last character, string length and the code of the prefix string
 * (-1 for a root code).
 */
public class TABLEELEMENT {
	private byte ch;
	private int count;
	/**
	 * Following prev back to -1 rebuilds the string in reverse, count characters long.
	 */
	private int prev;

	public byte getCh() { return ch; }
	public void setCh(byte ch) { this.ch = ch; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public int getPrev() { return prev; }
	public void setPrev(int prev) { this.prev = prev; }
}
