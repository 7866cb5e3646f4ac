/*
 * Splits a byte range into consecutive 16-byte entries, each made of four shorts followed by up to
 * eight reserved bytes.
 */
package com.quanelix.office;

class DirEntry
{
  private static int SIZE = 16;

  short prevSibling;

  short nextSibling;

  short childId;

  byte[] reserved = new byte[8];
  short entryFlags;

  public static DirEntry[] readEntries(byte[] data, int offset, int length)
  {
    // The entry count rounds up. For length 24 it is (24+15)/16 = 2: the first entry uses 16
    // bytes, leaving 8, and the second reads its four shorts, leaving 0, so its reserved bytes
    // stay 0.
    int i = (length + SIZE - 1) / SIZE;
    DirEntry[] entries = new DirEntry[i];

    for (int j = 0; j < entries.length; j++) {
      entries[j] = new DirEntry();
      entries[j].prevSibling = WordBinary.byte2Short(data, offset);
      offset += 2; length -= 2;
      entries[j].nextSibling = WordBinary.byte2Short(data, offset, false);
      offset += 2; length -= 2;
      entries[j].childId = WordBinary.byte2Short(data, offset);
      offset += 2; length -= 2;
      // entryFlags comes from bytes 6-7 of each entry, before the reserved bytes, though the field
      // is declared after them.
      entries[j].entryFlags = WordBinary.byte2Short(data, offset);
      offset += 2; length -= 2;

      for (int k = 0; (k < 8) && (0 < length); k++) {
        entries[j].reserved[k] = WordBinary.buff2Byte(data, offset);
        offset++;
        length--;
      }
    }
    return entries;
  }
}
