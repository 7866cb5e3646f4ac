/*
 * Reads an 8-byte record from a byte array at a given offset: a two-byte type at 0, a four-byte
 * offset at 2 and a two-byte flags value at 6, ending at SIZE.
 */
package com.quanelix.office;

/**
 * Fixed-size record read from a byte buffer.
 */
class PointRecord
{

    public static int SIZE = 8; // 0x8

    short type;            // 0
    int offset;           // 0x2
    short flags;           // 0x6

    public static PointRecord read(byte[] input, int i)
    {
        int pos = i;
        PointRecord result = new PointRecord();
        result.type = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.offset = WordBinary.byte2Int(input, pos);
        pos += 4;
        result.flags = WordBinary.byte2Short(input, pos);
        return result;
    }

}
