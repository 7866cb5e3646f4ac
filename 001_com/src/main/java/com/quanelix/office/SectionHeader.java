package com.quanelix.office;

/**
 * SIZE is 0x44 (68 bytes).
 */
class SectionHeader {
    /** Size of SectionHeader. */
    public static int SIZE = 0x44;
    public static int sharedLength;
    public static short sharedCode;
    short pageWidth;
    short pageHeight;
    short marginTop;
    short marginBottom;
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

        // sharedLength and sharedCode are static, so every call overwrites them for all instances.
        sharedLength = doc.byte2Int(block, position);
        position += 4;
        sharedCode = doc.byte2Short(block, position);
        position += 2;

        sectionHeader.pageWidth = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.pageHeight = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.marginTop = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.marginBottom = doc.byte2Short(block, position);
        position += 2;

        for (int i = 0; i < sectionHeader.reserved.length; ++i) {
            sectionHeader.reserved[i] = doc.buff2Byte(block, position);
            ++position;
        }

        sectionHeader.gutter = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.headerMargin = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.footerMargin = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.columnSpace = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.columnCount = doc.byte2Short(block, position);
        position += 2;

        sectionHeader.columnFlags = doc.byte2Short(block, position);
        position += 2;

        sectionHeader.lineStart = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.lineEnd = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.pageNumberStart = doc.byte2Short(block, position);
        position += 2;
        // pageStyle is read as an int but the position only advances 2 bytes, so the next read
        // overlaps it.
        sectionHeader.pageStyle = doc.byte2Int(block, position);
        position += 2;
        sectionHeader.titleOffset = doc.byte2Int(block, position);
        position += 4;
        sectionHeader.textOffset = doc.byte2Int(block, position);
        position += 4;
        sectionHeader.sizeValue = doc.byte2Int(block, position);
        position += 4;

        sectionHeader.orientation = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.paperCode = doc.byte2Short(block, position);
        position += 2;
        sectionHeader.paperSource = doc.byte2Short(block, position);

        return sectionHeader;
    }    
}
