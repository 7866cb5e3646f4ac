/*
 * Holds tile dimensions, count, stride, a tile byte array and per-channel and alpha tile arrays.
 */
package com.quanelix.rastermaster;

class TileBuffers
{
  int tileWidth;
  int tileHeight;
  int tileCount;
  byte [] tileBytes;

  int tileStride;
  byte [][] channelTiles;
  byte [][] alphaTiles;
}
