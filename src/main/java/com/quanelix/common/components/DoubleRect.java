package com.quanelix.common.components;

/**
 * A rectangle in fractional units, such as a zoom rectangle given as parts of a page.
 */
public class DoubleRect
{
  /**
   * There are no setters and no checks, so values stay exactly as passed, including negatives and
   * values above 1.
   */
  private double x;
  private double y;
  private double width;
  private double height;

  public DoubleRect(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  public double getX()
  {
    return x;
  }

  public double getY()
  {
    return y;
  }

  public double getWidth()
  {
    return width;
  }

  public double getHeight()
  {
    return height;
  }
}
