/*
 * Reads a 2-byte record: kind goes through WordBinary, while value is taken straight from the
 * array at a_offset + 1. Both bytes must lie inside a_buffer.
 */
package com.quanelix.office;

class ShortRecord
{
  public static int SIZE = 2;

  byte kind;
  byte value;

  public static ShortRecord read(byte[] a_buffer, int a_offset)
  {
    ShortRecord a_record = new ShortRecord();
    a_record.kind = WordBinary.buff2Byte(a_buffer, a_offset);

    a_record.value = a_buffer[(a_offset + 1)];
    return a_record;
  }
}
