/*
 * Two shorts. The copy constructor takes both values from another pair.
 */
package com.quanelix.office;

class ShortPair
{
  short first;
  short second;

  ShortPair()
  {
    this.first = 0;

    this.second = 0;
  }

  ShortPair(ShortPair a_pair)
  {
    this.first = a_pair.first;

    this.second = a_pair.second;
  }
}
