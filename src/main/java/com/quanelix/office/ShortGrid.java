package com.quanelix.office;

/**
 * The row number, first and last column, height and hidden flag read from a BIFF ROW record.
 */
class ShortGrid
{
  short row;
  short firstColumn;
  short lastColumn;
  short height;
  short hidden;
}
