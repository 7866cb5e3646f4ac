package com.quanelix.rastermaster;

/**
 * Plain holder for three int values.
 */
class Triple
  {
    int first;
    int second;
    int third;
  }
