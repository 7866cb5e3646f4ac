/*
 * Plain holder of an int key and four short edge coordinates.
 */
package com.quanelix.rastermaster;

class Record
  {
    int key;
    short left;
    short top;
    short right;
    short bottom;
  }
