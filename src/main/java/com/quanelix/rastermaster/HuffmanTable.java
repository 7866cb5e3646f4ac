/*
 * Holds a data byte array plus int arrays of freqs, codes, lengths and tree offsets.
 */
package com.quanelix.rastermaster;

class HuffmanTable
{
  byte[] data;
  int[] freqs;

  int[] codes;
  int[] lengths;
  int[] treeOffsets;
}
