/*
 * Decodes a binary font descriptor into a FontHeader by reading big-endian 16-bit fields, single
 * bytes, a four-byte checksum and a 16-byte panose block at fixed positions. The layout forks on
 * formatCode. Value 15 adds x bounds, a size count and two flag bytes, then walks the
 * length-prefixed segments that follow to find an embedded TrueType font and copy each glyph's
 * advance width from its horizontal metrics. Any other value reads y bounds and stops. Instances
 * come only from parseFontDescriptor because the constructor is private, and the inherited
 * RecordHeader fields are not set here.
 */
package com.quanelix.pcl;

import org.apache.fontbox.ttf.HorizontalMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;

import java.io.IOException;

class FontHeader extends RecordHeader {
   short headerLength;
   byte formatCode;
   byte orientation;
   byte unit;
   byte spacing;
   short pitch;
   short fontHeight;
   short fontWidth;
   byte weight;
   byte style;
   short xHeight;
   short descent;
   short ascent;
   short minWidth;
   byte fontType;
   byte dataFlag;
   byte embedding;
   byte sign;
   byte fillFlag;
   byte clipFlag;
   byte reserved1;
   byte reserved2;
   byte spaceFlag;
   byte heightFlag;
   short underlineDistance;
   short underlineThickness;
   short textHeight;
   short textWidth;
   byte reserved3;
   byte charSet;
   short fontId;
   int checksum;
   byte[] panose = new byte[16];
   short yMin;
   short yMax;
   short xMin;
   short xMax;
   short sizeCount;
   byte bitmapFlag;
   byte fontClass;
   int[] advanceWidths;

   /**
    * Precondition: at least 68 bytes from offset, or 72 when formatCode is 15, because the fixed
    * part is read without bounds checks and a short array throws ArrayIndexOutOfBoundsException.
    * Each 16-bit field is read high byte first and narrowed to short, so bytes 0x01 0x2C give 300
    * and bytes 0xFF 0xFE give -2.
    */
   static FontHeader parseFontDescriptor(byte[] pclData, int offset) {
      FontHeader fd = new FontHeader();
      fd.headerLength = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.formatCode = pclData[offset++];
      fd.orientation = pclData[offset++];
      fd.unit = pclData[offset++];
      fd.spacing = pclData[offset++];
      fd.pitch = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.fontHeight = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.fontWidth = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.weight = pclData[offset++];
      fd.style = pclData[offset++];
      fd.xHeight = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.descent = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.ascent = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.minWidth = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.fontType = pclData[offset++];
      fd.dataFlag = pclData[offset++];
      fd.embedding = pclData[offset++];
      fd.sign = pclData[offset++];
      fd.fillFlag = pclData[offset++];
      fd.clipFlag = pclData[offset++];
      fd.reserved1 = pclData[offset++];
      fd.reserved2 = pclData[offset++];
      fd.spaceFlag = pclData[offset++];
      fd.heightFlag = pclData[offset++];
      fd.underlineDistance = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.underlineThickness = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.textHeight = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.textWidth = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.reserved3 = pclData[offset++];
      fd.charSet = pclData[offset++];
      fd.fontId = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
      offset += 2;
      fd.checksum = ((pclData[offset] & 255) << 8) | (pclData[offset + 1] & 255) | (pclData[offset + 2] & 255) | (pclData[offset + 3] & 255);
      offset += 4;
      fd.panose = new byte[16];
      System.arraycopy(pclData, offset, fd.panose, 0, 16);
      offset += 16;
      // Format 15 puts x bounds, a size count and two flag bytes after the panose block, so its
      // fixed part ends 72 bytes past the starting offset.
      if (15 == fd.formatCode) {
         fd.xMin = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         fd.xMax = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         fd.sizeCount = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         fd.bitmapFlag = pclData[offset++];
         fd.fontClass = pclData[offset++];
         boolean end = false;
         // The segment scan starts the inherited length field's count of bytes past the fixed
         // part. The pc >= 0 test keeps a negative start from indexing the array.
         int pc = offset + fd.length;

         // Walk the segments until the embedded TrueType segment has been read
         while(!end && pc >= 0 && pc + 4 <= pclData.length) {
            // Each segment is a 2-byte type and a 2-byte unsigned size followed by that many
            // bytes. For example, a size of 0x0010 moves pc 16 bytes on to the next segment
            // header.
            short segtype = (short)(((short)((pclData[pc] & 255) << 8)) + (short)(pclData[pc + 1] & 255));
            pc += 2;
            int segsize = ((pclData[pc] & 255) << 8) | (pclData[pc + 1] & 255);
            pc += 2;
            // A size that runs past the array ends the scan, leaving advanceWidths null.
            if (segsize > pclData.length - pc) {
               break;
            }
            switch (segtype) {
               case 18260:
                  end = true;
                  // Copies only this segment so the parser sees just the font bytes.
                  byte[] segbuf = new byte[segsize];
                  System.arraycopy(pclData, pc, segbuf, 0, segsize);
                  pc += segsize;
                  // the segment is an embedded sfnt that may lack tables a stand-alone font needs
                  TTFParser tp = new TTFParser(true);
                  // The parsed font is closed when the block ends. advanceWidths gets one entry
                  // per glyph index, and stays null if the font has no horizontal metrics table.
                  try (TrueTypeFont ttf = tp.parse(new RandomAccessReadBuffer(segbuf))) {
                     HorizontalMetricsTable hmtx = ttf.getHorizontalMetrics();
                     if (hmtx != null) {
                        fd.advanceWidths = new int[ttf.getNumberOfGlyphs()];
                        for (int g = 0; g < fd.advanceWidths.length; g++) {
                           fd.advanceWidths[g] = hmtx.getAdvanceWidth(g);
                        }
                     }
                  } catch (IOException e) {
                     // A parse failure is only printed; the descriptor is still returned, with
                     // advanceWidths null.
                     e.printStackTrace();
                  }
                  break;
               default:
                  pc += segsize;
            }
         }
      } else {
         // Other formats end with y bounds, so their fixed part is 68 bytes and no segments are
         // read.
         fd.yMin = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         fd.yMax = (short)(((short)((pclData[offset] & 255) << 8)) + (short)(pclData[offset + 1] & 255));
         offset += 2;
      }

      return fd;
   }

   private FontHeader() {
   }
}
