/*
 * Groups decoder working state in one mutable holder: Huffman-typed tables, four ImageDirectory
 * records, byte and short buffers with a position and limit, a BitReader, page and color
 * parameters, image dimensions and tile storage. It has no methods, so callers set and read its
 * fields directly.
 */
package com.quanelix.rastermaster;

class DecoderState
{
  HuffmanTable dcTables;
  HuffmanTable acTables;
  HuffmanTable quantTables;

  HuffmanTable huffDc;
  HuffmanTable huffAc;
  HuffmanTable huffLuma;
  HuffmanTable huffChroma;

  ImageDirectory frame;
  ImageDirectory scan;
  ImageDirectory header;
  ImageDirectory trailer;

  byte [] inputBuffer;
  byte [] outputBuffer;
  byte [] scratch;
  byte [] palette;
  byte [] lookup;
  int bufferPos;

  int bufferLimit;
  byte []rowBuffer;
  int rowCount;
  short[] codeLengths;

  short[] codeValues;
  short[] weights;
  short[] offsets;
  short[] counts;
  int[] indexMap;

  BitReader decodeState;
  PageParams paramBlock;
  ColorInfo colorInfo;

  int width;
  int height;
  int depth;
  byte [] tileData;
  byte [] tileMask;
  byte [] tileRaw;
  TileBuffers tileBuffers;
  int stripCount;
  int stripIndex;
  int pageCount;
}
