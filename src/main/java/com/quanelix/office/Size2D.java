package com.quanelix.office;

/**
 * Width and height of measured text, in pixels with fractions (as FontMetrics and GlyphVector
 * bounds give them).
 */
class Size2D
{
  double width;
  double height;

  /**
   * Both values are stored as given; negative or NaN sizes are not rejected.
   */
  Size2D(double width, double height)
  {
    this.width = width;
    this.height = height;
  }
}
