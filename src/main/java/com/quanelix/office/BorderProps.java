package com.quanelix.office;

/**
 * Geometry of a drawn shape, as readBorderProps reads it from the shape's property records
 * 0x140-0x17F: bounds, path kind, vertices (leftPoints) and segments (rightPoints), the ten adjust
 * values, the stretch handle (0x153, 0x154) and the geometry flag word.
 */
class BorderProps
{
  int lineLeft;
  int lineTop;
  int lineRight;
  int lineBottom;
  int lineWidth;
  Sequence leftPoints;
  Sequence rightPoints;
  int adjust1;
  int adjust2;
  int adjust3;
  int adjust4;
  int adjust5;
  int adjust6;
  int adjust7;
  int adjust8;
  int adjust9;
  int adjust10;
  int handleX;
  int handleY;
  int startSize;
  int endSize;
  int shadowFlag;
  int shadowColor;
  int shadowOffset;
  int flags;

  /**
   * Both point sequences are created here, so a new object never holds null sequences; every int
   * starts at 0.
   */
  BorderProps()
  {
    leftPoints = new Sequence();
    rightPoints = new Sequence();
  }
}
