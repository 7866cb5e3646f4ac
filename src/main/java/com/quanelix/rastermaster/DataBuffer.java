/*
 * Holds a byte array with width, height, length, byte position, bit position and bits.
 */
package com.quanelix.rastermaster;

class DataBuffer
{
  int width;
  int height;
  byte [] data;
  int length;
  int bytePos;
  int bitPos;
  int bits;
}
