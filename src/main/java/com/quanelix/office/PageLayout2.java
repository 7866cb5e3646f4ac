package com.quanelix.office;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Point, Rectangle and array fields start null until set.
 */
class PageLayout2
{
  int countA;
  int countB;
  int countC;
  Point originA;
  Point originB;
  Point originC;
  Rectangle areaA;
  Rectangle areaB;
  int indexA;
  int indexB;
  PackedWord[] cells;
  int spanCount;
  NameTable info;
  /**
   * Picture crop from the left, top, right and bottom edges as 16.16 fractions; all 0 means
   * uncropped.
   */
  Rectangle crop = new Rectangle();
}
