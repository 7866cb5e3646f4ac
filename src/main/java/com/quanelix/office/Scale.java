/*
 * Three short units and a double factor; plain data with no methods.
 */
package com.quanelix.office;

class Scale
{
  short unitA;
  short unitB;
  short unitC;
  double factor;
}
