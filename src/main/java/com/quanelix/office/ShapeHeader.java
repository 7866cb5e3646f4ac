package com.quanelix.office;

import java.awt.Rectangle;

/**
 * Fixed-layout record holding a kind, a bounding rectangle, a size, a length and two flag bytes.
 */
class ShapeHeader
{

    int kind;
    Rectangle bounds = new Rectangle();
    Size offset = new Size();
    int length;
    byte flagA;
    byte flagB;

    /**
     * Reads eight 4-byte integers and then two single bytes, 34 bytes in all starting at i; the
     * caller must supply that many bytes.
     */
    public void parse(byte[] data, int i)
    {
        int pos = i;
        this.kind = le32(data, pos);
        pos += 4;
        this.bounds.x = le32(data, pos);
        pos += 4;
        this.bounds.y = le32(data, pos);
        pos += 4;
        this.bounds.width = le32(data, pos);
        pos += 4;
        this.bounds.height = le32(data, pos);
        pos += 4;
        this.offset.width = le32(data, pos);
        pos += 4;
        this.offset.height = le32(data, pos);
        pos += 4;
        this.length = le32(data, pos);
        pos += 4;
        // The two flag bytes are taken raw.
        this.flagA = data[pos++];
        this.flagB = data[pos++];
    }

    // little-endian 32-bit value at pos
    private static int le32(byte[] data, int pos)
    {
        return (data[pos] & 255) | (data[pos + 1] & 255) << 8 | (data[pos + 2] & 255) << 16 | (data[pos + 3] & 255) << 24;
    }

}
