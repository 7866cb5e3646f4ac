/*
 * Three short kinds and an int value, the same layout as Tag.
 */
package com.quanelix.office;

class TrackInfo
{
  short kindA;
  short kindB;
  short kindC;
  int value;
}
