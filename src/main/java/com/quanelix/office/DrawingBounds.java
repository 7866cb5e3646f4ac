/*
 * Reads a 34-byte drawing record into an id, a rectangle, an origin point, a count and two flag
 * bytes.
 */
package com.quanelix.office;

class DrawingBounds {
    int id;
    java.awt.Rectangle bounds = new java.awt.Rectangle();
    Point2i origin = new Point2i();
    int count;
    byte flagA;
    byte flagB;
    
    /**
     * Parse from bytes.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     */
    public void parse(byte[] block, int position) {
        // Offsets from position are fixed: id at 0, rectangle at 4, origin at 20, count at 28,
        // flags at 32 and 33. The block therefore needs position + 34 bytes. bounds and origin are
        // overwritten in place, not replaced.
        id = WordBinary.byte2Int(block, position);
        position += 4;

        bounds.x = WordBinary.byte2Int(block, position);
        position += 4;
        bounds.y = WordBinary.byte2Int(block, position);
        position += 4;
        bounds.width = WordBinary.byte2Int(block, position);
        position += 4;
        bounds.height = WordBinary.byte2Int(block, position);
        position += 4;

        origin.x = WordBinary.byte2Int(block, position);
        position += 4;
        origin.y = WordBinary.byte2Int(block, position);
        position += 4;

        count = WordBinary.byte2Int(block, position);
        position += 4;

        flagA = block[position];
        ++position;
        flagB = block[position];
    }
}
