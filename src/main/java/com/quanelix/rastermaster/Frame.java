/*
 * Plain holder grouping a number with point, dimension and device records.
 */
package com.quanelix.rastermaster;

class Frame
  {
    int number;
    PointInfo point;
    Triple dimensions;
    DeviceInfo device;
  }
