package com.quanelix.rastermaster;

/**
 * The symbols known to the page: all decoded symbol bitmaps, the exported ones and the code length
 * needed to number them.
 */
class SymbolDictionary
{
  /**
   * codeLength is the bit width of a symbol code able to number symbolCount symbols.
   */
  int exportedCount;
  int symbolCount;
  Bitmap[] bitmaps;
  Bitmap[] extraBitmaps;
  int codeLength;
}
