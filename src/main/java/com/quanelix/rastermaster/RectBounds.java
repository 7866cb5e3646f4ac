/*
 * Holds a rectangle's left, top, width, height and packedFields as shorts.
 */
package com.quanelix.rastermaster;

class RectBounds
{
  short left;
  short top;
  short width;
  short height;
  short packedFields;
}
