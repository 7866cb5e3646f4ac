/*
 * Holds an int value with code length, range length and flags bytes.
 */
package com.quanelix.rastermaster;

class PixelColor
{
  int value;
  byte codeLength;
  byte rangeLength;
  byte flags;
}
