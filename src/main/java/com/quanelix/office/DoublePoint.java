/*
 * Pair of double coordinates. The constructor takes x before y.
 */
package com.quanelix.office;

class DoublePoint
{
  double y;
  double x;

  public DoublePoint(double a_x, double a_y)
  {
    this.x = a_x;

    this.y = a_y;
  }
}
