package com.quanelix.rastermaster;

class DataBuffer
{
  int offset;
  int size;
  byte [] buffer;
  int position;
  int limit;
  int capacity;
  int mark;
}
