package com.quanelix.rastermaster;

/**
 * A symbol dictionary segment seen on the page and the number of symbols it exports.
 */
class SymbolRef
{
  /**
   * symbolCount is how many symbols this segment exports.
   */
  int segmentNumber;
  int symbolCount;
}
