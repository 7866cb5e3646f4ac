/*
 * Parses one glyph record from big-endian bytes into a RecordHeader. The four leading bytes
 * (format, kind, length, compression) decide the rest. Format 15 yields a data size, a glyph id
 * and copied data bytes; any other format yields orientation, tag, offsets, size and advance.
 */
package com.quanelix.pcl;

class RecordHeader {
   byte format;
   byte kind;
   byte length;
   byte compression;
   byte orientation;
   byte tag;
   short leftOffset;
   short topOffset;
   short width;
   short height;
   short deltaX;
   byte[] data;
   byte[] extra;
   short dataSize;
   short glyphId;

   static RecordHeader parseRecord(byte[] pclData, int offset) {
      RecordHeader tcd = new RecordHeader();
      tcd.format = pclData[offset++];
      tcd.kind = pclData[offset++];
      tcd.length = pclData[offset++];
      tcd.compression = pclData[offset++];
      if (15 == tcd.format) {
         // Length bytes beyond the first four are skipped, so length 6 skips 2 bytes before the
         // data size, and a length of 4 or less skips nothing.
         if (4 < tcd.length) {
            offset += tcd.length - 4;
         } else {
            tcd.extra = null;
         }

         tcd.dataSize = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.glyphId = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         // Data is copied only when dataSize exceeds 4 and dataSize - 2 bytes remain. For example,
         // dataSize 10 copies 8 bytes; otherwise data stays null.
         if (4 < tcd.dataSize && tcd.dataSize - 2 <= pclData.length - offset) {
            tcd.data = new byte[tcd.dataSize - 2];
            System.arraycopy(pclData, offset, tcd.data, 0, tcd.dataSize - 2);
         }
      } else {
         // Other formats read 16 bytes in all with no bounds check, so the array must hold them
         // from the starting offset.
         tcd.orientation = pclData[offset++];
         tcd.tag = pclData[offset++];
         tcd.leftOffset = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.topOffset = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.width = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.height = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.deltaX = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
      }

      return tcd;
   }
}
