/*
 * Reads an 8-byte layout that matches SIZE: a 4-byte offset, a kind byte, then three bytes.
 */
package com.quanelix.office;

class Record3 {
    public static int SIZE = 8;
    int offset;
    byte kind;
    byte[] bytes = new byte[3];

    public static Record3 read(byte[] a_buffer, int a_offset) {
        Record3 a_record = new Record3();
        int pos = a_offset;

        a_record.offset = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_record.kind = WordBinary.buff2Byte(a_buffer, pos);
        pos++;
        // The three trailing bytes use the three-argument buff2Byte with false, unlike kind, so
        // they take a different read path from it.
        a_record.bytes[0] = WordBinary.buff2Byte(a_buffer, pos, false);

        pos++;

        a_record.bytes[1] = WordBinary.buff2Byte(a_buffer, pos, false);

        pos++;

        a_record.bytes[2] = WordBinary.buff2Byte(a_buffer, pos, false);

        return a_record;
    }
}
