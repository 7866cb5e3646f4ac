/*
 * Two shorts, first and second; plain data without methods.
 */
package com.quanelix.office;

class ShortPair2
{
  short first;
  short second;
}
