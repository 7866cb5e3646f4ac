/*
 * Plain holder: tag, 255-byte buffer, untyped source and target, scale, offsets, flip, depth.
 */
package com.quanelix.rastermaster;

class ParseState
  {
    int tag;

    byte[] buffer = new byte[255];
    Object source;
    Object target;
    double scale;
    double offsetX;
    double offsetY;
    boolean flipped;
    int depth;
  }
