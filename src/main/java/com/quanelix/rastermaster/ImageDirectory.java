/*
 * Holds a directory's raw bytes, index and sorted index tables, a min/max range, two HuffmanTable
 * trees, TagEntry arrays, offset bounds, flags, total size and a position.
 */
package com.quanelix.rastermaster;

class ImageDirectory
{
  int entryCount;
  byte[] rawData;
  short[] indexTable;
  short[] sortedIndex;
  short minValue;
  short maxValue;
  int size;
  HuffmanTable sourceTree;
  HuffmanTable targetTree;
  TagEntry []entries;
  TagEntry []sortedEntries;
  int offsetStart;
  int offsetEnd;
  int flagsValue;
  int totalSize;
  int position;
}
