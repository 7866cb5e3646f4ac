/*
 * Parses one fixed 20-byte record of two shorts and four ints.
 */
package com.quanelix.office;

class ColorInfo
{
  static int SIZE = 20;
  short typeA;
  short typeB;
  int[] values = new int[4];

  /**
   * Reads typeA, typeB, then values[0..3] at offset+4, +8, +12 and +16; offset is local, so
   * callers step by SIZE themselves.
   */
  public static ColorInfo read(byte[] data, int offset)
  {
    ColorInfo result = new ColorInfo();
    result.typeA = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.typeB = WordBinary.byte2Short(data, offset);
    offset += 2;
    for (int i = 0; i < 4; i++) {
      result.values[i] = WordBinary.byte2Int(data, offset);
      offset += 4;
    }

    return result;
  }
}
