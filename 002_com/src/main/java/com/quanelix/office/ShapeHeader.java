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
        this.kind = doc.byte2Int(data, pos);
        pos += 4;
        this.bounds.x = doc.byte2Int(data, pos);
        pos += 4;
        this.bounds.y = doc.byte2Int(data, pos);
        pos += 4;
        this.bounds.width = doc.byte2Int(data, pos);
        pos += 4;
        this.bounds.height = doc.byte2Int(data, pos);
        pos += 4;
        this.offset.width = doc.byte2Int(data, pos);
        pos += 4;
        this.offset.height = doc.byte2Int(data, pos);
        pos += 4;
        this.length = doc.byte2Int(data, pos);
        pos += 4;
        // The two flag bytes are taken raw, without going through doc's integer helpers.
        this.flagA = data[pos++];
        this.flagB = data[pos++];
    }

}
