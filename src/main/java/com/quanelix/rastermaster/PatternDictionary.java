package com.quanelix.rastermaster;

/**
 * The patterns of a JBIG2 pattern dictionary segment, stored side by side in one collective
 * bitmap, and the number of grey-scale bits needed to index them.
 */
class PatternDictionary
{
  int patternWidth;
  int patternHeight;
  int rowBytes;
  int patternCount;
  byte[] data;
  /**
   * Bits needed to index patternCount patterns: 4 patterns need 2 bits, 5 need 3.
   */
  int grayBits;
}
