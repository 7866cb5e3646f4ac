package com.quanelix.rastermaster;

/**
 * Plain holder grouping a raster's size with its data, mask and palette arrays; nothing here
 * checks their lengths agree.
 */
class RasterBuffers
  {
    int width;
    int height;
    byte[] data;
    byte[] mask;
    byte[] palette;
  }
