package com.quanelix.office;

/**
 * Two-byte record. SIZE matches the two fields read by fromBytes.
 */
class ByteRecord {
    public static int SIZE = 2;
    byte first;
    byte second;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new ByteRecord object
     */
    public static ByteRecord fromBytes(byte[] block, int position) {
        ByteRecord byteRecord = new ByteRecord();

        byteRecord.first = WordBinary.buff2Byte(block, position);
        position += 1;
        // The second byte is read straight from the array, not through buff2Byte.
        byteRecord.second = block[position];

        return byteRecord;
    }
}
