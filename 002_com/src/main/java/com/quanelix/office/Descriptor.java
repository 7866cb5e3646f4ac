package com.quanelix.office;

/**
 * Nine consecutive shorts, 18 bytes, matching SIZE.
 */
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
   * Reads 18 bytes from offset; the caller's offset is not advanced.
   */
  public static Descriptor read(byte[] data, int offset)
  {
    Descriptor result = new Descriptor();
    result.kindA = doc.byte2Short(data, offset);
    offset += 2;
    result.kindB = doc.byte2Short(data, offset);
    offset += 2;
    result.widthA = doc.byte2Short(data, offset);
    offset += 2;
    result.widthB = doc.byte2Short(data, offset);
    offset += 2;
    result.heightA = doc.byte2Short(data, offset);
    offset += 2;
    result.heightB = doc.byte2Short(data, offset);
    offset += 2;
    result.extras[0] = doc.byte2Short(data, offset);
    offset += 2;
    result.extras[1] = doc.byte2Short(data, offset);
    offset += 2;
    result.extras[2] = doc.byte2Short(data, offset);

    return result;
  }
}
