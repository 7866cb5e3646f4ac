package com.quanelix.office;

/**
 * Two ints, nine shorts and two bytes give 4+4+18+1+1 = 28 bytes, which matches SIZE.
 */
class StyleHeader {
    /** Size in bytes of a StyleHeader record.*/
    public static int SIZE = 28;
    int styleId;
    int baseId;
    short[] params = new short[9];
    byte kind;
    byte flags;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new StyleHeader object
     */
    public static StyleHeader fromBytes(byte[] block, int position) {
        StyleHeader styleHeader = new StyleHeader();
        
        styleHeader.styleId = doc.byte2Int(block, position);
        position += 4;

        styleHeader.baseId = doc.byte2Int(block, position);
        position += 4;

        for (int i = 0; i < styleHeader.params.length; ++i) {
            styleHeader.params[i] = doc.byte2Short(block, position);
            position += 2;
        }

        styleHeader.kind = doc.buff2Byte(block, position);
        ++position;

        styleHeader.flags = doc.buff2Byte(block, position);

        return styleHeader;
    }
}
