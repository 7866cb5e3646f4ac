package com.quanelix.office;

/**
 * SIZE is 8, which matches short + int + short.
 */
class IndexEntry {

    /** Size in bytes. */
    public static int SIZE = 8;
    short id;
    int offset;
    short count;
    int position;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new IndexEntry object
     */
    public static IndexEntry fromBytes(byte[] block, int position) {
        IndexEntry indexEntry = new IndexEntry();

        indexEntry.id = doc.byte2Short(block, position);
        position += 2;

        indexEntry.offset = doc.byte2Int(block, position);
        position += 4;

        indexEntry.count = doc.byte2Short(block, position);

        // position starts out equal to offset.
        indexEntry.position = indexEntry.offset;

        return indexEntry;
    }
}
