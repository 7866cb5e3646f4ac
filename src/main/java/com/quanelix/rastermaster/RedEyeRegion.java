package com.quanelix.rastermaster;

/**
 * One node of the list of red-eye candidate regions built by img_proc.remove_red_eye.
 */
class RedEyeRegion
  {
    RegionBounds bounds;
    int count;
    RedEyeRegion next;
  }
