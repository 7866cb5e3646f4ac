/*
 * Two int starts with an array of short values; no methods.
 */
package com.quanelix.office;

class Sequence
{
  int startA;
  int startB;
  short[] values;
}
