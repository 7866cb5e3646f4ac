/*
 * Parses a fixed-layout record from a byte array through the WordBinary helpers. It reads five
 * header bytes (version, a 2-byte length, flags and level), then either the names, fonts and text
 * areas or, in fixed mode, a raw extra area. The arrays are sized once in the constructor, and
 * read overwrites them in place, so bytes beyond the new count keep their earlier values.
 */
package com.quanelix.office;

class DocRecord
{
  public static int SIZE = 105;

  byte kind;
  byte version;
  short length;
  byte flags;
  byte level;
  byte[] names;
  byte[] fonts;
  byte[] text;
  byte[] extra;

  DocRecord() {
    this.names = new byte[10];
    this.fonts = new byte[24];
    this.text = new byte[65];
    this.extra = new byte[32];
  }

  // In fixed mode a_size bytes (capped to the extra buffer) go to extra; otherwise names, fonts and the
  // remaining bytes of the record (capped to the text buffer) are read.
  public void read(byte[] a_buffer, int a_offset, int a_size, boolean a_fixed) {
    // pos walks forward from a_offset. kind is not set by this method.
    int pos = a_offset;
    this.version = WordBinary.buff2Byte(a_buffer, pos);
    pos++;

    this.length = WordBinary.byte2Short(a_buffer, pos);
    pos += 2;

    this.flags = WordBinary.buff2Byte(a_buffer, pos);

    pos++;

    this.level = WordBinary.buff2Byte(a_buffer, pos);

    pos++;

    if (!a_fixed)
    {
      for (int a_index = 0; a_index < this.names.length; a_index++) {
        this.names[a_index] = WordBinary.buff2Byte(a_buffer, pos);

        pos++;
      }

      for (int a_index = 0; a_index < this.fonts.length; a_index++) {
        this.fonts[a_index] = WordBinary.buff2Byte(a_buffer, pos);

        pos++;
      }

      // By this point pos - a_offset is 39 (5 header bytes, 10 names and 24 fonts), so the count
      // is a_size - 40. For a_size 105 (SIZE) that gives 65, which fills the text buffer exactly.
      // Any a_size of 40 or less gives zero or a negative count, and no text is read.
      int a_count = a_size - pos + a_offset - 1;
      if (a_count > this.text.length) {
        a_count = this.text.length;
      }
      for (int a_index = 0; a_index < a_count; a_index++) {
        this.text[a_index] = WordBinary.buff2Byte(a_buffer, pos);

        pos++;
      }
    } else {
      // Fixed mode starts at a_offset + 5, right after the header. The whole a_size is taken as
      // the count, capped at 32.
      int a_count = a_size;
      if (a_count > this.extra.length) {
        a_count = this.extra.length;
      }
      for (int a_index = 0; a_index < a_count; a_index++) {
        this.extra[a_index] = WordBinary.buff2Byte(a_buffer, pos);

        pos++;
      }
    }
  }
}
