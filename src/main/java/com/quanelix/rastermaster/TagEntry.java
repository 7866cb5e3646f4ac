/*
 * Holds a tag entry's type byte and short count.
 */
package com.quanelix.rastermaster;

class TagEntry
{
  byte type;
  short count;
}
