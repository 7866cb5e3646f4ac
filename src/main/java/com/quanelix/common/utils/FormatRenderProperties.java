/*
 * Holds three integers for rendering: a bit depth, a dots-per-inch value and a format code. The
 * constructor sets all three, and each can be read or replaced on its own.
 */
package com.quanelix.common.utils;

public class FormatRenderProperties {
	private int bitDepth;
	private int dpi;
	private int format;
	
	public FormatRenderProperties(int bitDepth, int dpi, int format) {
		this.bitDepth = bitDepth;
		this.dpi = dpi;
		this.format = format;
	}


	public int getBitDepth() {
		return bitDepth;
	}
	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}
	public int getDpi() {
		return dpi;
	}
	public void setDpi(int dpi) {
		this.dpi = dpi;
	}
	public int getRenderFormat() {
		return format;
	}
	public void setFormat(int format) {
		this.format = format;
	}
}
