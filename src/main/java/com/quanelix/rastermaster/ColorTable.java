/*
 * Pairs a logSize value with an array of PixelColor entries.
 */
package com.quanelix.rastermaster;

class ColorTable
{
  int logSize;
  PixelColor[] entries;
}
