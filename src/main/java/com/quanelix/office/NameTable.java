/*
 * Final holder of a name, two counts, ShortPair2 pairs and an index.
 */
package com.quanelix.office;

final class NameTable
{
  String name;
  int countA;
  int countB;
  ShortPair2[] pairs;
  int index;
}
