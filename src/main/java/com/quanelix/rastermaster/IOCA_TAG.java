package com.quanelix.rastermaster;

/**
 * An IOCA self-defining field code and its parameter length.
 */
public class IOCA_TAG {
    private byte id;
    /**
     * Signed byte: a length above 127 reads as negative unless masked with 0xff.
     */
    private byte size;

    public byte getId() { return id; }
    public void setId(byte id) { this.id = id; }
    public byte getSize() { return size; }
    public void setSize(byte size) { this.size = size; }
}
