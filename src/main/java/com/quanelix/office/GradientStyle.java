package com.quanelix.office;

/**
 * Rotation of a drawn shape in degrees, as readScale reads it from the shape's property record 4.
 */
class GradientStyle
{
  /**
   * Stays 0.0 until set.
   */
  double rotation;
}
