/*
 * Plain holder of short start and end rows plus an int total.
 */
package com.quanelix.rastermaster;

class ScanRange
  {
    short startRow;
    short endRow;
    int total;
  }
