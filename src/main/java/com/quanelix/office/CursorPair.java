package com.quanelix.office;

import java.awt.Point;

/**
 * A laid-out RTF group (a cell, frame or column box): where its text starts in the document,
 * its alignment (0 left, 1 centred, 2 right), its depth (4 marks an empty box that is not
 * rendered), the row format in force, and the box origin and size in pixels.
 */
class CursorPair
{
  int start;
  int align;
  int depth;
  int rowFormat;
  Point origin = new Point();
  Point size = new Point();
  // header/footer boxes: the page it was recorded for (-1 none), and its border style, width and
  // spacing
  int row;
  int style;
  int width;
  int spacing;

  /**
   * row starts at 0 here, not -1; a caller wanting none must set it.
   */
  CursorPair()
  {
  }

  /**
   * The Points are new objects, so moving the copy's origin or size leaves the source's unchanged.
   */
  CursorPair(CursorPair copy)
  {
    start = copy.start;
    align = copy.align;
    depth = copy.depth;
    rowFormat = copy.rowFormat;
    origin = new Point(copy.origin);
    size = new Point(copy.size);
    row = copy.row;
    style = copy.style;
    width = copy.width;
    spacing = copy.spacing;
  }
}
