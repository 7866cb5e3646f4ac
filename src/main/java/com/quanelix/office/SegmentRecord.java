/*
 * Reads a 12-byte record at a given offset, taking each of its four fields through
 * WordBinary.byte2Short at the offsets noted beside them.
 */
package com.quanelix.office;

/**
 * Fixed-size record read from a byte buffer.
 */
class SegmentRecord
{

    public static int SIZE = 12; // 0xC

    short startX;         // 0
    short startY;         // 2
    int length;        // 4
    int endX;          // 8

    public static SegmentRecord read(byte[] input, int i)
    {
        int pos = i;
        SegmentRecord result = new SegmentRecord();
        result.startX = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.startY = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.length = WordBinary.byte2Short(input, pos);
        // The cursor steps four here, so endX is read from offset 8.
        pos += 4;
        result.endX = WordBinary.byte2Short(input, pos);
        return result;
    }

}
