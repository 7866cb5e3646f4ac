/*
 * Int cx and cy with two short unit fields; no methods.
 */
package com.quanelix.office;

class SizeInfo
{
  int cx;
  int cy;
  short unitA;
  short unitB;
}
