/*
 * Holds a hasOob flag, a line count and a HuffmanLine array, all three set by the constructor.
 */
package com.quanelix.rastermaster;

class PageSet
{
  int hasOob;
  int lineCount;
  HuffmanLine[] lines;

  public PageSet(int hasOob,int lineCount,HuffmanLine[] lines)
    {
      this.hasOob = hasOob;
      this.lineCount = lineCount;
      this.lines = lines;
    }
}
