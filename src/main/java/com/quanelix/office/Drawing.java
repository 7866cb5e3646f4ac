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
    // a delayed run: where its text starts and how long it is, its data offset, section and position, and whether it was inserted
    int charPos;
    int length;
    int dataOffset;
    int section;
    int inserted;
    java.awt.Point position = new java.awt.Point();

    Drawing() {
        this.header = new PointD();
        this.info = new Size();
        this.attributes = new Attributes();
        this.table = new RenderState2();
    }
}
