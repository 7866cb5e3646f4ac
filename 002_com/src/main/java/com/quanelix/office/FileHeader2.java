package com.quanelix.office;

/**
 * A file header of 26 bytes in all: five 4-byte ints, then a short, then the total.
 */
class FileHeader2 {
    int offset;
    int size;
    int count;
    int flags;
    int version;
    short kind;
    int total;

    public static FileHeader2 read(byte[] a_buffer, int a_offset) {
        FileHeader2 a_header = new FileHeader2();
        int pos = a_offset;

        a_header.offset = doc.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.size = doc.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.count = doc.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.flags = doc.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.version = doc.byte2Int(a_buffer, pos);
        pos += 4;
        a_header.kind = doc.byte2Short(a_buffer, pos);
        pos += 2;
        // The total starts at offset + 22 and ends at byte 26.
        a_header.total = doc.byte2Int(a_buffer, pos);

        return a_header;
    }
}
