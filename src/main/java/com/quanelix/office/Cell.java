/*
 * Plain holder of left and top shorts, bytes, four sizes and a visibility flag.
 */
package com.quanelix.office;

class Cell
{
  short left;
  short top;
  byte[] bytes;
  int sizeA;
  int sizeB;
  int sizeC;
  int sizeD;
  boolean visible;
}
