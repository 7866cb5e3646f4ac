/*
 * Two shorts, start and end; read takes them from four consecutive bytes.
 */
package com.quanelix.office;

class Span
{
  short start;
  short end;

  public static Span read(byte[] data, int offset)
  {
    Span result = new Span();
    result.start = WordBinary.byte2Short(data, offset);
    offset += 2;
    result.end = WordBinary.byte2Short(data, offset);
    return result;
  }
}
