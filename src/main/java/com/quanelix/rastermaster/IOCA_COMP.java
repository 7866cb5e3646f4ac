package com.quanelix.rastermaster;

/**
 * IOCA Image Encoding parameter (0x95): compression, recording algorithm and bit order.
 */
public class IOCA_COMP {
    /**
     * Compression id from the 0x95 parameter; recid and bit_order follow it in that order.
     */
    private byte comp_type;
    private byte recid;
    private byte bit_order;

    public byte getComp_type() { return comp_type; }
    public void setComp_type(byte comp_type) { this.comp_type = comp_type; }
    public byte getRecid() { return recid; }
    public void setRecid(byte recid) { this.recid = recid; }
    public byte getBit_order() { return bit_order; }
    public void setBit_order(byte bit_order) { this.bit_order = bit_order; }
}
