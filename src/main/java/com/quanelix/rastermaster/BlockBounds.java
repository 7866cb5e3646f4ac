/*
 * Holds a rectangle's four edges together with a pixel byte array.
 */
package com.quanelix.rastermaster;

class BlockBounds
{
  int left;
  int top;
  int right;
  int bottom;
  byte[] pixels;
}
