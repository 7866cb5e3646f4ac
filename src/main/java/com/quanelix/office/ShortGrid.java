package com.quanelix.office;

/**
 * Five shorts, all zero by default.
 */
class ShortGrid
{
  short v1;
  short v2;
  short v3;
  short v4;
  short v5;
}
