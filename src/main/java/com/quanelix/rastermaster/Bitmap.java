package com.quanelix.rastermaster;

/**
 * A 1-bit bitmap (symbol or region): rows of (width+7)/8 bytes.
 */
class Bitmap
{
  int width;
  int height;
  /**
   * Row r starts at r*((width+7)/8); a 10-pixel row takes 2 bytes.
   */
  byte[] data;
}
