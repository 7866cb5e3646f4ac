/*
 * Six shorts forming three x/y pairs; plain data with no methods.
 */
package com.quanelix.office;

class Bounds
{
  short x1;
  short y1;
  short x2;
  short y2;
  short x3;
  short y3;
}
