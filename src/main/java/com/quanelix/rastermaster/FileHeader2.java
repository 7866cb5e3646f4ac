/*
 * Plain header holder: magic, revision, sizes, page count, dimensions, depth, data offset,
 * compression.
 */
package com.quanelix.rastermaster;

class FileHeader2
  {
    int magic;
    short revision;
    int headerSize;
    int pageCount;
    int width;
    int height;
    short depth;
    int dataOffset;
    short compression;
  }
