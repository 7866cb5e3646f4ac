/*
 * Reads a 16-byte layout that matches SIZE: offset, length and count (4 bytes each), then a kind
 * byte and three trailing bytes, all read through WordBinary.
 */
package com.quanelix.office;

class Record2 {
    public static int SIZE = 16;
    int offset;
    int length;
    int count;
    byte kind;
    byte[] bytes = new byte[3];

    /**
     * kind sits at a_offset + 12 and the three bytes at + 13 to + 15. The method reads only those
     * 16 bytes, so the caller steps by SIZE to reach the next record.
     */
    public static Record2 read(byte[] a_buffer, int a_offset) {
        Record2 a_record = new Record2();
        int pos = a_offset;

        a_record.offset = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_record.length = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_record.count = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_record.kind = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        a_record.bytes[0] = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        a_record.bytes[1] = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        a_record.bytes[2] = WordBinary.buff2Byte(a_buffer, pos);
        return a_record;
    }
}
