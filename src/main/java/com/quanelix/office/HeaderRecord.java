package com.quanelix.office;

/**
 * Header entry laid out as five ints, a short and an int, read in that order. Together they span
 * 26 bytes from position.
 */
class HeaderRecord {
    int type;
    int size;
    int offset;
    int count;
    int flags;
    short code;
    int extra;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new HeaderRecord object
     */
    public static HeaderRecord fromBytes(byte[] block, int position) {
        HeaderRecord header = new HeaderRecord();

        header.type = WordBinary.byte2Int(block, position);
        position += 4;
        header.size = WordBinary.byte2Int(block, position);
        position += 4;
        header.offset = WordBinary.byte2Int(block, position);
        position += 4;
        header.count = WordBinary.byte2Int(block, position);
        position += 4;
        header.flags = WordBinary.byte2Int(block, position);
        position += 4;
        header.code = WordBinary.byte2Short(block, position);
        position += 2;
        header.extra = WordBinary.byte2Int(block, position);

        return header;
    }
}
