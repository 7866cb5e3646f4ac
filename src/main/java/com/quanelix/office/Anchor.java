/*
 * Plain data holder tying an int row and column to one TimeInfo.
 */
package com.quanelix.office;

class Anchor
{
  int row;
  int column;
  TimeInfo info;
}
