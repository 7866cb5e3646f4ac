package com.quanelix.office;

/**
 * A shape anchor of 26 bytes in all: the shape id, the left, top, right and bottom edges (4-byte
 * ints), a short of flags, then the text box count.
 */
class FileHeader2 {
    int cellId;
    int left;
    int top;
    int right;
    int bottom;
    short kind;
    int total;

    public static FileHeader2 read(byte[] a_buffer, int a_offset) {
        FileHeader2 a_header = new FileHeader2();
        int pos = a_offset;

        a_header.cellId = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.left = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.top = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.right = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.bottom = WordBinary.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.kind = WordBinary.byte2Short(a_buffer, pos);
        pos += 2;
        // The total starts at offset + 22 and ends at byte 26.
        a_header.total = WordBinary.byte2Int(a_buffer, pos);

        return a_header;
    }
}
