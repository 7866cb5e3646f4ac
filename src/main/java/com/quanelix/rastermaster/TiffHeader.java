package com.quanelix.rastermaster;

/**
 * The 8-byte TIFF file header: byte order mark, magic number 42 and the offset of the first IFD.
 */
public class TiffHeader {
	/**
	 * Two shorts and one int make up the 8 header bytes.
	 */
	public short byteOrder;
	public short magic;
	public int firstIfdOffset;
}
