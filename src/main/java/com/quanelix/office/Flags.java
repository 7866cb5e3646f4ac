/*
 * Four byte fields. third starts at 1 and the others at 0.
 */
package com.quanelix.office;

class Flags
{
  byte first = 0;
  byte second = 0;
  byte third = 1;
  byte fourth = 0;
}
