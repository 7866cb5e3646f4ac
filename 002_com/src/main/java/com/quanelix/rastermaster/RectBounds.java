package com.quanelix.rastermaster;

class RectBounds
{
  short xMin;
  short yMin;
  short xMax;
  short yMax;
  short margin;
}
