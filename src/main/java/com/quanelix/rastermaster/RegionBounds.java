package com.quanelix.rastermaster;

/**
 * Edges of a red-eye region in pixels, grown one pixel at a time by img_proc.remove_red_eye.
 */
class RegionBounds
  {
    int left;
    int top;
    int right;
    int bottom;
  }
