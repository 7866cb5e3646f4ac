/*
 * Plain holder of an int tag and a short size, nothing more.
 */
package com.quanelix.rastermaster;

class Marker
  {
    int tag;
    short size;
  }
