package com.quanelix.rastermaster;

/**
 * IOCA Image Size parameter (0x94): unit base, resolutions in units per ten inches and the size
 * in pixels.
 */
public class IOCA_SIZE {
    private byte base;
    /**
     * Units per ten inches, so 3000 means 300 per inch; v_dpi is the vertical counterpart.
     */
    private short h_dpi;
    private short v_dpi;
    /**
     * Width in pixels; as a short it tops out at 32767.
     */
    private short hsize;
    private short vsize;

    public byte getBase() { return base; }
    public void setBase(byte base) { this.base = base; }
    public short getH_dpi() { return h_dpi; }
    public void setH_dpi(short h_dpi) { this.h_dpi = h_dpi; }
    public short getV_dpi() { return v_dpi; }
    public void setV_dpi(short v_dpi) { this.v_dpi = v_dpi; }
    public short getHsize() { return hsize; }
    public void setHsize(short hsize) { this.hsize = hsize; }
    public short getVsize() { return vsize; }
    public void setVsize(short vsize) { this.vsize = vsize; }
}
