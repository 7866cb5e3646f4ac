package com.quanelix.rastermaster;

import java.awt.Point;

/**
 * Plain holder pairing an index and count with an origin point.
 */
class PointInfo
  {
    int index;
    Point origin;
    int count;
  }
