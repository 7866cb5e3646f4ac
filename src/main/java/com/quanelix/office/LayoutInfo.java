/*
 * Four short edges, a size, three style bytes and a visibility flag.
 */
package com.quanelix.office;

class LayoutInfo
{
  short left;
  short top;
  short right;
  short bottom;
  int size;
  byte styleA;
  byte styleB;
  boolean visible;
  byte styleC;
}
