/*
 * Plain holder of four int edges: left, top, right and bottom.
 */
package com.quanelix.rastermaster;

class IntRect
  {
    int left;
    int top;
    int right;
    int bottom;
  }
