/*
 * Plain holder for a raster's data offset, dimensions and bit depths.
 */
package com.quanelix.rastermaster;

class PixelLayout
{
  int offset;
  short rows;
  short columns;
  short bitsAllocated;
  short bitsStored;
}
