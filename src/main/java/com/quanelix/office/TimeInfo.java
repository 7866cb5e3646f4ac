/*
 * Parses a 22-byte record: two ints, a short, then three four-byte values stored as longs.
 */
package com.quanelix.office;

class TimeInfo
{
  int valueA;
  int valueB;
  short shortValue;
  long longA;
  long longB;
  long longC;

  /**
   * From offset 0: valueA takes bytes 0-3, valueB 4-7, shortValue 8-9, longA 10-13, longB 14-17
   * and longC 18-21; the longs are filled from byte2Int.
   */
  public static TimeInfo read(byte[] data, int offset)
  {
    TimeInfo result = new TimeInfo();
    result.valueA = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.valueB = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.shortValue = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.longA = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.longB = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.longC = WordBinary.byte2Int(data, offset);
    offset += 4;

    return result;
  }
}
