/*
 * Reads a 28-byte layout that matches SIZE: offset (4 bytes), kind and level (1 byte each), nine
 * name bytes, flags, start and end (4 bytes each), style and mode (1 byte each), then a 2-byte
 * code. counter is not part of the layout and stays 0 after read.
 */
package com.quanelix.office;

class Header4 {
    public static int SIZE = 28;
    int offset;
    byte kind;
    byte level;
    byte[] names = new byte[9];
    byte flags;
    int start;
    int end;
    byte style;
    byte mode;
    short code;
    // running number of this list level
    short counter;

    public static Header4 read(byte[] a_buffer, int a_offset) {
        Header4 a_header = new Header4();
        int pos = a_offset;

        a_header.offset = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.kind = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        a_header.level = WordBinary.buff2Byte(a_buffer, pos);
        pos++;

        // The name bytes lie at a_offset + 6 through + 14. flags follows at + 15, start at + 16,
        // end at + 20, style at + 24 and mode at + 25.
        for (int a_index = 0; a_index < a_header.names.length; a_index++) {
            a_header.names[a_index] = WordBinary.buff2Byte(a_buffer, pos);

            pos++;
        }

        a_header.flags = WordBinary.buff2Byte(a_buffer, pos);

        pos++;

        a_header.start = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.end = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.style = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        a_header.mode = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        // code occupies the last two bytes, at a_offset + 26 and + 27.
        a_header.code = WordBinary.byte2Short(a_buffer, pos);
        return a_header;
    }
}
