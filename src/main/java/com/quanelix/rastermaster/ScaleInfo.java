/*
 * Holds horizontal and vertical scale factors plus a separator character.
 */
package com.quanelix.rastermaster;

class ScaleInfo
{
  double scaleX;
  double scaleY;
  char separator;
}
