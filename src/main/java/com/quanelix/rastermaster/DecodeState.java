/*
 * Plain data holder: position, length and capacity counters, a byte buffer, an untyped source.
 */
package com.quanelix.rastermaster;

class DecodeState
  {
    int position;
    int length;
    int capacity;
    byte[] buffer;
    Object source;
  }
