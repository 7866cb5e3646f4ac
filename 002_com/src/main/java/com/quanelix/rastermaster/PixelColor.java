package com.quanelix.rastermaster;

class PixelColor
{
  int value;
  byte red;
  byte green;
  byte blue;
}
