/*
 * Plain holder of int, short and byte arrays, size, count, offset, tables.
 */
package com.quanelix.rastermaster;

class TableSet
  {
    int[] values;
    int size;
    int count;
    short[] shorts;
    byte[] bytes;
    int offset;
    ShortTables tables;
  }
