/*
 * Plain holder of two shorts, low and high, with no behaviour.
 */
package com.quanelix.rastermaster;

class ShortPair
  {
    short low;
    short high;
  }
