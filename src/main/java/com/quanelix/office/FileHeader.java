package com.quanelix.office;

/**
 * The file information block at the start of the WordDocument stream (Word 97 and later layout):
 * the format version and flags, the character counts of the main text and of the other stories,
 * and the offset and length of each table the reader loads from the table stream. All values
 * are little endian.
 */
class FileHeader
{
    /**
     * Bytes read for the block; enough for every offset/length pair used here.
     */
    static int blockSize = 1024;

    // format version (nFib); 0x69 and later have a separate table stream
    int version;
    // low flag byte: 0x04 the text is stored in pieces (complex)
    int options;
    // high flag byte: 0x01 encrypted, 0x02 the table stream is 1Table, 0x80 obfuscated
    int flags;
    // file position of the first text character
    int textStart;
    // character counts of the main text, footnotes, headers, annotations, endnotes and text boxes
    int mainLength;
    int auxLength;
    int headerLength;
    int annotationLength;
    int endnoteLength;
    int textboxLength;
    // style sheet, and the original style sheet
    int primaryOffset;
    int primaryLength;
    int altOffset;
    int altLength;
    // document properties
    int infoOffset;
    int infoLength;
    // section table
    int listOffset;
    int listLength;
    // piece table
    int stringOffset;
    int stringLength;
    // font names
    int tableOffset;
    int tableLength;
    // shape anchors of the main text
    int styleTableOffset;
    int styleTableSize;
    // shape anchors of the headers
    int offsetA;
    int sizeA;
    // drawing records
    int dataOffset;
    int dataLength;
    // text boxes of the main text and of the headers
    int colBlockOffset;
    int colBlockLength;
    int rowBlockOffset;
    int rowBlockLength;
    // fields of the main text and of the headers
    int offsetK;
    int sizeK;
    int offsetL;
    int sizeL;
    // list definitions and list overrides
    int offsetD;
    int sizeD;
    int offsetE;
    int sizeE;
    // paragraph and character property pages
    int offsetF;
    int sizeF;
    int offsetG;
    int sizeG;
    // endnote text, header and footer text, footnote text
    int offsetH;
    int sizeH;
    int offsetI;
    int sizeI;
    int offsetJ;
    int sizeJ;

    /**
     * Reads the block from data at offset pos.
     */
    static FileHeader parse(byte[] data, int pos, ReaderState state)
    {
        // Every field is read at a fixed offset from pos, so the order of the reads does not
        // matter. Fields not read here stay 0.
        FileHeader h = new FileHeader();
        // Masked with 0xffff so that versions above 0x7fff stay positive rather than
        // sign-extended.
        h.version = WordBinary.byte2Short(data, pos + 0x02) & 0xffff;
        // Masked with 0xff so that a flag byte such as 0x80 gives 128, not -128.
        h.options = data[pos + 0x0A] & 0xff;
        h.flags = data[pos + 0x0B] & 0xff;
        h.textStart = WordBinary.byte2Int(data, pos + 0x18);
        // The highest read is the 4-byte value at pos + 0x2EE, ending at pos + 0x2F2 (754 bytes).
        // That is within blockSize, so data must hold at least pos + 754 bytes.
        h.mainLength = WordBinary.byte2Int(data, pos + 0x4C);
        h.auxLength = WordBinary.byte2Int(data, pos + 0x50);
        h.headerLength = WordBinary.byte2Int(data, pos + 0x54);
        // The count at 0x58, between the header and annotation counts, is not read.
        h.annotationLength = WordBinary.byte2Int(data, pos + 0x5C);
        h.endnoteLength = WordBinary.byte2Int(data, pos + 0x60);
        h.textboxLength = WordBinary.byte2Int(data, pos + 0x64);
        // Each offset is followed by its length 4 bytes later. The original style sheet at 0x9A
        // comes before the current one at 0xA2.
        h.altOffset = WordBinary.byte2Int(data, pos + 0x9A);
        h.altLength = WordBinary.byte2Int(data, pos + 0x9E);
        h.primaryOffset = WordBinary.byte2Int(data, pos + 0xA2);
        h.primaryLength = WordBinary.byte2Int(data, pos + 0xA6);
        h.listOffset = WordBinary.byte2Int(data, pos + 0xCA);
        h.listLength = WordBinary.byte2Int(data, pos + 0xCE);
        h.offsetI = WordBinary.byte2Int(data, pos + 0xF2);
        h.sizeI = WordBinary.byte2Int(data, pos + 0xF6);
        h.offsetG = WordBinary.byte2Int(data, pos + 0xFA);
        h.sizeG = WordBinary.byte2Int(data, pos + 0xFE);
        h.offsetF = WordBinary.byte2Int(data, pos + 0x102);
        h.sizeF = WordBinary.byte2Int(data, pos + 0x106);
        h.tableOffset = WordBinary.byte2Int(data, pos + 0x112);
        h.tableLength = WordBinary.byte2Int(data, pos + 0x116);
        h.offsetK = WordBinary.byte2Int(data, pos + 0x11A);
        h.sizeK = WordBinary.byte2Int(data, pos + 0x11E);
        h.offsetL = WordBinary.byte2Int(data, pos + 0x122);
        h.sizeL = WordBinary.byte2Int(data, pos + 0x126);
        h.infoOffset = WordBinary.byte2Int(data, pos + 0x192);
        h.infoLength = WordBinary.byte2Int(data, pos + 0x196);
        h.stringOffset = WordBinary.byte2Int(data, pos + 0x1A2);
        h.stringLength = WordBinary.byte2Int(data, pos + 0x1A6);
        h.styleTableOffset = WordBinary.byte2Int(data, pos + 0x1DA);
        h.styleTableSize = WordBinary.byte2Int(data, pos + 0x1DE);
        h.offsetA = WordBinary.byte2Int(data, pos + 0x1E2);
        h.sizeA = WordBinary.byte2Int(data, pos + 0x1E6);
        h.offsetH = WordBinary.byte2Int(data, pos + 0x212);
        h.sizeH = WordBinary.byte2Int(data, pos + 0x216);
        h.dataOffset = WordBinary.byte2Int(data, pos + 0x22A);
        h.dataLength = WordBinary.byte2Int(data, pos + 0x22E);
        h.colBlockOffset = WordBinary.byte2Int(data, pos + 0x25A);
        h.colBlockLength = WordBinary.byte2Int(data, pos + 0x25E);
        h.rowBlockOffset = WordBinary.byte2Int(data, pos + 0x26A);
        h.rowBlockLength = WordBinary.byte2Int(data, pos + 0x26E);
        h.offsetD = WordBinary.byte2Int(data, pos + 0x2E2);
        h.sizeD = WordBinary.byte2Int(data, pos + 0x2E6);
        h.offsetE = WordBinary.byte2Int(data, pos + 0x2EA);
        h.sizeE = WordBinary.byte2Int(data, pos + 0x2EE);
        // the footnote text table: its start and end positions pair up with the header table's
        h.offsetJ = WordBinary.byte2Int(data, pos + 0xB2);
        h.sizeJ = WordBinary.byte2Int(data, pos + 0xB6);
        return h;
    }
}
