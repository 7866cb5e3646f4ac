/*
 * Five int counters held together; plain data with no methods.
 */
package com.quanelix.office;

class Counts
{
  int countA;
  int countB;
  int countC;
  int countD;
  int countE;
}
