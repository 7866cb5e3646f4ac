package com.quanelix.office;

/**
 * 3D style of a drawn shape, as applyTextRecords reads it from the shape's property records
 * 0x2C0-0x2FF.
 */
class TextBoxProps
{
  double leftInset;
  double topInset;
  int wrapMode;
  int anchor;
  int autoFit;
  double rightInset;
  double bottomInset;
  double spacing;
  double lineSpacing;
  int columns;
  double columnGap;
  int orientation;
  int alignment;
  int indent;
  int marginTop;
  int marginBottom;
  double tabStop;
  int bulletType;
  int bulletFont;
  int bulletSize;
  int bulletColor;
  int numbering;
  int startNumber;
  int direction;
  int kerning;
  int baseline;
  int fontSize;
  int underline;
  int strike;
  int caps;
  int smallCaps;
  int hidden;
}
