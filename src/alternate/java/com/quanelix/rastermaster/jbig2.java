/*
 * Decodes a JBIG2 stream into a one-bit page bitmap and hands it, row by row, to a Snowbnd object.
 * open_jb2 skips any file header and scans segment headers until it finds the page information
 * segment, from which it builds the bitmap header and page buffer. It then rewinds so that
 * decodeSegments can walk every segment into one shared DecoderState. Symbol dictionaries collect
 * into state.symbols through mergeSymbols, and text regions place those symbols by index. Region
 * data is read either with the arithmetic decoder (decodeBit, decodeInteger) or with the Huffman
 * bit reader (readBits, decodeHuffman), and MMR coded collective bitmaps go through decodeMmr.
 * Decoded pixels reach DecoderState.page through composeBitmap or drawPattern, and every page row
 * is (pageWidth + 7) / 8 bytes long.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public class jbig2
{
  /**
   * Segment type numbers as they appear in the low six bits of a segment header's flags byte.
   * decodeSegments switches on the same literal values rather than on these names, so changing a
   * value here does not change dispatch.
   */
  public static final int JBIG2_SYMBOL_DICTIONARY = 0;
  public static final int JBIG2_INTERMEDIATE_TEXT_REGION = 4;
  public static final int JBIG2_IMMEDIATE_TEXT_REGION = 6;
  public static final int JBIG2_IMMEDIATE_LOSSLESS_TEXT_REGION = 7;
  public static final int JBIG2_PATTERN_DICTIONARY = 16;
  public static final int JBIG2_INTERMEDIATE_HALFTONE_REGION = 20;
  public static final int JBIG2_IMMEDIATE_HALFTONE_REGION = 22;
  public static final int JBIG2_IMMEDIATE_HALFTONE_LOSSLESS_REGION = 23;
  public static final int JBIG2_INTERMEDIATE_GENERIC_REGION = 36;
  public static final int JBIG2_IMMEDIATE_GENERIC_REGION = 38;
  public static final int JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REGION = 39;
  public static final int JBIG2_INTERMEDIATE_GENERIC_REFINEMENT_REGION = 40;
  public static final int JBIG2_IMMEDIATE_GENERIC_REFINEMENT_REGION = 42;
  public static final int JBIG2_IMMEDIATE_LOSSLESS_GENERIC_REFINEMENT_REGION = 43;
  public static final int JBIG2_PAGE_INFORMATION = 48;
  public static final int JBIG2_END_OF_PAGE = 49;
  public static final int JBIG2_END_OF_STRIPE = 50;
  public static final int JBIG2_END_OF_FILE = 51;
  public static final int JBIG2_SUPPORTED_PROFILES = 52;
  public static final int JBIG2_TABLES = 53;
  public static final int JBIG2_EXTENSION = 62;
  /**
   * These are the values stored in RegionInfo.arithmetic: 0 means the region data is read through
   * HuffmanReader, and 1 means it is read through ArithDecoder.
   */
  public static final int JBIG2_HUFFMAN = 0;
  public static final int JBIG2_ARITHMETIC = 1;
  /**
   * These values match RegionInfo.referenceCorner as decodeTextInstances reads it. Corners 0 and 2
   * raise the y origin by the symbol height minus one, and corners 2 and 3 move the x origin left
   * by the symbol width minus one.
   */
  public static final int JBIG2_BOTTOM_LEFT = 0;
  public static final int JBIG2_TOP_LEFT = 1;
  public static final int JBIG2_BOTTOM_RIGHT = 2;
  public static final int JBIG2_TOP_RIGHT = 3;
  public static final int JBIG2_IAX = 0;
  /**
   * Integer.MIN_VALUE, the value that decodeInteger and decodeHuffman return for an out-of-band
   * code. Callers compare against Integer.MIN_VALUE directly.
   */
  public static final int JBIG2_OOB = -2147483648;
  public static final int JBIG2_REF_BOTTOMLEFT = 0;
  public static final int JBIG2_REF_TOPLEFT = 1;
  public static final int JBIG2_REF_BOTTOMRIGHT = 2;
  public static final int JBIG2_REF_TOPRIGHT = 3;
  /**
   * Bits of HuffmanEntry.flags. Bit 1 makes decodeHuffman return out-of-band. Bit 2 makes the
   * range bits be subtracted from the line's low value instead of added. Bit 4 makes decodeHuffman
   * repeat the table lookup.
   */
  public static final int JBIG2_HUFFMAN_FLAGS_ISOOB = 1;
  public static final int JBIG2_HUFFMAN_FLAGS_ISLOW = 2;
  public static final int JBIG2_HUFFMAN_FLAGS_ISEXT = 4;
  /**
   * 16 is the same limit on prefix plus range bits that buildHuffmanTable uses to choose its
   * lookup width. 10 is the number of SymbolSegment slots that open_jb2 allocates and
   * decodeTextRegion walks.
   */
  public static final int LOG_TABLE_SIZE_MAX = 16;
  public static final int NUM_SYM_SEGS = 10;
  /**
   * Bit masks that fillRun uses, with bit 0 as the most significant bit of a byte. LEFT_MASKS[k]
   * keeps bits k to 7, so LEFT_MASKS[3] = 31 covers bits 3 to 7. RIGHT_MASKS[k] keeps bits 0 to
   * k-1, and RIGHT_MASKS[0] is 0.
   */
  static byte[] LEFT_MASKS = { -1, 127, 63, 31, 15, 7, 3, 1 };

  static byte[] RIGHT_MASKS = { 0, -128, -64, -32, -16, -8, -4, -2 };

  // arithmetic decoder probability states: Qe value and the xor deltas applied to a context byte
  static QeEntry[] QE_TABLE = { new QeEntry(22017, (byte)1, (byte)-127), new QeEntry(13313, (byte)3, (byte)7),
    new QeEntry(6145, (byte)1, (byte)11), new QeEntry(2753, (byte)7, (byte)15), new QeEntry(1313, (byte)1, (byte)25),
    new QeEntry(545, (byte)35, (byte)36), new QeEntry(22017, (byte)1, (byte)-128), new QeEntry(21505, (byte)15, (byte)9),
    new QeEntry(18433, (byte)1, (byte)6), new QeEntry(14337, (byte)3, (byte)7), new QeEntry(12289, (byte)1, (byte)27),
    new QeEntry(9217, (byte)7, (byte)25), new QeEntry(7169, (byte)1, (byte)24), new QeEntry(5633, (byte)16, (byte)24),
    new QeEntry(22017, (byte)1, (byte)-128), new QeEntry(21505, (byte)31, (byte)1),
    new QeEntry(20737, (byte)1, (byte)31), new QeEntry(18433, (byte)3, (byte)1), new QeEntry(14337, (byte)1, (byte)3),
    new QeEntry(13313, (byte)7, (byte)1), new QeEntry(12289, (byte)1, (byte)7), new QeEntry(10241, (byte)3, (byte)6),
    new QeEntry(9217, (byte)1, (byte)2), new QeEntry(8705, (byte)15, (byte)2), new QeEntry(7169, (byte)1, (byte)14),
    new QeEntry(6145, (byte)3, (byte)14), new QeEntry(5633, (byte)1, (byte)2), new QeEntry(5121, (byte)7, (byte)2),
    new QeEntry(4609, (byte)1, (byte)6), new QeEntry(4353, (byte)3, (byte)6), new QeEntry(2753, (byte)1, (byte)2),
    new QeEntry(2497, (byte)63, (byte)2), new QeEntry(2209, (byte)1, (byte)62), new QeEntry(1313, (byte)3, (byte)62),
    new QeEntry(1089, (byte)1, (byte)2), new QeEntry(673, (byte)7, (byte)2), new QeEntry(545, (byte)1, (byte)6),
    new QeEntry(321, (byte)3, (byte)6), new QeEntry(273, (byte)1, (byte)2), new QeEntry(133, (byte)15, (byte)2),
    new QeEntry(73, (byte)1, (byte)14), new QeEntry(37, (byte)3, (byte)14), new QeEntry(21, (byte)1, (byte)2),
    new QeEntry(9, (byte)7, (byte)2), new QeEntry(5, (byte)1, (byte)6), new QeEntry(1, (byte)0, (byte)6),
    new QeEntry(22017, (byte)0, (byte)0) };

  /**
   * Two-level lookup table for white MMR run lengths. lookupCode indexes it with the top 8 bits of
   * the MMR word. An entry whose length exceeds 8 holds the base index of a second-level group,
   * which the following bits select. decodeRun keeps reading while the value is 64 or more.
   */
  static RunCode[] WHITE_RUN_CODES = { new RunCode(256, 12), new RunCode(272, 12), new RunCode(29, 8), new RunCode(30, 8), new RunCode(45, 8), new RunCode(46, 8),
    new RunCode(22, 7), new RunCode(22, 7), new RunCode(23, 7), new RunCode(23, 7), new RunCode(47, 8), new RunCode(48, 8), new RunCode(13, 6),
    new RunCode(13, 6), new RunCode(13, 6), new RunCode(13, 6), new RunCode(20, 7), new RunCode(20, 7), new RunCode(33, 8), new RunCode(34, 8),
    new RunCode(35, 8), new RunCode(36, 8), new RunCode(37, 8), new RunCode(38, 8), new RunCode(19, 7), new RunCode(19, 7), new RunCode(31, 8),
    new RunCode(32, 8), new RunCode(1, 6), new RunCode(1, 6), new RunCode(1, 6), new RunCode(1, 6), new RunCode(12, 6), new RunCode(12, 6),
    new RunCode(12, 6), new RunCode(12, 6), new RunCode(53, 8), new RunCode(54, 8), new RunCode(26, 7), new RunCode(26, 7), new RunCode(39, 8),
    new RunCode(40, 8), new RunCode(41, 8), new RunCode(42, 8), new RunCode(43, 8), new RunCode(44, 8), new RunCode(21, 7), new RunCode(21, 7),
    new RunCode(28, 7), new RunCode(28, 7), new RunCode(61, 8), new RunCode(62, 8), new RunCode(63, 8), new RunCode(0, 8), new RunCode(320, 8),
    new RunCode(384, 8), new RunCode(10, 5), new RunCode(10, 5), new RunCode(10, 5), new RunCode(10, 5), new RunCode(10, 5), new RunCode(10, 5),
    new RunCode(10, 5), new RunCode(10, 5), new RunCode(11, 5), new RunCode(11, 5), new RunCode(11, 5), new RunCode(11, 5), new RunCode(11, 5),
    new RunCode(11, 5), new RunCode(11, 5), new RunCode(11, 5), new RunCode(27, 7), new RunCode(27, 7), new RunCode(59, 8), new RunCode(60, 8),
    new RunCode(288, 9), new RunCode(290, 9), new RunCode(18, 7), new RunCode(18, 7), new RunCode(24, 7), new RunCode(24, 7), new RunCode(49, 8),
    new RunCode(50, 8), new RunCode(51, 8), new RunCode(52, 8), new RunCode(25, 7), new RunCode(25, 7), new RunCode(55, 8), new RunCode(56, 8),
    new RunCode(57, 8), new RunCode(58, 8), new RunCode(192, 6), new RunCode(192, 6), new RunCode(192, 6), new RunCode(192, 6),
    new RunCode(1664, 6), new RunCode(1664, 6), new RunCode(1664, 6), new RunCode(1664, 6), new RunCode(448, 8), new RunCode(512, 8),
    new RunCode(292, 9), new RunCode(640, 8), new RunCode(576, 8), new RunCode(294, 9), new RunCode(296, 9), new RunCode(298, 9),
    new RunCode(300, 9), new RunCode(302, 9), new RunCode(256, 7), new RunCode(256, 7), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4),
    new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4),
    new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(2, 4), new RunCode(3, 4),
    new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4),
    new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4), new RunCode(3, 4),
    new RunCode(3, 4), new RunCode(128, 5), new RunCode(128, 5), new RunCode(128, 5), new RunCode(128, 5), new RunCode(128, 5),
    new RunCode(128, 5), new RunCode(128, 5), new RunCode(128, 5), new RunCode(8, 5), new RunCode(8, 5), new RunCode(8, 5), new RunCode(8, 5),
    new RunCode(8, 5), new RunCode(8, 5), new RunCode(8, 5), new RunCode(8, 5), new RunCode(9, 5), new RunCode(9, 5), new RunCode(9, 5),
    new RunCode(9, 5), new RunCode(9, 5), new RunCode(9, 5), new RunCode(9, 5), new RunCode(9, 5), new RunCode(16, 6), new RunCode(16, 6),
    new RunCode(16, 6), new RunCode(16, 6), new RunCode(17, 6), new RunCode(17, 6), new RunCode(17, 6), new RunCode(17, 6), new RunCode(4, 4),
    new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4),
    new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4), new RunCode(4, 4),
    new RunCode(4, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4),
    new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4),
    new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(14, 6), new RunCode(14, 6), new RunCode(14, 6), new RunCode(14, 6),
    new RunCode(15, 6), new RunCode(15, 6), new RunCode(15, 6), new RunCode(15, 6), new RunCode(64, 5), new RunCode(64, 5), new RunCode(64, 5),
    new RunCode(64, 5), new RunCode(64, 5), new RunCode(64, 5), new RunCode(64, 5), new RunCode(64, 5), new RunCode(6, 4), new RunCode(6, 4),
    new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4),
    new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4),
    new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4),
    new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4), new RunCode(7, 4),
    new RunCode(7, 4), new RunCode(7, 4), new RunCode(-2, 3), new RunCode(-2, 3), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0),
    new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0),
    new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-3, 4), new RunCode(1792, 3), new RunCode(1792, 3),
    new RunCode(1984, 4), new RunCode(2048, 4), new RunCode(2112, 4), new RunCode(2176, 4), new RunCode(2240, 4), new RunCode(2304, 4),
    new RunCode(1856, 3), new RunCode(1856, 3), new RunCode(1920, 3), new RunCode(1920, 3), new RunCode(2368, 4), new RunCode(2432, 4),
    new RunCode(2496, 4), new RunCode(2560, 4), new RunCode(1472, 1), new RunCode(1536, 1), new RunCode(1600, 1), new RunCode(1728, 1),
    new RunCode(704, 1), new RunCode(768, 1), new RunCode(832, 1), new RunCode(896, 1), new RunCode(960, 1), new RunCode(1024, 1),
    new RunCode(1088, 1), new RunCode(1152, 1), new RunCode(1216, 1), new RunCode(1280, 1), new RunCode(1344, 1), new RunCode(1408, 1) };

  /**
   * Same two-level layout as WHITE_RUN_CODES, except that decodeRun indexes the first level with
   * the top 7 bits of the MMR word when it reads black runs.
   */
  static RunCode[] BLACK_RUN_CODES = { new RunCode(128, 12), new RunCode(160, 13), new RunCode(224, 12), new RunCode(256, 12), new RunCode(10, 7), new RunCode(11, 7),
    new RunCode(288, 12), new RunCode(12, 7), new RunCode(9, 6), new RunCode(9, 6), new RunCode(8, 6), new RunCode(8, 6), new RunCode(7, 5),
    new RunCode(7, 5), new RunCode(7, 5), new RunCode(7, 5), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4),
    new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(6, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4),
    new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(5, 4), new RunCode(1, 3), new RunCode(1, 3),
    new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3),
    new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3), new RunCode(1, 3),
    new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3),
    new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3), new RunCode(4, 3),
    new RunCode(4, 3), new RunCode(4, 3), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2),
    new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2),
    new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2),
    new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2),
    new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(3, 2), new RunCode(2, 2),
    new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2),
    new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2),
    new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2),
    new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2),
    new RunCode(2, 2), new RunCode(2, 2), new RunCode(2, 2), new RunCode(-2, 4), new RunCode(-2, 4), new RunCode(-1, 0), new RunCode(-1, 0),
    new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0),
    new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-1, 0), new RunCode(-3, 5), new RunCode(1792, 4), new RunCode(1792, 4),
    new RunCode(1984, 5), new RunCode(2048, 5), new RunCode(2112, 5), new RunCode(2176, 5), new RunCode(2240, 5), new RunCode(2304, 5),
    new RunCode(1856, 4), new RunCode(1856, 4), new RunCode(1920, 4), new RunCode(1920, 4), new RunCode(2368, 5), new RunCode(2432, 5),
    new RunCode(2496, 5), new RunCode(2560, 5), new RunCode(18, 3), new RunCode(18, 3), new RunCode(18, 3), new RunCode(18, 3), new RunCode(18, 3),
    new RunCode(18, 3), new RunCode(18, 3), new RunCode(18, 3), new RunCode(52, 5), new RunCode(52, 5), new RunCode(640, 6), new RunCode(704, 6),
    new RunCode(768, 6), new RunCode(832, 6), new RunCode(55, 5), new RunCode(55, 5), new RunCode(56, 5), new RunCode(56, 5), new RunCode(1280, 6),
    new RunCode(1344, 6), new RunCode(1408, 6), new RunCode(1472, 6), new RunCode(59, 5), new RunCode(59, 5), new RunCode(60, 5),
    new RunCode(60, 5), new RunCode(1536, 6), new RunCode(1600, 6), new RunCode(24, 4), new RunCode(24, 4), new RunCode(24, 4), new RunCode(24, 4),
    new RunCode(25, 4), new RunCode(25, 4), new RunCode(25, 4), new RunCode(25, 4), new RunCode(1664, 6), new RunCode(1728, 6),
    new RunCode(320, 5), new RunCode(320, 5), new RunCode(384, 5), new RunCode(384, 5), new RunCode(448, 5), new RunCode(448, 5),
    new RunCode(512, 6), new RunCode(576, 6), new RunCode(53, 5), new RunCode(53, 5), new RunCode(54, 5), new RunCode(54, 5), new RunCode(896, 6),
    new RunCode(960, 6), new RunCode(1024, 6), new RunCode(1088, 6), new RunCode(1152, 6), new RunCode(1216, 6), new RunCode(64, 3),
    new RunCode(64, 3), new RunCode(64, 3), new RunCode(64, 3), new RunCode(64, 3), new RunCode(64, 3), new RunCode(64, 3), new RunCode(64, 3),
    new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1),
    new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1), new RunCode(13, 1),
    new RunCode(13, 1), new RunCode(13, 1), new RunCode(23, 4), new RunCode(23, 4), new RunCode(50, 5), new RunCode(51, 5), new RunCode(44, 5),
    new RunCode(45, 5), new RunCode(46, 5), new RunCode(47, 5), new RunCode(57, 5), new RunCode(58, 5), new RunCode(61, 5), new RunCode(256, 5),
    new RunCode(16, 3), new RunCode(16, 3), new RunCode(16, 3), new RunCode(16, 3), new RunCode(17, 3), new RunCode(17, 3), new RunCode(17, 3),
    new RunCode(17, 3), new RunCode(48, 5), new RunCode(49, 5), new RunCode(62, 5), new RunCode(63, 5), new RunCode(30, 5), new RunCode(31, 5),
    new RunCode(32, 5), new RunCode(33, 5), new RunCode(40, 5), new RunCode(41, 5), new RunCode(22, 4), new RunCode(22, 4), new RunCode(14, 1),
    new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1),
    new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1), new RunCode(14, 1),
    new RunCode(14, 1), new RunCode(15, 2), new RunCode(15, 2), new RunCode(15, 2), new RunCode(15, 2), new RunCode(15, 2), new RunCode(15, 2),
    new RunCode(15, 2), new RunCode(15, 2), new RunCode(128, 5), new RunCode(192, 5), new RunCode(26, 5), new RunCode(27, 5), new RunCode(28, 5),
    new RunCode(29, 5), new RunCode(19, 4), new RunCode(19, 4), new RunCode(20, 4), new RunCode(20, 4), new RunCode(34, 5), new RunCode(35, 5),
    new RunCode(36, 5), new RunCode(37, 5), new RunCode(38, 5), new RunCode(39, 5), new RunCode(21, 4), new RunCode(21, 4), new RunCode(42, 5),
    new RunCode(43, 5), new RunCode(0, 3), new RunCode(0, 3), new RunCode(0, 3), new RunCode(0, 3) };

  /**
   * Each line is read by buildHuffmanTable as prefix length, number of range bits and low value of
   * the range, in that order. decodeSymbolDictionary uses this table for the byte size of a height
   * class's collective bitmap.
   */
  static HuffmanLine[] STD_TABLE_A_LINES = { new HuffmanLine(1, 4, 0), new HuffmanLine(2, 8, 16), new HuffmanLine(3, 16, 272), new HuffmanLine(0, 32, -1), new HuffmanLine(3, 32, 65808) };

  /**
   * HuffmanParams holds the out-of-band flag, the line count and the lines. With the flag at 0,
   * buildHuffmanTable marks no line as out-of-band, and the line two from the end gets the
   * subtract-range flag.
   */
  static HuffmanParams STD_TABLE_A = new HuffmanParams(0, 5, STD_TABLE_A_LINES);

  /**
   * Symbol width deltas when symbol dictionary flag bits 4-5 are 0. TABLE_B1 is built with the
   * out-of-band flag set, so its last line is the code that ends a height class in
   * decodeSymbolDictionary.
   */
  static HuffmanLine[] TABLE_B1_LINES = { new HuffmanLine(1, 0, 0), new HuffmanLine(2, 0, 1), new HuffmanLine(3, 0, 2), new HuffmanLine(4, 3, 3), new HuffmanLine(5, 6, 11),
    new HuffmanLine(0, 32, -1), new HuffmanLine(6, 32, 75), new HuffmanLine(6, 0, 0) };

  static HuffmanParams TABLE_B1 = new HuffmanParams(1, 8, TABLE_B1_LINES);

  /**
   * Symbol width deltas when symbol dictionary flag bits 4-5 equal 1. The last line is again the
   * out-of-band code.
   */
  static HuffmanLine[] TABLE_B2_LINES = { new HuffmanLine(8, 8, -256), new HuffmanLine(1, 0, 0), new HuffmanLine(2, 0, 1), new HuffmanLine(3, 0, 2), new HuffmanLine(4, 3, 3),
    new HuffmanLine(5, 6, 11), new HuffmanLine(8, 32, -257), new HuffmanLine(7, 32, 75), new HuffmanLine(6, 0, 0) };

  static HuffmanParams TABLE_B2 = new HuffmanParams(1, 9, TABLE_B2_LINES);

  /**
   * Height class deltas when symbol dictionary flag bits 2-3 are 0. TABLE_B4 below is chosen when
   * they equal 1.
   */
  static HuffmanLine[] TABLE_B3_LINES = { new HuffmanLine(1, 0, 1), new HuffmanLine(2, 0, 2), new HuffmanLine(3, 0, 3), new HuffmanLine(4, 3, 4), new HuffmanLine(5, 6, 12),
    new HuffmanLine(0, 32, -1), new HuffmanLine(5, 32, 76) };

  static HuffmanParams TABLE_B3 = new HuffmanParams(0, 7, TABLE_B3_LINES);

  static HuffmanLine[] TABLE_B4_LINES = { new HuffmanLine(7, 8, -255), new HuffmanLine(1, 0, 1), new HuffmanLine(2, 0, 2), new HuffmanLine(3, 0, 3), new HuffmanLine(4, 3, 4),
    new HuffmanLine(5, 6, 12), new HuffmanLine(7, 32, -256), new HuffmanLine(6, 32, 76) };

  static HuffmanParams TABLE_B4 = new HuffmanParams(0, 8, TABLE_B4_LINES);

  /**
   * First-S deltas of a text region when Huffman flag bits 0-1 are 0. Any other value of those
   * bits selects TABLE_B6.
   */
  static HuffmanLine[] TABLE_B5_LINES = { new HuffmanLine(5, 10, -2048), new HuffmanLine(4, 9, -1024), new HuffmanLine(4, 8, -512), new HuffmanLine(4, 7, -256),
    new HuffmanLine(5, 6, -128), new HuffmanLine(5, 5, -64), new HuffmanLine(4, 5, -32), new HuffmanLine(2, 7, 0), new HuffmanLine(3, 7, 128),
    new HuffmanLine(3, 8, 256), new HuffmanLine(4, 9, 512), new HuffmanLine(4, 10, 1024), new HuffmanLine(6, 32, -2049), new HuffmanLine(6, 32, 2048) };

  static HuffmanParams TABLE_B5 = new HuffmanParams(0, 14, TABLE_B5_LINES);

  static HuffmanLine[] TABLE_B6_LINES = { new HuffmanLine(4, 9, -1024), new HuffmanLine(3, 8, -512), new HuffmanLine(4, 7, -256), new HuffmanLine(5, 6, -128), new HuffmanLine(5, 5, -64),
    new HuffmanLine(4, 5, -32), new HuffmanLine(4, 5, 0), new HuffmanLine(5, 5, 32), new HuffmanLine(5, 6, 64), new HuffmanLine(4, 7, 128),
    new HuffmanLine(3, 8, 256), new HuffmanLine(3, 9, 512), new HuffmanLine(3, 10, 1024), new HuffmanLine(5, 32, -1025), new HuffmanLine(5, 32, 2048) };

  static HuffmanParams TABLE_B6 = new HuffmanParams(0, 15, TABLE_B6_LINES);

  /**
   * Delta-S values when Huffman flag bits 2-3 are 0, with TABLE_B8 for 1 and TABLE_B9 for 2. Each
   * table is built with the out-of-band flag, and that final code ends a strip in
   * decodeTextInstances.
   */
  static HuffmanLine[] TABLE_B7_LINES = { new HuffmanLine(8, 3, -15), new HuffmanLine(9, 1, -7), new HuffmanLine(8, 1, -5), new HuffmanLine(9, 0, -3), new HuffmanLine(7, 0, -2),
    new HuffmanLine(4, 0, -1), new HuffmanLine(2, 1, 0), new HuffmanLine(5, 0, 2), new HuffmanLine(6, 0, 3), new HuffmanLine(3, 4, 4), new HuffmanLine(6, 1, 20),
    new HuffmanLine(4, 4, 22), new HuffmanLine(4, 5, 38), new HuffmanLine(5, 6, 70), new HuffmanLine(5, 7, 134), new HuffmanLine(6, 7, 262),
    new HuffmanLine(7, 8, 390), new HuffmanLine(6, 10, 646), new HuffmanLine(9, 32, -16), new HuffmanLine(9, 32, 1670), new HuffmanLine(2, 0, 0) };

  static HuffmanParams TABLE_B7 = new HuffmanParams(1, 21, TABLE_B7_LINES);

  static HuffmanLine[] TABLE_B8_LINES = { new HuffmanLine(8, 4, -31), new HuffmanLine(9, 2, -15), new HuffmanLine(8, 2, -11), new HuffmanLine(9, 1, -7), new HuffmanLine(7, 1, -5),
    new HuffmanLine(4, 1, -3), new HuffmanLine(3, 1, -1), new HuffmanLine(3, 1, 1), new HuffmanLine(5, 1, 3), new HuffmanLine(6, 1, 5), new HuffmanLine(3, 5, 7),
    new HuffmanLine(6, 2, 39), new HuffmanLine(4, 5, 43), new HuffmanLine(4, 6, 75), new HuffmanLine(5, 7, 139), new HuffmanLine(5, 8, 267),
    new HuffmanLine(6, 8, 523), new HuffmanLine(7, 9, 779), new HuffmanLine(6, 11, 1291), new HuffmanLine(9, 32, -32), new HuffmanLine(9, 32, 3339),
    new HuffmanLine(2, 0, 0) };

  static HuffmanParams TABLE_B8 = new HuffmanParams(1, 22, TABLE_B8_LINES);

  static HuffmanLine[] TABLE_B9_LINES = { new HuffmanLine(7, 4, -21), new HuffmanLine(8, 0, -5), new HuffmanLine(7, 0, -4), new HuffmanLine(5, 0, -3), new HuffmanLine(2, 2, -2),
    new HuffmanLine(5, 0, 2), new HuffmanLine(6, 0, 3), new HuffmanLine(7, 0, 4), new HuffmanLine(8, 0, 5), new HuffmanLine(2, 6, 6), new HuffmanLine(5, 5, 70),
    new HuffmanLine(6, 5, 102), new HuffmanLine(6, 6, 134), new HuffmanLine(6, 7, 198), new HuffmanLine(6, 8, 326), new HuffmanLine(6, 9, 582),
    new HuffmanLine(6, 10, 1094), new HuffmanLine(7, 11, 2118), new HuffmanLine(8, 32, -22), new HuffmanLine(8, 32, 4166), new HuffmanLine(2, 0, 0) };

  static HuffmanParams TABLE_B9 = new HuffmanParams(1, 21, TABLE_B9_LINES);

  /**
   * Strip delta-T values when Huffman flag bits 4-5 are 0, with TABLE_B11 for 1 and TABLE_B12 for
   * 2. These tables have no out-of-band line.
   */
  static HuffmanLine[] TABLE_B10_LINES = { new HuffmanLine(1, 0, 1), new HuffmanLine(2, 1, 2), new HuffmanLine(4, 0, 4), new HuffmanLine(4, 1, 5), new HuffmanLine(5, 1, 7),
    new HuffmanLine(5, 2, 9), new HuffmanLine(6, 2, 13), new HuffmanLine(7, 2, 17), new HuffmanLine(7, 3, 21), new HuffmanLine(7, 4, 29), new HuffmanLine(7, 5, 45),
    new HuffmanLine(7, 6, 77), new HuffmanLine(7, 32, 141) };

  static HuffmanParams TABLE_B10 = new HuffmanParams(0, 13, TABLE_B10_LINES);

  static HuffmanLine[] TABLE_B11_LINES = { new HuffmanLine(1, 0, 1), new HuffmanLine(2, 0, 2), new HuffmanLine(3, 1, 3), new HuffmanLine(5, 0, 5), new HuffmanLine(5, 1, 6),
    new HuffmanLine(6, 1, 8), new HuffmanLine(7, 0, 10), new HuffmanLine(7, 1, 11), new HuffmanLine(7, 2, 13), new HuffmanLine(7, 3, 17), new HuffmanLine(7, 4, 25),
    new HuffmanLine(8, 5, 41), new HuffmanLine(8, 32, 73) };

  static HuffmanParams TABLE_B11 = new HuffmanParams(0, 13, TABLE_B11_LINES);

  static HuffmanLine[] TABLE_B12_LINES = { new HuffmanLine(1, 0, 1), new HuffmanLine(3, 0, 2), new HuffmanLine(4, 0, 3), new HuffmanLine(5, 0, 4), new HuffmanLine(4, 1, 5),
    new HuffmanLine(3, 3, 7), new HuffmanLine(6, 1, 15), new HuffmanLine(6, 2, 17), new HuffmanLine(6, 3, 21), new HuffmanLine(6, 4, 29), new HuffmanLine(6, 5, 45),
    new HuffmanLine(7, 6, 77), new HuffmanLine(7, 32, 141) };

  static HuffmanParams TABLE_B12 = new HuffmanParams(0, 13, TABLE_B12_LINES);

  static HuffmanLine[] TABLE_B13_LINES = { new HuffmanLine(3, 0, -2), new HuffmanLine(3, 0, -1), new HuffmanLine(1, 0, 0), new HuffmanLine(3, 3, 1), new HuffmanLine(3, 6, 2),
    new HuffmanLine(0, 32, -1), new HuffmanLine(0, 32, 3) };

  static HuffmanParams TABLE_B13 = new HuffmanParams(0, 7, TABLE_B13_LINES);

  static HuffmanLine[] TABLE_B14_LINES = { new HuffmanLine(7, 4, -24), new HuffmanLine(6, 2, -8), new HuffmanLine(5, 1, -4), new HuffmanLine(4, 0, -2), new HuffmanLine(3, 0, -1),
    new HuffmanLine(1, 0, 0), new HuffmanLine(3, 0, 1), new HuffmanLine(4, 0, 2), new HuffmanLine(5, 1, 3), new HuffmanLine(6, 2, 5), new HuffmanLine(7, 4, 9),
    new HuffmanLine(7, 32, -25), new HuffmanLine(7, 32, 25) };

  static HuffmanParams TABLE_B14 = new HuffmanParams(0, 13, TABLE_B14_LINES);

  /**
   * The header size written into biSize, and the negative status codes the decoders return.
   * Callers only test whether a status is below zero.
   */
  private static int BITMAP_INFO_HEADER_SIZE = 40;
  private static int ERR_BAD_SEGMENT = -3;
  private static int ERR_END_OF_DATA = -12;
  private static int ERR_BAD_FLAGS = -27;
  private static int ERR_UNSUPPORTED = -35;

  /**
   * Returns the last put_raster result, a negative status from set_header or put_raster, or
   * ERR_BAD_SEGMENT when no page information segment is reached. The offset is an absolute file
   * position. When a segment fails to decode, the rows drawn so far are still emitted.
   */
  public static int open_jb2(int offset, Snowbnd snowbnd, SnbdFileio file)
  {
    SegmentHeader header = new SegmentHeader();
    byte[] buffer = new byte[9];
    DecoderState headerState = null;
    header.referredSegments = new int[20];

    file.seek(offset, 0);

    // These nine bytes are either a file header (eight identifying bytes plus a flags byte) or the
    // start of the first segment header when the data has no file header.
    file.readFully(buffer, 0, buffer.length);

    // data without a file header starts directly with segment 1, a page information segment
    if (buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 1 && buffer[4] == 48) {
      // Step back over the nine bytes so that readSegmentHeader starts at the segment number. When
      // a file header is present and bit 1 of its flags byte is clear, the four-byte page count
      // that follows is skipped instead.
      file.seek(-9, 1);
    } else if ((buffer[8] & 2) == 0) {
      // skip the number of pages field
      file.seek(4, 1);
    }

    if ((offset & 0x80000000L) == 1L) {
      int page = (offset & 0xffff) + 1;
      int pageIndex = 0;
    } else {
      int page = 1;
    }

    // The position of the first segment header. decodeSegments restarts here after this method has
    // taken the page size from the page information segment.
    int start = file.seek(0, 1);
    int status;
    // Skips segments until the page information segment. For type 48 the loop breaks before
    // skipping data, which leaves the file at the width field read below. A failed header read
    // ends the loop with a negative status.
    do {
      status = readSegmentHeader(file, header, headerState);
      if (header.type == 48) {
        break;
      }
      file.seek(header.dataLength, 1);
    } while (status >= 0);

    if (status < 0) {
      return ERR_BAD_SEGMENT;
    }

    Dib dib = new Dib();

    dib.header = new Dib_Head();

    // The two palette entries of the one-bit image: index 0 has every channel 0, and index 1 has
    // every channel -1. The page starts with all bits set, so untouched pixels select entry 1.
    Rgbquad[] palette = new Rgbquad[2];

    palette[0] = new Rgbquad();

    palette[0].rgbRed = 0;
    palette[0].rgbGreen = 0;
    palette[0].rgbBlue = 0;

    palette[1] = new Rgbquad();

    palette[1].rgbRed = -1;
    palette[1].rgbGreen = -1;
    palette[1].rgbBlue = -1;

    dib.pRgb = palette;

    // Page information fields, read in the order width, height, x resolution, y resolution.
    dib.header.biWidth = file.readInt();
    dib.header.biHeight = file.readInt();
    dib.header.biXPelsPerMeter = file.readInt();
    dib.header.biYPelsPerMeter = file.readInt();

    // Converts pixels per meter to pixels per inch with rounding, and stores the result back in
    // the same fields. For example, 11811 × 0.0254 = 299.9994, plus 0.5 truncates to 300.
    dib.header.biXPelsPerMeter = (int) (dib.header.biXPelsPerMeter * 0.0254 + 0.5);
    dib.header.biYPelsPerMeter = (int) (dib.header.biYPelsPerMeter * 0.0254 + 0.5);

    dib.header.biSize = BITMAP_INFO_HEADER_SIZE;
    dib.header.biPlanes = 1;
    dib.header.biBitCount = 1;
    dib.header.biCompression = 0;
    dib.header.biClrUsed = 0;
    dib.header.biClrImportant = 0;

    // rowBytes sets both biSizeImage and the byte count passed to each put_raster call. The output
    // loop, however, advances through the page by the page stride (width + 7) / 8.
    int rowBytes = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);

    dib.header.biSizeImage = rowBytes * dib.header.biHeight;

    // A negative result from set_header stops here, before the page buffer or any symbol storage
    // is created.
    int result = snowbnd.set_header(dib);

    if (result < 0) {
      return result;
    }

    DecoderState state = new DecoderState();

    // Ten dictionary slots. decodeSymbolDictionary refuses an eleventh dictionary with
    // ERR_BAD_SEGMENT.
    state.symbolSegments = new SymbolSegment[10];
    for (int n = 0; n < 10; n++) {
      state.symbolSegments[n] = new SymbolSegment();
    }
    state.page = new byte[dib.header.biSizeImage];

    // Reads the three bytes that follow the resolutions. Only the first is examined: bit 2 sets
    // pageDefaultPixel, which decodeGenericRegion uses to invert typical-prediction output.
    file.readFully(buffer, 0, 3);

    if ((buffer[0] & 4) != 0) {
      state.pageDefaultPixel = 255;
    } else {
      state.pageDefaultPixel = 0;
    }

    // The page starts with every bit set whatever the default pixel flag says. composeBitmap
    // clears bits to draw, and drawPattern toggles them.
    SnbdUtil.Fmemset(state.page, 255, dib.header.biSizeImage);

    state.pageWidth = dib.header.biWidth;
    state.pageHeight = dib.header.biHeight;
    state.file = file;
    // An empty merged dictionary. mergeSymbols replaces its array each time a symbol dictionary
    // segment finishes.
    state.symbols = new SymbolDictionary();
    state.symbols.next = null;
    state.symbols.symbols = null;

    state.symbolSegmentCount = 0;
    state.symbolOffset = 0;

    // Rewinds to the first segment header. The page information segment is read again there and
    // skipped by the default case of decodeSegments.
    file.seek(start, 0);

    // decodeSegments returns 0 in every case, so the page is emitted even when a segment stops
    // part way through.
    result = decodeSegments(state);

    int position = 0;
    // The line buffer holds the page stride plus 100 spare bytes, so a rowBytes value above the
    // stride still fits in the copy.
    byte[] line = new byte[(dib.header.biWidth + 7) / 8 + 100];

    // Copies each page row into the line buffer and passes it with its row index. A negative
    // put_raster result returns at once, without calling freeSymbols.
    for (int row = 0; row < dib.header.biHeight; row++) {
      System.arraycopy(state.page, position, line, 0, rowBytes);

      result = snowbnd.put_raster(line, row, rowBytes);

      if (result < 0) {
        return result;
      }

      position += (dib.header.biWidth + 7) / 8;
    }

    freeSymbols(state);
    return result;
  }

  /**
   * Reuses one RegionInfo for every region segment. Fields that a segment type does not set keep
   * the values left by the previous region. referredSegments has room for 20 numbers, the most
   * readSegmentHeader stores.
   */
  static int decodeSegments(DecoderState state)
  {
    RegionInfo region = new RegionInfo();
    SegmentHeader header = new SegmentHeader();
    header.referredSegments = new int[20];
    int status;
    do {
      status = readSegmentHeader(state.file, header, state);

      // A header that cannot be read ends decoding quietly. Whatever has been drawn on the page
      // stays.
      if (status < 0) {
        return 0;
      }
      // Records where the segment data starts. After the segment is handled, the seek at the
      // bottom jumps to dataStart + dataLength, so the next header is found whether the decoder
      // read less, more (read-ahead), or nothing beyond the region info.
      int dataStart = state.file.seek(0, 1);

      switch (header.type)
      {
      // The segment number is stored with the dictionary so that later text regions and
      // dictionaries can find it by their referred segment numbers.
      case 0:
        status = decodeSymbolDictionary(state, header, header.dataLength, header.number);
        break;
      // Text region types. The 17 bytes of region info come first, and decodeTextRegion then reads
      // its own flags from the position after them.
      case 4:
      case 6:
      case 7:
        region.segmentType = header.type;
        readRegionInfo(state, region);
        status = decodeTextRegion(state, region, header, header.dataLength);
        break;
      // Each pattern dictionary replaces state.patterns, so a halftone region draws with the most
      // recently decoded one.
      case 16:
        status = decodePatternDictionary(state, header.dataLength);
        break;
      case 20:
      case 22:
      case 23:
        region.segmentType = header.type;
        readRegionInfo(state, region);
        status = decodeHalftoneRegion(state, region, header);
        break;
      case 36:
      case 38:
      case 39:
        // Generic region types. readRegionInfo supplies the width, height and position that
        // initRegionData uses to allocate region.bitmap.
        readRegionInfo(state, region);
        status = decodeGenericRegion(state, region, header.dataLength);
        break;
      case 40:
      case 42:
      case 43:
        region.segmentType = header.type;
        readRegionInfo(state, region);
        // refinement regions are not decoded: the segment is skipped, not read as a text region
        break;
      // Every other type, including page information, end of stripe and end of file, is skipped by
      // the seek below.
      default:
        break;
      }

      // Resynchronises on the segment boundary. The loop ends after the end of page segment (type
      // 49) or when a decoder returns a negative status.
      state.file.seek(header.dataLength + dataStart, 0);
    } while (status >= 0 && header.type != 49);

    return 0;
  }

  /**
   * Fills the header fields and returns 0, or ERR_END_OF_DATA when the reader reports an error.
   * The header object is reused between calls.
   */
  static int readSegmentHeader(SnbdFileio file, SegmentHeader header, DecoderState state)
  {
    header.number = file.readInt();

    header.flags = file.readByte();
    // The low six bits of the flags byte give the segment type. Masking works even though readByte
    // returns a signed byte.
    header.type = header.flags & 0x3f;

    // Bit 7 marks a deferred segment, and bit 6 selects a four-byte page association field instead
    // of a one-byte one.
    header.deferred = header.flags & 0x80;
    header.largePageAssociation = header.flags & 0x40;

    byte countByte = file.readByte();
    // The top three bits of this byte hold the referred segment count, 0 to 6. The value 7
    // switches to the long form below.
    header.referredCount = (countByte & 0xff) >> 5;

    if (header.referredCount == 7) {
      // Long form: a 29-bit count built from the low five bits of this byte and three more bytes.
      // It is followed by (count + 1) / 8 retention bytes, which are skipped; a count of 20, for
      // example, skips 2 bytes.
      int longCount = (((countByte & 0x1f) << 8 | file.readByte() & 0xff) << 8 | file.readByte() & 0xff) << 8
          | file.readByte() & 0xff;
      header.referredCount = longCount;
      file.seek((longCount + 1) / 8, 1);
    }

    // referred segment numbers are 1, 2 or 4 bytes wide depending on this segment's number
    int remaining;
    // The width depends on this segment's own number. For example, segment 300 reads each referred
    // number as 2 bytes, so 3 referred segments take 6 bytes.
    if (header.number <= 256) {
      remaining = header.referredCount;
    } else if (header.number <= 65536) {
      remaining = header.referredCount * 2;
    } else {
      remaining = header.referredCount * 4;
    }

    // Only the first two entries are cleared. Later entries can still hold numbers from the
    // previous header, but decodeTextRegion and decodeSymbolDictionary only read indices below
    // referredCount.
    header.referredSegments[0] = 0;
    header.referredSegments[1] = 0;

    int count = 0;
    // Stores at most 20 referred numbers. The number read when the limit is hit is dropped, and
    // the bytes left after it are skipped by the seek below.
    while (remaining > 0 && count < header.referredCount) {
      int referred;
      if (header.number <= 256) {
        referred = file.readByte() & 0xff;
        remaining--;
      } else if (header.number <= 65536) {
        referred = file.readShort() & 0xffff;
        remaining -= 2;
      } else {
        referred = file.readInt();
        remaining -= 4;
      }

      if (count >= 20) {
        break;
      }
      header.referredSegments[count++] = referred;
    }

    // Normally skips nothing. After the 20-entry limit it skips the referred numbers that were not
    // read.
    file.seek(remaining, 1);

    // Page association takes one unsigned byte or a four-byte int, depending on the flag taken
    // from bit 6.
    if (header.largePageAssociation == 0) {
      header.pageAssociation = file.readByte() & 0xff;
    } else {
      header.pageAssociation = file.readInt();
    }

    header.dataLength = file.readInt();

    // unknown data length
    if (header.dataLength < 0) {
      // A negative length is replaced by this fixed value, and decodeSegments then seeks that far
      // past the data start.
      header.dataLength = 3000000;
    }

    // The reader's status is checked only after all fields are read, so a short read during the
    // header is reported here as a single error.
    if (file.getStat() < 0) {
      return ERR_END_OF_DATA;
    }

    return 0;
  }

  /**
   * Reads the 17 bytes shared by every region segment: four ints and a flags byte. Only the low
   * three bits of the flags byte, the combination operator, are kept.
   */
  static int readRegionInfo(DecoderState state, RegionInfo region) {
    region.width = state.file.readInt();
    region.height = state.file.readInt();
    region.x = state.file.readInt();
    region.y = state.file.readInt();

    byte flags = state.file.readByte();
    region.combinationOperator = flags & 7;

    return 0;
  }

  /**
   * Reads the text region flags, optional Huffman flags, refinement AT pixels and instance count.
   * It then loads the rest of the segment and draws every instance straight onto the page through
   * decodeTextInstances.
   */
  static int decodeTextRegion(DecoderState state, RegionInfo region, SegmentHeader header, int length)
  {
    // length counts the bytes left in the segment, so that initRegionData reads exactly the
    // encoded data.
    short flags = state.file.readShort();
    length -= 2;

    // count the symbols of the referred dictionaries and the offset of the first one
    state.symbolOffset = 0;
    // Walks the stored dictionaries in order and matches them against the referred numbers in
    // order. Counts are summed for matches, and the counts before the first match become the
    // offset into the merged dictionary. For example, stored A:5, B:3, C:4 with referred B, C
    // gives symbolOffset 5 and symbolCount 7.
    int symbolCount = 0;
    int segment = 0;
    int referred = 0;
    while (referred < header.referredCount) {
      // Running past the 10 slots, or past the stored referred numbers, returns -3, the same value
      // as ERR_BAD_SEGMENT.
      if (segment >= 10 || referred >= header.referredSegments.length) {
        return -3;
      }
      if (header.referredSegments[referred] == state.symbolSegments[segment].segmentNumber) {
        symbolCount += state.symbolSegments[segment].symbolCount;
        referred++;
      } else if (symbolCount == 0) {
        state.symbolOffset += state.symbolSegments[segment].symbolCount;
      }
      segment++;
    }

    // Smallest bit count whose power of two reaches symbolCount: 7 symbols give 3 bits, 8 give 3,
    // and 1 or 0 give 0. This overwrites the shared state.symbols.codeLength.
    state.symbols.codeLength = 0;
    while (1 << state.symbols.codeLength < symbolCount) {
      state.symbols.codeLength++;
    }

    // Flag bit 0 set means Huffman coding, which is stored as arithmetic = 0.
    if ((flags & 1) != 0) {
      region.arithmetic = 0;
    } else {
      region.arithmetic = 1;
    }

    // Bits 2-3 give the log of the strip size, so stripSize is 1, 2, 4 or 8. readBits later reads
    // logStripSize bits per instance T.
    region.logStripSize = (flags & 0xc) >> 2;

    // Bit 1 enables per-instance refinement. decodeTextInstances then allocates the refinement
    // contexts and decodes a refinement flag for each instance.
    region.refine = flags >> 1 & 1;

    region.stripSize = 1 << (flags >> 2 & 3);
    region.referenceCorner = flags >> 4 & 3;

    // The transposed flag keeps its raw value 0x40, so decodeTextInstances compares it with 64
    // rather than 1.
    region.transposed = flags & 0x40;

    // Bits 7-8 overwrite the combination operator that readRegionInfo stored.
    region.combinationOperator = flags >> 7 & 3;

    region.defaultPixel = flags >> 9 & 1;

    // A five-bit two's complement value: 30 has bit 4 set and becomes -2, while 15 stays 15.
    region.dsOffset = flags >> 10 & 0x1f;

    if ((region.dsOffset & 0x10) != 0) {
      region.dsOffset -= 32;
    }

    region.refinementTemplate = flags >> 15 & 1;

    // Huffman table choices arrive in a further two-byte field, which decodeTextInstances decodes
    // two bits at a time.
    if (region.arithmetic == 0) {
      short huffmanFlags = state.file.readShort();

      region.huffmanFlags = (short) (huffmanFlags & 0xffff);
      length -= 2;
    }

    // Refinement template 0 needs the target and reference AT pixel offsets, which fill
    // atPixels[0..3] for decodeRefinement.
    if (region.refine == 1 && region.refinementTemplate == 0) {
      region.atPixels = new byte[8];

      region.atPixels[0] = state.file.readByte();
      region.atPixels[1] = state.file.readByte();
      region.atPixels[2] = state.file.readByte();
      region.atPixels[3] = state.file.readByte();
    }

    region.instanceCount = state.file.readInt();

    // Each context byte starts at 0, which is probability state index 0 with MPS 0 in decodeBit.
    byte[] dtContexts = new byte[1024];
    byte[] fsContexts = new byte[1024];
    byte[] dsContexts = new byte[1024];
    byte[] tContexts = new byte[1024];
    byte[] riContexts = new byte[1024];

    SnbdUtil.Fmemset(dtContexts, 0, 1024);
    SnbdUtil.Fmemset(fsContexts, 0, 1024);
    SnbdUtil.Fmemset(dsContexts, 0, 1024);
    SnbdUtil.Fmemset(tContexts, 0, 1024);
    SnbdUtil.Fmemset(riContexts, 0, 1024);

    // Fixed-width symbol ID decoding uses context indices below 2^codeLength, so this buffer has
    // room for every prefix value.
    byte[] idContexts = new byte[(1 << state.symbols.codeLength) + 10];

    SnbdUtil.Fmemset(idContexts, 0, (1 << state.symbols.codeLength) + 10);

    // A zero size tells initRegionData not to allocate region.bitmap. Instances are drawn directly
    // onto state.page.
    region.width = 0;
    region.height = 0;

    // Loads the remaining segment bytes into region.decoder.data and, for arithmetic coding,
    // primes the decoder. The Huffman reader later reads the same buffer.
    int status = initRegionData(state, region, length);

    if (status < 0) {
      return status;
    }
    decodeTextInstances(state, region, region.instanceCount, dtContexts, fsContexts, dsContexts, tContexts, idContexts, riContexts, null, 0);

    return 0;
  }

  /**
   * Places text region instances, strip by strip, through composeBitmap onto state.page.
   * newSymbols is the dictionary being built when decodeSymbolDictionary decodes an aggregate
   * symbol, and null for a plain text region. maxInstances caps the instances accepted after the
   * first one of a strip.
   */
  static int decodeTextInstances(DecoderState state, RegionInfo region, int maxInstances, byte[] dtContexts, byte[] fsContexts, byte[] dsContexts, byte[] tContexts, byte[] idContexts, byte[] riContexts, SymbolBitmap[] newSymbols, int newSymbolIndex)
  {
    int s = 0;
    int ds = 0;
    int offsetX = 0;
    int offsetY = 0;
    byte[] rdwContexts = null;
    byte[] rdhContexts = null;
    byte[] rdxContexts = null;
    byte[] rdyContexts = null;
    byte[] refinementContexts = null;
    HuffmanReader reader = null;
    HuffmanTable dtTable = null;
    HuffmanTable fsTable = null;
    HuffmanTable dsTable = null;
    HuffmanTable idTable = null;

    // One bitmap is reused for every refined instance. Its data array is reallocated, at the
    // refined size, each time.
    SymbolBitmap refined = new SymbolBitmap();
    // Refinement contexts use up to 13 bits (8192 values). The four size and offset deltas each
    // get their own 1024-entry integer contexts.
    if (region.refine == 1) {
      refinementContexts = new byte[8192];
      SnbdUtil.Fmemset(refinementContexts, 0, 8192);

      rdwContexts = new byte[1024];
      rdhContexts = new byte[1024];
      rdxContexts = new byte[1024];
      rdyContexts = new byte[1024];

      SnbdUtil.Fmemset(rdwContexts, 0, 1024);
      SnbdUtil.Fmemset(rdhContexts, 0, 1024);
      SnbdUtil.Fmemset(rdxContexts, 0, 1024);
      SnbdUtil.Fmemset(rdyContexts, 0, 1024);
    }

    // Huffman table selection. Bits 0-1 choose first-S, bits 2-3 delta-S and bits 4-5 delta-T.
    // Values the chains do not list leave the table null.
    if (region.arithmetic == 0) {
      if ((region.huffmanFlags & 3) == 0) {
        fsTable = buildHuffmanTable(TABLE_B5);
      } else {
        fsTable = buildHuffmanTable(TABLE_B6);
      }

      if ((region.huffmanFlags & 0xc) >> 2 == 0) {
        dsTable = buildHuffmanTable(TABLE_B7);
      } else if ((region.huffmanFlags & 0xc) >> 2 == 1) {
        dsTable = buildHuffmanTable(TABLE_B8);
      } else if ((region.huffmanFlags & 0xc) >> 2 == 2) {
        dsTable = buildHuffmanTable(TABLE_B9);
      }

      if ((region.huffmanFlags & 0x30) >> 4 == 0) {
        dtTable = buildHuffmanTable(TABLE_B10);
      } else if ((region.huffmanFlags & 0x30) >> 4 == 1) {
        dtTable = buildHuffmanTable(TABLE_B11);
      } else if ((region.huffmanFlags & 0x30) >> 4 == 2) {
        dtTable = buildHuffmanTable(TABLE_B12);
      }
    }

    // The reader shares the decoder's data buffer. word always holds the 32 bits starting at
    // bitOffset within the block at byteOffset, and nextWord holds the following block.
    if (region.arithmetic == 0) {
      reader = new HuffmanReader();
      reader.data = region.decoder.data;
      reader.byteOffset = 0;
      reader.bitOffset = 0;

      reader.word = readInt32(reader, 0);
      reader.nextWord = readInt32(reader, 4);

      // the symbol ID code lengths are themselves run-length coded
      HuffmanLine[] runCodeLines = new HuffmanLine[35];
      int[] results = new int[2];
      // Reads 35 four-bit code lengths for the run codes. Each line's value is its own index, so
      // decodeHuffman returns the run code number 0 to 34.
      for (int code = 0; code < 35; code++) {
        runCodeLines[code] = new HuffmanLine(readBits(reader, 4), 0, code);
      }

      // The run-code table is built with no out-of-band line, so decodeHuffman always returns a
      // code number here.
      HuffmanTable runCodeTable = buildHuffmanTable(new HuffmanParams(0, 35, runCodeLines));

      // exportCount of the merged dictionary grows with symbolCount in mergeSymbols, so this is
      // the number of symbol IDs to give code lengths to.
      int symbolTotal = state.symbols.exportCount;

      HuffmanLine[] symbolCodeLines = new HuffmanLine[symbolTotal];

      // Codes below 32 are literal lengths. Code 32 repeats the previous length 3 to 6 times (2
      // bits + 3). Code 33 gives 3 to 10 zero lengths (3 bits + 3), and code 34 gives 11 to 138 (7
      // bits + 11). For example, 34 followed by bits 0000101 gives 16 zero-length IDs.
      int repeat = 0;
      int step;
      // The inner loop leaves step equal to repeat, and the outer loop's increment uses that value
      // to move index past the lines just filled.
      for (int index = 0; index < symbolTotal; index += step) {
        int runCode = decodeHuffman(reader, runCodeTable, results);
        int codeLength;
        if (runCode < 32) {
          codeLength = runCode;
          repeat = 1;
        } else {
          if (runCode == 32) {
            codeLength = symbolCodeLines[index - 1].prefixLength;
          } else {
            codeLength = 0;
          }
          if (runCode == 32) {
            repeat = readBits(reader, 2) + 3;
          } else if (runCode == 33) {
            repeat = readBits(reader, 3) + 3;
          } else if (runCode == 34) {
            repeat = readBits(reader, 7) + 11;
          }
        }

        // A repeat that would pass the last symbol is cut short: 5 IDs left and a repeat of 9
        // fills only those 5.
        if (index + repeat > symbolTotal) {
          repeat = symbolTotal - index;
        }

        for (step = 0; step < repeat; step++) {
          symbolCodeLines[index + step] = new HuffmanLine(codeLength, 0, index + step);
        }
      }

      HuffmanParams symbolCodeParams = new HuffmanParams(0, symbolTotal, symbolCodeLines);

      // The symbol ID code table ends on a byte boundary. The first strip T follows it.
      alignToByte(reader);

      idTable = buildHuffmanTable(symbolCodeParams);
    }

    // firstS persists across strips, so each strip's first S is a delta from the previous strip's
    // first S rather than from zero.
    int firstS = 0;
    int stripIndex = 0;
    SymbolBitmap[] symbols = state.symbols.symbols;
    int stripT;
    // The initial strip T is negated and scaled by the strip size, for example -(2 × 4) = -8. Each
    // strip's delta-T is then added to it.
    if (region.arithmetic == 0) {
      stripT = -decodeHuffman(reader, dtTable, null) * region.stripSize;
    } else {
      stripT = -decodeInteger(region.decoder, dtContexts, 0) * region.stripSize;
    }

    int instance = 0;
    // One pass per strip. The do loop below places symbols along the strip until delta-S is
    // out-of-band.
    while (instance < region.instanceCount) {
      int deltaT;
      if (region.arithmetic == 0) {
        deltaT = decodeHuffman(reader, dtTable, null) * region.stripSize;
      } else {
        deltaT = decodeInteger(region.decoder, dtContexts, 0) * region.stripSize;
      }

      stripT += deltaT;

      int first = 1;
      do {
        if (first == 1) {
          int deltaFirstS;
          if (region.arithmetic == 0) {
            deltaFirstS = decodeHuffman(reader, fsTable, null);
          } else {
            deltaFirstS = decodeInteger(region.decoder, fsContexts, 0);
          }

          // An out-of-band first S leaves the strip without placing a symbol.
          if (deltaFirstS == Integer.MIN_VALUE) {
            break;
          }

          firstS += deltaFirstS;
          s = firstS;
          first = 0;
        } else {
          if (region.arithmetic == 0) {
            ds = decodeHuffman(reader, dsTable, null);
          } else {
            ds = decodeInteger(region.decoder, dsContexts, 0);
          }

          // An out-of-band delta-S ends the strip, and so does reaching maxInstances, which limits
          // aggregate decoding to the announced count.
          if (ds == Integer.MIN_VALUE || instance >= maxInstances) {
            break;
          }

          // s already includes the previous symbol's width minus one. For example, s = 10 with a
          // width of 5 gives 14, and ds = 2 with dsOffset = -1 then places the next symbol at 15.
          s += ds + region.dsOffset;
        }

        int currentT;
        // T within a strip: always 0 for strips one pixel high, otherwise logStripSize raw bits or
        // a decoded integer.
        if (region.stripSize == 1) {
          currentT = 0;
        } else if (region.arithmetic == 0) {
          currentT = readBits(reader, region.logStripSize);
        } else {
          currentT = decodeInteger(region.decoder, tContexts, 0);
        }

        int t = stripT + currentT;
        int currentS = s;
        int symbolId;
        // With a single symbol available there is nothing to decode, so the ID is 0 and no bits
        // are consumed.
        if (state.symbols.codeLength == 0) {
          symbolId = 0;
        } else if (region.arithmetic == 0) {
          symbolId = decodeHuffman(reader, idTable, null);
        } else {
          symbolId = decodeInteger(region.decoder, idContexts, state.symbols.codeLength);
        }

        if (symbolId == Integer.MIN_VALUE) {
          break;
        }
        // The offset turns an ID relative to the referred dictionaries into an index into the
        // merged array.
        int symbol = symbolId + state.symbolOffset;

        // With newSymbols present, IDs past the merged array are accepted here and resolved
        // against newSymbols further down.
        if (symbol < 0 || symbol >= state.symbols.symbolCount && newSymbols == null) {
          return ERR_BAD_SEGMENT;
        }

        // The reference corner shifts the placement origin by the symbol's extent, so that the
        // decoded position names that corner of the symbol.
        if (region.referenceCorner == 0) {
          offsetX = region.x;
          offsetY = region.y - (symbols[symbol].height - 1);
        } else if (region.referenceCorner == 1) {
          offsetX = region.x;
          offsetY = region.y;
        } else if (region.referenceCorner == 2) {
          offsetX = region.x - (symbols[symbol].width - 1);
          offsetY = region.y - (symbols[symbol].height - 1);
        } else if (region.referenceCorner == 3) {
          offsetX = region.x - (symbols[symbol].width - 1);
          offsetY = region.y;
        }

        int refineFlag;
        // The refinement flag comes only from the arithmetic decoder. Without refinement every
        // instance uses the symbol unchanged.
        if (region.refine == 1) {
          refineFlag = decodeInteger(region.decoder, riContexts, 0);
        } else {
          refineFlag = 0;
        }

        if (refineFlag == 1) {
          if (symbol >= state.symbols.symbolCount) {
            return ERR_BAD_SEGMENT;
          }
          // Width, height, x and y deltas of the refined bitmap relative to the reference symbol,
          // each with its own contexts.
          int rdw = decodeInteger(region.decoder, rdwContexts, 0);
          int rdh = decodeInteger(region.decoder, rdhContexts, 0);
          int rdx = decodeInteger(region.decoder, rdxContexts, 0);
          int rdy = decodeInteger(region.decoder, rdyContexts, 0);

          refined.width = symbols[symbol].width + rdw;
          refined.height = symbols[symbol].height + rdh;

          if (refined.width < 0 || refined.height < 0) {
            return ERR_BAD_SEGMENT;
          }

          refined.data = new byte[(refined.width + 7) / 8 * refined.height];

          SnbdUtil.Fmemset(refined.data, 0, (refined.width + 7) / 8 * refined.height);

          // Arithmetic shift halves and floors the size delta: rdw = -3 gives -2 and rdw = 3 gives
          // 1. With rdx = 1 these make refineDx -1 and 2.
          region.refineDx = (rdw >> 1) + rdx;
          region.refineDy = (rdh >> 1) + rdy;

          // decodeRefinement toggles bits of the target, which is why refined.data is zero-filled
          // just above.
          decodeRefinement(region, refined, symbols[symbol], region.refinementTemplate, refinementContexts);

          // The refined bitmap is drawn with S as x and T as y, and s then moves by its width.
          composeBitmap(state, refined.data, state.page, currentS + offsetX, t + offsetY, refined.width, refined.height);

          s += refined.width - 1;
        } else if (symbol < state.symbols.symbolCount) {
          // A transposed region swaps the roles: T becomes x, S becomes y, and s advances by the
          // symbol's height instead of its width.
          if (region.transposed == 64) {
            composeBitmap(state, symbols[symbol].data, state.page, t + offsetX, currentS + offsetY, symbols[symbol].width, symbols[symbol].height);

            s += symbols[symbol].height - 1;
          } else {
            composeBitmap(state, symbols[symbol].data, state.page, currentS + offsetX, t + offsetY, symbols[symbol].width, symbols[symbol].height);

            s += symbols[symbol].width - 1;
          }
        } else {
          // An index past the merged array points into newSymbols. For example, with 10 merged
          // symbols, index 12 selects newSymbols[2].
          if (symbol >= state.symbols.symbolCount) {
            symbol -= state.symbols.symbolCount;
          }
          if (symbol < 0 || symbol >= newSymbols.length || newSymbols[symbol].data == null) {
            return ERR_BAD_SEGMENT;
          }
          if (region.transposed == 64) {
            composeBitmap(state, newSymbols[symbol].data, state.page, t + offsetX, currentS + offsetY, newSymbols[symbol].width, newSymbols[symbol].height);

            s += newSymbols[symbol].height - 1;
          } else {
            composeBitmap(state, newSymbols[symbol].data, state.page, currentS + offsetX, t + offsetY, newSymbols[symbol].width, newSymbols[symbol].height);

            s += newSymbols[symbol].width - 1;
          }
        }
        // Each placed symbol counts toward the region's instance total and the maxInstances cap.
        instance++;
      } while (ds != Integer.MIN_VALUE);
      // Clears the out-of-band delta-S, so that the next strip's do loop is not stopped by the
      // previous strip's terminator.
      ds = 0;
    }

    return 0;
  }

  /**
   * Loads the region's encoded bytes into a fresh decoder buffer and, for arithmetic regions, runs
   * the decoder start-up sequence. It also allocates the region bitmap when a size is set. Returns
   * ERR_END_OF_DATA when nothing could be read.
   */
  static int initRegionData(DecoderState state, RegionInfo region, int length) {
    int result = 0;
    region.decoder = new ArithDecoder();
    // The 10000 padding bytes are 0xFF. Once decoding reaches them, byteIn sees 0xFF followed by
    // 0xFF, feeds 1-bits and stops advancing, so decoding runs off the end of the data without
    // walking through the array.
    region.decoder.data = new byte[length + 10000];

    SnbdUtil.Fmemset(region.decoder.data, 255, length + 10000);

    // read ahead with padding, then seek back to the end of the segment data
    int read = state.file.readFully(region.decoder.data, 0, length + 10000);

    // The read goes past the segment. Seeking back by read - length puts the file at the end of
    // the segment data.
    state.file.seek(-(read - length), 1);

    // The read-length check happens after the seek, so the position has already been adjusted when
    // ERR_END_OF_DATA is returned.
    if (read <= 0) {
      return ERR_END_OF_DATA;
    }

    // A zero width or height leaves region.bitmap unallocated. Otherwise the bitmap starts all 0
    // bits for defaultPixel 0, and all 1 bits for any other value.
    if (region.width != 0 && region.height != 0) {
      region.bitmap = new byte[(region.width + 7) / 8 * region.height];

      if (region.defaultPixel == 0) {
        SnbdUtil.Fmemset(region.bitmap, 0, (region.width + 7) / 8 * region.height);
      } else {
        SnbdUtil.Fmemset(region.bitmap, 255, (region.width + 7) / 8 * region.height);
      }
    }

    // Decoder start-up: the first byte goes into bits 16-23 and byteIn adds the next. A shift of 7
    // follows, with counter reduced to match, leaving it at 1 or 0. The interval starts at 0x8000.
    if (region.arithmetic == 1) {
      region.contextState = 0;

      region.decoder.position = 0;
      region.decoder.codeRegister = region.decoder.data[0] & 0xff;
      region.decoder.codeRegister <<= 16;
      byteIn(region.decoder);

      region.decoder.codeRegister <<= 7;
      region.decoder.counter -= 7;

      region.decoder.interval = 32768;
    }

    return 0;
  }

  /**
   * Decodes one integer with the arithmetic decoder, using contexts as a running prefix tree. With
   * codeLength 0, a sign bit, a unary range prefix and a value of 2 to 32 bits give the result,
   * with negative zero meaning out-of-band. With codeLength above 0, exactly that many bits form
   * an unsigned ID.
   */
  static int decodeInteger(ArithDecoder decoder, byte[] contexts, int codeLength) {
    int previous = 1;
    int offset = 0;
    int value = 0;

    if (codeLength == 0) {
      int sign = decodeBit(decoder, contexts, previous);
      int context = previous << 1 | sign;

      int bit = decodeBit(decoder, contexts, context);
      int valueContext = context << 1 | bit;

      // Range prefixes: 0 reads 2 bits (0-3); 10 reads 4 bits from base 4 (4-19); 110 reads 6 bits
      // from 20 (20-83); 1110 reads 8 bits from 84 (84-339); 11110 reads 12 bits from 340
      // (340-4435); 11111 reads 32 bits from 4436.
      int bitCount;
      int base;
      if (bit == 1) {
        int bit2 = decodeBit(decoder, contexts, valueContext);
        valueContext = valueContext << 1 | bit2;

        if (bit2 == 1) {
          int bit3 = decodeBit(decoder, contexts, valueContext);
          valueContext = valueContext << 1 | bit3;

          if (bit3 == 1) {
            int bit4 = decodeBit(decoder, contexts, valueContext);
            valueContext = valueContext << 1 | bit4;

            if (bit4 == 1) {
              int bit5 = decodeBit(decoder, contexts, valueContext);
              valueContext = valueContext << 1 | bit5;

              if (bit5 == 1) {
                bitCount = 32;
                base = 4436;
              } else {
                bitCount = 12;
                base = 340;
              }
            } else {
              bitCount = 8;
              base = 84;
            }
          } else {
            bitCount = 6;
            base = 20;
          }
        } else {
          bitCount = 4;
          base = 4;
        }
      } else {
        bitCount = 2;
        base = 0;
      }

      // Value bits arrive most significant first. The context is kept at 9 bits: once bit 8 is set
      // it stays set, while the older low bits shift out. Every context therefore stays below 512.
      for (int n = 0; n < bitCount; n++) {
        int shifted = value << 1;
        int next = decodeBit(decoder, contexts, valueContext);

        valueContext = valueContext << 1 & 0x1ff | valueContext & 0x100 | next;
        value = shifted | next;
      }

      // For example, sign 0, prefix 10 and value bits 0011 give 3 + 4 = 7. With sign 1 the same
      // bits give -7.
      int result = value + base;

      // a negative zero is the out-of-band value
      if (sign == 1) {
        if (result == 0) {
          result = Integer.MIN_VALUE;
        } else {
          result = -result;
        }
      }
      return result;
    }

    // Each bit is decoded in the context of the prefix so far, with a leading 1. For codeLength 3
    // and bits 1, 0, 1, previous goes 1, 3, 6, 13, and 13 - 8 gives ID 5.
    for (int n = 0; n < codeLength; n++) {
      previous = previous << 1 | decodeBit(decoder, contexts, previous);
    }

    return previous - (1 << codeLength);
  }

  /**
   * Decodes one bit and updates the probability state of contexts[context]. decoder.interval and
   * decoder.codeRegister carry the coder state between calls, and renormalize refills bytes as
   * needed.
   */
  static int decodeBit(ArithDecoder decoder, byte[] contexts, int context) {
    // bit 7 of a context byte is the MPS, the low bits index the probability table
    byte contextState = contexts[context];
    // Masking off bit 7 gives the state index into QE_TABLE. Bit 7 itself is the current MPS.
    QeEntry entry = QE_TABLE[contextState & 0x7f];

    // Takes the probability estimate off the interval first. The two branches below decide which
    // sub-interval the code value falls in.
    decoder.interval -= entry.qe;

    // The upper 16 bits of codeRegister are compared with qe. When they reach qe, the code value
    // lies in the MPS sub-interval and qe is taken off them.
    if ((decoder.codeRegister >> 16 & 0xffffL) >= entry.qe) {
      decoder.codeRegister -= (long) (entry.qe << 16 & ~0xffff);
      decoder.codeRegister &= ~0L;
      // While the reduced interval still has bit 15 set, the MPS is returned with no state change
      // and no renormalisation.
      if ((decoder.interval & 0x8000) == 0) {
        int bit;
        if (decoder.interval < entry.qe) {
          // The reduced interval has fallen below qe, so the symbols swap: LPS is returned and the
          // state moves by lpsXor.
          bit = 1 - (contextState >> 7 & 1);
          contexts[context] ^= entry.lpsXor;
        } else {
          bit = contextState >> 7 & 1;
          contexts[context] ^= entry.mpsXor;
        }

        renormalize(decoder);
        return bit & 1;
      }

      return contextState >> 7 & 1;
    }

    // LPS sub-interval: the interval becomes qe. When the old remainder was smaller than qe the
    // symbols swap and MPS is returned instead.
    int bit;
    if (decoder.interval < entry.qe) {
      decoder.interval = entry.qe;
      // This shift sign-extends, so an MPS of 1 gives -1. The bit & 1 at the return folds it to 1.
      bit = contextState >> 7;
      contexts[context] ^= entry.mpsXor;
    } else {
      decoder.interval = entry.qe;
      bit = 1 - (contextState >> 7 & 1);
      contexts[context] ^= entry.lpsXor;
    }

    renormalize(decoder);
    return bit & 1;
  }

  /**
   * Loads the next input byte into codeRegister and sets counter to the number of bits it
   * supplies. A byte after 0xFF carries one bit less.
   */
  static void byteIn(ArithDecoder decoder)
  {
    // A normal byte: advance, then add the next byte at bits 8-15, giving 8 more bits.
    if ((decoder.data[decoder.position] & 0xff) != 255) {
      decoder.position++;

      int next = decoder.data[decoder.position] & 0xff;

      decoder.codeRegister += (long) (next << 8);

      decoder.counter = 8;
    } else {
      // After 0xFF, a following byte above 143 is not consumed: 0xFF00 is added and position stays
      // put, so every later call repeats this. A lower byte is consumed and supplies only 7 bits,
      // hence the shift by 9 and a counter of 7.
      int next = decoder.data[decoder.position + 1] & 0xff;
      // a marker follows the 0xFF byte: feed 1-bits
      if (next > 143) {
        decoder.codeRegister += 65280L;

        decoder.counter = 8;
      } else {
        decoder.position++;

        decoder.codeRegister += (long) (next << 9);

        decoder.counter = 7;
      }
    }
    decoder.codeRegister &= ~0L;
  }

  /**
   * Doubles the interval and the code register until bit 15 of the interval is set again. Whenever
   * the counter reaches 0 the next byte is loaded first.
   */
  static void renormalize(ArithDecoder decoder)
  {
    do {
      if (decoder.counter == 0) {
        byteIn(decoder);
      }
      decoder.interval <<= 1;
      decoder.codeRegister <<= 1;
      decoder.counter--;
    } while ((decoder.interval & 0x8000) == 0);
  }

  /**
   * Decodes an arithmetic generic region into region.bitmap and ORs it into the page at the
   * region's position. MMR coded regions return ERR_BAD_FLAGS.
   */
  static int decodeGenericRegion(DecoderState state, RegionInfo region, int length)
  {
    SymbolBitmap bitmap = new SymbolBitmap();

    byte flags = state.file.readByte();
    length--;

    // MMR coded generic regions are not handled
    if ((flags & 1) == 1) {
      return ERR_BAD_FLAGS;
    }

    // Template number from bits 1-2, and typical prediction on or off from bit 3.
    int template = flags >> 1 & 3;
    int typicalPrediction = (flags & 8) >> 3;

    region.arithmetic = 1;

    // (flags & 6) == 0 means template 0, which carries four AT pixel pairs. Templates 1 to 3 carry
    // one pair.
    if ((flags & 6) == 0) {
      region.atX1 = state.file.readByte();
      region.atY1 = state.file.readByte();
      region.atX2 = state.file.readByte();
      region.atY2 = state.file.readByte();
      region.atX3 = state.file.readByte();
      region.atY3 = state.file.readByte();
      region.atX4 = state.file.readByte();
      region.atY4 = state.file.readByte();
      length -= 8;
    } else {
      region.atX1 = state.file.readByte();
      region.atY1 = state.file.readByte();
      length -= 2;
    }

    // The width and height read by readRegionInfo make initRegionData allocate region.bitmap,
    // filled according to region.defaultPixel.
    int status = initRegionData(state, region, length);
    if (status < 0) {
      return status;
    }
    // 65536 contexts cover template 0's 16-bit context values.
    byte[] contexts = new byte[65536];
    SnbdUtil.Fmemset(contexts, 0, 65536);

    // Without typical prediction, templates 0 to 2 take the byte-oriented decodeGenericBitmap,
    // which uses fixed neighbour positions. Template 3 and every typical-prediction region go
    // pixel by pixel through decodeGenericTemplate with the AT offsets.
    if (typicalPrediction == 0 && template != 3) {
      decodeGenericBitmap(region.width, region.height, region.bitmap, template, contexts, region.decoder);
    } else {
      // Source and target are the same bitmap, so each context reads the pixels already decoded in
      // the current and earlier rows.
      bitmap.width = region.width;
      bitmap.height = region.height;
      bitmap.data = region.bitmap;

      region.refineDx = 0;
      region.refineDy = 0;

      region.atPixels = new byte[8];

      region.atPixels[0] = region.atX1;
      region.atPixels[1] = region.atY1;
      region.atPixels[2] = region.atX2;
      region.atPixels[3] = region.atY2;
      region.atPixels[4] = region.atX3;
      region.atPixels[5] = region.atY3;
      region.atPixels[6] = region.atX4;
      region.atPixels[7] = region.atY4;

      // Template 3 without typical prediction becomes 33, which decodeGenericTemplate handles
      // without reading a per-row typical-prediction bit.
      if (typicalPrediction == 0) {
        template = 33;
      }
      decodeGenericTemplate(region, bitmap, bitmap, template, contexts);

      // The pixel-by-pixel path is inverted when the page default pixel flag is set. The byte path
      // is not.
      if (state.pageDefaultPixel != 0) {
        for (int n = 0; n < (region.width + 7) / 8 * region.height; n++) {
          region.bitmap[n] ^= 0xff;
        }
      }
    }

    // Set bits of the region clear page bits at (x, y), clipped to the page by composeBitmap.
    composeBitmap(state, region.bitmap, state.page, region.x, region.y, region.width, region.height);

    return 0;
  }

  /**
   * Decodes all patterns of a dictionary as one row of patterns laid side by side, and stores them
   * in a new state.patterns. MMR coded dictionaries return ERR_BAD_FLAGS.
   */
  static int decodePatternDictionary(DecoderState state, int length) {
    state.patterns = new PatternDictionary();
    PatternDictionary patterns = state.patterns;
    byte flags = state.file.readByte();
    length--;

    if ((flags & 1) == 1) {
      return ERR_BAD_FLAGS;
    }

    int template = flags >> 1 & 3;

    // Pattern width and height are one unsigned byte each. The count field holds the largest gray
    // value, so adding 1 gives the number of patterns.
    patterns.width = state.file.readByte() & 0xff;
    patterns.height = state.file.readByte() & 0xff;
    state.patterns.patternCount = state.file.readInt();
    state.patterns.patternCount++;
    state.patterns.bitsPerValue = 0;
    // Bits needed for a gray value: 4 patterns (largest value 3) need 2 bits, 5 patterns need 3,
    // and 1 pattern needs 0.
    for (int remaining = state.patterns.patternCount - 1; remaining != 0; remaining >>>= 1) {
      state.patterns.bitsPerValue++;
    }
    // Removes the width, height and count bytes, leaving the encoded data length.
    length -= 6;

    // all patterns are decoded side by side as one collective bitmap
    patterns.stride = (patterns.width * patterns.patternCount + 7) / 8;

    byte[] contexts = new byte[65536];
    SnbdUtil.Fmemset(contexts, 0, 65536);

    // A separate decoder reads exactly the remaining bytes. The 10 padding bytes after them are
    // zero, not 0xFF as in initRegionData.
    ArithDecoder decoder = new ArithDecoder();
    decoder.data = new byte[length + 10];

    state.file.readFully(decoder.data, 0, length);
    decoder.position = 0;
    decoder.codeRegister = decoder.data[0] & 0xff;
    decoder.codeRegister <<= 16;
    byteIn(decoder);

    decoder.codeRegister <<= 7;
    decoder.counter -= 7;
    decoder.interval = 32768;

    patterns.data = new byte[patterns.stride * patterns.height + 1000];
    SnbdUtil.Fmemset(patterns.data, 0, patterns.stride * patterns.height);

    // All patterns form one bitmap of width × count columns. Pattern k occupies columns k × width
    // onward in every row: for width 8 and 4 patterns the stride is 4, and pattern 2 sits in
    // columns 16-23. Template 0 is decoded with the settings selected by 99.
    decodeGenericBitmap(patterns.width * patterns.patternCount, patterns.height, patterns.data, template == 0 ? 99 : template, contexts, decoder);

    return 0;
  }

  /**
   * Decodes the gray-value bit planes of a halftone grid, combines them into one value per cell,
   * and draws the matching pattern from state.patterns at each grid position.
   */
  static int decodeHalftoneRegion(DecoderState state, RegionInfo region, SegmentHeader header)
  {
    int length = header.dataLength;
    PatternDictionary patterns = state.patterns;
    byte flags = state.file.readByte();
    length--;

    // Flag bit 0 set stores arithmetic = 0. Bits 1-2 give the template used for every plane.
    if ((flags & 1) != 0) {
      region.arithmetic = 0;
    } else {
      region.arithmetic = 1;
    }

    int template = flags >> 1 & 3;
    // Bits 4-5 hold the combination operator, and bit 7 selects 255 as the default value that
    // planes is filled with.
    region.combinationOperator = flags >> 4 & 3;
    if ((flags >> 7 & 1) != 0) {
      region.defaultPixel = 255;
    } else {
      region.defaultPixel = 0;
    }

    // Grid size and origin are four-byte ints, and the grid vector components that follow are
    // two-byte shorts.
    int gridWidth = state.file.readInt();
    int gridHeight = state.file.readInt();
    int gridX = state.file.readInt();
    int gridY = state.file.readInt();
    length -= 16;

    short vectorX = state.file.readShort();
    short vectorY = state.file.readShort();

    byte[] contexts = new byte[65536];
    SnbdUtil.Fmemset(contexts, 0, 65536);

    // planes holds the decoded bit planes back to back, each plane taking (gridWidth + 7) / 8 ×
    // gridHeight bytes. values receives one gray value per cell.
    byte[] planes = new byte[gridWidth * gridHeight * patterns.bitsPerValue];
    byte[] values = new byte[gridWidth * gridHeight * patterns.bitsPerValue];

    SnbdUtil.Fmemset(planes, region.defaultPixel, gridWidth * gridHeight * patterns.bitsPerValue);
    SnbdUtil.Fmemset(values, 0, gridWidth * gridHeight * patterns.bitsPerValue);

    region.width = 0;
    region.height = 0;

    // A zero width and height mean initRegionData allocates no region bitmap. It only loads the
    // data and primes the decoder.
    initRegionData(state, region, length);

    // Each plane is decoded into this scratch buffer and copied out. The same contexts carry over
    // from plane to plane.
    byte[] plane = new byte[(gridWidth + 7) / 8 * gridHeight * 4];

    // Plane 0 is decoded first, and combineBitplanes treats it as the most significant bit.
    for (int bit = 0; bit < patterns.bitsPerValue; bit++) {
      SnbdUtil.Fmemset(plane, 0, (gridWidth + 7) / 8 * gridHeight);

      decodeGenericBitmap(gridWidth, gridHeight, plane, template, contexts, region.decoder);

      System.arraycopy(plane, 0, planes, (gridWidth + 7) / 8 * gridHeight * bit, (gridWidth + 7) / 8 * gridHeight);
    }

    combineBitplanes(gridWidth, gridHeight, patterns.bitsPerValue, planes, values);

    // grid coordinates are in 1/256 pixel units
    int index = 0;
    // Each cell's position is the grid origin plus row × vector and column × vector, in 1/256
    // pixel units, shifted down by 8. For example, gridX 0, vectorX 2048 and vectorY 0 put column
    // 3 at 6144 >> 8 = 24 pixels from region.x. The empty loop body is intentional: the condition
    // draws each cell.
    for (int row = 0; row < gridHeight; row++) {
      for (int column = 0; column < gridWidth && drawPattern(state, patterns, values[index++],
          (gridX + row * vectorY + column * vectorX >> 8) + region.x,
          (gridY + row * vectorX - column * vectorY >> 8) + region.y) >= 0; column++) {}
    }

    return 0;
  }

  /**
   * Toggles page pixels wherever pattern number value has a set pixel, with its top-left corner at
   * (x, y). Pixels outside the page are skipped one by one. Returns 0.
   */
  static int drawPattern(DecoderState state, PatternDictionary patterns, int value, int x, int y)
  {
    int width = patterns.width;
    int height = patterns.height;
    byte[] data = patterns.data;
    int mask = 128;
    int patternBytes = (width * height * value + 7) / 8;

    for (int row = y; row < y + height; row++) {
      int target = row * ((state.pageWidth + 7) / 8) + x / 8;
      int targetMask = 128 >> (x & 7);
      // Pattern value starts at bit value × width of each row of the side-by-side pattern bitmap.
      // For width 6 and value 3 that is bit 18: byte 2, mask 128 >> 2 = 32.
      int source = patterns.stride * (row - y) + patterns.width * value / 8;
      int sourceMask = 128 >> (value * patterns.width & 7);

      for (int column = x; column < width + x; column++) {
        // The page starts with all bits set, so toggling turns a white pixel black. A pixel that
        // two patterns both cover is toggled twice.
        if (row >= 0 && row < state.pageHeight && column >= 0 && column < state.pageWidth && (data[source] & sourceMask) != 0) {
          state.page[row * ((state.pageWidth + 7) / 8) + (column >> 3)] ^= 128 >> (column & 7);
        }
        targetMask >>= 1;
        sourceMask >>= 1;
        if (targetMask == 0) {
          targetMask = 128;
          target++;
        }
        if (sourceMask == 0) {
          sourceMask = 128;
          source++;
        }
      }
    }

    return 0;
  }

  /**
   * Turns Gray-coded bit planes into binary gray values. A set bit in plane p is XORed into every
   * value bit from its own position down to bit 0. With 2 planes, plane 0 XORs 3 and plane 1 XORs
   * 1, so Gray 11 becomes 3 ^ 1 = 2.
   */
  static int combineBitplanes(int width, int height, int planeCount, byte[] planes, byte[] values)
  {
    int bitValue = 0;
    int stride = (width + 7) / 8;
    for (int plane = 0; plane < planeCount; plane++) {
      bitValue = (1 << planeCount - plane) - 1;

      int source = height * stride * plane;
      for (int row = 0; row < height; row++) {
        // Each row's values start at row × width. The inner loops step through whole plane bytes,
        // eight cells per byte.
        int target = row * width;
        for (int column = 0; column < (width + 7) / 8; column++) {
          for (int mask = 128; mask > 0; mask >>= 1) {
            if ((planes[column + source] & mask) != 0) {
              values[target] ^= bitValue;
            }
            target++;
          }
        }
        source += stride;
      }
    }

    return 0;
  }

  /**
   * Decodes an arithmetic bitmap one byte at a time. Instead of gathering each neighbour pixel
   * separately, the context is carried between pixels and the bits of the two rows above are
   * shifted in. Template selects the shift and mask set, with 2 and any unlisted value taking the
   * last branch. data must be zero-initialised or freshly allocated, since whole bytes are
   * written.
   */
  static int decodeGenericBitmap(int width, int height, byte[] data, int template, byte[] contexts, ArithDecoder decoder) {
    int context = 0;
    int line2Shift;
    int baseShift;
    int contextMask;
    int line1Mask;
    int line2Mask;

    if (template == 0) {
      line2Shift = 6;
      baseShift = 7;
      contextMask = 31735;
      line1Mask = 16;
      line2Mask = 2048;
    } else if (template == 1) {
      line2Shift = 5;
      baseShift = 8;
      contextMask = 3835;
      line1Mask = 8;
      line2Mask = 512;
    } else if (template == 99) {
      int template0Line2Shift = 6;
      int template0BaseShift = 7;
      int template0ContextMask = 31735;
      int template0Line1Mask = 16;
      int template0Line2Mask = 2048;
      line2Shift = 6;
      baseShift = 8;
      contextMask = 15863;
      line1Mask = 16;
      line2Mask = 1024;
    } else if (template == 3) {
      line2Shift = 0;
      baseShift = 8;
      contextMask = 503;
      line1Mask = 16;
      line2Mask = 0;
    } else {
      line2Shift = 4;
      baseShift = 10;
      contextMask = 445;
      line1Mask = 4;
      line2Mask = 128;
    }

    // Rows are stride bytes long, and position walks the bitmap byte by byte in row order.
    int stride = (width + 7) / 8;
    int position = 0;
    for (int row = 0; row < height; row++) {
      int line1;
      // line1 starts as the previous row's byte above, and line2 as the byte two rows up shifted
      // by line2Shift. Rows above the bitmap contribute zeros.
      if (row >= 1) {
        line1 = data[position - stride] & 0xff;
      } else {
        line1 = 0;
      }

      int line2 = 0;
      if (row >= 2) {
        line2 = (data[position - stride * 2] & 0xff) << line2Shift;
      }

      // The starting context for a row, built from the neighbour bits that lie above and to the
      // right of pixel 0.
      if (template == 0) {
        context = line1 & 0x7f0 | line2 & 0xf800;
      } else if (template == 1) {
        context = line1 & 0x1f8 | line2 & 0x1e00;
      } else if (template == 2) {
        context = line1 >> 3 & 0x7c | line2 >> 3 & 0x380;
      } else if (template == 99) {
        context = line1 & 0x78 | line2 & 0x7c00;
      } else if (template == 3) {
        context = line1 >> 1 & 0x3f0;
      }

      // The number of pixels in this byte. Width 20 gives stride 3, with 8, 8 and then 4 pixels.
      for (int x = 0; x < stride * 8; x += 8) {
        int bits;
        if (width - x > 8) {
          bits = 8;
        } else {
          bits = width - x;
        }

        // Appends the next byte of each row above, so the context can look ahead of the pixel
        // being decoded. The final byte of a row shifts in zeros instead.
        if (row >= 1) {
          line1 <<= 8;
          if (x + 8 < width) {
            line1 |= data[position - stride + 1] & 0xff;
          }
        }

        if (row >= 2) {
          line2 <<= 8;
          if (x + 8 < width) {
            line2 |= (data[position - (stride << 1) + 1] & 0xff) << line2Shift;
          }
        }

        byte value = 0;
        for (int bit = 0; bit < bits; bit++) {
          int pixel = decodeBit(decoder, contexts, context);
          value |= pixel << 7 - bit;
          // The context keeps its masked bits shifted left, takes the new pixel, and pulls one bit
          // each from line1 and line2 at the position matching the pixel.
          context = (context & contextMask) << 1 | pixel | line1 >> baseShift - bit & line1Mask | line2 >> baseShift - bit & line2Mask;
        }

        // The byte is stored whole, so any bits past the width in the last byte stay 0.
        data[position++] = value;
      }
    }

    return 0;
  }

  /**
   * Draws a bitmap onto the page by clearing page bits wherever source bits are set, clipped at
   * the right and bottom edges. Returns -1 when x or y is negative or the clipped size is
   * negative, and 0 otherwise.
   */
  static int composeBitmap(DecoderState state, byte[] source, byte[] page, int x, int y, int width, int height)
  {
    // The source stride comes from the width before clipping. For example, a 20-pixel symbol
    // clipped to 10 still advances 3 source bytes per row.
    int sourceStride = (width + 7) / 8;

    // Clips the drawing size so that it ends at the page edges.
    if (y + height > state.pageHeight) {
      height = state.pageHeight - y;
    }
    if (x + width > state.pageWidth) {
      width = state.pageWidth - x;
    }
    if (width >= 0 && width <= state.pageWidth) {
      if (x < 0) {
        return -1;
      }
      if (height >= 0 && height <= state.pageHeight) {
        if (y < 0) {
          return -1;
        }
        if (y > state.pageHeight) {
          return 0;
        }
        if (x > state.pageWidth) {
          return 0;
        }

        int written = 0;
        // set pixels clear the page bits, the page keeps black as 0
        for (int row = y; row < y + height; row++) {
          // Page rows are (pageWidth + 7) / 8 bytes long, and pixel x sits in byte x / 8 under
          // mask 128 >> (x & 7).
          int target = row * ((state.pageWidth + 7) / 8) + x / 8;
          int targetMask = 128 >> (x & 7);
          int sourceMask = 128;
          int sourceIndex = (row - y) * sourceStride;
          for (int column = x; column < width + x; column++) {
            if ((source[sourceIndex] & sourceMask) != 0) {
              // Clearing the bit draws black. Pixels that are 0 in the source leave the page
              // unchanged.
              page[target] &= targetMask ^ 0xff;
            }
            targetMask >>= 1;
            sourceMask >>= 1;
            if (targetMask == 0) {
              targetMask = 128;
              target++;
            }
            if (sourceMask == 0) {
              sourceMask = 128;
              sourceIndex++;
            }
          }
        }
        return 0;
      }
      return -1;
    }
    return -1;
  }

  /**
   * Returns the next count bits, most significant first, and keeps word as the 32-bit window at
   * the new bit position. A count of 0 returns 0 because the mask is then 0.
   */
  static int readBits(HuffmanReader reader, int count)
  {
    int word = reader.word;
    int mask = 0;
    for (int n = 0; n < count; n++) {
      mask = mask << 1 | 1;
    }

    int value = word >> 32 - count & mask;

    reader.bitOffset += count;
    // Crossing into the next block moves word to nextWord and loads the block after it, then
    // shifts in the leftover bits. For example, bitOffset 28 plus 8 leaves 4 bits taken from the
    // new nextWord.
    if (reader.bitOffset >= 32) {
      reader.byteOffset += 4;
      reader.bitOffset -= 32;
      reader.word = reader.nextWord;
      int restMask = 0;
      for (int n = 0; n < reader.bitOffset; n++) {
        restMask = restMask << 1 | 1;
      }
      reader.nextWord = readInt32(reader, reader.byteOffset + 4);
      if (reader.bitOffset != 0) {
        reader.word = reader.word << reader.bitOffset | reader.nextWord >> 32 - reader.bitOffset & restMask;
      } else {
        reader.word <<= reader.bitOffset;
      }
    } else {
      reader.word = word << count | reader.nextWord >> 32 - reader.bitOffset & mask;
    }

    return value;
  }

  /**
   * Decodes a symbol dictionary segment, one height class at a time, into a new SymbolDictionary.
   * Symbols come from the generic decoder, refinement, aggregate text decoding or Huffman
   * collective bitmaps. The new dictionary is then recorded in state.symbolSegments and appended
   * to state.symbols through mergeSymbols.
   */
  static int decodeSymbolDictionary(DecoderState state, SegmentHeader header, int length, int segmentNumber)
  {
    byte[] rdxContexts = null;
    byte[] rdyContexts = null;
    byte[] refinementContexts = null;
    HuffmanReader reader = null;
    HuffmanTable widthTable = null;
    HuffmanTable heightTable = null;
    HuffmanTable sizeTable = null;
    RegionInfo region = new RegionInfo();
    byte[] exportContexts = new byte[1024];
    byte[] dtContexts = new byte[1024];
    byte[] fsContexts = new byte[1024];
    byte[] dsContexts = new byte[1024];
    byte[] tContexts = new byte[1024];
    byte[] riContexts = new byte[1024];
    byte[] aggregateContexts = new byte[1024];

    SnbdUtil.Fmemset(exportContexts, 0, 1024);
    SnbdUtil.Fmemset(dtContexts, 0, 1024);
    SnbdUtil.Fmemset(fsContexts, 0, 1024);
    SnbdUtil.Fmemset(dsContexts, 0, 1024);
    SnbdUtil.Fmemset(tContexts, 0, 1024);
    SnbdUtil.Fmemset(riContexts, 0, 1024);
    SnbdUtil.Fmemset(aggregateContexts, 0, 1024);

    // Bit 0 chooses Huffman coding, stored inverted as region.arithmetic.
    short flags = state.file.readShort();
    region.arithmetic = flags & 1 ^ 1;
    length -= 2;

    // Bit 1 selects refinement/aggregate coding. Bits 10-11 give the generic template and bit 12
    // the refinement template.
    int refineAggregate = flags >> 1 & 1;
    int template = flags >> 10 & 3;
    int refinementTemplate = flags >> 12 & 1;

    // For arithmetic coding, the generic AT bytes are consumed here: eight for template 0, two
    // otherwise. They are not used afterwards.
    if ((flags & 1) == 0) {
      // the AT pixels of the generic template are read and skipped
      if (template == 0) {
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        state.file.readByte();
        length -= 8;
      } else {
        state.file.readByte();
        state.file.readByte();
        length -= 2;
      }

      // Refinement template 0 needs four AT offsets, which decodeRefinement reads from atPixels.
      if (refineAggregate == 1 && refinementTemplate == 0) {
        region.atPixels = new byte[4];

        region.atPixels[0] = state.file.readByte();
        region.atPixels[1] = state.file.readByte();
        region.atPixels[2] = state.file.readByte();
        region.atPixels[3] = state.file.readByte();
        length -= 4;
      }
    }

    SymbolDictionary dictionary = new SymbolDictionary();
    // The first count is stored as exportCount and the second as symbolCount. Newly decoded
    // symbols fill slots exportCount - symbolCount to exportCount - 1, and the lower slots are
    // left for decodeExportFlags.
    dictionary.exportCount = state.file.readInt();
    dictionary.symbolCount = state.file.readInt();

    // Counts must be non-negative, with symbolCount no larger than exportCount. A full set of ten
    // recorded dictionaries is also refused.
    if (dictionary.exportCount < 0 || dictionary.symbolCount < 0 || dictionary.symbolCount > dictionary.exportCount
        || state.symbolSegmentCount >= state.symbolSegments.length) {
      return ERR_BAD_SEGMENT;
    }

    // Finds the referred dictionaries in the same way as decodeTextRegion, summing their counts
    // into referredSymbols and resetting state.symbolOffset.
    state.symbolOffset = 0;
    int referredSymbols = 0;
    int segment = 0;
    int referred = 0;
    while (referred < header.referredCount) {
      if (segment >= state.symbolSegments.length || referred >= header.referredSegments.length) {
        return ERR_BAD_SEGMENT;
      }
      if (header.referredSegments[referred] == state.symbolSegments[segment].segmentNumber) {
        referredSymbols += state.symbolSegments[segment].symbolCount;
        referred++;
      } else if (referredSymbols == 0) {
        state.symbolOffset += state.symbolSegments[segment].symbolCount;
      }
      segment++;
    }

    int codeLength;
    // Bits for a symbol ID over both referred and new symbols. For example, 5 referred plus 4 new
    // gives 9 symbols and 4 bits.
    for (codeLength = 0; 1 << codeLength < dictionary.symbolCount + referredSymbols; codeLength++) {}

    byte[] idContexts = new byte[(1 << codeLength) + 1000];
    SnbdUtil.Fmemset(idContexts, 0, (1 << codeLength) + 10);

    // Removes the two four-byte counts from the remaining length.
    length -= 8;

    byte[] genericContexts = new byte[65536];
    SnbdUtil.Fmemset(genericContexts, 0, 65536);

    byte[] heightContexts = new byte[1024];
    byte[] widthContexts = new byte[1024];

    SnbdUtil.Fmemset(widthContexts, 0, 1024);
    SnbdUtil.Fmemset(heightContexts, 0, 1024);

    if (refineAggregate == 1) {
      rdxContexts = new byte[2048];
      rdyContexts = new byte[2048];
      SnbdUtil.Fmemset(rdxContexts, 0, 2048);
      SnbdUtil.Fmemset(rdyContexts, 0, 2048);
      refinementContexts = new byte[65536];
      SnbdUtil.Fmemset(refinementContexts, 0, 65536);
    }

    // Given the check above, both branches allocate exportCount entries, each a fresh
    // SymbolBitmap.
    if (dictionary.symbolCount >= dictionary.exportCount) {
      dictionary.symbols = new SymbolBitmap[dictionary.symbolCount];
      for (int n = 0; n < dictionary.symbolCount; n++) {
        dictionary.symbols[n] = new SymbolBitmap();
      }
    } else {
      dictionary.symbols = new SymbolBitmap[dictionary.exportCount];
      for (int n = 0; n < dictionary.exportCount; n++) {
        dictionary.symbols[n] = new SymbolBitmap();
      }
    }

    // Reads 50 bytes past the segment into a buffer with 300 spare bytes. decodeSegments seeks
    // back to the segment end afterwards.
    region.decoder = new ArithDecoder();
    region.decoder.data = new byte[length + 300];

    state.file.readFully(region.decoder.data, 0, length + 50);

    // Huffman tables: heights use B3 or B4 from bits 2-3, widths use B1 or B2 from bits 4-5, and
    // collective bitmap sizes use table A.
    if ((flags & 1) == 1) {
      reader = new HuffmanReader();
      reader.data = region.decoder.data;
      reader.byteOffset = 0;
      reader.bitOffset = 0;

      reader.word = readInt32(reader, 0);
      reader.nextWord = readInt32(reader, 4);

      if ((flags & 0xc) >> 2 == 0) {
        heightTable = buildHuffmanTable(TABLE_B3);
      } else if ((flags & 0xc) >> 2 == 1) {
        heightTable = buildHuffmanTable(TABLE_B4);
      }

      if ((flags & 0x30) >> 4 == 0) {
        widthTable = buildHuffmanTable(TABLE_B1);
      } else if ((flags & 0x30) >> 4 == 1) {
        widthTable = buildHuffmanTable(TABLE_B2);
      }

      sizeTable = buildHuffmanTable(STD_TABLE_A);
    } else {
      // The same arithmetic decoder start-up as in initRegionData.
      region.decoder.position = 0;
      region.decoder.codeRegister = region.decoder.data[0] & 0xff;
      region.decoder.codeRegister <<= 16;
      byteIn(region.decoder);

      region.decoder.codeRegister <<= 7;
      region.decoder.counter -= 7;

      region.decoder.interval = 32768;
    }

    // firstSymbol marks the first symbol of the current height class, whose collective bitmap is
    // split at the end of the class.
    int firstSymbol = 0;
    int symbolWidth = 0;
    int symbolHeight = 0;
    int heightClass = 1;

    // The first height delta is read only when there are new symbols. For zero new symbols the
    // loop below does not run.
    if (dictionary.symbolCount != 0) {
      if ((flags & 1) == 1) {
        symbolHeight = decodeHuffman(reader, heightTable, null);
      } else {
        symbolHeight = decodeInteger(region.decoder, heightContexts, 0);
      }
    }

    int idLength;
    for (idLength = 0; 1 << idLength < referredSymbols + dictionary.symbolCount; idLength++) {}

    // New symbols are numbered from exportCount - symbolCount upward.
    int current = dictionary.exportCount - dictionary.symbolCount;
    while (current < dictionary.exportCount) {
      // One pass per height class. Width deltas add symbols until an out-of-band delta ends the
      // class.
      while (true) {
        int deltaWidth;
        if ((flags & 1) == 1) {
          deltaWidth = decodeHuffman(reader, widthTable, null);
        } else {
          deltaWidth = decodeInteger(region.decoder, widthContexts, 0);
        }

        if (current == 132) {
          current = 132;
        }

        // Widths accumulate within a class: deltas 5, 2, -1 give widths 5, 7 and 6. A negative
        // width or height returns ERR_BAD_SEGMENT.
        if (deltaWidth != Integer.MIN_VALUE) {
          symbolWidth += deltaWidth;

          if (symbolWidth < 0 || symbolHeight < 0) {
            return ERR_BAD_SEGMENT;
          }

          dictionary.symbols[current].width = symbolWidth;
          dictionary.symbols[current].height = symbolHeight;

          // Room for ten extra rows is allocated beyond the symbol height. Only the real rows are
          // cleared.
          dictionary.symbols[current].data = new byte[(symbolWidth + 7) / 8 * (symbolHeight + 10)];

          SnbdUtil.Fmemset(dictionary.symbols[current].data, 0, (symbolWidth + 7) / 8 * symbolHeight);

          // Plain arithmetic symbols are decoded directly. Huffman symbols without refinement get
          // their pixels when the class's collective bitmap is split.
          if (refineAggregate == 0) {
            if ((flags & 1) == 0) {
              decodeGenericBitmap(symbolWidth, symbolHeight, dictionary.symbols[current].data, template, genericContexts, region.decoder);
            }
          } else {
            // The instance count chooses between an aggregate text region (more than one) and
            // refinement of a single symbol (one or fewer).
            int instances = decodeInteger(region.decoder, aggregateContexts, 0);

            if (instances > 1) {
              // decode the symbol as a small text region drawn into its own bitmap
              int savedWidth = state.pageWidth;
              // Page size, page buffer and code length are saved here and restored after the
              // aggregate, because decodeTextInstances and composeBitmap draw through state.
              int savedHeight = state.pageHeight;
              int savedCodeLength = state.symbols.codeLength;

              // While the aggregate is decoded, the page is the symbol's own bitmap at the
              // symbol's size, and IDs use this dictionary's code length.
              state.symbols.codeLength = codeLength;
              state.pageWidth = symbolWidth;
              state.pageHeight = symbolHeight;

              region.x = 0;
              region.y = 0;
              region.symbolId = 0;
              region.instanceCount = instances;

              byte[] savedPage = state.page;
              state.page = dictionary.symbols[current].data;

              // The aggregate is placed from the top-left corner, with strips one pixel high, no S
              // offset and refinement enabled, as a fixed arrangement rather than values read from
              // the stream.
              region.aggregateFlag = 0;
              region.referenceCorner = 1;
              region.transposed = 0;
              region.stripSize = 1;
              region.dsOffset = 0;
              region.refine = 1;
              region.refinementTemplate = refinementTemplate;

              // The symbol is filled with 1 bits so that composeBitmap's clearing marks black
              // pixels as 0. The loop after decoding inverts the result to the dictionary's
              // 1-means-black form.
              SnbdUtil.Fmemset(dictionary.symbols[current].data, 255, (symbolWidth + 7) / 8 * symbolHeight);

              // Passing dictionary.symbols lets instances refer to earlier symbols of this same
              // dictionary by IDs past the merged array.
              decodeTextInstances(state, region, instances, dtContexts, fsContexts, dsContexts, tContexts, idContexts, riContexts, dictionary.symbols, current);

              for (int n = 0; n < (symbolWidth + 7) / 8 * symbolHeight; n++) {
                dictionary.symbols[current].data[n] ^= 0xff;
              }

              state.page = savedPage;
              state.pageWidth = savedWidth;
              state.pageHeight = savedHeight;
              state.symbols.codeLength = savedCodeLength;
            } else {
              // Reads an idLength-bit symbol ID with the same prefix-context scheme as
              // decodeInteger with a code length.
              region.symbolId = 1;
              for (int n = 0; n < idLength; n++) {
                int bit = decodeBit(region.decoder, idContexts, region.symbolId);
                region.symbolId = region.symbolId << 1 | bit;
              }
              region.symbolId -= 1 << idLength;

              // Here the refinement offsets are used as decoded. Unlike in text regions, no
              // half-size correction is applied.
              region.refineDx = decodeInteger(region.decoder, rdxContexts, 0);
              region.refineDy = decodeInteger(region.decoder, rdyContexts, 0);

              // IDs below the merged count refine an existing symbol. Higher IDs refine one
              // already decoded in this dictionary.
              if (region.symbolId < state.symbols.symbolCount) {
                decodeRefinement(region, dictionary.symbols[current], state.symbols.symbols[region.symbolId], refinementTemplate, refinementContexts);
              } else {
                // For example, 10 merged symbols, exportCount 6 and symbolCount 4 put the new
                // symbols at slots 2-5, so ID 11 maps to slot 11 - 10 + 2 = 3. Slot 3 must come
                // before current.
                int reference = region.symbolId - state.symbols.symbolCount + dictionary.exportCount - dictionary.symbolCount;
                if (reference < 0 || reference >= current) {
                  return ERR_BAD_SEGMENT;
                }
                decodeRefinement(region, dictionary.symbols[current], dictionary.symbols[reference], refinementTemplate, refinementContexts);
              }
            }
          }

          // Moves on to the next symbol of the same height class.
          current++;
          continue;
        }

        // end of a height class
        int deltaHeight;
        // The Huffman end of class reads the collective bitmap size, then aligns to a byte,
        // because raw and MMR data both start on a byte boundary.
        if ((flags & 1) != 0) {
          int collectiveSize = decodeHuffman(reader, sizeTable, null);
          alignToByte(reader);

          // Total width of the class's symbols, and the height of its first symbol, which all
          // symbols in the class share.
          int index = firstSymbol;
          int totalWidth = 0;
          int classHeight = dictionary.symbols[index].height;
          for (; index < current; index++) {
            totalWidth += dictionary.symbols[index].width;
          }

          byte[] collective = new byte[(totalWidth + 7) / 8 * classHeight + 500];

          // a size of 0 means the collective bitmap is stored uncompressed
          if (collectiveSize == 0) {
            // A size of 0 means raw rows: classHeight × stride bytes copied from the reader's
            // current byte.
            collectiveSize = classHeight * ((totalWidth + 7) / 8);
            int dataStart = reader.byteOffset + (reader.bitOffset >> 3);
            for (int n = 0; n < collectiveSize; n++) {
              collective[n] = reader.data[dataStart + n];
            }
          } else {
            // Otherwise the MMR data of collectiveSize bytes is decoded into the collective
            // bitmap.
            decodeMmr(reader, collective, collectiveSize, totalWidth, classHeight);
          }

          int rowOffset = 0;
          int collectiveStride = (totalWidth + 7) / 8;
          int bitPosition = 0;

          // split the collective bitmap into the symbols of this height class
          for (int symbol = firstSymbol; symbol < current; symbol++) {
            // Each symbol takes the next width columns of every collective row. For widths 5 and
            // 7, the second symbol starts at bit 5: byte 0, mask 4.
            int symbolStride = (dictionary.symbols[symbol].width + 7) / 8;
            for (int row = 0; row < symbolHeight; row++) {
              int rowStart = row * symbolStride;
              int sourceMask = 128 >> (bitPosition & 7);
              int targetMask = 128;
              int source = (bitPosition >> 3) + collectiveStride * row;
              int column = 0;
              while (column < symbolStride) {
                if ((collective[source] & sourceMask) != 0) {
                  dictionary.symbols[symbol].data[column + rowStart] ^= targetMask;
                }
                targetMask >>= 1;
                sourceMask >>= 1;
                if (targetMask == 0) {
                  targetMask = 128;
                  column++;
                }
                if (sourceMask == 0) {
                  source++;
                  sourceMask = 128;
                }
              }
            }
            // The next symbol starts right after this one's columns.
            bitPosition += dictionary.symbols[symbol].width;
          }

          // Moves the reader past the bitmap bytes, so that the next height delta is read after
          // them.
          skipBytes(reader, collectiveSize);

          deltaHeight = decodeHuffman(reader, heightTable, null);
        } else {
          // Arithmetic classes stop before decoding another height delta once every new symbol is
          // present.
          if (current >= dictionary.exportCount) {
            break;
          }
          deltaHeight = decodeInteger(region.decoder, heightContexts, 0);
        }

        if (current >= dictionary.exportCount) {
          break;
        }

        // Starts the next height class with a width that restarts from zero.
        symbolHeight += deltaHeight;
        symbolWidth = 0;
        firstSymbol = current;
        int classIndex = 0;
      }
    }

    // Fills the lower slots from the available symbols when some exported symbols are not new.
    if (dictionary.symbolCount != dictionary.exportCount) {
      decodeExportFlags(state, dictionary, exportContexts, region);
    }

    // The slot records exportCount, the number of symbols this dictionary adds to the merged
    // array.
    state.symbolSegments[state.symbolSegmentCount].symbolCount = dictionary.exportCount;
    state.symbolSegments[state.symbolSegmentCount].segmentNumber = segmentNumber;
    state.symbolSegmentCount++;

    mergeSymbols(state, dictionary);

    return 0;
  }

  /**
   * Decodes the alternating skip and export runs and copies exported symbols from the merged
   * dictionary into the dictionary's lower slots. Returns 0.
   */
  static int decodeExportFlags(DecoderState state, SymbolDictionary dictionary, byte[] contexts, RegionInfo region)
  {
    int exported = 0;
    int source = 0;
    int exportFlag = 0;

    if (state.symbolSegmentCount > 1) {
      // With more than one recorded dictionary, reading starts at the first symbol of the most
      // recently merged one. Otherwise it starts at 0.
      source = state.symbols.symbolCount - state.symbolSegments[state.symbolSegmentCount - 1].symbolCount;
    }

    // Only slots below exportCount - symbolCount receive copies. The new symbols above them stay
    // untouched while the counters run on.
    int inputLimit = dictionary.exportCount - dictionary.symbolCount;

    int available;
    if (state.symbols.symbolCount > 0) {
      available = state.symbols.symbolCount;
    } else {
      available = 0;
    }

    // run lengths alternate between skipped and exported symbols
    while (exported < dictionary.exportCount) {
      // Runs alternate, starting with a skip. For example, runs 3 and 2 with a limit of 2 skip
      // three symbols and copy merged symbols 3 and 4 into slots 0 and 1.
      int run = decodeInteger(region.decoder, contexts, 0);

      if (exportFlag != 0) {
        for (int n = 0; n < run; n++) {
          if (source >= 0 && source < available && exported < inputLimit) {
            dictionary.symbols[exported].width = state.symbols.symbols[source].width;
            dictionary.symbols[exported].height = state.symbols.symbols[source].height;

            int size = (dictionary.symbols[exported].width + 7) / 8 * dictionary.symbols[exported].height;

            dictionary.symbols[exported].data = new byte[size + (dictionary.symbols[exported].height + 10)];

            for (int k = 0; k < size; k++) {
              dictionary.symbols[exported].data[k] = state.symbols.symbols[source].data[k];
            }
          }
          source++;
          exported++;
        }
      } else {
        source += run;
      }
      exportFlag ^= 1;
    }

    // Every slot is now filled, so mergeSymbols appends all exportCount symbols.
    dictionary.symbolCount = dictionary.exportCount;

    return 0;
  }

  /**
   * Appends the dictionary's symbols after the existing merged ones in a new array, and updates
   * the counts and ID code length. Width, height and data references are shared with the
   * dictionary, not copied.
   */
  static int mergeSymbols(DecoderState state, SymbolDictionary dictionary)
  {
    int added = dictionary.symbolCount;
    int existing = state.symbols.symbolCount;

    SymbolDictionary merged = new SymbolDictionary();

    merged.symbols = new SymbolBitmap[added + existing];

    for (int n = 0; n < added + existing; n++) {
      merged.symbols[n] = new SymbolBitmap();
    }

    for (int n = 0; n < existing; n++) {
      merged.symbols[n].width = state.symbols.symbols[n].width;
      merged.symbols[n].height = state.symbols.symbols[n].height;
      merged.symbols[n].data = state.symbols.symbols[n].data;
    }

    for (int n = existing; n < existing + added; n++) {
      merged.symbols[n].width = dictionary.symbols[n - existing].width;
      merged.symbols[n].height = dictionary.symbols[n - existing].height;
      merged.symbols[n].data = dictionary.symbols[n - existing].data;
    }

    // The dictionary drops its array. The bitmaps stay reachable through the merged array.
    dictionary.symbols = null;
    Object cleared = null;

    state.symbols.symbols = merged.symbols;
    // Both counts grow by the same amount. For example, 10 existing plus 6 added gives 16 symbols
    // and a code length of 4.
    state.symbols.symbolCount += added;
    state.symbols.exportCount += added;

    state.symbols.codeLength = 0;
    while (1 << state.symbols.codeLength < state.symbols.symbolCount) {
      state.symbols.codeLength++;
    }

    return 0;
  }

  /**
   * Decodes target pixel by pixel, using contexts built from target's already-decoded neighbours
   * and reference pixels offset by refineDx and refineDy. Set bits are toggled, so target must
   * start cleared.
   */
  static int decodeRefinement(RegionInfo region, SymbolBitmap target, SymbolBitmap reference, int template, byte[] contexts)
  {
    int dx = region.refineDx;
    int dy = region.refineDy;

    if (template == 1) {
      for (int y = 0; y < target.height; y++) {
        int mask = 128;
        int index = y * ((target.width + 7) / 8);

        for (int x = 0; x < target.width; x++) {
          // Template 1 uses 10 context bits: four target neighbours and six reference pixels
          // around (x - dx, y - dy).
          int context = 0 | getPixel(target, x - 1, y + 0) << 0 | getPixel(target, x + 1, y - 1) << 1 | getPixel(target, x + 0, y - 1) << 2
              | getPixel(target, x - 1, y - 1) << 3 | getPixel(reference, x - dx + 1, y - dy + 1) << 4
              | getPixel(reference, x - dx + 0, y - dy + 1) << 5 | getPixel(reference, x - dx + 1, y - dy + 0) << 6
              | getPixel(reference, x - dx + 0, y - dy + 0) << 7 | getPixel(reference, x - dx - 1, y - dy + 0) << 8
              | getPixel(reference, x - dx + 0, y - dy - 1) << 9;

          if (decodeBit(region.decoder, contexts, context) != 0) {
            // A decoded 1 toggles the bit. Because target starts at 0, this sets it.
            target.data[index] ^= mask;
          }

          mask >>= 1;

          if (mask == 0) {
            index++;
            mask = 128;
          }
        }
      }
    } else {
      for (int y = 0; y < target.height; y++) {
        int mask = 128;
        int index = y * ((target.width + 7) / 8);

        for (int x = 0; x < target.width; x++) {
          // Template 0 uses 13 context bits. Its AT offsets come from atPixels[0..1] for the
          // target and atPixels[2..3] for the reference.
          int context = 0 | getPixel(target, x - 1, y + 0) << 0 | getPixel(target, x + 1, y - 1) << 1 | getPixel(target, x + 0, y - 1) << 2
              | getPixel(target, x + region.atPixels[0], y + region.atPixels[1]) << 3 | getPixel(reference, x - dx + 1, y - dy + 1) << 4
              | getPixel(reference, x - dx + 0, y - dy + 1) << 5 | getPixel(reference, x - dx - 1, y - dy + 1) << 6
              | getPixel(reference, x - dx + 1, y - dy + 0) << 7 | getPixel(reference, x - dx + 0, y - dy + 0) << 8
              | getPixel(reference, x - dx - 1, y - dy + 0) << 9 | getPixel(reference, x - dx + 1, y - dy - 1) << 10
              | getPixel(reference, x - dx + 0, y - dy - 1) << 11 | getPixel(reference, x - dx + region.atPixels[2], y - dy + region.atPixels[3]) << 12;

          if (decodeBit(region.decoder, contexts, context) != 0) {
            target.data[index] ^= mask;
          }

          mask >>= 1;

          if (mask == 0) {
            index++;
            mask = 128;
          }
        }
      }
    }

    return 0;
  }

  // generic region decoding with typical prediction; template 33 is template 3 without it
  private static int decodeGenericTemplate(RegionInfo region, SymbolBitmap target, SymbolBitmap source, int template, byte[] contexts)
  {
    // Rows are stride bytes long. Typical-prediction copying moves whole rows of this length.
    int stride = (region.width + 7) / 8;
    // typical toggles with each decoded per-row bit, and a row is copied from the one above while
    // it is 1.
    int typical = 0;
    int dx = region.refineDx;
    int dy = region.refineDy;

    if (template == 1) {
      for (int y = 0; y < region.height; y++) {
        int mask = 128;
        int index = y * ((region.width + 7) / 8);
        // Template 1 decodes its per-row prediction bit with a fixed context before the row's
        // pixels.
        typical ^= decodeBit(region.decoder, contexts, 1941);

        // Without prediction every pixel is decoded. With prediction the row above is copied,
        // except on row 0, which keeps its previous contents.
        if (typical == 0) {
          for (int x = 0; x < region.width; x++) {
            int context = getPixel(source, x - 1, y) | getPixel(source, x - 2, y) << 1 | getPixel(source, x - 3, y) << 2
                | getPixel(source, x + region.atPixels[0], y + region.atPixels[1]) << 3 | getPixel(source, x + 2, y - 1) << 4
                | getPixel(source, x + 1, y - 1) << 5 | getPixel(source, x, y - 1) << 6 | getPixel(source, x - 1, y - 1) << 7
                | getPixel(source, x - 2, y - 1) << 8 | getPixel(source, x + 2, y - 2) << 9
                | getPixel(source, x + 1, y - 2) << 10 | getPixel(source, x, y - 2) << 11 | getPixel(source, x - 1, y - 2) << 12;

            if (decodeBit(region.decoder, contexts, context) != 0) {
              // Bits are set or cleared explicitly, so the target needs no clearing beforehand.
              target.data[index] |= mask;
            } else {
              target.data[index] &= mask ^ 0xff;
            }
            mask >>= 1;

            if (mask == 0) {
              index++;
              mask = 128;
            }
          }
        } else if (y > 0) {
          System.arraycopy(target.data, index - stride, target.data, index, stride);
        }
      }
    } else if (template == 2) {
      for (int y = 0; y < region.height; y++) {
        int mask = 128;
        int index = y * ((region.width + 7) / 8);
        typical ^= decodeBit(region.decoder, contexts, 229);

        if (typical == 0) {
          for (int x = 0; x < region.width; x++) {
            int context = getPixel(source, x - 1, y) | getPixel(source, x - 2, y) << 1
                | getPixel(source, x + region.atPixels[0], y + region.atPixels[1]) << 2 | getPixel(source, x + 1, y - 1) << 3
                | getPixel(source, x, y - 1) << 4 | getPixel(source, x - 1, y - 1) << 5 | getPixel(source, x - 2, y - 1) << 6
                | getPixel(source, x + 1, y - 2) << 7 | getPixel(source, x, y - 2) << 8 | getPixel(source, x - 1, y - 2) << 9;

            if (decodeBit(region.decoder, contexts, context) != 0) {
              target.data[index] |= mask;
            } else {
              target.data[index] &= mask ^ 0xff;
            }
            mask >>= 1;

            if (mask == 0) {
              index++;
              mask = 128;
            }
          }
        } else if (y > 0) {
          System.arraycopy(target.data, index - stride, target.data, index, stride);
        }
      }
    } else if (template != 3 && template != 33) {
      // The branch for any template other than 1, 2, 3 or 33 (template 0): a 16-pixel context with
      // four AT offsets.
      for (int y = 0; y < region.height; y++) {
        int mask = 128;
        int index = y * ((region.width + 7) / 8);
        typical ^= decodeBit(region.decoder, contexts, 39717);

        if (typical == 0) {
          for (int x = 0; x < region.width; x++) {
            int context = 0 | getPixel(source, x - 1, y) << 0 | getPixel(source, x - 2, y) << 1 | getPixel(source, x - 3, y) << 2
                | getPixel(source, x - 4, y) << 3 | getPixel(source, x + region.atPixels[0], y + region.atPixels[1]) << 4
                | getPixel(source, x + 2, y - 1) << 5 | getPixel(source, x + 1, y - 1) << 6
                | getPixel(source, x + 0, y - 1) << 7 | getPixel(source, x - 1, y - 1) << 8
                | getPixel(source, x - 2, y - 1) << 9 | getPixel(source, x + region.atPixels[2], y + region.atPixels[3]) << 10
                | getPixel(source, x + region.atPixels[4], y + region.atPixels[5]) << 11 | getPixel(source, x + 1, y - 2) << 12
                | getPixel(source, x, y - 2) << 13 | getPixel(source, x - 1, y - 2) << 14
                | getPixel(source, x + region.atPixels[6], y + region.atPixels[7]) << 15;

            if (decodeBit(region.decoder, contexts, context) != 0) {
              target.data[index] |= mask;
            } else {
              target.data[index] &= mask ^ 0xff;
            }
            mask >>= 1;

            if (mask == 0) {
              index++;
              mask = 128;
            }
          }
        } else if (y > 0) {
          System.arraycopy(target.data, index - stride, target.data, index, stride);
        }
      }
    } else {
      // Templates 3 and 33 share a 10-pixel context with one AT offset.
      int lineTypical = 0;
      for (int y = 0; y < region.height; y++) {
        int mask = 128;
        int index = y * ((region.width + 7) / 8);
        // Only template 3 reads the prediction bit. For 33, lineTypical stays 0 and every row is
        // decoded.
        if (template == 3) {
          lineTypical ^= decodeBit(region.decoder, contexts, 405);
        }
        if (lineTypical == 0) {
          for (int x = 0; x < region.width; x++) {
            int context = getPixel(source, x - 1, y) | getPixel(source, x - 2, y) << 1 | getPixel(source, x - 3, y) << 2
                | getPixel(source, x - 4, y) << 3 | getPixel(source, x + region.atPixels[0], y + region.atPixels[1]) << 4
                | getPixel(source, x + 1, y - 1) << 5 | getPixel(source, x, y - 1) << 6 | getPixel(source, x - 1, y - 1) << 7
                | getPixel(source, x - 2, y - 1) << 8 | getPixel(source, x - 3, y - 1) << 9;

            if (decodeBit(region.decoder, contexts, context) != 0) {
              target.data[index] |= mask;
            } else {
              target.data[index] &= mask ^ 0xff;
            }
            mask >>= 1;

            if (mask == 0) {
              index++;
              mask = 128;
            }
          }
        } else if (y > 0) {
          System.arraycopy(target.data, index - stride, target.data, index, stride);
        }
      }
    }

    return 0;
  }

  /**
   * Returns pixel (x, y) with the most significant bit first. Coordinates outside the bitmap read
   * as 0, which lets the context templates reach past the edges.
   */
  static int getPixel(SymbolBitmap bitmap, int x, int y)
  {
    if (x >= 0 && x < bitmap.width) {
      if (y >= 0 && y < bitmap.height) {
        int index = y * ((bitmap.width + 7) / 8) + x / 8;

        if ((128 >> (x & 7) & bitmap.data[index]) != 0) {
          return 1;
        }
        return 0;
      }
      return 0;
    }

    return 0;
  }

  /**
   * Releases the merged symbol bitmaps by dropping their references. Returns 0, even when there
   * are no symbols.
   */
  static int freeSymbols(DecoderState state)
  {
    SymbolDictionary dictionary = state.symbols;

    if (dictionary.symbols == null) {
      return 0;
    }
    for (int n = 0; n < dictionary.exportCount; n++) {
      dictionary.symbols[n].data = null;
    }

    dictionary.symbols = null;

    return 0;
  }

  /**
   * Four bytes from index, read big-endian into one int.
   */
  static int readInt32(HuffmanReader reader, int index)
  {
    return (((reader.data[index] & 0xff) << 8 | reader.data[index + 1] & 0xff) << 8 | reader.data[index + 2] & 0xff) << 8 | reader.data[index + 3] & 0xff;
  }

  /**
   * Looks up the next code in table, applies any range bits that the table did not fold in, and
   * advances the reader. Returns Integer.MIN_VALUE for an out-of-band entry.
   */
  static int decodeHuffman(HuffmanReader reader, HuffmanTable table, int[] results)
  {
    int bitOffset = reader.bitOffset;
    int word = reader.word;
    int decoded = 0;
    int mask = 0;

    for (int n = 0; n < table.logSize; n++) {
      mask = mask << 1 | 1;
    }
    HuffmanEntry entry;
    byte flags;
    int nextWord;
    do {
      // The top logSize bits of the window index the lookup table directly.
      int index = word >> 32 - table.logSize & mask;
      if (index == 1984) {
        index = 1984;
      }
      entry = table.entries[index];
      flags = entry.flags;
      // Entries store the bits to consume: the prefix alone, or prefix plus folded range bits.
      int consumed = entry.prefixLength;
      nextWord = reader.nextWord;
      bitOffset += consumed;
      // Crossing into the next block swaps in nextWord and loads the block after it, just as
      // readBits does.
      if (bitOffset >= 32) {
        word = nextWord;
        reader.byteOffset += 4;
        nextWord = readInt32(reader, reader.byteOffset + 4);
        bitOffset -= 32;
        reader.nextWord = nextWord;
        consumed = bitOffset;
      }

      // Shifts the consumed bits out of word and pulls in the matching bits from nextWord.
      if (consumed != 0) {
        mask = 0;
        for (int n = 0; n < bitOffset; n++) {
          mask = mask << 1 | 1;
        }
        word = word << consumed | nextWord >> 32 - bitOffset & mask;
      }
    } while ((flags & 4) != 0);

    int value = entry.value;

    int rangeBits = entry.rangeLength;
    if (rangeBits > 0) {
      // For lines wider than the lookup table, the range bits are read here, unsigned and most
      // significant first.
      int offset = word >>> 32 - rangeBits;
      // Lines with flag bit 2 count downward: their decoded value is the low value minus the range
      // offset.
      if ((flags & 2) != 0) {
        value -= offset;
      } else {
        value += offset;
      }
      bitOffset += rangeBits;

      if (bitOffset >= 32) {
        word = nextWord;
        reader.byteOffset += 4;
        nextWord = readInt32(reader, reader.byteOffset + 4);
        bitOffset -= 32;
        reader.nextWord = nextWord;
        rangeBits = bitOffset;
      }

      if (rangeBits != 0) {
        int restMask = 0;
        for (int n = 0; n < bitOffset; n++) {
          restMask = restMask << 1 | 1;
        }
        word = word << rangeBits | nextWord >> 32 - bitOffset & restMask;
      }
    }

    reader.word = word;
    reader.bitOffset = bitOffset;

    // The value computed for an out-of-band entry is discarded.
    if ((flags & 1) != 0) {
      return Integer.MIN_VALUE;
    }

    return value;
  }

  /**
   * Builds a direct lookup table of 2^logSize entries, assigning canonical codes in line order by
   * prefix length. In TABLE_B1, lengths 1 to 5 get codes 0, 10, 110, 1110 and 11110, and the two
   * 6-bit lines get 111110 and 111111. Line (4, 3, 3) then covers slots 1792-1919, so input
   * 1110101 decodes as 3 + 5 = 8.
   */
  static HuffmanTable buildHuffmanTable(HuffmanParams params)
  {
    int maxPrefix = -1;
    int countsSize = 1024;
    HuffmanLine[] lines = params.lines;
    int lineCount = params.lineCount;
    int logSize = 0;

    int[] counts = new int[countsSize];
    for (int n = 0; n < countsSize; n++) {
      counts[n] = 0;
    }
    // Counts codes per prefix length and sets logSize to the widest prefix plus range that fits in
    // 16 bits. Wider lines count only their prefix. STD_TABLE_A gives logSize 10, from its line
    // (2, 8).
    for (int n = 0; n < params.lineCount; n++) {
      int prefix = lines[n].prefixLength;

      if (prefix > maxPrefix) {
        for (int k = maxPrefix + 1; k < prefix + 1; k++) {
          counts[k] = 0;
        }
        maxPrefix = prefix;
      }

      counts[prefix]++;

      int total = prefix + lines[n].rangeLength;

      if (total > 16) {
        total = prefix;
      }
      if (total <= 16 && logSize < total) {
        logSize = total;
      }
    }

    int size = 1 << logSize;

    HuffmanTable table = new HuffmanTable();

    table.logSize = logSize;
    HuffmanEntry[] entries = new HuffmanEntry[size];

    for (int n = 0; n < size; n++) {
      entries[n] = new HuffmanEntry();
    }

    table.entries = entries;

    // assign canonical prefix codes and fill every lookup slot they cover
    counts[0] = 0;
    // counts[0] is cleared so that zero-length lines get no code and do not shift the codes of
    // longer lines.
    int startLength = 1;
    int firstCode = 0;
    for (int length = 1; length <= maxPrefix; length++) {
      int shift = logSize - length;
      // Canonical step: the first code of each length is the previous length's first code plus
      // that length's count, doubled.
      firstCode = firstCode + counts[length - 1] << 1;

      int code = firstCode;

      for (int n = 0; n < lineCount; n++) {
        int prefix = lines[n].prefixLength;

        if (prefix == length) {
          int rangeBits = lines[n].rangeLength;

          // A code of prefix length fills every slot whose top bits equal it. That is 2^(logSize -
          // prefix) slots.
          int start = code << shift;

          int end = code + 1 << shift;

          byte flags = 0;

          // The last line is out-of-band when the params say so. The line just before the
          // upper-range line(s) gets the subtract flag.
          if (params.hasOob != 0 && n == lineCount - 1) {
            flags |= 1;
          }
          if (n == lineCount - (params.hasOob != 0 ? 3 : 2)) {
            flags |= 2;
          }
          // Lines too wide for the table store only the prefix in each slot. decodeHuffman reads
          // their range bits and applies the flags later.
          if (prefix + rangeBits > 16) {
            for (int slot = start; slot < end; slot++) {
              int offset = slot >> shift - rangeBits & (1 << rangeBits) - 1;

              if ((flags & 2) != 0) {
                entries[slot].value = lines[n].rangeLow - offset;
              } else {
                entries[slot].value = lines[n].rangeLow + offset;
              }
              entries[slot].prefixLength = (byte) prefix;
              entries[slot].rangeLength = (byte) rangeBits;
              entries[slot].flags = flags;
            }
          } else {
            // Short lines fold the range into the table: each slot's lower bits select the offset.
            // Flag bit 2 is cleared so decodeHuffman does not apply the range again.
            byte lowFlags = (byte) (flags & 0xfd);

            for (int slot = start; slot < end; slot++) {
              int offset = slot >> shift - rangeBits & (1 << rangeBits) - 1;

              if ((lowFlags & 2) != 0) {
                entries[slot].value = lines[n].rangeLow - offset;
              } else {
                entries[slot].value = lines[n].rangeLow + offset;
              }
              entries[slot].prefixLength = (byte) (prefix + rangeBits);
              entries[slot].rangeLength = 0;
              entries[slot].flags = lowFlags;
            }
          }
          code++;
        }
      }
    }

    return table;
  }

  /**
   * Moves the reader to the next byte boundary. For example, bitOffset 13 becomes 16.
   */
  static void alignToByte(HuffmanReader reader)
  {
    int used = reader.bitOffset & 7;
    if (used != 0) {
      int skip = 8 - used;
      reader.bitOffset += skip;
      reader.word = reader.word << skip | reader.nextWord >>> 32 - reader.bitOffset;
    }
    if (reader.bitOffset >= 32) {
      reader.word = reader.nextWord;
      reader.byteOffset += 4;

      reader.nextWord = readInt32(reader, reader.byteOffset + 4);

      reader.bitOffset -= 32;
      if (reader.bitOffset != 0) {
        int mask = 0;
        for (int n = 0; n < reader.bitOffset; n++) {
          mask = mask << 1 | 1;
        }
        reader.word = reader.word << reader.bitOffset | reader.nextWord >> 32 - reader.bitOffset & mask;
      }
    }
  }

  /**
   * Moves the reader count bytes forward, keeping the bit offset within the byte. Whole blocks are
   * added to byteOffset and leftover bytes to bitOffset. For example, byte 8 plus bit 8, skipping
   * 6, reaches block 12 with bit 24, which is byte 15.
   */
  static void skipBytes(HuffmanReader reader, int count)
  {
    reader.byteOffset += count & ~3;

    reader.bitOffset += (count & 3) << 3;

    if (reader.bitOffset >= 32) {
      reader.byteOffset += 4;
      reader.bitOffset -= 32;
    }

    reader.word = readInt32(reader, reader.byteOffset);
    reader.nextWord = readInt32(reader, reader.byteOffset + 4);

    if (reader.bitOffset > 0) {
      int mask = 0;
      for (int n = 0; n < reader.bitOffset; n++) {
        mask = mask << 1 | 1;
      }
      reader.word = reader.word << reader.bitOffset | reader.nextWord >> 32 - reader.bitOffset & mask;
    }
  }

  /**
   * Sets up MMR reading at data[offset]. word is filled with up to four bytes, the first one in
   * the top byte.
   */
  static void initMmr(MmrDecoder decoder, int width, int height, byte[] data, int offset, int size) {
    int word = 0;
    decoder.width = width;
    decoder.height = height;
    decoder.data = data;

    decoder.size = size;

    decoder.offset = offset;
    decoder.bitCount = 0;

    for (int n = 0; n < size && n < 4; n++) {
      word |= (data[n + offset] & 0xff) << (3 - n << 3);
    }
    decoder.word = word;
  }

  /**
   * Shifts out count bits. Each full byte consumed refills the word's low bits from the byte four
   * past offset.
   */
  static void consumeBits(MmrDecoder decoder, int count) {
    decoder.word <<= count;
    decoder.bitCount += count;
    while (decoder.bitCount >= 8) {
      decoder.bitCount -= 8;
      decoder.word |= (decoder.data[decoder.offset + 4] & 0xff) << decoder.bitCount;
      decoder.offset++;
    }
  }

  /**
   * Bit bit of the row starting at offset, with the most significant bit first.
   */
  static int getBit(byte[] data, int bit, int offset)
  {
    return (data[(bit >> 3) + offset] & 0xff) >> 7 - (bit & 7) & 1;
  }

  // position of the next pixel whose color differs from the one at start
  static int nextChange(byte[] data, int start, int end, int offset)
  {
    // A null reference row (the first row) acts as all white: no changes before end.
    if (data == null) {
      return end;
    }

    int color;
    // A start of -1 stands for a white pixel just before the row, so the search begins at pixel 0
    // looking for black.
    if (start == -1) {
      color = 0;
      start = 0;
    } else {
      color = getBit(data, start, offset);
      start++;
    }
    for (; start < end && color == getBit(data, start, offset); start++) {}

    return start;
  }

  /**
   * Finds the reference row's next changing element after start whose new color is color. If the
   * first change has the wrong color, the search moves on to the following one.
   */
  static int findChangingElement(byte[] data, int start, int end, int color, int offset)
  {
    if (data == null) {
      return end;
    }

    int position = nextChange(data, start, end, offset);
    if (position < end && getBit(data, position, offset) != color) {
      position = nextChange(data, position, end, offset);
    }

    return position;
  }

  /**
   * Sets pixels [start, end) to 1. For start 3 and end 12, byte 0 gets 0x1F and byte 1 gets 0xF0.
   * An end on a byte boundary still touches byte end/8, with mask 0.
   */
  static void fillRun(byte[] line, int start, int end, int offset)
  {
    int first = start >> 3;
    int last = end >> 3;
    int startBit = start & 7;
    int endBit = end & 7;
    if (first == last) {
      line[first + offset] |= LEFT_MASKS[startBit] & RIGHT_MASKS[endBit];
    } else {
      line[first + offset] |= LEFT_MASKS[startBit];

      for (int n = first + 1; n < last; n++) {
        line[n + offset] = -1;
      }
      line[last + offset] |= RIGHT_MASKS[endBit];
    }
  }

  /**
   * Reads one run-length code. Entries longer than bits are second-level pointers: the next length
   * - bits bits select an entry in the group at value, and the total length consumed is bits plus
   * that entry's length.
   */
  static int lookupCode(MmrDecoder decoder, RunCode[] codes, int bits)
  {
    int word = decoder.word;
    int mask = 0;
    for (int n = 0; n < bits; n++) {
      mask = mask << 1 | 1;
    }

    int index = word >> 32 - bits & mask;

    int value = codes[index].value;

    int length = codes[index].length;
    // longer codes continue in a second level of the table
    if (length > bits) {
      int next = value + ((word & (1 << 32 - bits) - 1) >> 32 - length);
      value = codes[next].value;

      length = bits + codes[next].length;
    }
    consumeBits(decoder, length);
    return value;
  }

  /**
   * Adds codes until one below 64 ends the run. For example, 128 followed by 5 gives 133.
   */
  static int decodeRun(MmrDecoder decoder, RunCode[] codes, int bits)
  {
    int total = 0;
    int value;
    // makeup codes (64 and above) are followed by further codes
    do {
      value = lookupCode(decoder, codes, bits);
      total += value;
    } while (value >= 64);

    return total;
  }

  /**
   * Decodes one MMR row into line, using reference (the previous row, or null) for the 2D modes.
   * a0 is the current position and color the current run color, 0 for white. The row ends when a0
   * reaches the width or no mode matches.
   */
  static void decodeMmrLine(MmrDecoder decoder, byte[] reference, byte[] line, int referenceOffset, int lineOffset)
  {
    int a0 = -1;
    int color = 0;
    while (true) {
      int word = decoder.word;

      if (a0 >= decoder.width) {
        return;
      }
      // horizontal mode
      if ((word >> 29 & 7) == 1) {
        // Horizontal mode (prefix 001) codes two runs explicitly, the current color first. Both
        // ends are clipped to the width.
        consumeBits(decoder, 3);

        if (a0 == -1) {
          a0 = 0;
        }
        // White first: only the black run between a1 and a2 is filled, since the line starts
        // cleared. a0 is -1 only before the first step, so it becomes 0.
        if (color == 0) {
          int white = decodeRun(decoder, WHITE_RUN_CODES, 8);
          int black = decodeRun(decoder, BLACK_RUN_CODES, 7);

          int a1 = a0 + white;
          int a2 = a1 + black;

          if (a1 > decoder.width) {
            a1 = decoder.width;
          }
          if (a2 > decoder.width) {
            a2 = decoder.width;
          }
          fillRun(line, a1, a2, lineOffset);
          a0 = a2;
          continue;
        }

        // Black first: the black run from a0 to a1 is filled. The color stays the same after
        // horizontal mode.
        int black = decodeRun(decoder, BLACK_RUN_CODES, 7);
        int white = decodeRun(decoder, WHITE_RUN_CODES, 8);

        int a1 = a0 + black;
        int a2 = a1 + white;

        if (a1 > decoder.width) {
          a1 = decoder.width;
        }
        if (a2 > decoder.width) {
          a2 = decoder.width;
        }
        fillRun(line, a0, a1, lineOffset);
        a0 = a2;
        continue;
      }
      // pass mode
      if ((word >> 28 & 0xf) == 1) {
        // Pass mode (prefix 0001) jumps a0 to b2, the change after b1 in the reference row,
        // filling when the current color is black. The color is unchanged.
        consumeBits(decoder, 4);

        int b2 = nextChange(reference, findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset), decoder.width, referenceOffset);

        if (color != 0) {
          fillRun(line, a0, b2, lineOffset);
        }
        a0 = b2;
        continue;
      }
      // vertical modes
      if ((word >> 31 & 1) == 1) {
        // V0 (single 1 bit): the next change lands directly under b1. The run up to it is filled
        // if black, and the color flips.
        consumeBits(decoder, 1);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (color != 0) {
          fillRun(line, a0, b1, lineOffset);
        }

        a0 = b1;
        color ^= 1;
        continue;
      }
      // VR1 (011): the change lands one pixel right of b1. Prefixes 000011 and 0000011 below give
      // two and three pixels.
      if ((word >> 29 & 7) == 3) {
        consumeBits(decoder, 3);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 + 1 <= decoder.width) {
          if (color != 0) {
            fillRun(line, a0, b1 + 1, lineOffset);
          }
          a0 = b1 + 1;
          color ^= 1;
          continue;
        }
      } else if ((word >> 26 & 0x3f) == 3) {
        // VR2 (000011): b1 + 2, accepted only within the row width.
        consumeBits(decoder, 6);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 + 2 <= decoder.width) {
          if (color != 0) {
            fillRun(line, a0, b1 + 2, lineOffset);
          }
          a0 = b1 + 2;
          color ^= 1;
          continue;
        }
      } else if ((word >> 25 & 0x7f) == 3) {
        // VR3 (0000011): b1 + 3, accepted only within the row width.
        consumeBits(decoder, 7);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 + 3 <= decoder.width) {
          if (color != 0) {
            fillRun(line, a0, b1 + 3, lineOffset);
          }
          a0 = b1 + 3;
          color ^= 1;
          continue;
        }
      } else if ((word >> 29 & 7) == 2) {
        // VL1 (010): the change lands one pixel left of b1. Prefixes 000010 and 0000010 give two
        // and three pixels.
        consumeBits(decoder, 3);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 - 1 >= 0) {
          if (color != 0) {
            fillRun(line, a0, b1 - 1, lineOffset);
          }
          a0 = b1 - 1;
          color ^= 1;
          continue;
        }
      } else if ((word >> 26 & 0x3f) == 2) {
        // VL2 (000010): b1 - 2, accepted only when it is not negative.
        consumeBits(decoder, 6);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 - 2 >= 0) {
          if (color != 0) {
            fillRun(line, a0, b1 - 2, lineOffset);
          }
          a0 = b1 - 2;
          color ^= 1;
          continue;
        }
      } else if ((word >> 25 & 0x7f) == 2) {
        // VL3 (0000010): b1 - 3, accepted only when it is not negative.
        consumeBits(decoder, 7);

        int b1 = findChangingElement(reference, a0, decoder.width, color ^ 1, referenceOffset);
        if (b1 - 3 >= 0) {
          if (color != 0) {
            fillRun(line, a0, b1 - 3, lineOffset);
          }
          a0 = b1 - 3;
          color ^= 1;
          continue;
        }
      }
      // An unmatched prefix, or a vertical position out of range, ends the row. The next row
      // continues from the current bit position.
      return;
    }
  }

  /**
   * Decodes height MMR rows of width pixels into output, each row (width + 7) / 8 bytes long, and
   * returns 0. Reading starts at the reader's current byte. The size only limits how many bytes
   * initMmr loads first.
   */
  static int decodeMmr(HuffmanReader reader, byte[] output, int size, int width, int height) {
    byte[] reference = null;
    MmrDecoder decoder = new MmrDecoder();

    int stride = (width + 7) / 8;

    // The reader is expected to sit on a byte boundary here, and the bit part of its offset is
    // dropped.
    initMmr(decoder, width, height, reader.data, reader.byteOffset + (reader.bitOffset >> 3), size);

    int referenceOffset = 0;
    int lineOffset = 0;

    // Each row is cleared first, because fillRun only sets bits.
    for (int row = 0; row < height; row++) {
      for (int n = 0; n < stride; n++) {
        output[n + lineOffset] = 0;
      }
      decodeMmrLine(decoder, reference, output, referenceOffset, lineOffset);

      // The row just decoded becomes the reference row for the next one.
      reference = output;
      referenceOffset = lineOffset;
      lineOffset += stride;
    }
    return 0;
  }
}
