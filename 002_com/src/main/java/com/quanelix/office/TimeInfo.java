package com.quanelix.office;

/**
 * read consumes 22 bytes: two ints, one short, then three ints.
 */
class TimeInfo
{
  int valueA;
  int valueB;
  short shortValue;
  long longA;
  long longB;
  long longC;

  public static TimeInfo read(byte[] data, int offset)
  {
    TimeInfo result = new TimeInfo();
    result.valueA = doc.byte2Int(data, offset);
    offset += 4;
    result.valueB = doc.byte2Int(data, offset);
    offset += 4;
    result.shortValue = doc.byte2Short(data, offset);
    offset += 2;
    // The long fields come from 4-byte reads, so they hold only sign-extended int values.
    result.longA = doc.byte2Int(data, offset);
    offset += 4;
    result.longB = doc.byte2Int(data, offset);
    offset += 4;
    result.longC = doc.byte2Int(data, offset);
    offset += 4;

    return result;
  }
}
