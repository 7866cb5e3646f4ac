package com.quanelix.office;

/**
 * Per-column COLINFO state of the sheet being read: width in 1/256 of a character, XF index,
 * whether a record assigned it, and the hidden, outline-level and collapsed options.
 */
class ColumnEntry
{
  /**
   * At 1/256 of a character, 2560 means ten characters wide.
   */
  int width;
  int xfIndex;
  int assigned;
  int hidden;
  int outlineLevel;
  int collapsed;
}
