/*
 * Parses one fixed 18-byte record of nine consecutive shorts into named fields.
 */
package com.quanelix.office;

class Descriptor
{
  public static int SIZE = 18;

  short kindA;
  short kindB;
  short widthA;
  short widthB;
  short heightA;
  short heightB;
  short[] extras = new short[3];

  /**
   * Fields are taken in declaration order, two bytes apart. From offset 100, kindA starts at 100,
   * heightB at 110 and the extras at 112, 114 and 116, so the last byte read is 117. offset is a
   * local copy, so the caller advances by SIZE.
   */
  public static Descriptor read(byte[] data, int offset)
  {
    Descriptor result = new Descriptor();
    result.kindA = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.kindB = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.widthA = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.widthB = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.heightA = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.heightB = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.extras[0] = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.extras[1] = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.extras[2] = WordBinary.byte2Short(data, offset);

    return result;
  }
}
