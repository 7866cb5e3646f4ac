/*
 * Reads a 28-byte layout that matches SIZE: two 4-byte ints, nine 2-byte widths, then a kind byte
 * and a flags byte, all read through WordBinary starting at a_offset.
 */
package com.quanelix.office;

class Header3 {
    public static int SIZE = 28;
    int offset;
    int length;
    short[] widths = new short[9];
    byte kind;
    byte flags;

    public static Header3 read(byte[] a_buffer, int a_offset) {
        Header3 a_header = new Header3();
        int pos = a_offset;

        a_header.offset = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.length = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;

        // The nine shorts advance pos by 18, which puts kind at a_offset + 26 and flags at
        // a_offset + 27.
        for (int a_index = 0; a_index < a_header.widths.length; a_index++) {
            a_header.widths[a_index] = WordBinary.byte2Short(a_buffer, pos);

            pos += 2;
        }

        a_header.kind = WordBinary.buff2Byte(a_buffer, pos);

        pos++;

        a_header.flags = WordBinary.buff2Byte(a_buffer, pos);

        return a_header;
    }
}
