package com.quanelix.office;

/**
 * Text box of a drawn shape, as readPageGeometry reads it from the shape's property records
 * 0x80-0xBF: text id, the four insets in 576-per-inch units, wrapping, anchoring and flow.
 */
class PageGeometry
{
  /**
   * With no constructor, every field starts at 0 until readPageGeometry sets it.
   */
  int orientation;
  int leftMargin;
  int topMargin;
  int rightMargin;
  int bottomMargin;
  int paperSize;
  int gutter;
  int headerOffset;
  int footerOffset;
  int columns;
  int firstPage;
  int printScale;
  int scaleFactor;
  int fitWidth;
  int fitHeight;
  int gridPitch;
  int gridOrigin;
}
