/*
 * Two plain int fields, zero until set.
 */
package com.quanelix.office;

class IntPair
{
  int first;
  int second;
}
