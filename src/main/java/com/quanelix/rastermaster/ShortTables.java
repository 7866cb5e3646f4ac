/*
 * Plain holder of two two-dimensional short arrays, forward and inverse.
 */
package com.quanelix.rastermaster;

class ShortTables
  {
    short[][] forward;
    short[][] inverse;
  }
