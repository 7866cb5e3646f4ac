package com.quanelix.rastermaster;

import java.awt.Point;

/**
 * Plain holder for a pen: style and colour, with its width as a point.
 */
class PointInfo
  {
    int style;
    Point origin;
    int color;
  }
