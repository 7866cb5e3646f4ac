package com.quanelix.office;

/**
 * Fill properties of a drawn shape, as readTextProps reads them from the shape's property records
 * 0x180-0x19C and 0x1BB-0x1BF: fill type (pattern), colours (0x00BBGGRR) and opacities, picture
 * (its blip index, and the encoded blip bytes that doc/excel fetch from the picture store),
 * size, gradient angle and focus, the four gradient weights (to left, top, right, bottom), the
 * shade colours (colour/position pairs, stopCount of them), origins, the shade type flags, the
 * fill flag word and the hidden flag of the shape.
 */
class ColorFill
{
  int pattern;
  /**
   * Colours are 0x00BBGGRR, so red sits in the low byte: 0x000000FF is pure red, 0x00FF0000 pure
   * blue.
   */
  int color;
  double opacity;
  int backColor;
  double backOpacity;
  int colorMod;
  int pictureIndex;
  byte[] picture;
  byte[] blipName;
  int blipFlags;
  int width;
  int height;
  double angle;
  int focus;
  double weightA;
  double weightB;
  double weightC;
  double weightD;
  int rectLeft;
  int rectTop;
  int rectRight;
  int rectBottom;
  int dztype;
  int shadePreset;
  int stopCount;
  int[] colors;
  int originX;
  int originY;
  int shapeOriginX;
  int shapeOriginY;
  int shadeType;
  int shadowX;
  int shadowY;
  int glowSize;
  int softEdge;
  int flags;
  /**
   * hidden is the shape's flag, kept apart from the fill flag word in flags.
   */
  byte hidden;
}
