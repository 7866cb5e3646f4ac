package com.quanelix.office;

/**
 * SIZE is 12.
 */
class FontEntry {
    public static int SIZE = 12;
    short familyId;
    short style;
    int charset;
    short weight;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new FontEntry object
     */
    public static FontEntry fromBytes(byte[] block, int position) {
        FontEntry fontEntry = new FontEntry();

        fontEntry.familyId = WordBinary.byte2Short(block, position);
        position += 2;
        fontEntry.style = WordBinary.byte2Short(block, position);
        position += 2;
        // charset is read as a short but skips 4 bytes, so weight is read from position + 8.
        fontEntry.charset = WordBinary.byte2Short(block, position);
        position += 4;
        fontEntry.weight = WordBinary.byte2Short(block, position);

        return fontEntry;
    }    
}
