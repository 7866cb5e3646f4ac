package com.quanelix.office;

/**
 * One XF (extended format) record of a BIFF workbook: the font and number format a cell uses,
 * the 16 bytes of alignment, rotation and border data, and the four border line styles taken
 * from them.
 */
class XfEntry
{
  short fontIndex;
  short formatIndex;
  /**
   * attributes[2] bits 0-2 hold the horizontal alignment, bit 3 the wrap flag.
   */
  byte[] attributes = new byte[16];
  boolean hiddenStyle;
  int leftBorder;
  int rightBorder;
  int topBorder;
  int bottomBorder;
}
