/*
 * Plain holder of a kind byte, span, characters, width and span pairs.
 */
package com.quanelix.office;

class CellRow
{
  byte kind;
  short span;
  char[] text;
  int width;
  ShortPair2[] spans;
}
