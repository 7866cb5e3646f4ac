/*
 * Three short kinds and an int value; plain data with no methods.
 */
package com.quanelix.office;

class Tag
{
  short kindA;
  short kindB;
  short kindC;
  int value;
}
