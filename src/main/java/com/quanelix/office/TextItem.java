/*
 * One item of text to draw. It has a 1024-byte text buffer with the used length, a font, size,
 * offset and position, and a colour that is black by default.
 */
package com.quanelix.office;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

class TextItem
{
  byte[] text;
  int length;
  Font font;
  int size;
  DoublePoint offset;
  Point position;
  Color color;

  TextItem()
  {
    this.size = 0;

    this.text = new byte[1024];

    this.length = 0;

    this.offset = new DoublePoint(0.0D, 0.0D);

    this.font = null;

    this.position = new Point();

    this.color = Color.black;
  }
}
