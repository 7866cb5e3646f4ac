/*
 * Two preallocated points, an active flag, start and end indices and text bytes.
 */
package com.quanelix.office;

import java.awt.Point;

class Selection2
{
  Point anchorPoint = new Point();
  Point cursorPoint = new Point();
  boolean active;
  int startIndex;
  int endIndex;
  byte[] text;
}
