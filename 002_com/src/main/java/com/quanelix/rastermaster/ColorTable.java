package com.quanelix.rastermaster;

class ColorTable
{
  int count;
  PixelColor[] colors;
}
