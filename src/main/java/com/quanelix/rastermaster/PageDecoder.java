package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * State of the JBIG2 page being decoded: the input, the page bitmap and the dictionaries seen.
 */
class PageDecoder
{
  SnbdFileio input;
  /**
   * Bitmap of the whole page, width by height pixels.
   */
  byte[] pixels;
  int width;
  int height;
  int pageNumber;
  SymbolDictionary symbols;
  PatternDictionary patternDict;
  SymbolRef[] symbolRefs;
  int dictCount;
  int symbolBase;
}
