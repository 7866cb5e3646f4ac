package com.quanelix.rastermaster;

/**
 * Header of a MO:DCA structured field: its length, identifier (with flags) and sequence number.
 */
public class IOCAREC {
    public int offset;
    /**
     * Identifier and flags share one int; tag_rest carries the sequence number that follows them.
     */
    public int tag;
    public short tag_rest;

    public int getOffset() { return offset; }
    public void setOffset(int offset) { this.offset = offset; }
    public int getTag() { return tag; }
    public void setTag(int tag) { this.tag = tag; }
    public short getTag_rest() { return tag_rest; }
    public void setTag_rest(short tag_rest) { this.tag_rest = tag_rest; }
}
