package com.quanelix.office;

/**
 * Line properties of a drawn shape, as readParaProps reads them from the shape's property records
 * 0x1C0-0x1D7 and 0x1FB-0x1FF: colour (0x00BBGGRR), opacity, fill of the line, width in EMUs,
 * compound style (0 single, 1 double, 2 thick-thin, 3 thin-thick, 4 triple), dashing, arrow heads
 * with their widths and lengths, join and cap styles, and the line flag word.
 */
class LineStyle
{
  /**
   * The colour is packed as 0x00BBGGRR, so red is the low byte: 0x000000FF is pure red.
   */
  int color;
  double opacity;
  int backColor;
  int colorMod;
  int fillType;
  int fillBlip;
  byte[] fillBlipName;
  int fillBlipFlags;
  int fillWidth;
  int fillHeight;
  int fillDztype;
  int width;
  double miterLimit;
  /**
   * This is the compound style, 0 to 4 as listed above; the dash pattern is kept separately in
   * dashing and dashStyle.
   */
  int style;
  int dashing;
  int dashStyle;
  int startType;
  int endType;
  int startWidth;
  int startLength;
  int endWidth;
  int endLength;
  int join;
  int cap;
  int bevelSize;
  int hintFlags;
  int styleFlags;
  int styleIndex;
  int flags;
}
