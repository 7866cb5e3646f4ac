/*
 * Plain holder of two short sample values and a byte mode.
 */
package com.quanelix.rastermaster;

class SampleFlags
  {
    short sampleX;
    short sampleY;
    byte mode;
  }
