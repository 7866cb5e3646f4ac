/*
 * Decodes a fixed 68-byte section record. It holds a length and code kept in static fields, then
 * page size and margins, a reserved run, gutter, header and footer margins, column and line
 * settings, page style, three int values and paper settings. fromBytes reads each field at a fixed
 * offset, advancing a local cursor by the field's width, and returns a new instance. The static
 * pair is replaced on every call.
 */
package com.quanelix.office;

class SectionHeader {
    /** Size of SectionHeader. */
    public static int SIZE = 0x44;
    /**
     * These two are static, so every fromBytes call overwrites them and all instances see only the
     * values from the latest parse.
     */
    public static int sharedLength;
    public static short sharedCode;
    short pageWidth;
    short pageHeight;
    short marginTop;
    short marginBottom;
    /**
     * Fourteen bytes copied as-is, covering offsets 14 through 27 of the record.
     */
    byte[] reserved = new byte[14];
    short gutter;
    short headerMargin;
    short footerMargin;
    short columnSpace;
    short columnCount;
    short columnFlags;
    short lineStart;
    short lineEnd;
    short pageNumberStart;
    int pageStyle;
    int titleOffset;
    int textOffset;
    int sizeValue;
    short orientation;
    short paperCode;
    short paperSource;
    
    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new SectionHeader object
     */
    public static SectionHeader fromBytes(byte[] block, int position) {
        SectionHeader sectionHeader = new SectionHeader();

        // Bytes 0 to 5 go to the static pair, so the instance's own fields start at offset 6.
        sharedLength = WordBinary.byte2Int(block, position);
        position += 4;
        sharedCode = WordBinary.byte2Short(block, position);
        position += 2;

        sectionHeader.pageWidth = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.pageHeight = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.marginTop = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.marginBottom = WordBinary.byte2Short(block, position);
        position += 2;

        // After this loop the cursor is 28 bytes past the start: 6, plus four shorts (8), plus 14
        // reserved.
        for (int i = 0; i < sectionHeader.reserved.length; ++i) {
            sectionHeader.reserved[i] = WordBinary.buff2Byte(block, position);
            ++position;
        }

        sectionHeader.gutter = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.headerMargin = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.footerMargin = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.columnSpace = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.columnCount = WordBinary.byte2Short(block, position);
        position += 2;

        // The shorts from gutter through pageNumberStart fill offsets 28 to 45, so pageStyle
        // starts at offset 46.
        sectionHeader.columnFlags = WordBinary.byte2Short(block, position);
        position += 2;

        sectionHeader.lineStart = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.lineEnd = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.pageNumberStart = WordBinary.byte2Short(block, position);
        position += 2;
        // pageStyle is read as an int, so the position advances 4 bytes.
        sectionHeader.pageStyle = WordBinary.byte2Int(block, position);
        position += 4;
        // pageStyle, titleOffset, textOffset and sizeValue fill offsets 46 through 61.
        sectionHeader.titleOffset = WordBinary.byte2Int(block, position);
        position += 4;
        sectionHeader.textOffset = WordBinary.byte2Int(block, position);
        position += 4;
        sectionHeader.sizeValue = WordBinary.byte2Int(block, position);
        position += 4;

        // The three trailing shorts sit at 62, 64 and 66 and end the record at byte 68, the value
        // of SIZE.
        sectionHeader.orientation = WordBinary.byte2Short(block, position);
        position += 2;
        sectionHeader.paperCode = WordBinary.byte2Short(block, position);
        position += 2;
        // No advance follows the last read, because position is a local copy and is not returned
        // to the caller.
        sectionHeader.paperSource = WordBinary.byte2Short(block, position);

        return sectionHeader;
    }    
}
