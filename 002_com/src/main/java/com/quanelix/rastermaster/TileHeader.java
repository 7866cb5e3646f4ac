package com.quanelix.rastermaster;

/**
 * Plain holder for one tile's position, counts, maps and payload; nothing ties the counts to the
 * array lengths.
 */
class TileHeader
  {
    int left;
    int top;
    byte kind;
    byte mode;
    short rowCount;
    short columnCount;
    byte[] rowMap;
    byte[] columnMap;
    byte[] payload;
  }
