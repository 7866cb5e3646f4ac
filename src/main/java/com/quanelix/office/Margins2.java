/*
 * Final holder of four short edges plus a short gap; no methods.
 */
package com.quanelix.office;

final class Margins2
{
  short left;
  short top;
  short right;
  short bottom;
  short gap;
}
