/*
 * Start and end ints of a range, zero until set.
 */
package com.quanelix.office;

class Range2
{
  int start;
  int end;
}
