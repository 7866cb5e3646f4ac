package com.quanelix.rastermaster;

/**
 * Plain holder for a brush: style, colour and hatch.
 */
class Triple
  {
    int style;
    int color;
    int hatch;
  }
