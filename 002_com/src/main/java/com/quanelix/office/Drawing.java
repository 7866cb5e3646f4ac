package com.quanelix.office;

/**
 * The constructor creates the header, info, attributes and table; the numeric fields and data are
 * left at their defaults.
 */
class Drawing {
    PointD header;
    Size info;
    Attributes attributes;
    RenderState2 table;
    int width;
    int height;
    int count;
    byte[] data;
    int reserved;
    int flags;

    Drawing() {
        this.header = new PointD();
        this.info = new Size();
        this.attributes = new Attributes();
        this.table = new RenderState2();
    }
}
