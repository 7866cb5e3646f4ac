package com.quanelix.office;

/**
 * SIZE is 8: a 4-byte value, a flag byte, then three bytes.
 */
class ShortInfo {
    /** Size in bytes. */
    public static int SIZE = 8;
    int value;
    byte flag;
    byte[] bytes = new byte[3];
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new ShortInfo object
     */
    public static ShortInfo fromBytes(byte[] block, int position) {
        ShortInfo shortInfo = new ShortInfo();

        shortInfo.value = WordBinary.byte2Int(block, position);
        position += 4;

        shortInfo.flag = WordBinary.buff2Byte(block, position);
        ++position;

        // The three trailing bytes use the buff2Byte overload with false, unlike the flag byte
        // above.
        shortInfo.bytes[0] = WordBinary.buff2Byte(block, position, false);
        ++position;
        shortInfo.bytes[1] = WordBinary.buff2Byte(block, position, false);
        ++position;
        shortInfo.bytes[2] = WordBinary.buff2Byte(block, position, false);

        return shortInfo;
    }
}
