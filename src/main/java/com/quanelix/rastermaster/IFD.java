package com.quanelix.rastermaster;

/**
 * One 12-byte TIFF directory entry: tag, data type, value count and the value or its offset.
 */
public class IFD {
	private short tag;
	private short type;
	/**
	 * Count of values of the given type, not a byte length; the value sits in offset itself when
	 * it fits in four bytes.
	 */
	private int fieldlength;
	private int offset;

	public short getTag() { return tag; }
	public void setTag(short tag) { this.tag = tag; }
	public short getType() { return type; }
	public void setType(short type) { this.type = type; }
	public int getFieldlength() { return fieldlength; }
	public void setFieldlength(int fieldlength) { this.fieldlength = fieldlength; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
}
