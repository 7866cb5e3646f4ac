/*
 * Four short values and two longs; plain data with no methods.
 */
package com.quanelix.office;

class StreamInfo
{
  short valueA;
  short valueB;
  short valueC;
  long longA;
  long longB;
  short valueD;
}
