/*
 * Row and column counts with an array of CellRow entries.
 */
package com.quanelix.office;

class TableInfo
{
  int rowCount;
  int colCount;
  CellRow[] rows;
}
