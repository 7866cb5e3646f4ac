package com.quanelix.office;

/**
 * Geometry text (word art) of a drawn shape, as readImageProps reads it from the shape's property
 * records 0xC0-0xFF: the text and its byte length, alignment, size, spacing and font name, then
 * the picture adjustments.
 */
class ImageProps
{
  char[] chars;
  byte[] rtf;
  int align;
  double size;
  int halfPointSize;
  double spacing;
  byte[] fontName;
  int cropLeft;
  int cropTop;
  int cropRight;
  int cropBottom;
  int brightness;
  int contrast;
  int gamma;
  int redShift;
  int greenShift;
  int blueShift;
  int alphaMode;
  int transparentColor;
  int tileWidth;
  int tileHeight;
  int dpiX;
  int dpiY;
  /**
   * The lengths are kept apart from the arrays, which start null until read.
   */
  int byteLength;
  int rtfLength;
  int fontNameLength;
}
