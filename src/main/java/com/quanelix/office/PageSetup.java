/*
 * Decodes a fixed 68-byte page setup record from a byte array starting at a given offset. read
 * walks the fields in declaration order with WordBinary helpers, advancing a local cursor by each
 * field's width, so the hex comments give every field's offset from the record start.
 */
package com.quanelix.office;

/**
 * Page setup record read from a byte buffer.
 */
class PageSetup
{

    /**
     * Equals the bytes that read walks: the last field, printerMode, starts at 0x42 and its two
     * bytes end at 0x44, which is 68.
     */
    public static int SIZE = 68;

    /**
     * Static rather than per instance, so these two belong to the class and each call to read
     * overwrites the values left by the previous call, whichever record that was.
     */
    public static int firstInt;
    public static short firstShort;

    short orientation;     // 0x6
    short paperSize;       // 0x8
    short marginTop;       // 0xA
    short marginBottom;    // 0xC
    /**
     * Fourteen raw bytes from 0xE up to 0x1C, where marginLeft starts.
     */
    byte[] reserved = new byte[14]; // 0xE
    short marginLeft;      // 0x1C
    short marginRight;     // 0x1E
    short gutter;          // 0x20
    short headerDist;      // 0x22
    short footerDist;      // 0x24
    short colCount;        // 0x26
    short colSpacing;      // 0x28
    short lineGrid;        // 0x2A
    short charGrid;        // 0x2C
    int pageWidth;         // 0x2E
    int pageHeight;        // 0x32
    int bitmapSize;        // 0x36
    int bitmapDepth;       // 0x3A
    short printerCopies;   // 0x3E
    short printerFlags;    // 0x40
    short printerMode;     // 0x42

    /**
     * No length check is made here; the caller must supply at least SIZE bytes of input from
     * offset i onward.
     */
    public static PageSetup read(byte[] input, int i)
    {
        PageSetup result = new PageSetup();
        int pos = i;
        PageSetup.firstInt = WordBinary.byte2Int(input, pos);
        pos += 4;
        PageSetup.firstShort = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.orientation = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.paperSize = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.marginTop = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.marginBottom = WordBinary.byte2Short(input, pos);
        pos += 2;

        // One byte per step, so pos moves exactly 14 and lands on 0x1C for marginLeft.
        for (int counter = 0; counter < result.reserved.length; counter++)
        {
            result.reserved[counter] = WordBinary.buff2Byte(input, pos);
            pos += 1;
        }
        result.marginLeft = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.marginRight = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.gutter = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.headerDist = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.footerDist = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.colCount = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.colSpacing = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.lineGrid = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.charGrid = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.pageWidth = WordBinary.byte2Int(input, pos);
        // All 4 bytes of pageWidth are stepped past here, so pageHeight is read from the position
        // right after pageWidth ends.
        pos += 4;
        result.pageHeight = WordBinary.byte2Int(input, pos);
        pos += 4;
        result.bitmapSize = WordBinary.byte2Int(input, pos);
        pos += 4;
        result.bitmapDepth = WordBinary.byte2Int(input, pos);
        pos += 4;
        result.printerCopies = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.printerFlags = WordBinary.byte2Short(input, pos);
        pos += 2;
        result.printerMode = WordBinary.byte2Short(input, pos);

        return result;
    }

}
