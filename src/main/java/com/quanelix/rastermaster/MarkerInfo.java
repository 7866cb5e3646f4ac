/*
 * Plain holder of tag, length, kind, position, code, offset and index fields.
 */
package com.quanelix.rastermaster;

class MarkerInfo
  { 
    short tag;
    short length;
    short kind;
    int position;
    short code;
    int offset;
    short index;
  }
