package com.quanelix.rastermaster;

/**
 * Plain field holder for image header values; it does no validation, so readers must check sizes
 * and arrays themselves.
 */
class ImageHeader
  {
    int width;
    int height;
    byte bitsPerSample;
    byte planes;
    byte[] colourMap;
    byte[] lookupTable;
    short tileWidth;
    short tileHeight;
    byte compression;
    byte[] stripOffsets;
    byte[] stripCounts;
    short xResolution;
    short yResolution;
    byte flags;
  }
