package com.quanelix.rastermaster;

/**
 * One line of a JBIG2 Huffman table: prefix code length, range length and range low value.
 */
class HuffmanLine
{
  int prefixLength;
  /**
   * Extra bits read after the prefix: rangeLength 3 with rangeLow 10 covers values 10 to 17.
   */
  int rangeLength;
  int rangeLow;

  public HuffmanLine(int prefixLength, int rangeLength, int rangeLow)
    {
      this.prefixLength = prefixLength;
      this.rangeLength = rangeLength;
      this.rangeLow = rangeLow;
    }
}
