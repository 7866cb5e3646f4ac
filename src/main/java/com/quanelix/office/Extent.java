/*
 * Parses one fixed 16-byte record of four consecutive ints.
 */
package com.quanelix.office;

class Extent
{
  public static int SIZE = 16;
  int first;
  int second;
  int third;
  int fourth;

  /**
   * Reads first to fourth at offset, +4, +8 and +12; offset is local, so callers step by SIZE.
   */
  public static Extent read(byte[] data, int offset)
  {
    Extent result = new Extent();
    result.first = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.second = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.third = WordBinary.byte2Int(data, offset);
    offset += 4;
    result.fourth = WordBinary.byte2Int(data, offset);

    return result;
  }
}
