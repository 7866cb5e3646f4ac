/*
 * Rectangle held as int x, y, width and height; no methods.
 */
package com.quanelix.office;

class Box4
{
  int x;
  int y;
  int width;
  int height;
}
