package com.quanelix.office;

/**
 * SIZE is 16, which matches the fields read: three 4-byte ints, one kind byte, then three value
 * bytes (12 + 1 + 3).
 */
class FormatRecord {
    public static int SIZE = 16;
    int code;
    int length;
    int offset;
    byte kind;
    byte[] values = new byte[3];
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new FormatRecord object
     */
    public static FormatRecord fromBytes(byte[] block, int position) {
        FormatRecord format = new FormatRecord();

        format.code = WordBinary.byte2Int(block, position);
        position += 4;
        format.length = WordBinary.byte2Int(block, position);
        position += 4;
        format.offset = WordBinary.byte2Int(block, position);
        position += 4;

        format.kind = WordBinary.buff2Byte(block, position);
        ++position;

        format.values[0] = WordBinary.buff2Byte(block, position);
        ++position;
        format.values[1] = WordBinary.buff2Byte(block, position);
        ++position;
        format.values[2] = WordBinary.buff2Byte(block, position);

        return format;
    }
}
