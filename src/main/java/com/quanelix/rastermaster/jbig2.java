/*
 * Decodes one page of a JBIG2 stream into a one-bit image and hands it to a Snowbnd object through
 * set_header and then one put_raster call per row. open_jb2 skips segment headers until it reaches
 * the wanted page information segment and builds the two-color header from it. It then rewinds and
 * lets decodePage walk every segment of that page, sending generic, text, halftone, pattern
 * dictionary and symbol dictionary segments to their decoders. All decoders draw into the shared
 * PageDecoder.pixels buffer, which starts as all ones (white under palette entry 1); black pixels
 * appear as cleared or toggled bits. Symbol dictionaries are appended to page.symbols and recorded
 * in page.symbolRefs, so later text regions and dictionaries can find the symbols they refer to,
 * and the same PageDecoder carries the pattern dictionary into halftone regions. Bits come from
 * three readers: the arithmetic decoder in ArithDecoder, the Huffman window in BlockBounds and the
 * MMR register in DataBuffer.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

/*************************************************

    jbig2 - jbig2 file and image processing.
    Input is a pointer to a jbig2 format file, and output is
    called via the Snowbnd class set_header and put_raster
    functions.

*************************************************/

public class jbig2
    {

    /**
     * Segment type numbers, matched in decodePage against the low six bits of a segment header's
     * flags byte. Types with no case there, and any segment tied to another page, are skipped by
     * seeking past their data.
     */
    public static final int	JBIG2_SYMBOL_DICTIONARY = 0;
    public static final int	JBIG2_INTERMEDIATE_TEXT_REGION = 4;
    public static final int	JBIG2_IMMEDIATE_TEXT_REGION = 6;
    public static final int	JBIG2_IMMEDIATE_LOSSLESS_TEXT_REGION = 7;
    public static final int	JBIG2_PATTERN_DICTIONARY = 16;
    public static final int	JBIG2_INTERMEDIATE_HALFTONE_REGION = 20;
    public static final int	JBIG2_IMMEDIATE_HALFTONE_REGION = 22;
    public static final int	JBIG2_IMMEDIATE_HALFTONE_LOSSLESS_REGION = 23;
    public static final int	JBIG2_INTERMEDIATE_GENERIC_REGION = 36;
    public static final int	JBIG2_IMMEDIATE_GENERIC_REGION = 38;
    public static final int	JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REGION = 39;
    public static final int	JBIG2_INTERMEDIATE_GENERIC_REFINEMENT_REGION = 40;
    public static final int	JBIG2_IMMEDIATE_GENERIC_REFINEMENT_REGION = 42;
    public static final int	JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REFINEMENT_REGION = 43;
    public static final int	JBIG2_PAGE_INFORMATION = 48;
    public static final int	JBIG2_END_OF_PAGE = 49;
    public static final int	JBIG2_END_OF_STRIPE = 50;
    public static final int	JBIG2_END_OF_FILE = 51;
    public static final int	JBIG2_SUPPORTED_PROFILES = 52;
    public static final int	JBIG2_TABLES = 53;
    public static final int	JBIG2_EXTENSION = 62;

    /**
     * Values of the codingMode field: 0 means the region's data is read through the BlockBounds
     * Huffman window, 1 means it is read through the arithmetic decoder. decodeHalftoneRegion also
     * stores 0 when its MMR flag bit is set.
     */
    public static final int	JBIG2_HUFFMAN = 0;
    public static final int	JBIG2_ARITHMETIC = 1;

    /**
     * Reference corners as decodeTextRegion applies them: 0 moves the symbol up by its height less
     * one, 1 uses the decoded point as the top-left pixel, 2 moves it both up and left, and 3
     * moves it only left, by its width less one.
     */
    public static final int	JBIG2_BOTTOM_LEFT = 0;
    public static final int	JBIG2_TOP_LEFT = 1;
    public static final int	JBIG2_BOTTOM_RIGHT = 2;
    public static final int	JBIG2_TOP_RIGHT = 3;

    /**
     * -(0x80000000L) is -2147483648 as a long, which casts to Integer.MIN_VALUE. decodeArithInt
     * returns that value for a negative zero and decodeHuffmanValue returns it for an out-of-band
     * table line, so a comparison with this constant detects both.
     */
    public static final int	JBIG2_IAX = 0;
    public static final int	JBIG2_OOB = (int)-(0x80000000L);

    /**
     * The same four corner values under a second set of names.
     */
    public static final int	JBIG2_REF_BOTTOMLEFT = 0;
    public static final int	JBIG2_REF_TOPLEFT = 1;
    public static final int	JBIG2_REF_BOTTOMRIGHT = 2;
    public static final int	JBIG2_REF_TOPRIGHT = 3;

    /**
     * Bits of a decode table entry's flags: buildDecodeTable sets 1 on a table's out-of-band line
     * and 2 on the line whose values count downward. decodeHuffmanValue tests 1 and 2, and it also
     * tests 4, which makes it look up another code.
     */
    public static final int	JBIG2_HUFFMAN_FLAGS_ISOOB = 1;
    public static final int	JBIG2_HUFFMAN_FLAGS_ISLOW = 2;
    public static final int	JBIG2_HUFFMAN_FLAGS_ISEXT = 4;

    /**
     * Largest index width of a lookup table built by buildDecodeTable. A line whose prefix plus
     * range bits exceed 16 is stored by its prefix only, and decodeHuffmanValue reads its range
     * bits afterwards.
     */
    public static final int	LOG_TABLE_SIZE_MAX = 16;

    /**
     * Capacity of page.symbolRefs: at most ten symbol dictionaries are registered per page. The
     * referred-segment walks in decodeTextRegionSegment and decodeSymbolDictionary return
     * ERR_FORMAT when they run past ten entries.
     */
    public static final int	NUM_SYM_SEGS  =   10;

    /**
     * leftMasks[n] keeps pixels n to 7 of a byte, counting the most significant bit as pixel 0.
     * setBitRange uses it for the first byte of a run, so leftMasks[3] is 0x1f and sets pixels 3
     * through 7.
     */
    static byte[]  leftMasks =
        {
        (byte) 0xff, 0x7f, 0x3f, 0x1f,
        0x0f, 0x07, 0x03, 0x01
        };

    /**
     * rightMasks[n] keeps pixels 0 to n-1, so the end of a run is exclusive. A run from pixel 3 to
     * pixel 5 inside one byte sets 0x1f & 0xf8 = 0x18, which is pixels 3 and 4, and rightMasks[0]
     * adds nothing when the end falls on a byte boundary.
     */
    static byte[] rightMasks =
        {
        0x00, (byte) 0x80, (byte) 0xc0, (byte) 0xe0,
        (byte) 0xf0, (byte) 0xf8, (byte) 0xfc, (byte) 0xfe
        };

    /**
     * State table of the arithmetic decoder, indexed by the low seven bits of a context byte whose
     * top bit holds the more probable symbol. decodeArithBit subtracts an entry's qe from the
     * interval and then XORs the context byte with the entry's mpsXor or lpsXor, so each entry
     * stores its state transitions as bit differences to apply rather than as next-state numbers.
     */
    static ArithQeEntry[] qeTable =
        {
        new ArithQeEntry(0x5601, (byte) 1,  (byte)0x81),
        new ArithQeEntry(0x3401, (byte) 3,  (byte)0x07),
        new ArithQeEntry(0x1801, (byte) 1,  (byte)0x0b),
        new ArithQeEntry(0x0ac1, (byte) 7,  (byte)0x0f),
        new ArithQeEntry(0x0521, (byte) 1,  (byte)0x19),
        new ArithQeEntry(0x0221, (byte) 35, (byte)0x24),
        new ArithQeEntry(0x5601, (byte) 1,  (byte)0x80),
        new ArithQeEntry(0x5401, (byte) 15, (byte)0x09),
        new ArithQeEntry(0x4801, (byte) 1,  (byte)0x06),
        new ArithQeEntry(0x3801, (byte) 3,  (byte)0x07),
        new ArithQeEntry(0x3001, (byte) 1,  (byte)0x1b),
        new ArithQeEntry(0x2401, (byte) 7,  (byte)0x19),
        new ArithQeEntry(0x1c01, (byte) 1,  (byte)0x18),
        new ArithQeEntry(0x1601, (byte) 16, (byte)0x18),
        new ArithQeEntry(0x5601, (byte) 1,  (byte)0x80),
        new ArithQeEntry(0x5401, (byte) 31, (byte)0x01),
        new ArithQeEntry(0x5101, (byte) 1,  (byte)0x1f),
        new ArithQeEntry(0x4801, (byte) 3,  (byte)0x01),
        new ArithQeEntry(0x3801, (byte) 1,  (byte)0x03),
        new ArithQeEntry(0x3401, (byte) 7,  (byte)0x01),
        new ArithQeEntry(0x3001, (byte) 1,  (byte)0x07),
        new ArithQeEntry(0x2801, (byte) 3,  (byte)0x06),
        new ArithQeEntry(0x2401, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x2201, (byte) 15, (byte)0x02),
        new ArithQeEntry(0x1c01, (byte) 1,  (byte)0x0e),
        new ArithQeEntry(0x1801, (byte) 3,  (byte)0x0e),
        new ArithQeEntry(0x1601, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x1401, (byte) 7,  (byte)0x02),
        new ArithQeEntry(0x1201, (byte) 1,  (byte)0x06),
        new ArithQeEntry(0x1101, (byte) 3,  (byte)0x06),
        new ArithQeEntry(0x0ac1, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x09c1, (byte) 63, (byte)0x02),
        new ArithQeEntry(0x08a1, (byte) 1,  (byte)0x3e),
        new ArithQeEntry(0x0521, (byte) 3,  (byte)0x3e),
        new ArithQeEntry(0x0441, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x02a1, (byte) 7,  (byte)0x02),
        new ArithQeEntry(0x0221, (byte) 1,  (byte)0x06),
        new ArithQeEntry(0x0141, (byte) 3,  (byte)0x06),
        new ArithQeEntry(0x0111, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x0085, (byte) 15, (byte)0x02),
        new ArithQeEntry(0x0049, (byte) 1,  (byte)0x0e),
        new ArithQeEntry(0x0025, (byte) 3,  (byte)0x0e),
        new ArithQeEntry(0x0015, (byte) 1,  (byte)0x02),
        new ArithQeEntry(0x0009, (byte) 7,  (byte)0x02),
        new ArithQeEntry(0x0005, (byte) 1,  (byte)0x06),
        new ArithQeEntry(0x0001, (byte) 0,  (byte)0x06),
        new ArithQeEntry(0x5601, (byte) 0,  (byte)0x00)
        };


    /**
     * Two-level lookup for white run codes, read by decodeRunCode with eight lookahead bits. The
     * first 256 entries are indexed by those bits and hold a run value and its code length. An
     * entry whose length exceeds eight instead holds the start of a second-level group in this
     * same array and the total lookahead. For example, (256,12) sends the next four bits to
     * entries 256 through 271, whose lengths count only the bits past the first eight.
     */
    static IntPair[] whiteRunCodes =
        {
        new IntPair(256,12),
        new IntPair(272,12),
        new IntPair(29,8),
        new IntPair(30,8),
        new IntPair(45,8),
        new IntPair(46,8),
        new IntPair(22,7),
        new IntPair(22,7),
        new IntPair(23,7),
        new IntPair(23,7),
        new IntPair(47,8),
        new IntPair(48,8),
        new IntPair(13,6),
        new IntPair(13,6),
        new IntPair(13,6),
        new IntPair(13,6),
        new IntPair(20,7),
        new IntPair(20,7),
        new IntPair(33,8),
        new IntPair(34,8),
        new IntPair(35,8),
        new IntPair(36,8),
        new IntPair(37,8),
        new IntPair(38,8),
        new IntPair(19,7),
        new IntPair(19,7),
        new IntPair(31,8),
        new IntPair(32,8),
        new IntPair(1,6),
        new IntPair(1,6),
        new IntPair(1,6),
        new IntPair(1,6),
        new IntPair(12,6),
        new IntPair(12,6),
        new IntPair(12,6),
        new IntPair(12,6),
        new IntPair(53,8),
        new IntPair(54,8),
        new IntPair(26,7),
        new IntPair(26,7),
        new IntPair(39,8),
        new IntPair(40,8),
        new IntPair(41,8),
        new IntPair(42,8),
        new IntPair(43,8),
        new IntPair(44,8),
        new IntPair(21,7),
        new IntPair(21,7),
        new IntPair(28,7),
        new IntPair(28,7),
        new IntPair(61,8),
        new IntPair(62,8),
        new IntPair(63,8),
        new IntPair(0,8),
        new IntPair(320,8),
        new IntPair(384,8),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(10,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(11,5),
        new IntPair(27,7),
        new IntPair(27,7),
        new IntPair(59,8),
        new IntPair(60,8),
        new IntPair(288,9),
        new IntPair(290,9),
        new IntPair(18,7),
        new IntPair(18,7),
        new IntPair(24,7),
        new IntPair(24,7),
        new IntPair(49,8),
        new IntPair(50,8),
        new IntPair(51,8),
        new IntPair(52,8),
        new IntPair(25,7),
        new IntPair(25,7),
        new IntPair(55,8),
        new IntPair(56,8),
        new IntPair(57,8),
        new IntPair(58,8),
        new IntPair(192,6),
        new IntPair(192,6),
        new IntPair(192,6),
        new IntPair(192,6),
        new IntPair(1664,6),
        new IntPair(1664,6),
        new IntPair(1664,6),
        new IntPair(1664,6),
        new IntPair(448,8),
        new IntPair(512,8),
        new IntPair(292,9),
        new IntPair(640,8),
        new IntPair(576,8),
        new IntPair(294,9),
        new IntPair(296,9),
        new IntPair(298,9),
        new IntPair(300,9),
        new IntPair(302,9),
        new IntPair(256,7),
        new IntPair(256,7),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(2,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(3,4),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(128,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(8,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(9,5),
        new IntPair(16,6),
        new IntPair(16,6),
        new IntPair(16,6),
        new IntPair(16,6),
        new IntPair(17,6),
        new IntPair(17,6),
        new IntPair(17,6),
        new IntPair(17,6),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(4,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(14,6),
        new IntPair(14,6),
        new IntPair(14,6),
        new IntPair(14,6),
        new IntPair(15,6),
        new IntPair(15,6),
        new IntPair(15,6),
        new IntPair(15,6),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(64,5),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(7,4),
        new IntPair(-2,3),
        new IntPair(-2,3),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-3,4),
        new IntPair(1792,3),
        new IntPair(1792,3),
        new IntPair(1984,4),
        new IntPair(2048,4),
        new IntPair(2112,4),
        new IntPair(2176,4),
        new IntPair(2240,4),
        new IntPair(2304,4),
        new IntPair(1856,3),
        new IntPair(1856,3),
        new IntPair(1920,3),
        new IntPair(1920,3),
        new IntPair(2368,4),
        new IntPair(2432,4),
        new IntPair(2496,4),
        new IntPair(2560,4),
        new IntPair(1472,1),
        new IntPair(1536,1),
        new IntPair(1600,1),
        new IntPair(1728,1),
        new IntPair(704,1),
        new IntPair(768,1),
        new IntPair(832,1),
        new IntPair(896,1),
        new IntPair(960,1),
        new IntPair(1024,1),
        new IntPair(1088,1),
        new IntPair(1152,1),
        new IntPair(1216,1),
        new IntPair(1280,1),
        new IntPair(1344,1),
        new IntPair(1408,1)
        };

    /**
     * Same layout for black runs, read with seven lookahead bits, so the first 128 entries form
     * the first level. (128,12) sends the next five bits to entries 128 through 159, and (160,13)
     * sends six bits to entries 160 through 223. Values of 64 or more make decodeRunLength read
     * another code and add it.
     */
    static IntPair[] blackRunCodes =
        {
        new IntPair(128,12),
        new IntPair(160,13),
        new IntPair(224,12),
        new IntPair(256,12),
        new IntPair(10,7),
        new IntPair(11,7),
        new IntPair(288,12),
        new IntPair(12,7),
        new IntPair(9,6),
        new IntPair(9,6),
        new IntPair(8,6),
        new IntPair(8,6),
        new IntPair(7,5),
        new IntPair(7,5),
        new IntPair(7,5),
        new IntPair(7,5),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(6,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(5,4),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(1,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(4,3),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(3,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(2,2),
        new IntPair(-2,4),
        new IntPair(-2,4),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-1,0),
        new IntPair(-3,5),
        new IntPair(1792,4),
        new IntPair(1792,4),
        new IntPair(1984,5),
        new IntPair(2048,5),
        new IntPair(2112,5),
        new IntPair(2176,5),
        new IntPair(2240,5),
        new IntPair(2304,5),
        new IntPair(1856,4),
        new IntPair(1856,4),
        new IntPair(1920,4),
        new IntPair(1920,4),
        new IntPair(2368,5),
        new IntPair(2432,5),
        new IntPair(2496,5),
        new IntPair(2560,5),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(18,3),
        new IntPair(52,5),
        new IntPair(52,5),
        new IntPair(640,6),
        new IntPair(704,6),
        new IntPair(768,6),
        new IntPair(832,6),
        new IntPair(55,5),
        new IntPair(55,5),
        new IntPair(56,5),
        new IntPair(56,5),
        new IntPair(1280,6),
        new IntPair(1344,6),
        new IntPair(1408,6),
        new IntPair(1472,6),
        new IntPair(59,5),
        new IntPair(59,5),
        new IntPair(60,5),
        new IntPair(60,5),
        new IntPair(1536,6),
        new IntPair(1600,6),
        new IntPair(24,4),
        new IntPair(24,4),
        new IntPair(24,4),
        new IntPair(24,4),
        new IntPair(25,4),
        new IntPair(25,4),
        new IntPair(25,4),
        new IntPair(25,4),
        new IntPair(1664,6),
        new IntPair(1728,6),
        new IntPair(320,5),
        new IntPair(320,5),
        new IntPair(384,5),
        new IntPair(384,5),
        new IntPair(448,5),
        new IntPair(448,5),
        new IntPair(512,6),
        new IntPair(576,6),
        new IntPair(53,5),
        new IntPair(53,5),
        new IntPair(54,5),
        new IntPair(54,5),
        new IntPair(896,6),
        new IntPair(960,6),
        new IntPair(1024,6),
        new IntPair(1088,6),
        new IntPair(1152,6),
        new IntPair(1216,6),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(64,3),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(13,1),
        new IntPair(23,4),
        new IntPair(23,4),
        new IntPair(50,5),
        new IntPair(51,5),
        new IntPair(44,5),
        new IntPair(45,5),
        new IntPair(46,5),
        new IntPair(47,5),
        new IntPair(57,5),
        new IntPair(58,5),
        new IntPair(61,5),
        new IntPair(256,5),
        new IntPair(16,3),
        new IntPair(16,3),
        new IntPair(16,3),
        new IntPair(16,3),
        new IntPair(17,3),
        new IntPair(17,3),
        new IntPair(17,3),
        new IntPair(17,3),
        new IntPair(48,5),
        new IntPair(49,5),
        new IntPair(62,5),
        new IntPair(63,5),
        new IntPair(30,5),
        new IntPair(31,5),
        new IntPair(32,5),
        new IntPair(33,5),
        new IntPair(40,5),
        new IntPair(41,5),
        new IntPair(22,4),
        new IntPair(22,4),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(14,1),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(15,2),
        new IntPair(128,5),
        new IntPair(192,5),
        new IntPair(26,5),
        new IntPair(27,5),
        new IntPair(28,5),
        new IntPair(29,5),
        new IntPair(19,4),
        new IntPair(19,4),
        new IntPair(20,4),
        new IntPair(20,4),
        new IntPair(34,5),
        new IntPair(35,5),
        new IntPair(36,5),
        new IntPair(37,5),
        new IntPair(38,5),
        new IntPair(39,5),
        new IntPair(21,4),
        new IntPair(21,4),
        new IntPair(42,5),
        new IntPair(43,5),
        new IntPair(0,3),
        new IntPair(0,3),
        new IntPair(0,3),
        new IntPair(0,3)
        };

    /**
     * Standard Huffman table lines, each given as prefix code length, count of range bits and
     * lowest value of the range, the same order the constructor calls in decodeTextRegion use.
     * Here a 1-bit prefix plus 4 range bits covers 0 to 15, so the next line starts at 16, and 2
     * plus 8 bits covers 16 to 271. The line with prefix length 0 gets no code, because the code
     * loop in buildDecodeTable starts at length 1.
     */
    static HuffmanLine[] huffLines1 =
        {
        new HuffmanLine(1,4,0),
        new HuffmanLine(2,8,16),
        new HuffmanLine(3,16,272),
        new HuffmanLine(0,32,-1),
        new HuffmanLine(3,32, 65808)
        };

    /**
     * PageSet arguments are the out-of-band flag, the number of lines and the lines, which
     * buildDecodeTable reads as hasOob, lineCount and lines. Table 1 serves as sizeTable in
     * decodeSymbolDictionary, giving the byte size of a collective bitmap.
     */
    static PageSet huffTable1 = new PageSet(0,5,huffLines1);

    /**
     * Tables 2 and 3 are the width-delta tables of Huffman symbol dictionaries, picked by bits 4
     * and 5 of the dictionary flags. Their PageSet has the out-of-band flag set, so
     * buildDecodeTable marks the last line as out of band, and decodeSymbolDictionary reads that
     * value as the end of a height class.
     */
    static HuffmanLine[] huffLines2 =
        {
        new HuffmanLine(1,0,0),
        new HuffmanLine(2,0,1),
        new HuffmanLine(3,0,2),
        new HuffmanLine(4,3,3),
        new HuffmanLine(5,6,11),
        new HuffmanLine(0,32,-1),
        new HuffmanLine(6,32,75),
        new HuffmanLine(6,0,0)
        };

    static PageSet huffTable2 = new PageSet(1,8,huffLines2);

    /**
     * Table 3 also covers negative width deltas: its first line starts at -256, and the line two
     * before the end counts down from -257. buildDecodeTable picks that line by its place in an
     * out-of-band table.
     */
    static HuffmanLine[] huffLines3 =
        {
        new HuffmanLine(8,8,-256),
        new HuffmanLine(1,0,0),
        new HuffmanLine(2,0,1),
        new HuffmanLine(3,0,2),
        new HuffmanLine(4,3,3),
        new HuffmanLine(5,6,11),
        new HuffmanLine(8,32,-257),
        new HuffmanLine(7,32,75),
        new HuffmanLine(6,0,0)
        };

    static PageSet huffTable3 = new PageSet(1,9,huffLines3);

    /**
     * Tables 4 and 5 are the height-class delta tables, chosen by bits 2 and 3 of the dictionary
     * flags; neither has an out-of-band line.
     */
    static HuffmanLine[] huffLines4 =
        {
        new HuffmanLine(1,0,1),
        new HuffmanLine(2,0,2),
        new HuffmanLine(3,0,3),
        new HuffmanLine(4,3,4),
        new HuffmanLine(5,6,12),
        new HuffmanLine(0,32,-1),
        new HuffmanLine(5,32,76)
        };

    static PageSet huffTable4 = new PageSet(0,7,huffLines4);

    /**
     * In table 5 the second-to-last of its eight lines starts at -256 and is marked by
     * buildDecodeTable to subtract its range bits, covering values below the first line's -255.
     */
    static HuffmanLine[] huffLines5 =
        {
        new HuffmanLine(7,8,-255),
        new HuffmanLine(1,0,1),
        new HuffmanLine(2,0,2),
        new HuffmanLine(3,0,3),
        new HuffmanLine(4,3,4),
        new HuffmanLine(5,6,12),
        new HuffmanLine(7,32,-256),
        new HuffmanLine(6,32,76)
        };

    static PageSet huffTable5 = new PageSet(0,8,huffLines5);

    /**
     * Tables 6 and 7 give the first S offset of a strip in Huffman text regions. decodeTextRegion
     * takes table 6 when the low two bits of huffmanFlags are 0 and table 7 otherwise. In table 6
     * the thirteenth line counts down from -2049 and the last counts up from 2048.
     */
    static HuffmanLine[] huffLines6 =
        {
        new HuffmanLine(5,10,-2048),
        new HuffmanLine(4,9,-1024),
        new HuffmanLine(4,8,-512),
        new HuffmanLine(4,7,-256),
        new HuffmanLine(5,6,-128),
        new HuffmanLine(5,5,-64),
        new HuffmanLine(4,5,-32),
        new HuffmanLine(2,7,0),
        new HuffmanLine(3,7,128),
        new HuffmanLine(3,8,256),
        new HuffmanLine(4,9,512),
        new HuffmanLine(4,10,1024),
        new HuffmanLine(6,32,-2049),
        new HuffmanLine(6,32,2048)
        };

    static PageSet huffTable6 = new PageSet(0,14,huffLines6);

    /**
     * In table 7 the line before last counts down from -1025 and the last line counts up from
     * 2048, both with 32 range bits, which puts them in the long-line branch of buildDecodeTable.
     */
    static HuffmanLine[] huffLines7 =
        {
        new HuffmanLine(4,9,-1024),
        new HuffmanLine(3,8,-512),
        new HuffmanLine(4,7,-256),
        new HuffmanLine(5,6,-128),
        new HuffmanLine(5,5,-64),
        new HuffmanLine(4,5,-32),
        new HuffmanLine(4,5,0),
        new HuffmanLine(5,5,32),
        new HuffmanLine(5,6,64),
        new HuffmanLine(4,7,128),
        new HuffmanLine(3,8,256),
        new HuffmanLine(3,9,512),
        new HuffmanLine(3,10,1024),
        new HuffmanLine(5,32,-1025),
        new HuffmanLine(5,32,2048)
        };

    static PageSet huffTable7 = new PageSet(0,15,huffLines7);

    /**
     * Tables 8 to 10 give the S step between symbols of a strip, chosen by bits 2 and 3 of
     * huffmanFlags. Each ends with an out-of-band line, and decodeTextRegion ends the strip on
     * that value.
     */
    static HuffmanLine[] huffLines8 =
        {
        new HuffmanLine(8,3,-15),
        new HuffmanLine(9,1,-7),
        new HuffmanLine(8,1,-5),
        new HuffmanLine(9,0,-3),
        new HuffmanLine(7,0,-2),
        new HuffmanLine(4,0,-1),
        new HuffmanLine(2,1,0),
        new HuffmanLine(5,0,2),
        new HuffmanLine(6,0,3),
        new HuffmanLine(3,4,4),
        new HuffmanLine(6,1,20),
        new HuffmanLine(4,4,22),
        new HuffmanLine(4,5,38),
        new HuffmanLine(5,6,70),
        new HuffmanLine(5,7,134),
        new HuffmanLine(6,7,262),
        new HuffmanLine(7,8,390),
        new HuffmanLine(6,10,646),
        new HuffmanLine(9,32,-16),
        new HuffmanLine(9,32,1670),
        new HuffmanLine(2,0,0)
        };

    static PageSet huffTable8 = new PageSet(1,21,huffLines8);

    /**
     * Table 9 has the same shape as table 8 with wider ranges; its out-of-band line is the last of
     * 22, and its downward line starts at -32.
     */
    static HuffmanLine[] huffLines9 =
        {
        new HuffmanLine(8,4,-31),
        new HuffmanLine(9,2,-15),
        new HuffmanLine(8,2,-11),
        new HuffmanLine(9,1,-7),
        new HuffmanLine(7,1,-5),
        new HuffmanLine(4,1,-3),
        new HuffmanLine(3,1,-1),
        new HuffmanLine(3,1,1),
        new HuffmanLine(5,1,3),
        new HuffmanLine(6,1,5),
        new HuffmanLine(3,5,7),
        new HuffmanLine(6,2,39),
        new HuffmanLine(4,5,43),
        new HuffmanLine(4,6,75),
        new HuffmanLine(5,7,139),
        new HuffmanLine(5,8,267),
        new HuffmanLine(6,8,523),
        new HuffmanLine(7,9,779),
        new HuffmanLine(6,11,1291),
        new HuffmanLine(9,32,-32),
        new HuffmanLine(9,32,3339),
        new HuffmanLine(2,0,0)
        };

    static PageSet huffTable9 = new PageSet(1,22,huffLines9);

    /**
     * Table 10 keeps 2-bit codes for the range starting at -2 and for the out-of-band line, with a
     * downward line from -22 for the values below its first range.
     */
    static HuffmanLine[] huffLines10 =
        {
        new HuffmanLine(7,4,-21),
        new HuffmanLine(8,0,-5),
        new HuffmanLine(7,0,-4),
        new HuffmanLine(5,0,-3),
        new HuffmanLine(2,2,-2),
        new HuffmanLine(5,0,2),
        new HuffmanLine(6,0,3),
        new HuffmanLine(7,0,4),
        new HuffmanLine(8,0,5),
        new HuffmanLine(2,6,6),
        new HuffmanLine(5,5,70),
        new HuffmanLine(6,5,102),
        new HuffmanLine(6,6,134),
        new HuffmanLine(6,7,198),
        new HuffmanLine(6,8,326),
        new HuffmanLine(6,9,582),
        new HuffmanLine(6,10,1094),
        new HuffmanLine(7,11,2118),
        new HuffmanLine(8,32,-22),
        new HuffmanLine(8,32,4166),
        new HuffmanLine(2,0,0)
        };

    static PageSet huffTable10 = new PageSet(1,21,huffLines10);

    /**
     * Tables 11 to 13 give the strip T step, selected by bits 4 and 5 of huffmanFlags. Every range
     * here starts at 1 or above, and the last line takes 32 range bits from 141.
     */
    static HuffmanLine[] huffLines11 =
        {
        new HuffmanLine(1,0,1),
        new HuffmanLine(2,1,2),
        new HuffmanLine(4,0,4),
        new HuffmanLine(4,1,5),
        new HuffmanLine(5,1,7),
        new HuffmanLine(5,2,9),
        new HuffmanLine(6,2,13),
        new HuffmanLine(7,2,17),
        new HuffmanLine(7,3,21),
        new HuffmanLine(7,4,29),
        new HuffmanLine(7,5,45),
        new HuffmanLine(7,6,77),
        new HuffmanLine(7,32,141)
        };

    static PageSet huffTable11 = new PageSet(0,13,huffLines11);

    /**
     * Table 12 spreads its 13 lines over 1 to 8 prefix bits, with a final 32-bit range from 73.
     */
    static HuffmanLine[] huffLines12 =
        {
        new HuffmanLine(1,0,1),
        new HuffmanLine(2,0,2),
        new HuffmanLine(3,1,3),
        new HuffmanLine(5,0,5),
        new HuffmanLine(5,1,6),
        new HuffmanLine(6,1,8),
        new HuffmanLine(7,0,10),
        new HuffmanLine(7,1,11),
        new HuffmanLine(7,2,13),
        new HuffmanLine(7,3,17),
        new HuffmanLine(7,4,25),
        new HuffmanLine(8,5,41),
        new HuffmanLine(8,32,73)
        };

    static PageSet huffTable12 = new PageSet(0,13,huffLines12);

    static HuffmanLine[] huffLines13 =
        {
        new HuffmanLine(1,0,1),
        new HuffmanLine(3,0,2),
        new HuffmanLine(4,0,3),
        new HuffmanLine(5,0,4),
        new HuffmanLine(4,1,5),
        new HuffmanLine(3,3,7),
        new HuffmanLine(6,1,15),
        new HuffmanLine(6,2,17),
        new HuffmanLine(6,3,21),
        new HuffmanLine(6,4,29),
        new HuffmanLine(6,5,45),
        new HuffmanLine(7,6,77),
        new HuffmanLine(7,32,141)
        };

    static PageSet huffTable13 = new PageSet(0,13,huffLines13);

    /**
     * Table 14 holds the values -2 to 2. Its prefix-0 lines add nothing to the table size, because
     * a total above 16 falls back to the prefix length, which is 0 here.
     */
    static HuffmanLine[] huffLines14 =
        {
        new HuffmanLine(3,0,-2),
        new HuffmanLine(3,0,-1),
        new HuffmanLine(1,0,0),
        new HuffmanLine(3,3,1),
        new HuffmanLine(3,6,2),
        new HuffmanLine(0,32,-1),
        new HuffmanLine(0,32,3)
        };

    static PageSet huffTable14 = new PageSet(0,7,huffLines14);

    /**
     * Table 15 is symmetric around 0, and the line before last counts down from -25.
     */
    static HuffmanLine[] huffLines15 =
        {
        new HuffmanLine(7,4,-24),
        new HuffmanLine(6,2,-8),
        new HuffmanLine(5,1,-4),
        new HuffmanLine(4,0,-2),
        new HuffmanLine(3,0,-1),
        new HuffmanLine(1,0,0),
        new HuffmanLine(3,0,1),
        new HuffmanLine(4,0,2),
        new HuffmanLine(5,1,3),
        new HuffmanLine(6,2,5),
        new HuffmanLine(7,4,9),
        new HuffmanLine(7,32,-25),
        new HuffmanLine(7,32,25)
        };

    static PageSet huffTable15 = new PageSet(0,13,huffLines15);

/**
 * Header size and negative status codes used by the decoders below; decodePage ends its segment
 * loop as soon as a decoder returns a negative status.
 */
private static int BITMAP_HEADER_SIZE = 40;
private static int ERR_FORMAT = -3;
private static int ERR_EOF = -12;
private static int ERR_UNSUPPORTED = -27;
private static int ERR_INVALID = -35;


/**
 * Decodes the page picked by offset and passes it to sb_p. Returns the status of the last
 * put_raster call, or a negative code when the page cannot be found or the header is rejected.
 * Without the high bit, offset is the file position where the JBIG2 data starts; with it, reading
 * starts at position 0 and the low bits select the page.
 */
public static int open_jb2 (
    int offset,
    Snowbnd	sb_p,
    SnbdFileio inputFile
)
{
    int wantedPage;
    int pages;
    int status;
    int streamStart;
    int rowBytes;
    SegmentHeader segment = new SegmentHeader();
    byte[] buffer = new byte[9];
    PageDecoder page = null;

    // referred has 20 slots because readSegmentHeader stores at most 20 referred segment numbers
    // and skips the rest.
    segment. referred = new int[20];

    /* the high bit of offset flags a page number in the low 16 bits */
    wantedPage = 1;
    // For example, offset 0x80000002 selects wantedPage 3 (the zero-based index 2 plus one), and
    // reading starts at file position 0.
    if ((offset & 0x80000000L) != 0)
    {
        wantedPage = (offset & 0x0000FFFF) + 1;
        offset = 0;
    }
    pages = 0;

    inputFile. seek(offset,0);
    inputFile. readFully (buffer, 0, buffer.length);

    // Bytes 00 00 00 01 30 read as a segment header for segment number 1 whose flags byte carries
    // type 48, JBIG2_PAGE_INFORMATION, so the data starts directly with segments and the nine
    // bytes are given back. Otherwise the nine bytes are a file header, and when bit 1 of its
    // ninth byte is clear, four more bytes follow, which get_jb2_pages returns as the page count;
    // they are skipped here.
    if ((buffer[0] == (byte)0x00) &&
	(buffer[1] == (byte)0x00) &&
	(buffer[2] == (byte)0x00) &&
	(buffer[3] == (byte)0x01) &&
	(buffer[4] == (byte)0x30))
            inputFile. seek(-9,1);
    else if ((buffer[8] & 0x02) == 0)
            inputFile. seek(+4,1);

    /* Skip segments until the page information segment of the wanted page */

    streamStart = inputFile. seek(0,1);
    // seek(0,1) returns the current position. streamStart is kept so that decodePage later rereads
    // every segment from the first one, including those before the wanted page information
    // segment.
    do
    {
        // Each header is read and its data skipped, except for the page information segment of the
        // wanted page. There the loop breaks with the file positioned at that segment's data;
        // pages counts every page information segment seen so far.
        status = readSegmentHeader(inputFile,segment,page);
        if ((segment.type == JBIG2_PAGE_INFORMATION) && (++pages >= wantedPage))
    	    break;
        inputFile. seek (segment.dataLength,1);

    } while (status >= 0);

    // A failed header read means the stream ended before the wanted page. The code returns -11
    // when at least one page was found, meaning the requested page number was past the last page,
    // and ERR_FORMAT when none was found.
    if (status < 0)
    {
        return pages > 0 ? -11 : ERR_FORMAT;
    }

    Dib dibJb = new Dib ();

    dibJb.header  = new Dib_Head ();

    // Palette entry 0 is black and entry 1 is white, so the page buffer filled with 0xFF starts
    // white and the bits the decoders clear show as black.
    Rgbquad[] rgbquadJb = new Rgbquad[2];

    rgbquadJb[0]  = new Rgbquad();

    rgbquadJb[0].rgbRed   = 0;
    rgbquadJb[0].rgbGreen = 0;
    rgbquadJb[0].rgbBlue  = 0;
    rgbquadJb[1]  = new Rgbquad();
    rgbquadJb[1].rgbRed   = (byte)255;
    rgbquadJb[1].rgbGreen = (byte)255;
    rgbquadJb[1].rgbBlue  = (byte)255;
    dibJb.pRgb    = rgbquadJb;

    // The page information data starts with width, height and the two resolutions, four bytes
    // each.
    dibJb.header.biWidth          = inputFile. readInt ();
    dibJb.header.biHeight         = inputFile. readInt ();
    dibJb.header.biXPelsPerMeter  = inputFile. readInt ();
    dibJb.header.biYPelsPerMeter  = inputFile. readInt ();

    // Rejects empty pages, and sizes whose padded row bytes times height would approach the int
    // range, before any buffer is sized from them. For example, a 100000 by 200000 page gives
    // 12503 times 200000, about 2.5 billion, and is refused. The long cast keeps the product
    // itself from overflowing.
    if (dibJb.header.biWidth <= 0 || dibJb.header.biHeight <= 0 ||
        ((long) dibJb.header.biWidth + 31) / 8 * dibJb.header.biHeight > Integer.MAX_VALUE - 100)
    {
        return ERR_FORMAT;
    }

    /* Convert pixels per meter to dpi */

    dibJb.header.biXPelsPerMeter = (int)(dibJb.header.biXPelsPerMeter*.0254+.5);
    // For example, 11811 pixels per meter times 0.0254 is 299.9994, and adding 0.5 before the cast
    // rounds it to 300.
    dibJb.header.biYPelsPerMeter = (int)(dibJb.header.biYPelsPerMeter*.0254+.5);

    dibJb.header.biSize      = BITMAP_HEADER_SIZE;
    dibJb.header.biPlanes    = 1;
    dibJb.header.biBitCount  = 1;
    dibJb.header.biCompression = 0;
    dibJb.header.biClrUsed   = 0;
    dibJb.header.biClrImportant = 0;

    // rowBytes is the row size of the raster handed to Snowbnd. page.pixels rows are (width+7)/8
    // bytes apart, so the copy loop below steps by that amount and copies rowBytes bytes from each
    // row start.
    rowBytes = SnbdUtil.size_for_long(dibJb.header.biWidth,dibJb.header.biBitCount);

    dibJb.header.biSizeImage = rowBytes * dibJb.header.biHeight;

    // set_header has to come before any put_raster; a negative status from it is returned without
    // decoding anything.
    status = sb_p.set_header (dibJb);

    if (status < 0)
        return status;

    // The PageDecoder is built only once the page is found, so the skip loop above passed a null
    // page to readSegmentHeader. pageNumber is the page association of the page information
    // segment, which decodePage uses to pick segments.
    page = new PageDecoder ();
    page.pageNumber = segment.pageAssociation;
    // One SymbolRef per dictionary slot; decodeSymbolDictionary fills them in the order the
    // dictionaries are decoded.
    page.symbolRefs = new SymbolRef [NUM_SYM_SEGS];

    for (int i=0; i < NUM_SYM_SEGS; i++)
    {
        page.symbolRefs[i] = new SymbolRef ();
    }

    // page.pixels is sized by biSizeImage and filled with 0xFF so the page starts white before any
    // segment draws on it.
    page.pixels = new byte[dibJb.header.biSizeImage];
    inputFile. readFully (buffer, 0, 3);

    SnbdUtil.Fmemset (page.pixels,255,dibJb.header.biSizeImage);
    page. width = dibJb.header.biWidth;
    page. height = dibJb.header.biHeight;

    page. input = inputFile;
    // Symbol state starts empty, with no bitmaps and no registered dictionaries, so the first
    // symbol dictionary's merge begins from nothing.
    page. symbols = new SymbolDictionary ();
    page. symbols.extraBitmaps = null;
    page. symbols.bitmaps = null;
    page. dictCount = 0;
    page. symbolBase = 0;

    // Rewinds to the first segment so decodePage sees every segment in order, including
    // dictionaries that come before the page information segment.
    inputFile. seek(streamStart,0);
    status= decodePage (page);

    int off = 0;
    // tempData holds one page row plus 100 spare bytes; each row is copied into it so put_raster
    // gets a buffer that starts at the row.
    byte[] tempData = new byte[(dibJb.header.biWidth+7)/8+100];
    for (int i=0; i < dibJb.header.biHeight; i++)
    {
        System.arraycopy(page.pixels,off,tempData,0,rowBytes);
        status = sb_p.put_raster (tempData,i, rowBytes);

        if (status < 0)
    	    return status;

        // off advances by the page row size, not by rowBytes, matching how the decoders lay out
        // page.pixels.
        off += (dibJb.header.biWidth+7)/8;
    }
    // Drops the symbol bitmaps once the raster is written; the value returned is the status of the
    // last put_raster call.
    releaseSymbolDictionary(page);
    return status;
}

/* Number of pages: the file header's count when it is given, else the page information segments */
public static int get_jb2_pages (SnbdFileio inputFile)
{
    SegmentHeader segment = new SegmentHeader();
    byte[] buffer = new byte[9];
    int pages = 0;

    segment. referred = new int[20];
    // Reads from the current position of inputFile, with no seek first, and applies the same
    // nine-byte test as open_jb2. When the data starts with a segment the bytes are given back; a
    // file header with bit 1 of its ninth byte clear has its count read and returned at once.
    inputFile. readFully (buffer, 0, buffer.length);

    if ((buffer[0] == (byte)0x00) &&
	(buffer[1] == (byte)0x00) &&
	(buffer[2] == (byte)0x00) &&
	(buffer[3] == (byte)0x01) &&
	(buffer[4] == (byte)0x30))
            inputFile. seek(-9,1);
    else if ((buffer[8] & 0x02) == 0)
            return inputFile. readInt ();

    // Otherwise each header is read and its data skipped until a header read fails, and the page
    // information segments met on the way are counted.
    while (readSegmentHeader(inputFile,segment,null) >= 0)
    {
        if (segment.type == JBIG2_PAGE_INFORMATION)
            pages++;
        inputFile. seek (segment.dataLength,1);
    }
    return pages;
}

/**
 * Walks segments from the current position and decodes those of page.pageNumber, or of page 0,
 * into page. It stops at the end-of-page segment of that page, at a failed header read or at a
 * negative decoder status, and returns 0 in every case.
 */
static int decodePage (PageDecoder page)
{
    RegionParams region =  new RegionParams();
    int endPos;
    int status;
    SegmentHeader segment =  new SegmentHeader ();

    // Same 20-entry referred array that open_jb2 uses.
    segment. referred = new int [20];

    do
    {
        // A failed header read, such as at end of file, ends decoding quietly and leaves the page
        // as drawn so far.
        if ((status = readSegmentHeader(page.input,segment,page)) < 0)
        {
	    return 0;
        }
        // endPos is the position right after the header. Each segment ends by seeking to endPos
        // plus dataLength, so the next header is found however many bytes, more or fewer, the
        // decoder actually read.
        endPos = page.input. seek(0,1);

        /* segments of other pages are skipped */
        switch ((segment.pageAssociation == 0 || segment.pageAssociation == page.pageNumber) ? segment.type : -1)
        {
            // Region information comes first in every region segment, so readRegionInfo runs
            // before the segment's own decoder reads its flags.
            case JBIG2_INTERMEDIATE_GENERIC_REGION:
            case JBIG2_IMMEDIATE_GENERIC_REGION:
            case JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REGION:
    	        readRegionInfo (page, region);
    	        status = decodeGenericRegionSegment (page,region,segment.dataLength);
    	        break;

            // The segment itself is passed on so the decoder can match its referred segment
            // numbers against page.symbolRefs.
            case JBIG2_IMMEDIATE_TEXT_REGION:
            case JBIG2_INTERMEDIATE_TEXT_REGION:
            case JBIG2_IMMEDIATE_LOSSLESS_TEXT_REGION:
    	        region. type = segment.type;
                readRegionInfo (page,region);
                status = decodeTextRegionSegment (page,region,segment,segment.dataLength);
    	        break;

            case JBIG2_IMMEDIATE_GENERIC_REFINEMENT_REGION:
            case JBIG2_INTERMEDIATE_GENERIC_REFINEMENT_REGION:
            case JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REFINEMENT_REGION:
    	        region. type = segment.type;
                readRegionInfo (page,region);
                /* refinement regions are not decoded: the segment is skipped, not read as a text region */
    	        break;

            // A pattern dictionary replaces page.patternDict, which the following halftone regions
            // draw from.
            case JBIG2_PATTERN_DICTIONARY:
                status = decodePatternDictionary (page, segment.dataLength);
    	        break;

            // Halftone regions need a pattern dictionary decoded earlier in the walk, since they
            // read page.patternDict.
            case JBIG2_IMMEDIATE_HALFTONE_REGION:
            case JBIG2_IMMEDIATE_HALFTONE_LOSSLESS_REGION:
            case JBIG2_INTERMEDIATE_HALFTONE_REGION:

    	        region. type = segment.type;
    	        readRegionInfo (page,region);
    	        status = decodeHalftoneRegion (page, region,segment);
    	        break;

          // The dictionary's segment number is stored in page.symbolRefs so later text regions and
          // dictionaries can refer to it.
          case JBIG2_SYMBOL_DICTIONARY:
	        status = decodeSymbolDictionary (page, segment,segment.dataLength,segment.segmentNumber);
    	        break;

          default:
                break;
        }
        page. input. seek(segment.dataLength+endPos, 0);

    } while ((status >= 0) && ((segment. type != JBIG2_END_OF_PAGE) || (segment.pageAssociation != page.pageNumber)));
    // Reached after the page's end-of-page segment or after a negative decoder status; the caller
    // gets 0 either way.
    return 0;
}

/**
 * Reads one segment header into segment and returns 0. It returns ERR_FORMAT for a segment number
 * above 65535, and ERR_EOF when the reader reports a negative status after the reads.
 */
static int readSegmentHeader (
    SnbdFileio fileio,
    SegmentHeader segment,
    PageDecoder page
)
{
    int b;
    byte refcB;
    int refCount;

    // The header starts with a four-byte segment number and a flags byte.
    segment. segmentNumber = fileio.readInt ();
    segment. flags = fileio.readByte ();

    if (segment. segmentNumber > 65535)
    {
	    return ERR_FORMAT;
    }
    // The low six bits are the type; bit 7 is kept as deferred, and bit 6 selects a four-byte page
    // association instead of a one-byte one.
    segment. type = segment.flags & 0x3F;
    segment. deferred = segment.flags & 0x80;
    segment. pageSizeFlag = segment.flags & 0x40;
    refcB = fileio.readByte ();
    // The top three bits of this byte give the number of referred segments. The value 7 means the
    // long form, where the remaining five bits and three more bytes form the count.
    segment. refCount = (refcB & 0xFF)>>5;

    if (segment. refCount == 7)
    {
        b = refcB & 0x1F;
        b = (b<<8) | (fileio.readByte () & 0xFF);
        b = (b<<8) | (fileio.readByte () & 0xFF);
        b = (b<<8) | (fileio.readByte () & 0xFF);
        segment. refCount = b;
        // After a long-form count, (refCount+1)/8 bytes are skipped before the referred numbers;
        // for 10 referred segments that is 1 byte.
        fileio.seek((segment.refCount+1)/8,1);
    }

    // refCount becomes the number of bytes the referred numbers take: one byte each when this
    // segment's number is at most 256, two when it is at most 65536, otherwise four. For example,
    // segment 300 with three references gives 6 bytes, read as three shorts.
    if (segment. segmentNumber <= 256)   refCount = segment.refCount;
    else if (segment. segmentNumber <= 65536) refCount = segment.refCount*2;
    else                refCount = segment.refCount*4;

    // The first two entries are zeroed so that a segment with fewer references does not keep
    // numbers from the previous header in those slots.
    segment. referred[0] = 0;
    segment. referred[1] = 0;

    int rl = 0;
    // Reads at most 20 numbers into referred. When there are more, the loop breaks and the seek
    // below skips the bytes still counted in refCount.
    while ((refCount > 0) && (rl < segment.refCount))
    {
        if (segment. segmentNumber <= 256)
         {
            b = (fileio. readByte() & 0xFF);
            refCount--;
         }
         else if (segment. segmentNumber <= 65536)
         {
            b = (fileio. readShort() & 0xFFFF);
            refCount -= 2;
         }
         else
         {
            b = (fileio. readInt());
            refCount -= 4;
         }
         if (rl >= 20) break;
         segment.referred[rl++] = b;
    }
    fileio.seek(refCount,1);

    if (segment. pageSizeFlag == 0)
    {
        segment.  pageAssociation = (fileio.readByte () & 0xff);
    }
    else
    {
        segment. pageAssociation = (fileio.readInt ());
    }
    // A negative length is replaced by a fixed large value, so skipping that segment moves the
    // file forward rather than back.
    segment. dataLength = fileio.readInt ();
    if (segment. dataLength < 0)  segment.dataLength = 3000000;

    if (fileio.getStat() < 0)  return ERR_EOF;

    return 0;
}

/**
 * Reads the 17-byte region information: width, height, x and y as four-byte values, then a flags
 * byte whose low three bits are the combination operator.
 */
static int readRegionInfo (
    PageDecoder page,
    RegionParams region
)
{
    region. width = page.input.readInt ();
    region. height = page.input.readInt ();
    region. x = page.input.readInt ();
    region. y = page.input.readInt ();

    byte flagsByte = page.input.readByte ();
    region.  combOp = flagsByte & 0x7;
    return 0;
}

/* Reads the text region segment header and decodes the text region */

static int decodeTextRegionSegment (
    PageDecoder page,
    RegionParams region,
    SegmentHeader segment,
    int dataLength
)
{
    int k;
    int k1;
    short flagsWord;
    int sbSymCodeLen;
    // The two-byte text region flags come first; dataLength tracks the bytes left for
    // initRegionData.
    flagsWord = (page. input. readShort ());
    dataLength -= 2;

    // symbolBase counts the symbols of registered dictionaries that come before the first referred
    // one, and sbSymCodeLen sums the symbol counts of the referred ones. For example, with
    // symbolRefs holding segment 2 with 10 symbols and segment 5 with 6, and only segment 5
    // referred, the walk gives symbolBase 10 and a sum of 6. The walk expects referred numbers in
    // the same order as symbolRefs.
    page. symbolBase = 0;
    sbSymCodeLen = 0;
    k = 0;
    k1 = 0;
    while (k1 < segment.refCount)
    {
        if (k >= NUM_SYM_SEGS)   return ERR_FORMAT;

        if (segment.referred[k1] == page.symbolRefs[k].segmentNumber)
        {
            sbSymCodeLen += page.symbolRefs[k].symbolCount;
            k1++;
        }
        else if (sbSymCodeLen == 0)
        {
            page.symbolBase += page.symbolRefs[k].symbolCount;
        }
        k++;
    }

    // codeLength is the number of bits needed for that count, rounded up: 6 symbols need 3 bits.
    // With 1 symbol it is 0, and then every instance uses symbol 0 without an ID being decoded.
    page. symbols.codeLength = 0;
    while ((1<<page.symbols.codeLength) < sbSymCodeLen)
    {
        page. symbols.codeLength++;
    }

    // Bit 0 set means Huffman coding, which codingMode stores as 0.
    if ((flagsWord & 1) != 0) region.codingMode = 0;
    else        region.codingMode = 1;

    // Bits 2 and 3 give the strip size as a power of two, and the same value is the bit count of a
    // Huffman T offset within a strip. Bit 1 turns refinement on, bits 4 and 5 are the reference
    // corner, bit 6 transposes (kept as 0 or 64), bits 7 and 8 are the combination operator, bit 9
    // is the default pixel and bit 15 is the refinement template.
    region.  stripBits = (flagsWord & (0xc)) >> 2;
    region.  refine = (flagsWord >> 1) & 1;
    region.  stripSize = 1<<((flagsWord >> 2) & 3);
    region.  refCorner = (flagsWord >> 4) & 3;
    region.  transposed = (flagsWord & 0x40);
    region.  combOp = (flagsWord >> 7) & 3;
    region.  defaultPixel =  (flagsWord >>  9) & 0x1;
    // dsOffset is a five-bit signed value: 0x1e, which is 30, becomes 30 - 32 = -2.
    region.  dsOffset = (flagsWord >> 10) & 0x1f;
    if ((region.dsOffset & 0x10) != 0)
    {
        region.  dsOffset = region.dsOffset - 32;
    }
    region.  refTemplate = (flagsWord >> 15) & 1;

    if (region.codingMode == 0)
    {
        // In Huffman mode the next two bytes select the tables that decodeTextRegion builds.
        region.  huffmanFlags = (page. input. readShort());
        region.  huffmanFlags = (short)(region.huffmanFlags & 65535);
        dataLength -= 2;
    }

    // Refinement template 0 carries two adaptive pixel offsets, read as four signed bytes into
    // atPixels for decodeRefinementBitmap.
    if ((region.refine == 1) && (region.refTemplate == 0))
    {
        region.  atPixels = new byte[8];
        region.  atPixels[0] = (page. input. readByte());
        region.  atPixels[1] = (page. input. readByte());
        region.  atPixels[2] = (page. input. readByte());
        region.  atPixels[3] = (page. input. readByte());
    }

    // instanceCount is the number of symbol placements that decodeTextRegion draws.
    region.  instanceCount = (page. input. readInt ());

    // Each integer kind gets its own 1024-byte context array, fresh for each text region segment;
    // decodeArithInt keeps its context index below 512.
    byte[] stripTCtx = new byte[1024];
    byte[] firstSCtx = new byte[1024];
    byte[] deltaSCtx = new byte[1024];
    byte[] curTCtx = new byte[1024];
    byte[] refineCtx = new byte[1024];

    SnbdUtil.Fmemset (stripTCtx,0,1024);
    SnbdUtil.Fmemset (firstSCtx,0,1024);
    SnbdUtil.Fmemset (deltaSCtx,0,1024);
    SnbdUtil.Fmemset (curTCtx,0,1024);
    SnbdUtil.Fmemset (refineCtx,0,1024);

    // symbolIdCtx covers every context index below 2 to the power codeLength, which is the range
    // decodeArithInt uses for an ID of that many bits; the 10 extra bytes are spare.
    byte [] symbolIdCtx = new byte[(1<<page.symbols.codeLength)+10];

    SnbdUtil.Fmemset (symbolIdCtx,0,(1<<page.symbols.codeLength)+10);

    // Zero width and height stop initRegionData from allocating a region bitmap, because text
    // regions draw each symbol straight into page.pixels, offset by region.x and region.y.
    region.width = 0;
    region.height = 0;

    // Loads the rest of the segment into region.decoder and, for arithmetic coding, primes the
    // decoder.
    k = initRegionData (page,region,dataLength);
    if (k < 0)  return k;

    decodeTextRegion
        (page,region, region.instanceCount, stripTCtx, firstSCtx, deltaSCtx, curTCtx, symbolIdCtx, refineCtx, null);

    return 0;
}

/**
 * Decodes up to nInst symbol instances strip by strip and blits each one into page.pixels. ext
 * supplies bitmaps for symbol indices at or past page.symbols.symbolCount, which happens when a
 * symbol dictionary decodes an aggregate symbol. Values come either from region.decoder as
 * arithmetic integers in the given contexts or, in Huffman mode, from a BlockBounds over the same
 * byte buffer.
 */
static int decodeTextRegion (
    PageDecoder page,
    RegionParams region,
    int nInst,
    byte[] stripTCtx,
    byte[] firstSCtx,
    byte[] deltaSCtx,
    byte[] curTCtx,
    byte[] symbolIdCtx,
    byte[] refineCtx,
    Bitmap[] ext
)
{
    int curS = 0;
    int deltaS = 0;
    int xOffset = 0;
    int yOffset = 0;
    byte[] rdwCtx = null;
    byte[] rdhCtx = null;
    byte[] rdxCtx = null;
    byte[] rdyCtx = null;
    byte[] refinementCtx = null;
    BlockBounds reader= null;
    ColorTable dtTable = null;
    ColorTable fsTable = null;
    ColorTable dsTable = null;
    ColorTable symCodeTable = null;

    Bitmap bitmapR = new Bitmap ();

/*  Initialize dataset */

    if (region.refine == 1)
    {
        // Refinement contexts exist only when refinement is on; 8192 entries cover the 13-bit
        // contexts of refinement template 0.
        refinementCtx = new byte[8192];
        SnbdUtil.Fmemset (refinementCtx,0,8192);
        rdwCtx = new byte[1024];
        rdhCtx = new byte[1024];
        rdxCtx = new byte[1024];
        rdyCtx = new byte[1024];
        SnbdUtil.Fmemset (rdwCtx,0,1024);
        SnbdUtil.Fmemset (rdhCtx,0,1024);
        SnbdUtil.Fmemset (rdxCtx,0,1024);
        SnbdUtil.Fmemset (rdyCtx,0,1024);
    }

    if (region.codingMode == 0)
    {
        // Tables are chosen from the huffmanFlags fields: bits 0 and 1 for the first S, bits 2 and
        // 3 for the S step, and bits 4 and 5 for the strip T. A field value with no branch here
        // leaves that table null.
        if ((region.huffmanFlags & 0x03) == 0)
            fsTable = buildDecodeTable (huffTable6);
        else
            fsTable = buildDecodeTable (huffTable7);

        if ((region.huffmanFlags & 0x0C) >> 2 == 0)
            dsTable = buildDecodeTable (huffTable8);

        else if ((region.huffmanFlags & 0x0C) >> 2 == 1)
            dsTable = buildDecodeTable (huffTable9);

        else if ((region.huffmanFlags & 0x0C) >> 2 == 2)
             dsTable = buildDecodeTable (huffTable10);

        if ((region.huffmanFlags & 0x30) >> 4 == 0)
            dtTable = buildDecodeTable (huffTable11);

        else if ((region.huffmanFlags & 0x30) >> 4 == 1)
            dtTable = buildDecodeTable (huffTable12);

        else if ((region.huffmanFlags & 0x30) >> 4 == 2)
            dtTable  = buildDecodeTable (huffTable13);
    }

    if (region.codingMode == 0)
    {
        // The Huffman reader keeps a 32-bit window in left that starts at the next unread bit, the
        // following four bytes in top, the byte offset of the window's word in bottom, and the
        // bits already consumed from that word in right.
        reader = new BlockBounds ();
        reader. pixels = region.decoder. data;
        reader. bottom = 0;
        reader. right = 0;
        reader. left = readBigEndianInt (reader,0);
        reader. top = readBigEndianInt (reader,4);
        HuffmanLine[] huffLs = new HuffmanLine[35];

        /* Decode embedded huffman tables */
        /* First decode the huffman code table */

        int[] sbSymCodeR = new int[2];
        // The symbol ID code table is itself coded: 35 four-bit lengths, one for each run code
        // value 0 to 34, form a small table that is decoded first.
        for (int inst=0; inst<35; inst++)    // Code table size is fixed
        {
        	huffLs[inst] = new HuffmanLine (readBits(reader, 4),0,inst);
        }

        ColorTable stab = buildDecodeTable(new PageSet(0,35,huffLs));

        /* Then decode the symbol ID code lengths */

        int sbSymCodeLen = page.symbols.exportedCount;
        // One code length is read for each symbol counted in page.symbols.exportedCount, the
        // merged count of all dictionaries so far.
        huffLs = new HuffmanLine[sbSymCodeLen];
        int rl = 0;
        for (int inst=0; inst<sbSymCodeLen; )
        {
    	    int k = decodeHuffmanValue (reader,stab,sbSymCodeR);
    	    int t;
    	    // Values below 32 are the length of one symbol. 32 repeats the previous length 3 to 6
    	    // times using 2 more bits, 33 gives 3 to 10 zero lengths from 3 bits, and 34 gives 11
    	    // to 138 zero lengths from 7 bits. For example, 32 followed by the bits 01 repeats the
    	    // previous length four times.
    	    if (k < 32)
        	{
        	    t = k;
        	    rl  = 1;
        	}
    	    else
        	{
        	    if (k == 32)   t = huffLs[inst-1].prefixLength;
        	    else           t = 0;

    	            if (k == 32)    rl = readBits(reader,2) + 3;
    	            else if (k == 33)   rl = readBits(reader,3) + 3;
    	            else if (k == 34)   rl = readBits(reader,7) + 11;
        	}

    	    // A run that would go past the last symbol is cut to the number of symbols left.
    	    if (inst+rl > sbSymCodeLen)
        	{
        	    rl = sbSymCodeLen - inst;
        	}

    	    for (int x1 = 0; x1<rl; x1++)
        	{
        	    huffLs [inst+x1] = new HuffmanLine(t,0,inst+x1);
        	}
    	    inst += rl;
	    }
        // Each line has range length 0 and the symbol index as its value, so a decoded code yields
        // the symbol ID directly. byteAlign then moves the reader to the next byte boundary before
        // the instances are read.
        PageSet symCodeLines = new PageSet(0,sbSymCodeLen,huffLs);
        byteAlign (reader);
        symCodeTable = buildDecodeTable(symCodeLines);
    }

    int firstS = 0;
    int curTPos = 0;
    // smbl is the merged symbol list, and decoded IDs are offset into it by page.symbolBase.
    Bitmap[] smbl = page.symbols.bitmaps;
    int stripT;
    // stripT starts at minus the first T delta times the strip size. With strip size 4, a first
    // delta of 1 gives -4, and a following strip delta of 2 moves it to 4.
    if (region.codingMode == 0)
    {
        stripT = -decodeHuffmanValue(reader,dtTable,null)*region.stripSize;
    }
    else
    {
        stripT = -decodeArithInt(region.decoder,stripTCtx,0)*region.stripSize;
    }

    int inst = 0;
    // Each pass decodes one strip: its T delta, then symbols until an out-of-band S step.
    while (inst < region.instanceCount)
    {
        int deltaT;
        if (region.codingMode == 0)
        {
            deltaT = decodeHuffmanValue(reader,dtTable,null)* region.stripSize;
        }
        else
        {
            deltaT = decodeArithInt (region.decoder, stripTCtx, 0)* region.stripSize;
        }
        stripT += deltaT;

        // The first symbol of a strip is placed from firstS, which carries over between strips;
        // later symbols step from curS.
        int firstSymbol = 1;

        do
        {
            if (firstSymbol == 1)
            {
                int deltaFirstS;
                if (region.codingMode == 0)
                {
                    deltaFirstS = decodeHuffmanValue(reader,fsTable,null);
                }
                else
                {
                    deltaFirstS = decodeArithInt (region.decoder,firstSCtx,0);
                }
                // An out-of-band first S ends the strip with no symbol drawn.
                if (deltaFirstS == JBIG2_OOB)
                {
                    break;
                }
                firstS += deltaFirstS;
                curS = firstS;
                firstSymbol = 0;
            }
            else
            {
                if (region.codingMode == 0)
                {
                    deltaS = decodeHuffmanValue(reader,dsTable,null);
                }
                else
                {
                    deltaS = decodeArithInt (region.decoder,deltaSCtx,0);
                }
                // The step is checked against nInst, so the strip ends once nInst symbols have
                // been drawn even if more data follows.
                if (deltaS == JBIG2_OOB || inst >= nInst)
                {
                    break;
                }
                // curS already sits on the last column of the previous symbol, so the decoded step
                // plus dsOffset is added to it.
                curS += deltaS+region.dsOffset;
            }

	    int curT;
	    // With a strip size of 1 every symbol sits on the strip T, so no T offset is coded.
	    if (region.stripSize == 1)
	    {
	    	curT = 0;
	    }
	    else if (region.codingMode == 0)
	    {
	        curT = readBits(reader,region.stripBits);
	    }
	    else
	    {
	    	curT  = decodeArithInt (region.decoder, curTCtx, 0);
	    }

	    int t = stripT + curT;
	    int s = curS;

	    int symbolId;
	    // With a code length of 0 there is only one symbol to choose, so no ID is read.
	    if (page.symbols.codeLength == 0)
	    	symbolId = 0;
	    else if (region.codingMode == 0)
	    	symbolId = decodeHuffmanValue (reader, symCodeTable, null);
	    else
	    	symbolId = decodeArithInt (region.decoder, symbolIdCtx, page.symbols.codeLength);

	    if (symbolId == JBIG2_OOB)
                break;
	    int k = symbolId + page.symbolBase;

	    // The reference corner moves the origin from the decoded point to the bitmap's top-left
	    // pixel; corner 1 uses the point as it is and reads no bitmap size.
	    if (region.refCorner == 0)
            {
                xOffset = region.x;
                yOffset = region.y - (smbl[k].height-1);
            }
            else if (region.refCorner == 1)
            {
                xOffset = region.x;
                yOffset = region.y;
            }
            else if (region.refCorner == 2)
            {
                xOffset = region.x - (smbl[k].width - 1);
                yOffset = region.y - (smbl[k].height-1);
            }
            else if (region.refCorner == 3)
            {
                xOffset = region.x - (smbl[k].width - 1);
                yOffset = region.y;
            }

            /* If refine symbol bitmap */

            int refBit;
            // Only refinement regions code a flag per instance saying whether the symbol is
            // refined before it is drawn.
            if (region.refine == 1)
                refBit = decodeArithInt (region.decoder, refineCtx, 0);
            else refBit = 0;

            // A refined instance gets a fresh bitmap whose size is the symbol's size plus the
            // decoded deltas. The reference offset is half the width or height delta plus the
            // decoded x or y offset, so rdw 3 and rdx 1 give refDx 2.
            if (refBit == 1)
            {
                int rdw = decodeArithInt (region.decoder, rdwCtx, 0);
                int rdh = decodeArithInt (region.decoder, rdhCtx, 0);
                int rdx = decodeArithInt (region.decoder, rdxCtx, 0);
                int rdy = decodeArithInt (region.decoder, rdyCtx, 0);
                bitmapR.width = smbl[k].width + rdw;
                bitmapR.height = smbl[k].height + rdh;
                bitmapR.data = new byte[((bitmapR.width+7)/8)*(bitmapR.height)];
                SnbdUtil.Fmemset (bitmapR.data,0,((bitmapR.width+7)/8)*(bitmapR.height));

                region.refDx = (rdw >> 1) + rdx;
                region.refDy = (rdh >> 1) + rdy;

                decodeRefinementBitmap (region, bitmapR, smbl[k], region.refTemplate, refinementCtx);
                blitBitmap (page, bitmapR.data, page.pixels, s+xOffset,
                            t+yOffset, bitmapR.width, bitmapR.height);
                // curS moves to the last column of the drawn bitmap, ready for the next step.
                curS += bitmapR.width - 1;
            }
            else if (k < page.symbols.symbolCount)
            {
                // Transposed regions swap s and t when placing a symbol, and S then advances by
                // the symbol's height.
                if (region.transposed == 64)
                {
                    blitBitmap (page, smbl[k].data, page.pixels, t+xOffset,
                        s+yOffset, smbl[k].width, smbl[k].height);
                    curS += smbl[k].height - 1;
                }
                else
                {
                    blitBitmap (page, smbl[k].data, page.pixels, s+xOffset,
                        t+yOffset, smbl[k].width, smbl[k].height);
                    curS += smbl[k].width-1;
                }
            }
            else
            {
                // Indices past the merged symbols come from ext, the bitmaps of the dictionary
                // being decoded.
                int e = k - page.symbols.symbolCount;
                if (region.transposed == 64)
                {
                    blitBitmap (page, ext[e].data, page.pixels, t+xOffset,
                        s+yOffset, ext[e].width, ext[e].height);
                    curS += ext[e].height - 1;
                }
                else
                {
                    blitBitmap (page, ext[e].data, page.pixels, s+xOffset,
                        t+yOffset, ext[e].width, ext[e].height);
                    curS += ext[e].width - 1;
                }
            }

            // inst counts every drawn instance across strips and is checked against both
            // instanceCount and nInst.
            inst++;
        }
        while (deltaS != JBIG2_OOB);
        // deltaS is reset because the do-while tests it; a leftover out-of-band value would end
        // the next strip after its first symbol.
        deltaS = 0;
    }
    return 0;
}

/**
 * Reads the segment's remaining data into region.decoder and sets up region.bitmap and the
 * arithmetic decoder. Returns ERR_EOF when no byte could be read.
 */
static int  initRegionData (
    PageDecoder page,
    RegionParams region,
    int dataLength
)
{
    int i;
    region. decoder = new ArithDecoder ();

    // Up to 10000 bytes past dataLength are read when the file has them, and any part of the
    // buffer left unread stays 0xFF, so the arithmetic decoder can run past the segment's end
    // without leaving the array. When the full amount is read, the seek moves the file back to
    // just after dataLength bytes.
    region. decoder. data = new byte [dataLength+10000];
    SnbdUtil.Fmemset (region.decoder.data,255,dataLength+10000);
    i = page.input. readFully (region.decoder.data,0,dataLength+10000);
    page. input. seek(-(i-dataLength),1);

    if (i <= 0)
    {
		return ERR_EOF;
    }

    // The region bitmap is allocated only for a nonzero size, and it is filled with the default
    // pixel as 0x00 or 0xFF.
    if ((region.width != 0) && (region.height != 0))
    {
    	region.  bitmap = new byte[(((region.width+7)/8))*(region.height)];

	if (region.defaultPixel == 0)
	{
	    SnbdUtil.Fmemset (region.bitmap,0,(((region.width+7)/8))*(region.height));
	}
	else
	{
	    SnbdUtil.Fmemset (region.bitmap,255,(((region.width+7)/8))*(region.height));
	}
    }

    /* If arithmetic coding in region */

    if (region.codingMode == 1)
    {
        // Arithmetic start-up: the first byte goes into bits 16 to 23 of code and readArithByte
        // adds the next one. A shift by 7 with bitCount reduced by 7 aligns the register, and the
        // interval starts at 0x8000.
        region. typicalPrediction = 0;
        region. decoder. position = 0;
        region. decoder. code = (region. decoder. data[region.decoder.position] & 0xFF);
        region. decoder. code = region.decoder.code << 16;
        readArithByte (region. decoder);
        region. decoder. code = region.decoder.code << 7;
        region. decoder. bitCount = region.decoder.bitCount - 7;
        region. decoder. interval = 32768;
    }

    return 0;
}

/* Decodes an arithmetic coded integer; nbits > 0 decodes an nbits wide symbol ID */

static int decodeArithInt (
    ArithDecoder source,
    byte[] contexts,
    int nbits
)
{
    // prev is the context index; it starts at 1 and is built from the bits decoded so far. In
    // integer mode the sign comes first, then up to five prefix bits choose the value width and
    // offset: 0 gives 2 bits from 0, 10 gives 4 bits from 4, 110 gives 6 bits from 20, 1110 gives
    // 8 bits from 84, 11110 gives 12 bits from 340, and 11111 gives 32 bits from 4436.
    int prev = 1;
    int bit = 0;
    int result = 0;

    if (nbits == 0)
    {
        int mSign = decodeArithBit (source, contexts, prev);
        prev = prev<<1 | mSign;
        int t = decodeArithBit (source, contexts, prev);
        prev = prev<<1 | t;
        int mOffset;

        if (t == 1)
        {
	    t = decodeArithBit (source, contexts, prev);
	    prev = prev<<1 | t;

	    if (t == 1)
        	{
		    t = decodeArithBit (source, contexts, prev);
		    prev = prev<<1 | t;

        	    if (t == 1)
		    {
		        t = decodeArithBit (source, contexts, prev);
                        prev = prev<<1 | t;

	        	if (t == 1)
                        {
                            t = decodeArithBit (source, contexts, prev);
                            prev = prev<<1 | t;

                            if (t == 1)
                            {
                                nbits = 32;
                                mOffset = 4436;
                            }
                            else
                            {
                                nbits = 12;
                                mOffset = 340;
                            }
                        }
                        else
                        {
                            nbits = 8;
                            mOffset = 84;
                        }
		    }
	       	    else
            	    {
		        nbits = 6;
                        mOffset = 20;
            	    }
        	}
        	else
        	{
		    nbits = 4;
		    mOffset = 4;
        	}
        }
        else
        {
            nbits = 2;
            mOffset = 0;
        }

        // While the value bits are read, prev stays within nine bits: bit 8 stays set once reached
        // and the mask drops anything above it, so the contexts are never indexed past 511. For
        // example, sign 0, prefix 10 and value bits 0011 decode to 3 + 4 = 7.
        for (int i=0; i < nbits; i++)
        {
    	    bit = decodeArithBit (source, contexts, prev);
    	    prev = prev<<1 & 0x1ff | prev & 0x100 | bit;
    	    result = result<<1 | bit;
        }

        result = result + mOffset;

        // A negative sign with a magnitude of zero means out of band and returns
        // Integer.MIN_VALUE, the JBIG2_OOB value.
        if (mSign == 1)
        {
            if (result == 0)   result = Integer.MIN_VALUE;
            else        result = -result;
        }
        return result;
    }

    // In symbol ID mode, nbits bits are shifted into prev after its leading 1, and removing that 1
    // gives the ID. With nbits 3, the bits 101 make prev 1101 binary, which is 13, and the result
    // is 13 - 8 = 5.
    for (int i=0; i<nbits; i++)
    {
        prev = prev<<1 | decodeArithBit (source, contexts, prev);
    }
    return prev - (1<<nbits);
}

/**
 * Decodes one bit in the context byte contexts[scontext]: the byte's low seven bits index qeTable
 * and its bit 7 is the more probable symbol. code holds the comparison value in its bits 16 to 31,
 * and interval holds the current range.
 */
static int decodeArithBit (
    ArithDecoder source,
    byte[] contexts,
    int scontext
)
{
    byte mCX = contexts[scontext];
    ArithQeEntry qeIndex = qeTable[mCX & 0x7F];
    int mMPS;

    // The interval first loses qe. When the high half of code is at least qe, the more probable
    // side is taken and code drops qe; if the interval is still 0x8000 or more, the MPS is
    // returned with no renormalization and no state change.
    source.interval -= qeIndex.qe;
    if ((source.code >> 16 & 0xFFFFL) >= qeIndex.qe)
    {
        source.code -= (long) (qeIndex.qe << 16 & ~0xFFFF);
        source.code &= ~0L;

        if ((source.interval & 0x8000) == 0)
        {
            // An interval that fell below qe means the two sub-intervals swap, so the less
            // probable symbol is returned and the LPS transition is applied.
            if (source.interval < qeIndex.qe)
            {
                mMPS = 1 - (mCX >> 7 & 1);
                contexts[scontext] ^= qeIndex.lpsXor;
            }
            else
            {
                mMPS = mCX >> 7 & 1;
                contexts[scontext] ^= qeIndex.mpsXor;
            }

            arithRenormalize (source);
            return mMPS & 0x01;
        }
        return mCX >> 7 & 1;
    }

    // Otherwise the less probable side is taken and the interval becomes qe, again with the swap
    // when the remainder was smaller than qe.
    if (source.interval < qeIndex.qe)
    {
        source.interval = qeIndex.qe;
        // mCX is a signed byte, so mCX >> 7 is -1 when the MPS bit is set; the & 0x01 on return
        // turns that into 1.
        mMPS = mCX >> 7;
        contexts[scontext] ^= qeIndex.mpsXor;
    }
    else
    {
        source.interval = qeIndex.qe;
        mMPS = 1 - (mCX >> 7 & 1);
        contexts[scontext] ^= qeIndex.lpsXor;
    }

    arithRenormalize (source);
    return mMPS & 0x01;
}

/**
 * Feeds the next byte into code. After 0xFF, a following byte above 0x8F is not consumed: 1 bits
 * are fed instead and the position stays put, so later calls see the same pair. A smaller byte
 * after 0xFF is consumed with one bit fewer, shifted by 9 with bitCount set to 7.
 */
static void readArithByte (
    ArithDecoder source
)
{
    if ((source.data[source.position] & 0xFF) != 0xFF)
    {
    	source.position++;
    	int ldd = source.data[source.position] & 0xFF;
        source.code = source.code + (long) (ldd << 8);
        source.bitCount = 8;
    }
    else
    {
        int ldd = source.data[source.position + 1] & 0xFF;

        if (ldd > 0x8F)
        {
            source.code = source.code + (0xFF<<8);
            source.bitCount = 8;
        }
        else
        {
            source.position++;
            source.code  = source.code + (long) (ldd << 9);
            source.bitCount = 7;
        }
    }
    source.code = source.code & ~0L;
}

/**
 * Doubles the interval and code until bit 15 of the interval is set, pulling in a new byte
 * whenever bitCount reaches 0.
 */
static void arithRenormalize (
    ArithDecoder source
)
{
    do
    {
        if (source.bitCount == 0)
            readArithByte (source);
        source.interval = source.interval<<1;
        source.code = source.code<<1;
        source.bitCount--;
    }
    while (((source.interval)&0x8000) == 0);
}

static int decodeGenericRegionSegment (
    PageDecoder page,
    RegionParams region,
    int dataLength
)
{
    int status;

    byte flagsByte;
    int sb;
    int tpgdon;
    Bitmap bitmap = new Bitmap ();
    // Flag bit 0 means MMR, which is refused with ERR_UNSUPPORTED; bits 1 and 2 are the template,
    // and bit 3 turns typical prediction on.
    flagsByte = page.input.readByte ();
    dataLength--;

    /* MMR coding not supported */

    if ((flagsByte & 1) == 1)
    {
        return ERR_UNSUPPORTED;
    }

    sb     = (flagsByte >>1) & 3;
    tpgdon = (flagsByte & 0x8) >> 3;
    region.  codingMode = 1;

    // Template 0 carries four adaptive pixel pairs and the other templates one pair, each value a
    // signed byte.
    if  ((flagsByte & 0x06) == 0)
    {
    	region. atX1 = page.input.readByte ();
    	region. atY1 = page.input.readByte ();
    	region. atX2 = page.input.readByte();
    	region. atY2 = page.input.readByte();
    	region. atX3 = page.input.readByte ();
    	region. atY3 = page.input.readByte ();
    	region. atX4 = page.input.readByte ();
    	region. atY4 = page.input.readByte ();
        dataLength -= 8;
    }
    else
    {
    	region. atX1 = page.input.readByte ();
    	region. atY1 = page.input.readByte ();
        dataLength -= 2;
    }

    // initRegionData allocates region.bitmap at the size read by readRegionInfo and primes the
    // arithmetic decoder, which every generic region decoded here uses.
    status = initRegionData (page, region, dataLength);

    if (status < 0)  return status;

    // 65536 contexts cover the 16-bit contexts of template 0.
    byte [] reg =  new byte[65536];

    SnbdUtil.Fmemset (reg,0,65536);

    // Without typical prediction, templates 0 to 2 go through the byte-wise decoder, which takes
    // no adaptive pixel offsets and reads neighbors at fixed positions. The other cases use
    // decodeGenericRefinement, which reads every neighbor, adaptive ones included, from the bitmap
    // being decoded, passed as both target and reference.
    if ((tpgdon == 0) && (sb != 3))
        decodeArithGenericBitmap (region.width,region.height,region.bitmap,sb,reg,region.decoder);
    else
    {
        bitmap.width = region.width;
        bitmap.height = region.height;
        bitmap.data = region.bitmap;
        region.refDx = 0;
        region.refDy = 0;
        region.atPixels = new byte[8];
        region.atPixels[0] = region.atX1;
        region.atPixels[1] = region.atY1;
        region.atPixels[2] = region.atX2;
        region.atPixels[3] = region.atY2;
        region.atPixels[4] = region.atX3;
        region.atPixels[5] = region.atY3;
        region.atPixels[6] = region.atX4;
        region.atPixels[7] = region.atY4;

        /* Template 3 without typical prediction */
        if (tpgdon == 0) sb = 33;
        // decodeGenericRefinement decodes no prediction bit for template 33, so every row is
        // decoded.
        decodeGenericRefinement (region,bitmap,bitmap,sb,reg);
    }

    // The finished region bitmap is blitted at the region's position; its set bits clear page bits
    // and so show as black.
    blitBitmap (page,region.bitmap,page.pixels,
                region.x,region.y,region.width,region.height);
    return 0;
}

static int  decodePatternDictionary (
    PageDecoder page,
    int dataLength
)
{
    PatternDictionary pat=null;

    byte flagsByte;
    // All patterns are decoded as one collective bitmap, side by side, with pattern n starting at
    // column n times patternWidth. The result goes into a new page.patternDict that replaces any
    // earlier one.
    page. patternDict = new PatternDictionary ();
    pat= page.patternDict;
    flagsByte = page.input.readByte ();
    dataLength--;

    if ((flagsByte & 1) == 1)
    {
        return ERR_UNSUPPORTED;
    }

    int sb = (flagsByte >>1) & 3;

    pat.patternWidth = (page. input. readByte () & 0xFF);
    pat.patternHeight = (page. input. readByte () & 0xFF);
    // The stored value is the largest gray value, so one is added to get the count. grayBits is
    // then the number of bits needed for the count minus one: 16 patterns give 15, 7, 3, 1 and so
    // 4 bits, and a single pattern gives 0.
    page. patternDict.patternCount = page.input.readInt ();
    page. patternDict.patternCount++;

    page. patternDict.grayBits = 0;
    for (int i = page.patternDict.patternCount - 1; i != 0; i >>>= 1)
        page. patternDict.grayBits++;
    dataLength -= 6;

    // rowBytes is the row size of the collective bitmap, all patterns wide.
    pat.rowBytes = (pat.patternWidth*pat.patternCount + 7)/8;
    byte [] reg =  new byte[65536];
    SnbdUtil.Fmemset (reg,0,65536);
    // The arithmetic decoder is set up here the same way initRegionData does it, over exactly
    // dataLength bytes plus 10 spare bytes.
    ArithDecoder AD = new ArithDecoder ();
    AD.data = new byte[dataLength+10];
    page.input.readFully (AD.data, 0, dataLength);
    AD.position = 0;
    AD. code = (AD. data[0] & 0xFF);
    AD. code = AD.code << 16;
    readArithByte (AD);
    AD. code = AD.code << 7;
    AD. bitCount = AD.bitCount - 7;
    AD. interval = 32768;

    pat.data = new byte[(pat.rowBytes*pat.patternHeight)+1000];
    SnbdUtil.Fmemset (pat.data,0,(pat.rowBytes*pat.patternHeight));
    // Template 0 is passed as 99, which selects a mask set of its own in decodeArithGenericBitmap;
    // other templates pass through unchanged.
    decodeArithGenericBitmap (pat.patternWidth*pat.patternCount, pat.patternHeight, pat.data, sb == 0 ? 99 : sb, reg, AD);
    return 0;
}

    static int
decodeHalftoneRegion (PageDecoder page, RegionParams region,
			 SegmentHeader segment)
{
    PatternDictionary patD = null;
    int w;
    int h;
    int dataLength;

    byte flagsByte;

    // Draws a grid of patterns from page.patternDict. A gray value for each grid cell is decoded
    // as grayBits bitplanes, converted from gray code, and used to pick the pattern composited at
    // that cell.
    dataLength = segment.dataLength;
    patD = page.patternDict;
    flagsByte = page.input.readByte ();
    dataLength--;

    // Flag bit 0 sets codingMode 0, bits 1 and 2 are the template, bits 4 and 5 the combination
    // operator, and bit 7 the default value used to fill the plane buffer.
    if ((flagsByte & 1) != 0)
        {
	    region.
	        codingMode = 0;
        }
    else
        {
	    region.
	        codingMode = 1;
        }

    int sb = (flagsByte >> 1) & 3;
    region.combOp = (flagsByte >> 4) & 3;

    if (((flagsByte >> 7) & 1) != 0)
        {
	    region.
	        defaultPixel = 255;
        }
    else
        {
	    region.
	        defaultPixel = 0;
        }

    // The grid is w cells wide and h high, and its origin i, j is read next; like the step vector,
    // both carry 8 fractional bits.
    w = page.input.readInt ();
    h = page.input.readInt ();

    int i = page.input.readInt ();
    int j = page.input.readInt ();

    dataLength = dataLength - 16;

    /* Grid step vector */
    short hrx = page.input.readShort ();
    short hry = page.input.readShort ();

    // Contexts are shared across all bitplanes of the region.
    byte[] reg = new byte[65536];

    SnbdUtil.Fmemset (reg, 0, 65536);

    // mh holds the planes one after another, each ((w+7)/8)*h bytes, and mhbp holds one gray value
    // per cell. Both are sized w*h*grayBits, which is enough for either layout.
    byte[] mh = new byte[w * h * patD.grayBits];
    byte[] mhbp = new byte[w * h * patD.grayBits];
    SnbdUtil.Fmemset (mh, region.defaultPixel, w * h * patD.grayBits);
    SnbdUtil.Fmemset (mhbp, 0, w * h * patD.grayBits);
    // Zero width and height keep initRegionData from allocating a region bitmap; cells are drawn
    // straight onto the page.
    region.
        width = 0;
    region.
        height = 0;
    initRegionData (page, region, dataLength);

    // buf holds one decoded plane at a time before it is copied into mh.
    byte[] buf = new byte[((w + 7) / 8) * h * 4];

    // Planes are decoded in order, plane 0 first, and grayDecodeBitplanes treats plane 0 as the
    // most significant.
    for (int plane = 0; plane < patD.grayBits; plane++)
        {
	    SnbdUtil.Fmemset (buf, 0, ((w + 7) / 8) * h);
	    decodeArithGenericBitmap (w, h, buf, sb, reg,
				  region.
				  decoder);
	    System.arraycopy (buf, 0, mh, ((w + 7) / 8) * h * plane,
			      ((w + 7) / 8) * h);
        }

    grayDecodeBitplanes (w, h, patD.grayBits, mh, mhbp);

    int index = 0;

    // Cell positions carry 8 fractional bits: with i 512, hrx 1024 and hry 0, the cell in column 2
    // of row 0 lands at (512 + 2048) >> 8 = 10 pixels right of region.x. compositePattern returns
    // 0 on every path, so each row runs over all w cells.
    for (int row = 0; row < h; row++)
        {
	    for (int col = 0; col < w &&
	         compositePattern (page, patD, mhbp[index++],
			       ((i + row * hry + col * hrx) >> 8) +
			       region.
			       x,
			       ((j + row * hrx - col * hry) >> 8) +
			       region.
			       y) >= 0; col++)
                {
	        }
        }

    return 0;
}

/**
 * XORs pattern number data from the collective bitmap into page.pixels with its top-left corner at
 * x, y, skipping pixels outside the page.
 */
static int compositePattern (PageDecoder page,
    PatternDictionary pat, int data, int x, int y)
{
    int x1;
    int y1;
    int ix;
    int j;
    int bitpos;

    int w = (pat.patternWidth);
    int h = (pat.patternHeight);
    byte[] rd = (pat.data);
    int p = 0x80;
    int color = (pat.patternWidth*pat.patternHeight*data+7)/8;
    for (y1 = y; y1 < y+h; y1++)
    {
        j = y1 * ((page.width+7)/8) + (x/8);
        p = (0x80)>>(x&7);
        // The pattern's bits start at column data times patternWidth of the collective bitmap:
        // pattern 3 of width 4 starts at bit 12, which is byte 1 with mask 0x08.
        ix = pat.rowBytes*(y1-y) + (pat.patternWidth*data)/8;
       	bitpos = 0x80>>((data*pat.patternWidth)&7);
	for (x1 = x; x1 < w+x; x1++)
	{
            if (y1 >= 0 && y1 < page.height && x1 >= 0 && x1 < page.width && (rd[ix]&bitpos) != 0)
    		page.pixels[y1 * ((page.width+7)/8) + (x1 >> 3)] ^= 0x80 >> (x1 & 7);
    	    p >>= 1; bitpos >>= 1;
    	    if (p == 0) { p = 0x80; j++; }
    	    if (bitpos == 0)    { bitpos = 0x80; ix++; }
	}
    }
    return 0;
}

/* Converts gray coded bitplanes into one byte per pixel values */

static int grayDecodeBitplanes (
    int w,
    int h,
    int nbits,
    byte[] data,
    byte[] outp
)
{
    // Converts gray-coded planes to binary values: a set bit in plane shift XORs the value with a
    // mask of its own bit and every lower bit, so plane 0 toggles all nbits bits. With two planes
    // both set, plane 0 gives 3 and plane 1 XORs 1, leaving 2.
    int x1;
    int y1;
    int x2;
    int k;
    int ix;
    int j;
    int mask=0;
    int shift;
    int w2;

    w2 = (w+7)/8;
    for (shift=0; shift<nbits; shift++)
    {
        mask = (1 << (nbits - shift)) - 1;

        ix = h*w2*shift;

        for (y1=0; y1<h; y1++)
    	{
    	    j = y1*w;
    	    // Each row runs over whole bytes, but decodeArithGenericBitmap writes the padding bits
    	    // past w as 0, so the extra positions change no value.
    	    for (x2=0; x2<(w+7)/8; x2++)
        	{
        	    k = 0x80;
        	    for (x1=0; x1<8; x1++)
            		{
            		    if ((data[x2+ix]&(k))!=0) outp[j]^=mask;

            		    j++;
            		    k = k>>1;
        		}
        	}
        	ix += w2;
    	}
    }
    return 0;
}

    static int
decodeArithGenericBitmap (int w, int h, byte[] data, int sb,
			  byte[] reg, ArithDecoder source)
{

    // Decodes a w by h bitmap into data one byte at a time, keeping the row above in
    // componentValueA and the row two above, shifted by shift1, in componentValueB. After each
    // bit, the context keeps the bits selected by shift3, shifts them left, takes the new bit at
    // bit 0, and brings in the next pixel of each earlier row through mask2 and mask3.
    int context1;
    int mask2;
    int mask3;
    int shift1;
    int shift2;
    int shift3;

    context1 = 0;
    // sb selects the mask set for templates 0 to 3, plus the 99 set used by pattern dictionaries;
    // any other value falls through to the template 2 masks.
    if (sb == 0)

        {
	    shift1 = 6;
	    shift2 = 7;
	    shift3 = 31735;
	    mask2 = 16;
	    mask3 = 2048;

        }

    else if (sb == 1)

        {
	    shift1 = 5;
	    shift2 = 8;
	    shift3 = 3835;
	    mask2 = 8;
	    mask3 = 512;

        }

    else if (sb == 99)

        {
	    // template 0 values, unused here
	    int oldShift1 = 6;
	    int oldShift2 = 7;
	    int oldShift3 = 31735;
	    int oldMask2 = 16;
	    int oldMask3 = 2048;
	    shift1 = 6;
	    shift2 = 8;
	    shift3 = 15863;
	    mask2 = 16;
	    mask3 = 1024;
        }

    else if (sb == 3)

        {
	    shift1 = 0;
	    shift2 = 8;
	    shift3 = 503;
	    mask2 = 16;
	    mask3 = 0;
        }

    else

        {
	    shift1 = 4;
	    shift2 = 10;
	    shift3 = 445;
	    mask2 = 4;
	    mask3 = 128;
        }
    int rowBytes = (w + 7) / 8;
    int pos = 0;
    for (int row = 0; row < h; row++)

        {
	    int componentValueA;
	    // Rows above the bitmap read as 0, so the first two rows start with zero context parts.
	    if (row >= 1)
	        {
		    componentValueA = data[pos - rowBytes] & 0xFF;
                }
	    else
	        {
		    componentValueA = 0;
	        }
	    int componentValueB = 0;

	    if (row >= 2)

                {
		    componentValueB = (data[pos - rowBytes * 2] & 0xFF) << shift1;
                }
	    // The starting context of each row takes the leading pixels of the two earlier rows
	    // through fixed masks per template; template 3 uses only the row above.
	    if (sb == 0)

                {
		    context1 = componentValueA & 0x7F0 | componentValueB & 0xF800;

                }

            else if (sb == 1)

                {
		    context1 = componentValueA & 0x1F8 | componentValueB & 0x1E00;

                }

            else if (sb == 2)

                {
		    context1 = componentValueA >> 3 & 0x7C | componentValueB >> 3 & 0x380;

                }

            else if (sb == 99)

                {
		    context1 = componentValueA & 0x78 | componentValueB & 0x7C00;

                }

            else if (sb == 3)

                {
		    context1 = componentValueA >> 1 & 0x3F0;

                }

            // Before each byte, the next byte of each earlier row is shifted in so pixels to the
            // right of the current one are available; past the last byte they stay 0. For w 10,
            // the second byte decodes only 2 pixels and leaves its other bits 0.
            for (int x = 0; x < rowBytes * 8; x += 8)

                {
		    int bitCount = w - x > 8 ? 8 : w - x;
		    if (row >= 1)

                        {
			    componentValueA <<= 8;
			    if (x + 8 < w)
			        {
				    componentValueA |= data[pos - rowBytes + 1] & 0xFF;
			        }

			}
		    if (row >= 2)

                        {
			    componentValueB <<= 8;

			    if (x + 8 < w)

                                {
				    componentValueB |= (data[pos - (rowBytes << 1) + 1] & 0xFF) << shift1;
                                }
			}
		    int outByte = 0;

		    for (int n = 0; n < bitCount; n++)

                        {
			    int bit = decodeArithBit (source, reg, context1);

			    outByte |= bit << 7 - n;
			    context1 = (context1 & shift3) << 1 | bit
			        | componentValueA >> shift2 - n & mask2
			        | componentValueB >> shift2 - n & mask3;

                        }

		    // The whole byte is stored, so data does not need to be cleared first.
		    data[pos++] = (byte) outByte;
                }

        }
    return 0;
}

    static int
blitBitmap (PageDecoder page, byte[] sourceBuffer, byte[] targetBuffer, int x,
	    int y, int w, int h)
{
    // Copies a w by h bitmap into targetBuffer at x, y, clearing each target bit whose source bit
    // is set, so set source pixels become black on the white page.
    int srcRowBytes;

    // The source stride is fixed from the unclipped width, because the source rows keep their full
    // size even when fewer columns are copied.
    srcRowBytes = (w + 7) / 8;
    // Bitmaps running past the right or bottom edge are cut: on a page 100 pixels wide, x 95 with
    // w 10 copies 5 columns. A negative x or y, or a size that ends up negative, returns -1 and
    // draws nothing.
    if (y + h > page.height)
        {
	    h = page.height - y;
        }
    if (x + w > page.width)
        {
	    w = page.width - x;
        }
    if (w < 0 || w > page.width)
        {
	    return -1;
        }
    if (x < 0)
        {
	    return -1;
        }
    if (h < 0 || h > page.height)
        {
	    return -1;
        }
    if (y < 0)
        {
	    return -1;
        }
    if (y > page.height)
        {
	    return 0;
        }
    if (x > page.width)
        {
	    return 0;
        }
    for (int row = y; row < y + h; row++)
        {
	    int dstIndex = row * ((page.width + 7) / 8) + (x / 8);
	    int dstMask = 128 >> (x & 7);
	    int srcMask = 128;
	    int srcIndex = (row - y) * srcRowBytes;

	    for (int col = x; col < w + x; col++)
	        {
		    if ((sourceBuffer[srcIndex] & srcMask) != 0)
		        {
			    targetBuffer[dstIndex] &= dstMask ^ 0xff;
		        }
		    dstMask >>= 1;
		    srcMask >>= 1;
		    if (dstMask == 0)
		        {
			    dstMask = 128;
			    dstIndex++;
		        }
		    if (srcMask == 0)
		        {
			    srcMask = 128;
			    srcIndex++;
		        }
	        }
        }
    return 0;
}

    /**
     * Returns the next count bits from the window and advances it; a count of 0 gives 0. When the
     * position passes 32 bits, the next word becomes current, top is reloaded, and the leftover
     * bits are spliced in from it.
     */
    static int readBits (BlockBounds reader, int count)
{
    int word = reader.left;
    int mask = 0;

    for (int n = 0; n < count; n++)
        {
	    mask = mask << 1 | 1;
        }

    int value = word >> 32 - count & mask;

    reader.right += count;
    if (reader.right >= 32)
        {
	    reader.bottom += 4;
	    reader.right -= 32;
	    reader.left = reader.top;
	    int mask2 = 0;

	    for (int n = 0; n < reader.right; n++)
	        {
		    mask2 = mask2 << 1 | 1;
	        }
	    reader.top = readBigEndianInt (reader, reader.bottom + 4);

	    if (reader.right != 0)
	        {
		    reader.left =
		        reader.left << reader.right | reader.top >> 32 -
		        reader.right & mask2;
	        }
	    else
	        {
		    reader.left <<= reader.right;
	        }
        }
    else
        {
	    // Otherwise the window shifts by count, and its low count bits come from top, taken just
	    // before the new position.
	    reader.left = word << count | (reader.top >> 32 - reader.right) & mask;
        }
    return value;
}

/**
 * Looks up the next logSize bits in a table built by buildDecodeTable and consumes the entry's
 * codeLength. For a long line the entry keeps only the prefix; rangeLength further bits are then
 * read and added to the entry's value, or subtracted for flag 2. An out-of-band entry returns
 * Integer.MIN_VALUE. For example, with table 1 the bits 0 0101 hit an entry holding value 5 and
 * length 5.
 */
static int decodeHuffmanValue (BlockBounds reader,
			ColorTable huffmanTable, int[] scratch)
{
    int bitPos = reader.right;
    int word = reader.left;
    int result = 0;
    int mask = 0;
    for (int n = 0; n < huffmanTable.logSize; n++)
        {
	    mask = mask << 1 | 1;
        }
    PixelColor pixelcolor;
    byte flags;
    int next;
    do
        {
	    int index = word >> 32 - huffmanTable.logSize & mask;
	    if (index == 1984)
	        {
		    index = 1984;
	        }
	    pixelcolor = huffmanTable.entries[index];
	    flags = pixelcolor.flags;
	    int codeLength = pixelcolor.codeLength;
	    next = reader.top;
	    bitPos += codeLength;

	    // Crossing a word boundary moves to the next word and reloads top, with codeLength set to
	    // the bits still to be spliced in.
	    if (bitPos >= 32)
	        {
		    word = next;
		    reader.bottom += 4;
		    next = readBigEndianInt (reader, reader.bottom + 4);
		    bitPos -= 32;
		    reader.top = next;
		    codeLength = bitPos;
	        }

	    if (codeLength != 0)
	        {
		    mask = 0;
		    for (int n = 0; n < bitPos; n++)
		        {
			    mask = mask << 1 | 1;
		        }
		    word = word << codeLength | next >> 32 - bitPos & mask;
	        }
        }
    while ((flags & 4) != 0);
    int value = pixelcolor.value;
    int rangeLength = pixelcolor.rangeLength;
    // Range bits of a long line are read from the refreshed window as an unsigned number; a 32-bit
    // range takes the whole window.
    if (rangeLength > 0)
        {
	    int extra = word >>> 32 - rangeLength;

	    if ((flags & 2) != 0)
	        {

		    value -= extra;

	        }
	    else
	        {
		    value += extra;
	        }
	    bitPos += rangeLength;

	    if (bitPos >= 32)
	        {
		    word = next;
		    reader.bottom += 4;
		    next = readBigEndianInt (reader, reader.bottom + 4);
		    bitPos -= 32;
		    reader.top = next;
		    rangeLength = bitPos;
	        }

	    if (rangeLength != 0)
	        {
		    int mask2 = 0;

		    for (int n = 0; n < bitPos; n++)
		        {
			    mask2 = mask2 << 1 | 1;
		        }

		    word = word << rangeLength | next >> 32 - bitPos & mask2;
	        }
        }
    reader.left = word;
    reader.right = bitPos;
    if ((flags & 1) != 0)
        {
	    return Integer.MIN_VALUE;
        }
    else
        {
	    return value;
        }
}

/**
 * Builds a direct lookup table for canonical Huffman codes: codes are assigned by increasing
 * prefix length, in line order within a length, and each code fills all entries that start with
 * it. logSize is the largest prefix-plus-range length not above 16, or the prefix length alone for
 * longer lines.
 */
static ColorTable buildDecodeTable (PageSet huffmanTable)
{
    int maxLength = -1;

    int countSize = 1024;
    HuffmanLine[] hufftab = huffmanTable.lines;
    int lineCount = huffmanTable.lineCount;
    int logSize = 0;

    int[] lengthCounts = new int[countSize];

    for (int n = 0; n < countSize; n++)

        {
	    lengthCounts[n] = 0;
        }

    for (int n = 0; n < huffmanTable.lineCount; n++)

        {
	    int prefixLength = hufftab[n].prefixLength;
	    if (prefixLength > maxLength)

                {
		    for (int m = maxLength + 1; m < prefixLength + 1; m++)
		        {
			    lengthCounts[m] = 0;
		        }
		    maxLength = prefixLength;
                }
	    lengthCounts[prefixLength]++;
	    int total = prefixLength + hufftab[n].rangeLength;
	    if (total > LOG_TABLE_SIZE_MAX)
	        {
		    total = prefixLength;
	        }
	    if (total <= LOG_TABLE_SIZE_MAX && logSize < total)
	        {
		    logSize = total;
	        }

        }
    int tableSize = 1 << logSize;
    ColorTable decodeTable = new ColorTable ();
    decodeTable.logSize = logSize;
    PixelColor entries[] = new PixelColor[tableSize];
    for (int n = 0; n < tableSize; n++)
        {
	    entries[n] = new PixelColor ();
        }
    decodeTable.entries = entries;
    // Lines with prefix length 0 are dropped from the count, and the code loop starts at length 1,
    // so they get no entries.
    lengthCounts[0] = 0;
    int unusedStart = 1;
    int firstCode = 0;

    for (int len = 1; len <= maxLength; len++)

        {
	    int shift = logSize - len;

	    firstCode = (firstCode + lengthCounts[len - 1]) << 1;
	    int code = firstCode;

	    for (int line = 0; line < lineCount; line++)

                {
		    int prefixLength = hufftab[line].prefixLength;
		    if (prefixLength == len)

                        {
			    int rangeLength = hufftab[line].rangeLength;
			    int start = code << shift;
			    int end = code + 1 << shift;
			    byte flags = 0;

			    // The last line of an out-of-band table is marked 1, and the line two or three
			    // from the end, depending on that flag, is marked 2 to count downward.
			    if (huffmanTable.hasOob != 0 && line == lineCount - 1)
			        {
				    flags |= 1;
			        }

			    if (line == lineCount - (huffmanTable.hasOob == 0 ? 2 : 3))
			        {
				    flags |= 2;
			        }

			    // A line too long for the table stores only its prefix length and range length, so
			    // decodeHuffmanValue reads the range bits itself.
			    if (prefixLength + rangeLength > LOG_TABLE_SIZE_MAX)
			        {
				    for (int entry = start; entry < end; entry++)
				        {
					    int extra =
					        entry >>
					        shift - rangeLength &
					        (1 << rangeLength) - 1;

					    if ((flags & 2) != 0)
					        {
						    entries[entry].value =
						        hufftab[line].rangeLow -
						        extra;
					    }

					    else

					        {
						    entries[entry].value =
						        hufftab[line].rangeLow +
						        extra;
					        }
					    entries[entry].codeLength =
					        (byte) prefixLength;
					    entries[entry].rangeLength =
					        (byte) rangeLength;
					    entries[entry].flags = flags;
				        }

			        }
			    else
			        {
				    // A short line is expanded completely: every range value gets its own entries,
				    // with codeLength the prefix plus range bits and no range left to read. The
				    // bit worth 2 is cleared first, so these entries always add the extra bits to
				    // rangeLow; for table 1, entry 0 0101 followed by any five bits holds 5.
				    byte entryFlags = (byte) (flags & 253);
				    for (int entry = start; entry < end; entry++)
				        {
					    int extra =
					        entry >>
					        shift - rangeLength &
					        (1 << rangeLength) - 1;
					    if ((entryFlags & 2) != 0)
					        {
						    entries[entry].value =
						        hufftab[line].rangeLow -
						        extra;
					        }
					    else
					        {
						    entries[entry].value =
						        hufftab[line].rangeLow +
						        extra;
					        }
					    entries[entry].codeLength =
					        (byte) (prefixLength + rangeLength);
					    entries[entry].rangeLength = 0;
					    entries[entry].flags =
					        entryFlags;
				        }
			        }
			    code++;
		        }
	        }
        }
    return decodeTable;
}

/**
 * Advances the reader to the next byte boundary, moving to the next word when that passes 32 bits.
 */
static void byteAlign (BlockBounds reader)
{
    int i = reader.right & 7;

    if (i != 0)

        {
	    int j = 8 - i;
	    reader.right += j;
	    reader.left = reader.left << j | reader.top >>> 32 - reader.right;
        }

    if (reader.right >= 32)

        {
	    reader.left = reader.top;
	    reader.bottom = reader.bottom + 4;
	    reader.top = readBigEndianInt (reader, reader.bottom + 4);
	    reader.right = reader.right - 32;

	    if (reader.right != 0)
	        {
		    int k = 0;
		    for (int l = 0; l < reader.right; l++)
		        {
			    k = k << 1 | 1;
		        }
		    reader.left =
		        reader.left << reader.right | reader.top >> 32 -
		        reader.right & k;
	        }

        }
}

/**
 * Moves the reader forward by nBytes from its current position: whole groups of four go into
 * bottom and the rest go into right as bits. Then left and top are reloaded and the window is
 * rebuilt at the bit offset.
 */
static void skipBytes (
    BlockBounds reader,
    int nBytes
)
{
    reader.bottom += (nBytes & ~3);
    reader.right += ((nBytes & 3) << 3);
    if (reader.right >= 32)
        {
	    reader.bottom += 4;
	    reader.right -= 32;
	}
    reader. left = readBigEndianInt (reader,reader.bottom);
    reader. top = readBigEndianInt (reader,reader.bottom+4);
    if (reader.right > 0)
    {
        int mask = 0;
        for (int i=0; i<reader.right; i++)
        {
            mask = (mask<<1)|1;
        }
        reader. left = (reader.left<<reader.right)|((reader.top>>(32-reader.right))&mask);
    }
}

static int decodeSymbolDictionary (
    PageDecoder page,
    SegmentHeader segment,
    int dataLength,
    int segmentNumber
)
{
    byte[] rdxCtx = null;
    byte[] rdyCtx = null;
    byte[] refinementCtx = null;
    BlockBounds reader = null;
    ColorTable widthTable = null;
    ColorTable heightTable = null;
    ColorTable sizeTable = null;
    RegionParams region = new RegionParams ();
    byte[] exportCtx = new byte[1024];
    byte[] stripTCtx = new byte[1024];
    byte[] firstSCtx = new byte[1024];
    byte[] deltaSCtx = new byte[1024];
    byte[] curTCtx = new byte[1024];
    byte[] refineCtx = new byte[1024];
    byte[] aggregateCtx = new byte[1024];
    SnbdUtil.Fmemset (exportCtx,0,1024);
    SnbdUtil.Fmemset (stripTCtx,0,1024);
    SnbdUtil.Fmemset (firstSCtx,0,1024);
    SnbdUtil.Fmemset (deltaSCtx,0,1024);
    SnbdUtil.Fmemset (curTCtx,0,1024);
    SnbdUtil.Fmemset (refineCtx,0,1024);
    SnbdUtil.Fmemset (aggregateCtx,0,1024);
    // Bit 0 selects Huffman coding (codingMode 0), bit 1 refinement or aggregate coding, bits 10
    // and 11 the generic template, and bit 12 the refinement template.
    short flags = page.input.readShort ();
    region.codingMode = flags & 1 ^ 1;
    dataLength -= 2;
    int refAgg = (flags >> 1) & 1;
    int template = (flags >> 10) & 3;
    int refTemplate = (flags >> 12) & 1;

    /* Adaptive template pixels of the generic and refinement coding */

    if ((flags & 1) == 0)
    {
        // Arithmetic dictionaries carry the generic adaptive pixels, eight bytes for template 0
        // and two otherwise. They are read and discarded, since decodeArithGenericBitmap takes no
        // adaptive offsets.
        if (template == 0)
        {
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            page.input.readByte ();
            dataLength -= 8;
        }
        else
        {
            page.input.readByte ();
            page.input.readByte ();
            dataLength -= 2;
        }
        // The refinement template 0 offsets are kept in region.atPixels for
        // decodeRefinementBitmap.
        if ((refAgg == 1) && (refTemplate == 0))
        {
            region.atPixels = new byte[4];
            region.atPixels[0] = page.input.readByte ();
            region.atPixels[1] = page.input.readByte ();
            region.atPixels[2] = page.input.readByte ();
            region.atPixels[3] = page.input.readByte ();
            dataLength -= 4;
        }
    }

    SymbolDictionary dict = new SymbolDictionary ();
    // The exported count comes first, then the count of new symbols.
    dict.exportedCount = page.input.readInt ();
    dict.symbolCount = page.input.readInt ();

    if (dict.exportedCount < 0 || dict.symbolCount < 0)
    {
        return ERR_FORMAT;
    }

    // Same referred-segment walk as in decodeTextRegionSegment: inputCount sums the referred
    // dictionaries, and symbolBase counts the symbols of dictionaries before the first referred
    // one.
    page.symbolBase = 0;
    int inputCount = 0;
    int k = 0;
    int k1 = 0;
    while (k1 < segment.refCount)
    {
        if (k >= NUM_SYM_SEGS)   return ERR_FORMAT;

        if (segment.referred[k1] == page.symbolRefs[k].segmentNumber)
        {
            inputCount += page.symbolRefs[k].symbolCount;
            k1++;
        }
        else if (inputCount == 0)
        {
            page.symbolBase += page.symbolRefs[k].symbolCount;
        }
        k++;
    }

    int refCodeLen;
    // Bits for a symbol ID covering the input and new symbols together: 10 input and 5 new symbols
    // make 15, which needs 4 bits.
    for (refCodeLen = 0; (1 << refCodeLen) < dict.symbolCount + inputCount; refCodeLen++)
    {
    }
    byte[] symbolIdCtx = new byte[(1 << refCodeLen) + 1000];
    SnbdUtil.Fmemset (symbolIdCtx,0,(1 << refCodeLen) + 10);
    dataLength -= 8;
    // 65536 generic contexts cover the 16-bit contexts of template 0.
    byte[] genericCtx = new byte[65536];
    SnbdUtil.Fmemset (genericCtx,0,65536);
    byte[] heightCtx = new byte[1024];
    byte[] widthCtx = new byte[1024];
    SnbdUtil.Fmemset (widthCtx,0,1024);
    SnbdUtil.Fmemset (heightCtx,0,1024);

    if (refAgg == 1)
    {
        rdxCtx = new byte[2048];
        rdyCtx = new byte[2048];
        SnbdUtil.Fmemset (rdxCtx,0,2048);
        SnbdUtil.Fmemset (rdyCtx,0,2048);
        refinementCtx = new byte[65536];
        SnbdUtil.Fmemset (refinementCtx,0,65536);
    }

    // bitmaps has room for the larger of the new and exported counts.
    if (dict.symbolCount >= dict.exportedCount)
    {
        dict.bitmaps = new Bitmap[dict.symbolCount];
        for (int n = 0; n < dict.symbolCount; n++)
        {
            dict.bitmaps[n] = new Bitmap ();
        }
    }
    else
    {
        dict.bitmaps = new Bitmap[dict.exportedCount];
        for (int n = 0; n < dict.exportedCount; n++)
        {
            dict.bitmaps[n] = new Bitmap ();
        }
    }

    region.decoder = new ArithDecoder ();
    // The decoder buffer gets 300 spare bytes and is filled with dataLength plus 50 bytes,
    // reaching into what follows the segment; decodePage seeks to the segment's end afterwards
    // regardless.
    region.decoder.data = new byte[dataLength + 300];
    page.input.readFully (region.decoder.data, 0, dataLength + 50);

    // Huffman dictionaries read heights with table 4 or 5 according to bits 2 and 3, widths with
    // table 2 or 3 according to bits 4 and 5, and collective bitmap sizes with table 1.
    if ((flags & 1) == 1)
    {
        reader = new BlockBounds ();
        reader.pixels = region.decoder.data;
        reader.bottom = 0;
        reader.right = 0;
        reader.left = readBigEndianInt (reader,0);
        reader.top = readBigEndianInt (reader,4);

        if ((flags & 0xc) >> 2 == 0)
            heightTable = buildDecodeTable (huffTable4);
        else if ((flags & 0xc) >> 2 == 1)
            heightTable = buildDecodeTable (huffTable5);

        if ((flags & 0x30) >> 4 == 0)
            widthTable = buildDecodeTable (huffTable2);
        else if ((flags & 0x30) >> 4 == 1)
            widthTable = buildDecodeTable (huffTable3);

        sizeTable = buildDecodeTable (huffTable1);
    }
    else
    {
        // Arithmetic start-up, the same as in initRegionData.
        region.decoder.position = 0;
        region.decoder.code = region.decoder.data[0] & 0xFF;
        region.decoder.code = region.decoder.code << 16;
        readArithByte (region.decoder);
        region.decoder.code = region.decoder.code << 7;
        region.decoder.bitCount = region.decoder.bitCount - 7;
        region.decoder.interval = 32768;
    }

    int firstIndex = 0;
    int symWidth = 0;
    int symHeight = 0;
    int firstClass = 1;

    // The first height-class delta is read once before the loop; each later class reads its delta
    // after the previous class ends.
    if (dict.symbolCount != 0)
    {
        if ((flags & 1) == 1)
            symHeight = decodeHuffmanValue (reader, heightTable, null);
        else
            symHeight = decodeArithInt (region.decoder, heightCtx, 0);
    }

    int symCodeLen;
    for (symCodeLen = 0; (1 << symCodeLen) < inputCount + dict.symbolCount; symCodeLen++)
    {
    }

    // New symbols fill the tail of bitmaps starting at exportedCount minus symbolCount, leaving
    // the front slots for input symbols that readExportedSymbols copies. With 5 exported and 3
    // new, the new symbols go to slots 2, 3 and 4.
    int symIndex = dict.exportedCount - dict.symbolCount;
    while (symIndex < dict.exportedCount)
    {
        while (true)
        {
            int widthDelta;
            if ((flags & 1) == 1)
                widthDelta = decodeHuffmanValue (reader, widthTable, null);
            else
                widthDelta = decodeArithInt (region.decoder, widthCtx, 0);

            if (symIndex == 132)
            {
                symIndex = 132;
            }

            // A width delta other than out of band starts another symbol of the current height
            // class; widths accumulate within the class.
            if (widthDelta != Integer.MIN_VALUE)
            {
                symWidth += widthDelta;
                dict.bitmaps[symIndex].width = symWidth;
                dict.bitmaps[symIndex].height = symHeight;
                // Each symbol buffer gets 10 spare rows beyond its height.
                dict.bitmaps[symIndex].data = new byte[(symWidth + 7) / 8 * (symHeight + 10)];
                SnbdUtil.Fmemset (dict.bitmaps[symIndex].data, 0, (symWidth + 7) / 8 * symHeight);

                // Without refinement, arithmetic symbols are decoded at once, while Huffman
                // symbols stay blank until their class's collective bitmap is split below.
                if (refAgg == 0)
                {
                    if ((flags & 1) == 0)
                    {
                        decodeArithGenericBitmap (symWidth, symHeight, dict.bitmaps[symIndex].data,
                                                  template, genericCtx, region.decoder);
                    }
                }
                else
                {
                    // The instance count decides between a refinement of one symbol and a text
                    // region of several.
                    int aggCount = decodeArithInt (region.decoder, aggregateCtx, 0);
                    if (aggCount > 1)
                    {
                        /* Symbol is a text region made of other symbols */
                        int savedWidth = page.width;
                        int savedHeight = page.height;
                        // The page's size, pixels and code length are swapped for the symbol's, so
                        // decodeTextRegion draws into the symbol bitmap and blitBitmap clips to
                        // it; all four are restored afterwards. Corner 1, no transposition, strip
                        // size 1 and dsOffset 0 fix the placement, and refinement is on, so each
                        // instance can be refined.
                        int savedCodeLength = page.symbols.codeLength;
                        page.symbols.codeLength = refCodeLen;
                        page.width = symWidth;
                        page.height = symHeight;
                        region.x = 0;
                        region.y = 0;
                        region.symbolId = 0;
                        region.instanceCount = aggCount;
                        byte[] savedPixels = page.pixels;
                        page.pixels = dict.bitmaps[symIndex].data;
                        region.textMode = 0;
                        region.refCorner = 1;
                        region.transposed = 0;
                        region.stripSize = 1;
                        region.dsOffset = 0;
                        region.refine = 1;
                        region.refTemplate = refTemplate;
                        // dict.bitmaps is passed as ext so IDs past page.symbols.symbolCount reach
                        // the symbols of this dictionary.
                        decodeTextRegion (page, region, aggCount, stripTCtx, firstSCtx, deltaSCtx,
                                          curTCtx, symbolIdCtx, refineCtx, dict.bitmaps);
                        page.pixels = savedPixels;
                        page.width = savedWidth;
                        page.height = savedHeight;
                        page.symbols.codeLength = savedCodeLength;
                    }
                    else
                    {
                        /* Symbol is a refinement of a single symbol */
                        region.symbolId = 1;
                        // The referenced ID is decoded bit by bit, as decodeArithInt does for IDs,
                        // with symCodeLen bits.
                        for (int n = 0; n < symCodeLen; n++)
                        {
                            int bit = decodeArithBit (region.decoder, symbolIdCtx, region.symbolId);
                            region.symbolId = region.symbolId << 1 | bit;
                        }
                        region.symbolId -= 1 << symCodeLen;
                        region.refDx = decodeArithInt (region.decoder, rdxCtx, 0);
                        region.refDy = decodeArithInt (region.decoder, rdyCtx, 0);
                        // IDs below page.symbols.symbolCount refer to page symbols; higher ones
                        // map into this dictionary's new symbols, shifted by where those start.
                        // With 4 page symbols, 5 exported and 3 new, ID 5 gives 5 - 4 + 2 = 3.
                        if (region.symbolId < page.symbols.symbolCount)
                        {
                            decodeRefinementBitmap (region, dict.bitmaps[symIndex],
                                page.symbols.bitmaps[region.symbolId], refTemplate, refinementCtx);
                        }
                        else
                        {
                            decodeRefinementBitmap (region, dict.bitmaps[symIndex],
                                dict.bitmaps[region.symbolId - page.symbols.symbolCount
                                             + dict.exportedCount - dict.symbolCount],
                                refTemplate, refinementCtx);
                        }
                    }
                }
                symIndex++;
                continue;
            }

            /* End of a height class */

            int heightDelta;
            // In Huffman mode the class ends with the size of its collective bitmap: 0 means the
            // bytes follow uncompressed, and any other value is the number of MMR-coded bytes.
            if ((flags & 1) != 0)
            {
                int bmSize = decodeHuffmanValue (reader, sizeTable, null);
                byteAlign (reader);
                int col = firstIndex;
                int totalWidth = 0;
                // classHeight comes from the first symbol of the class, and totalWidth sums the
                // widths of all its symbols.
                int classHeight = dict.bitmaps[col].height;
                for (; col < symIndex; col++)
                {
                    totalWidth += dict.bitmaps[col].width;
                }
                byte[] collective = new byte[(totalWidth + 7) / 8 * classHeight + 500];
                if (bmSize == 0)
                {
                    /* Uncompressed collective bitmap */
                    bmSize = classHeight * ((totalWidth + 7) / 8);
                    // The raw bytes start at the reader's byte position after byteAlign.
                    int srcStart = reader.bottom + (reader.right >> 3);
                    for (int n = 0; n < bmSize; n++)
                    {
                        collective[n] = reader.pixels[srcStart + n];
                    }
                }
                else
                {
                    readMmrBitmap (reader, collective, bmSize, totalWidth, classHeight);
                }
                int copyStart = 0;
                int srcRowBytes = (totalWidth + 7) / 8;
                int bitOffset = 0;

                /* Split the collective bitmap into the symbols of the class */

                for (int sym = firstIndex; sym < symIndex; sym++)
                {
                    // Each symbol's rows are XORed out of the collective bitmap starting at
                    // bitOffset, the sum of the earlier widths. With widths 5 and 7 the row is 2
                    // bytes, and the second symbol starts at byte 0 with mask 0x04.
                    int symRowBytes = (dict.bitmaps[sym].width + 7) / 8;
                    for (int row = 0; row < symHeight; row++)
                    {
                        int dstRow = row * symRowBytes;
                        int srcMask = 128 >> (bitOffset & 7);
                        int dstMask = 128;
                        int srcIndex = (bitOffset >> 3) + srcRowBytes * row;
                        int dstCol = 0;
                        while (dstCol < symRowBytes)
                        {
                            if ((collective[srcIndex] & srcMask) != 0)
                            {
                                dict.bitmaps[sym].data[dstCol + dstRow] ^= dstMask;
                            }
                            dstMask >>= 1;
                            srcMask >>= 1;
                            if (dstMask == 0)
                            {
                                dstMask = 128;
                                dstCol++;
                            }
                            if (srcMask == 0)
                            {
                                srcIndex++;
                                srcMask = 128;
                            }
                        }
                    }
                    bitOffset += dict.bitmaps[sym].width;
                }
                // Skips the collective bitmap's bytes before reading the next height delta.
                skipBytes (reader, bmSize);
                heightDelta = decodeHuffmanValue (reader, heightTable, null);
            }
            else
            {
                // In arithmetic mode the loop stops once the last new symbol is decoded, before
                // any further height delta is read.
                if (symIndex >= dict.exportedCount)
                {
                    break;
                }
                heightDelta = decodeArithInt (region.decoder, heightCtx, 0);
            }
            // In Huffman mode the height delta has already been read when the count check ends the
            // loop.
            if (symIndex >= dict.exportedCount)
            {
                break;
            }
            // The next class starts with the new height, widths counted again from 0, and
            // firstIndex at the current slot.
            symHeight += heightDelta;
            symWidth = 0;
            firstIndex = symIndex;
            int classCount = 0;
        }
    }

    // When the exported count differs from the new count, export flags decide which input symbols
    // are carried over.
    if (dict.symbolCount != dict.exportedCount)
    {
        readExportedSymbols (page, dict, exportCtx, region);
    }
    // Registration fails with ERR_FORMAT once ten dictionaries are held. Otherwise it records the
    // exported count under the segment number for the referred-segment walks.
    if (page.dictCount >= NUM_SYM_SEGS)
    {
        return ERR_FORMAT;
    }
    page.symbolRefs[page.dictCount].symbolCount = dict.exportedCount;
    page.symbolRefs[page.dictCount].segmentNumber = segmentNumber;
    page.dictCount++;
    mergeSymbolDictionary (page, dict);
    return 0;
}

/* Decodes the export flags and copies the exported input symbols */

static int readExportedSymbols (
    PageDecoder page,
    SymbolDictionary dict,
    byte[] exportCtx,
    RegionParams region
)
{
    // Decodes alternating run lengths of export flags, starting with a run of symbols that are not
    // exported. Exported input symbols are copied into the front slots of dict.bitmaps, up to
    // exportedCount minus symbolCount of them. For example, runs 2 then 3 skip two input symbols
    // and copy the next three.
    int exIndex = 0;
    int srcIndex = 0;
    int exFlag = 0;

    // With more than one dictionary registered, source indexing starts at the first symbol of the
    // last registered one.
    if (page.dictCount > 1)
    {
        srcIndex = page.symbols.symbolCount - page.symbolRefs[page.dictCount - 1].symbolCount;
    }
    int limit = dict.exportedCount - dict.symbolCount;
    int available;
    if (page.symbols.symbolCount > 0)
        available = page.symbols.symbolCount;
    else
        available = 0;

    while (exIndex < dict.exportedCount)
    {
        int runLength = decodeArithInt (region.decoder, exportCtx, 0);
        if (exFlag != 0)
        {
            for (int n = 0; n < runLength; n++)
            {
                if (srcIndex < available && exIndex < limit)
                {
                    dict.bitmaps[exIndex].width = page.symbols.bitmaps[srcIndex].width;
                    dict.bitmaps[exIndex].height = page.symbols.bitmaps[srcIndex].height;
                    int size = (dict.bitmaps[exIndex].width + 7) / 8 * dict.bitmaps[exIndex].height;
                    // The copy gets the bitmap's bytes plus height+10 spare bytes.
                    dict.bitmaps[exIndex].data = new byte[size + (dict.bitmaps[exIndex].height + 10)];
                    for (int b = 0; b < size; b++)
                    {
                        dict.bitmaps[exIndex].data[b] = page.symbols.bitmaps[srcIndex].data[b];
                    }
                }
                srcIndex++;
                exIndex++;
            }
        }
        else
        {
            srcIndex += runLength;
        }
        exFlag ^= 1;
    }
    // symbolCount becomes the exported count so mergeSymbolDictionary appends every slot.
    dict.symbolCount = dict.exportedCount;
    return 0;
}

/* Appends the symbols of a new dictionary to the page symbols */

static int mergeSymbolDictionary (
    PageDecoder page,
    SymbolDictionary dict
)
{
    // Builds a new array holding the old page symbols followed by the dictionary's, sharing the
    // bitmap data arrays, and installs it. codeLength is recomputed from the new total, so 10 old
    // and 6 new symbols give 16 symbols and 4 bits.
    int newCount = dict.symbolCount;
    int oldCount = page.symbols.symbolCount;
    SymbolDictionary merged = new SymbolDictionary ();
    merged.bitmaps = new Bitmap[newCount + oldCount];
    for (int i = 0; i < newCount + oldCount; i++)
    {
        merged.bitmaps[i] = new Bitmap ();
    }
    for (int i = 0; i < oldCount; i++)
    {
        merged.bitmaps[i].width = page.symbols.bitmaps[i].width;
        merged.bitmaps[i].height = page.symbols.bitmaps[i].height;
        merged.bitmaps[i].data = page.symbols.bitmaps[i].data;
    }
    for (int i = oldCount; i < oldCount + newCount; i++)
    {
        merged.bitmaps[i].width = dict.bitmaps[i - oldCount].width;
        merged.bitmaps[i].height = dict.bitmaps[i - oldCount].height;
        merged.bitmaps[i].data = dict.bitmaps[i - oldCount].data;
    }
    dict.bitmaps = null;
    Object released = null;
    page.symbols.bitmaps = merged.bitmaps;
    page.symbols.symbolCount += newCount;
    // exportedCount tracks the same total; decodeTextRegion reads it as the number of Huffman
    // symbol code lengths, and releaseSymbolDictionary uses it as its loop bound.
    page.symbols.exportedCount += newCount;
    page.symbols.codeLength = 0;
    while ((1 << page.symbols.codeLength) < page.symbols.symbolCount)
    {
        page.symbols.codeLength++;
    }
    return 0;
}

static int decodeRefinementBitmap (
    RegionParams region,
    Bitmap target,
    Bitmap reference,
    int template,
    byte[] contexts
)
{
    // Refines target from reference with the arithmetic decoder. Each target pixel's context mixes
    // already-decoded neighbors in target with pixels of reference around x - refDx, y - refDy: 10
    // bits for template 1 and 13 for template 0, whose two adaptive pixels come from atPixels. A
    // decoded 1 toggles the target bit, so target must start cleared.
    int dx = region.refDx;
    int dy = region.refDy;
    if (template == 1)
    {
        for (int y = 0; y < target.height; y++)
        {
            int mask = 128;
            int index = y * ((target.width + 7) / 8);
            for (int x = 0; x < target.width; x++)
            {
                int context = 0 | getPixel (target, x - 1, y + 0) << 0 | getPixel (target, x + 1, y - 1) << 1
                        | getPixel (target, x + 0, y - 1) << 2 | getPixel (target, x - 1, y - 1) << 3
                        | getPixel (reference, x - dx + 1, y - dy + 1) << 4
                        | getPixel (reference, x - dx + 0, y - dy + 1) << 5
                        | getPixel (reference, x - dx + 1, y - dy + 0) << 6
                        | getPixel (reference, x - dx + 0, y - dy + 0) << 7
                        | getPixel (reference, x - dx - 1, y - dy + 0) << 8
                        | getPixel (reference, x - dx + 0, y - dy - 1) << 9;
                if (decodeArithBit (region.decoder, contexts, context) != 0)
                {
                    target.data[index] ^= mask;
                }
                mask >>= 1;
                if (mask == 0)
                {
                    index++;
                    mask = 128;
                }
            }
        }
    }
    else
    {
        for (int y = 0; y < target.height; y++)
        {
            int mask = 128;
            int index = y * ((target.width + 7) / 8);
            for (int x = 0; x < target.width; x++)
            {
                int context = 0 | getPixel (target, x - 1, y + 0) << 0 | getPixel (target, x + 1, y - 1) << 1
                        | getPixel (target, x + 0, y - 1) << 2
                        | getPixel (target, x + region.atPixels[0], y + region.atPixels[1]) << 3
                        | getPixel (reference, x - dx + 1, y - dy + 1) << 4
                        | getPixel (reference, x - dx + 0, y - dy + 1) << 5
                        | getPixel (reference, x - dx - 1, y - dy + 1) << 6
                        | getPixel (reference, x - dx + 1, y - dy + 0) << 7
                        | getPixel (reference, x - dx + 0, y - dy + 0) << 8
                        | getPixel (reference, x - dx - 1, y - dy + 0) << 9
                        | getPixel (reference, x - dx + 1, y - dy - 1) << 10
                        | getPixel (reference, x - dx + 0, y - dy - 1) << 11
                        | getPixel (reference, x - dx + region.atPixels[2], y - dy + region.atPixels[3]) << 12;
                if (decodeArithBit (region.decoder, contexts, context) != 0)
                {
                    target.data[index] ^= mask;
                }
                mask >>= 1;
                if (mask == 0)
                {
                    index++;
                    mask = 128;
                }
            }
        }
    }
    return 0;
}

/* Generic region decoding with typical prediction; template 33 is template 3 without it */

private static int decodeGenericRefinement (
    RegionParams region,
    Bitmap target,
    Bitmap reference,
    int template,
    byte[] contexts
)
{
    // Each row starts with a typical prediction bit, decoded in a fixed context, that toggles ltp.
    // While ltp is set, the row copies the one above, and a first row stays as initialized.
    // Contexts read reference, which the caller makes the bitmap being decoded, so only pixels
    // already decoded are settled.
    int rowBytes = (region.width + 7) / 8;
    int ltp = 0;
    int dx = region.refDx;
    int dy = region.refDy;
    // Template 1 builds a 13-bit context with one adaptive pixel.
    if (template == 1)
    {
        for (int y = 0; y < region.height; y++)
        {
            int mask = 128;
            int index = y * ((region.width + 7) / 8);
            ltp ^= decodeArithBit (region.decoder, contexts, 1941);
            if (ltp == 0)
            {
                for (int x = 0; x < region.width; x++)
                {
                    int context = getPixel (reference, x - 1, y) | getPixel (reference, x - 2, y) << 1
                            | getPixel (reference, x - 3, y) << 2
                            | getPixel (reference, x + region.atPixels[0], y + region.atPixels[1]) << 3
                            | getPixel (reference, x + 2, y - 1) << 4 | getPixel (reference, x + 1, y - 1) << 5
                            | getPixel (reference, x, y - 1) << 6 | getPixel (reference, x - 1, y - 1) << 7
                            | getPixel (reference, x - 2, y - 1) << 8 | getPixel (reference, x + 2, y - 2) << 9
                            | getPixel (reference, x + 1, y - 2) << 10 | getPixel (reference, x, y - 2) << 11
                            | getPixel (reference, x - 1, y - 2) << 12;
                    // Each bit is set or cleared explicitly, so the initial fill only shows in
                    // rows that are never decoded.
                    if (decodeArithBit (region.decoder, contexts, context) != 0)
                    {
                        target.data[index] |= mask;
                    }
                    else
                    {
                        target.data[index] &= mask ^ 0xff;
                    }
                    mask >>= 1;
                    if (mask == 0)
                    {
                        index++;
                        mask = 128;
                    }
                }
            }
            else if (y > 0)
            {
                System.arraycopy (target.data, index - rowBytes, target.data, index, rowBytes);
            }
        }
    }
    else if (template == 2)
    {
        // Template 2 builds a 10-bit context with one adaptive pixel.
        for (int y = 0; y < region.height; y++)
        {
            int mask = 128;
            int index = y * ((region.width + 7) / 8);
            ltp ^= decodeArithBit (region.decoder, contexts, 229);
            if (ltp == 0)
            {
                for (int x = 0; x < region.width; x++)
                {
                    int context = getPixel (reference, x - 1, y) | getPixel (reference, x - 2, y) << 1
                            | getPixel (reference, x + region.atPixels[0], y + region.atPixels[1]) << 2
                            | getPixel (reference, x + 1, y - 1) << 3 | getPixel (reference, x, y - 1) << 4
                            | getPixel (reference, x - 1, y - 1) << 5 | getPixel (reference, x - 2, y - 1) << 6
                            | getPixel (reference, x + 1, y - 2) << 7 | getPixel (reference, x, y - 2) << 8
                            | getPixel (reference, x - 1, y - 2) << 9;
                    if (decodeArithBit (region.decoder, contexts, context) != 0)
                    {
                        target.data[index] |= mask;
                    }
                    else
                    {
                        target.data[index] &= mask ^ 0xff;
                    }
                    mask >>= 1;
                    if (mask == 0)
                    {
                        index++;
                        mask = 128;
                    }
                }
            }
            else if (y > 0)
            {
                System.arraycopy (target.data, index - rowBytes, target.data, index, rowBytes);
            }
        }
    }
    else if (template != 3 && template != 33)
    {
        // Template 0 builds a 16-bit context with four adaptive pixels, which the 65536-entry
        // context array covers.
        for (int y = 0; y < region.height; y++)
        {
            int mask = 128;
            int index = y * ((region.width + 7) / 8);
            ltp ^= decodeArithBit (region.decoder, contexts, 39717);
            if (ltp == 0)
            {
                for (int x = 0; x < region.width; x++)
                {
                    int context = 0 | getPixel (reference, x - 1, y) << 0 | getPixel (reference, x - 2, y) << 1
                            | getPixel (reference, x - 3, y) << 2 | getPixel (reference, x - 4, y) << 3
                            | getPixel (reference, x + region.atPixels[0], y + region.atPixels[1]) << 4
                            | getPixel (reference, x + 2, y - 1) << 5 | getPixel (reference, x + 1, y - 1) << 6
                            | getPixel (reference, x + 0, y - 1) << 7 | getPixel (reference, x - 1, y - 1) << 8
                            | getPixel (reference, x - 2, y - 1) << 9
                            | getPixel (reference, x + region.atPixels[2], y + region.atPixels[3]) << 10
                            | getPixel (reference, x + region.atPixels[4], y + region.atPixels[5]) << 11
                            | getPixel (reference, x + 1, y - 2) << 12 | getPixel (reference, x, y - 2) << 13
                            | getPixel (reference, x - 1, y - 2) << 14
                            | getPixel (reference, x + region.atPixels[6], y + region.atPixels[7]) << 15;
                    if (decodeArithBit (region.decoder, contexts, context) != 0)
                    {
                        target.data[index] |= mask;
                    }
                    else
                    {
                        target.data[index] &= mask ^ 0xff;
                    }
                    mask >>= 1;
                    if (mask == 0)
                    {
                        index++;
                        mask = 128;
                    }
                }
            }
            else if (y > 0)
            {
                System.arraycopy (target.data, index - rowBytes, target.data, index, rowBytes);
            }
        }
    }
    else
    {
        // Templates 3 and 33 use a 10-bit context; 33 never decodes a prediction bit, so ltp3
        // stays 0.
        int ltp3 = 0;
        for (int y = 0; y < region.height; y++)
        {
            int mask = 128;
            int index = y * ((region.width + 7) / 8);
            if (template == 3)
            {
                ltp3 ^= decodeArithBit (region.decoder, contexts, 405);
            }
            if (ltp3 == 0)
            {
                for (int x = 0; x < region.width; x++)
                {
                    int context = getPixel (reference, x - 1, y) | getPixel (reference, x - 2, y) << 1
                            | getPixel (reference, x - 3, y) << 2 | getPixel (reference, x - 4, y) << 3
                            | getPixel (reference, x + region.atPixels[0], y + region.atPixels[1]) << 4
                            | getPixel (reference, x + 1, y - 1) << 5 | getPixel (reference, x, y - 1) << 6
                            | getPixel (reference, x - 1, y - 1) << 7 | getPixel (reference, x - 2, y - 1) << 8
                            | getPixel (reference, x - 3, y - 1) << 9;
                    if (decodeArithBit (region.decoder, contexts, context) != 0)
                    {
                        target.data[index] |= mask;
                    }
                    else
                    {
                        target.data[index] &= mask ^ 0xff;
                    }
                    mask >>= 1;
                    if (mask == 0)
                    {
                        index++;
                        mask = 128;
                    }
                }
            }
            else if (y > 0)
            {
                System.arraycopy (target.data, index - rowBytes, target.data, index, rowBytes);
            }
        }
    }
    return 0;
}

/* Returns the pixel at x, y, or 0 outside the bitmap */

static int getPixel (Bitmap bitmap, int x, int y)
{
    // Pixels outside the bitmap read as 0, so contexts near the edges see white.
    if (x >= 0 && x < bitmap.width)
    {
        if (y >= 0 && y < bitmap.height)
        {
            int index = y * ((bitmap.width + 7) / 8) + x / 8;
            if ((128 >> (x & 7) & bitmap.data[index]) != 0)
            {
                return 1;
            }
            return 0;
        }
        return 0;
    }
    return 0;
}

static int releaseSymbolDictionary (PageDecoder page)
{
    // Clears the data references of the first exportedCount symbols and drops the array; a page
    // with no symbols returns at once.
    SymbolDictionary symbols = page.symbols;
    if (symbols.bitmaps == null)
    {
        return 0;
    }
    for (int i = 0; i < symbols.exportedCount; i++)
    {
        symbols.bitmaps[i].data = null;
    }
    symbols.bitmaps = null;
    return 0;
}

static int readBigEndianInt (BlockBounds reader, int offset)
{
    // Four bytes at offset, most significant first.
    return (((reader.pixels[offset] & 0xff) << 8 | reader.pixels[offset + 1] & 0xff) << 8
            | reader.pixels[offset + 2] & 0xff) << 8 | reader.pixels[offset + 3] & 0xff;
}


/* MMR format JBIG2 decoder */

static void initMmrDecoder
(
    DataBuffer mmrBuffer,
    int w,
    int h,
    byte[] inp,
    int inByte,
    int inPos
)
{
    // Loads up to four bytes from inp, starting at inByte, into bits as a big-endian register,
    // fewer when inPos is smaller. bytePos marks the byte at the register's top and bitPos the
    // bits consumed from it.
    int i;
    int reg;
    int pos;

    mmrBuffer. width = w;
    mmrBuffer. height = h;
    mmrBuffer. data = inp;
    mmrBuffer. length = inPos;
    mmrBuffer. bytePos = inByte;
    mmrBuffer. bitPos = 0;
    reg = 0;
    for (i=0; (i<inPos) && (i<4); i++)
    {
        pos = (3-i)*8;
        reg = (inp[i+inByte] & 0xFF) << pos | reg;
    }
    mmrBuffer. bits = reg;
}

static void skipMmrBits (DataBuffer mmrBuffer, int bitCount)
{
    // Shifts count bits out, then for each whole byte consumed loads the byte four past bytePos
    // into the freed low bits. After 9 bits, bitPos is 1 and the new byte fills register bits 1 to
    // 8.
    mmrBuffer. bits = mmrBuffer.bits<<bitCount;
    mmrBuffer. bitPos += bitCount;
    while (mmrBuffer.bitPos >= 8)
    {
        mmrBuffer. bitPos -= 8;
        mmrBuffer. bits = ((mmrBuffer.data[mmrBuffer.bytePos+4] & 0xFF) << mmrBuffer.bitPos)|mmrBuffer.bits;
        mmrBuffer. bytePos++;
    }
}

static int getBit (byte[] inp, int pos, int offset)
{
    // Bit pos of the row starting at byte offset, counting from the most significant bit.
    int val;
    val = inp[(pos>>3)+offset] & 0xFF;
    pos = 7 - (pos & 7);
    return (val>>pos)&1;
}

static int findBitRunEnd (byte[] bitPtr, int curBitPos, int runColor, int offset)
{
    // Returns the first position after curBitPos whose bit differs from the bit at curBitPos, or
    // runColor, which bounds the search, when none does. A curBitPos of -1 compares against a
    // white pixel starting at position 0. A null row acts as all white and returns runColor at
    // once.
    int pixel;

    if (bitPtr == null)
        return runColor;

    if (curBitPos == -1)
    {
        curBitPos = 0;
        pixel = 0;
    }
    else
    {
        pixel = getBit (bitPtr,curBitPos,offset);
        curBitPos++;
    }

    while ((curBitPos < runColor) && (pixel==getBit(bitPtr,curBitPos,offset)))
    {
        curBitPos++;
    }

    return curBitPos;
}


static int findBitRunEndBounded (byte[] bitPtr, int curBitPos, int runColor,
                                 int pixel, int offset)
{
    // Finds the next change after curBitPos and, when the bit there is not pixel, the change after
    // that, so the result is the first change to the wanted color; the MMR modes measure from this
    // position in the reference row.
    if (bitPtr == null)
        return runColor;

    curBitPos = findBitRunEnd (bitPtr,curBitPos,runColor,offset);

    if (curBitPos < runColor)
    {
        if (getBit(bitPtr, curBitPos,offset) != pixel)
        {
            curBitPos = findBitRunEnd (bitPtr,curBitPos,runColor,offset);
        }
    }

    return curBitPos;
}

static void setBitRange (byte[] picPtr, int startBitPos, int endBitPos, int offset)
{
    // Sets bits from startBitPos up to but not including endBitPos, offset by offset bytes; equal
    // positions set nothing.
    int startIndex;
    int endIndex;
    int startBitMod;
    int endBitMod;

    startIndex = startBitPos >> 3;
    endIndex = endBitPos   >> 3;

    startBitMod = startBitPos & 0x7;
    endBitMod = endBitPos  & 0x7;

    if (startIndex == endIndex)
    {
        picPtr[startIndex+offset] |= (leftMasks[startBitMod]&rightMasks[endBitMod]);
    }
    else
    {
        picPtr[startIndex+offset] |= leftMasks[startBitMod];
        for (int i=startIndex+1; i<endIndex; i++)
        {
            picPtr[i+offset] = (byte)0xFF;
        }
        picPtr[endIndex+offset] |= rightMasks[endBitMod];
    }
}

static int decodeRunCode (DataBuffer mmrBuffer, IntPair[] codeTable, int codingCycles)
{
    // Looks up a run value from the top codingCycles bits. A first-level length above codingCycles
    // sends the following bits to a second-level entry, as laid out in the run tables, and the
    // consumed bits are skipped.
    int value;
    int rLen;
    int pos;
    int reg;
    int mask;
    int i;

    reg = mmrBuffer.bits;
    mask = 0;
    for (i=0; i<codingCycles; i++)
    {
        mask = (mask<<1)|1;
    }
    pos = reg>>(32-codingCycles)&mask;
    value = codeTable[pos].value;
    rLen =  codeTable[pos].length;
    if (rLen > codingCycles)
    {
        pos = value + ((reg&(((1<<(32-codingCycles)))-1))>>(32-rLen));
        value = codeTable[pos].value;
        rLen = codingCycles + codeTable[pos].length;
    }

    skipMmrBits (mmrBuffer, rLen);

    return value;
}

static int decodeRunLength (DataBuffer mmrBuffer, IntPair[] codeTable, int codingCycles)
{
    // Adds codes while they are 64 or more, so codes 1792 then 20 give a run of 1812.
    int total = 0;
    int code;

    do
    {
        code = decodeRunCode(mmrBuffer, codeTable, codingCycles);
        total += code;
    }
    while (code >= 64);

    return total;
}

/* Decodes one MMR coded row into curPixelData, using refPixelData as the reference row */

static void decodeMmrCodes (DataBuffer mmrBuffer, byte[] refPixelData, byte[] curPixelData, int refPixelOffset, int curPixelOffset)
{
    int runLen;
    int reg;
    int refPos;
    int endPos;
    int color;

    // refPos is the current coding position, -1 before the first pixel, and color is the current
    // color, 0 for white; only black spans are written, as set bits.
    refPos = -1;
    color = 0;
    while (true)
    {
        reg = mmrBuffer.bits;
        // The row ends at its width, or when the leading bits match no mode.
        if (refPos >= mmrBuffer.width)
        {
            return;
        }
        // Leading bits 001 select horizontal mode: two runs follow, the first of the current
        // color, and the color stays the same afterwards.
        if (((reg >> 29)&7) == 1)
        {
            /* horizontal code */

            skipMmrBits (mmrBuffer,3);

            if (refPos == -1)
                refPos = 0;

            if (color == 0)
            {
                /* White run, then black run */
                int whiteLen = decodeRunLength (mmrBuffer, whiteRunCodes,8);
                int blackLen = decodeRunLength (mmrBuffer, blackRunCodes,7);

                // Runs are clamped to the width before painting.
                int runStart = refPos + whiteLen;
                int runEnd = runStart + blackLen;
                if (runStart > mmrBuffer.width)   runStart = mmrBuffer.width;
                if (runEnd > mmrBuffer.width)   runEnd = mmrBuffer.width;

                setBitRange(curPixelData, runStart, runEnd, curPixelOffset);

                refPos = runEnd;
                continue;
            }

            /* Black run, then white run */
            int blackLen = decodeRunLength(mmrBuffer,blackRunCodes,7);
            int whiteLen = decodeRunLength(mmrBuffer,whiteRunCodes,8);

            int runEnd = refPos + blackLen;
            int nextPos = runEnd + whiteLen;
            if (runEnd > mmrBuffer.width)   runEnd = mmrBuffer.width;
            if (nextPos > mmrBuffer.width)   nextPos = mmrBuffer.width;

            setBitRange(curPixelData, refPos, runEnd, curPixelOffset);

            refPos = nextPos;
            continue;
        }
        // 0001 is pass mode: the position jumps to the change after the next opposite-color change
        // in the reference row, painting up to it when the color is black, and the color is kept.
        if (((reg>>28)&0xF) == 1)
        {
            /* pass code */

            skipMmrBits (mmrBuffer, 4);
            endPos = findBitRunEnd (refPixelData,
                         findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset),
                         mmrBuffer.width, refPixelOffset);
            if (color != 0)
            {
                setBitRange (curPixelData, refPos, endPos, curPixelOffset);
            }

            refPos = endPos;
            continue;
        }
        // A leading 1 is vertical mode 0: the run ends exactly at the reference change, the span
        // is painted when black, and the color flips. With a null reference row that change is the
        // width, so a first row coded as a single such code stays white.
        if (((reg>>31)&0x1) == 1)
        {
            /* code for a new color at current position + C
               for C = -3, -2, -1, 0, 1, 2, 3 */

            skipMmrBits (mmrBuffer, 1);
            runLen = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);

            if (color != 0)
            {
                setBitRange (curPixelData,refPos,runLen,curPixelOffset);
            }

            refPos = runLen;
            color ^= 1;
            continue;
        }
        // 011, 000011 and 0000011 end the run one, two or three pixels right of the reference
        // change, provided that stays within the width; otherwise the row ends.
        if (((reg>>29)&0x7) == 3)
        {
            skipMmrBits (mmrBuffer, 3);
            endPos = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos+1 <= mmrBuffer.width)
            {
                if (color != 0)
                {
                    setBitRange (curPixelData,refPos,endPos+1,curPixelOffset);
                }
                refPos = endPos+1;
                color ^= 1;
                continue;
            }
        }
        else if (((reg>>26)&0x3F) == 3)
        {
            skipMmrBits (mmrBuffer, 6);
            endPos = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos+2 <= mmrBuffer.width)
            {
                if (color != 0)
                {
                    setBitRange (curPixelData,refPos,endPos+2,curPixelOffset);
                }
                refPos = endPos+2;
                color ^= 1;
                continue;
            }
        }
        else if (((reg>>25)&0x7F) == 3)
        {
            skipMmrBits (mmrBuffer, 7);
            endPos = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos+3 <= mmrBuffer.width)
            {
                if (color != 0)
                {
                    setBitRange (curPixelData,refPos,endPos+3,curPixelOffset);
                }
                refPos = endPos+3;
                color ^= 1;
                continue;
            }
        }
        else if (((reg>>29)&0x7) == 2)
        {
            skipMmrBits (mmrBuffer, 3);
            endPos = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos-1 >= 0)
            {
                if (color != 0)
                {
                    setBitRange (curPixelData,refPos,endPos-1,curPixelOffset);
                }
                refPos = endPos-1;
                color ^= 1;
                continue;
            }
        }
        else if (((reg>>26)&0x3F) == 2)
        {
            skipMmrBits (mmrBuffer, 6);
            endPos = findBitRunEndBounded (refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos-2 >= 0)
            {
                if (color != 0)
                {
                    setBitRange(curPixelData,refPos,endPos-2,curPixelOffset);
                }
                refPos = endPos-2;
                color ^= 1;
                continue;
            }
        }
        else if (((reg>>25)&0x7F) == 2)
        {
            skipMmrBits(mmrBuffer,7);
            endPos = findBitRunEndBounded(refPixelData, refPos, mmrBuffer.width, color ^ 1, refPixelOffset);
            if (endPos-3 >= 0)
            {
                if (color!=0)
                {
                    setBitRange (curPixelData,refPos,endPos-3,curPixelOffset);
                }
                refPos = endPos-3;
                color ^= 1;
                continue;
            }
        }
        return;
    }

}

/* Decodes an MMR coded bitmap of nLines rows into dst */

static int readMmrBitmap (
    BlockBounds reader,
    byte[] dst,
    int nBytes,
    int width,
    int nLines
)
{
    // Decodes nLines rows of width pixels into dst, rows (width+7)/8 bytes apart; each row is
    // cleared and then decoded against the row above. The first row has a null reference and so is
    // decoded against white. Reading starts at the reader's current byte, which the caller aligns
    // first, and nBytes becomes the buffer's length.
    int refPos;
    int srcPos;
    int refStart=0;
    int lineStart=0;
    int mmrByteLength;
    byte[] refPtr = null;
    DataBuffer mmrBuffer = new DataBuffer ();
    mmrByteLength = (width + 7)/8;

    initMmrDecoder (mmrBuffer, width, nLines, reader.pixels,
                    reader.bottom + (reader.right >> 3), nBytes);

    for (refPos=0; refPos < nLines; refPos++)
    {
        for (srcPos=0;srcPos<mmrByteLength;srcPos++)
        {
            dst[(srcPos+lineStart)] = 0;
        }

        decodeMmrCodes (mmrBuffer, refPtr, dst, refStart, lineStart);

        refPtr = dst;
        refStart = lineStart;

        lineStart += mmrByteLength;
    }

    return 0;
}

}
