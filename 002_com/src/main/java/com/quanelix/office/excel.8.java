package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import java.awt.Point;

/**
 * Static readers for records held in biffContext.tailBytes. Each one starts at
 * biffContext.position, skips the first 2 bytes, and writes what it parses into fields or arrays
 * of the context. Most 16-bit fields are masked with Short.MAX_VALUE, so the stored value is never
 * negative.
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
   /**
    * Reads a 16-bit count, then that many 8-byte entries of four 16-bit values, into a new
    * namesInfo array. Returns 0, or -1 if the array reference is null after allocation.
    */
   private static int readCellRanges(BiffContext biffContext)
   {
      int i = biffContext.position;
      int result = 0;
      i+= 2;
      // Bit 15 is cleared, so the count is 0..32767. For example, raw 0xFFFF reads as 32767, not
      // -1.
      int countS = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);

      i+= 2;
      // Each entry takes four 2-byte fields. When i is already past the end, this value is
      // negative, which is why the clamp below uses Math.max.
      int available = (biffContext.tailBytes.length - i) / 8;
      // The count is trimmed to whole entries that fit in the data. For example, 30 bytes left
      // allows 3 entries, so a declared count of 10 becomes 3.
      if (countS > available) {
         countS = Math.max(available, 0);
      }
      if (null != biffContext.namesInfo) {
         biffContext.namesInfo = null;
      } 

      // A fresh array replaces any previous one on every call, so earlier entries are not kept.
      biffContext.namesInfo = new Counts[countS];
      if (null == biffContext.namesInfo) {
         return -1;
      } 
      
      // countS always equals namesInfo.length after this point, and both loops below are bounded
      // by it.
      biffContext.countS = countS;

      for (int iBlock = 0; iBlock < biffContext.countS; iBlock++) {
         biffContext.namesInfo[iBlock] = new Counts();
         biffContext.namesInfo[iBlock].countA = -1;
         biffContext.namesInfo[iBlock].countB = -1;
         biffContext.namesInfo[iBlock].countC = -1;
         biffContext.namesInfo[iBlock].countD = -1;
         biffContext.namesInfo[iBlock].countE = -1;
      }

      // Each entry consumes exactly 8 bytes. countE is not set in this loop.
      for (int iBlock = 0; iBlock < biffContext.countS; iBlock++) {
         biffContext.namesInfo[iBlock] = new Counts();
         biffContext.namesInfo[iBlock].countA = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countB = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countC = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countD = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;

         // Track the widest extent seen so far
         if (biffContext.debug) {
            // The extent is widened only when debug is set. The short cast cannot change the
            // value, because it was masked to at most 32767.
            if (biffContext.namesInfo[iBlock].countD > biffContext.sizeInfo.lastColumn) {
               biffContext.sizeInfo.lastColumn = (short) biffContext.namesInfo[iBlock].countD;
            }

         }
      }

      return result;
   } 

   /**
    * Fills boundsInfo[index] from the record. The entry must already exist, since this method does
    * not allocate it. Returns -1 and leaves the entry untouched when index is out of range or
    * there is no font.
    */
   private static int readStyleXf(BiffContext biffContext, int index)
   {
      int result = 0;
      Bounds [] extentsInfo = biffContext.boundsInfo;
      if (null == extentsInfo || index < 0 || index >= extentsInfo.length) {
         return -1;
      }
      if (null == biffContext.fontsInfo || 0 == biffContext.fontsInfo.length) {
         return -1;
      }
      int i = biffContext.position;
      i+= 2;
      extentsInfo[index].x1 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      extentsInfo[index].y1 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // Read unsigned, so raw values 32768..65535 keep their size in the scaling below.
      int unicode = readLeUnsignedShort(biffContext.tailBytes, i);
      i+= 2;
      extentsInfo[index].y2 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // Unlike the other fields, x3 is neither masked nor unsigned, so it can be negative.
      extentsInfo[index].x3 = readLeShort(biffContext.tailBytes, i);
      i+= 2;
      // Scale by the first font's value, rounded (1/256 units)
      extentsInfo[index].x2 = (short) (((unicode * biffContext.fontsInfo[0].angle) + 128) / 256);

      return result;
   }

   /**
    * Reads a string at offset i. The first byte is a character count (0..255), then a flag byte.
    * Characters are 2 bytes little-endian when the flag is nonzero, otherwise 1 byte each. The
    * result goes in returnStr[0]. A null returnStr makes the call do nothing.
    */
   private static void readUnicodeString(BiffContext biffContext, int i, String[] returnStr)
   {
      StringBuffer values = new StringBuffer();
      if (null == returnStr) {
         return;
      }

      // Cleared first so that every early return leaves null, not a value from an earlier call.
      returnStr[0]=null;
      // Both header bytes must lie inside the data.
      if (i < 0 || i + 2 > biffContext.tailBytes.length) {
         return;
      }
      // Masking keeps the count in 0..255 instead of a negative byte value.
      int quadByteCount = biffContext.tailBytes[i++] & 0xff;
      boolean isConsecutive = (0 != (biffContext.tailBytes[i++]));

      // A zero count yields null, not an empty string.
      if (quadByteCount <= 0) {
         return;
      }

      for (int j = 0; j < quadByteCount; j++) {
         char charVal;
         // Stops at the end of the data and keeps the characters read so far. For example, a count
         // of 5 with the flag set and 6 bytes left gives 3 characters.
         if (i + (isConsecutive ? 2 : 1) > biffContext.tailBytes.length) {
            break;
         }

         // Two-byte little-endian characters when the flag is set, else one byte each
         if (isConsecutive) {
            // Low byte first. For example, bytes 0x34 0x12 give the char 0x1234.
            charVal = (char) (+ (((biffContext.tailBytes[i + 1] & 0xff) << 8)
                                                + (biffContext.tailBytes[i] & 0xff)));
            i += 2;
         }

         else {
            // A single byte maps directly to a char in 0..255.
            charVal = (char) (biffContext.tailBytes[i++] & 0xff);
         }
         values.append(charVal);
      }
      
      returnStr[0] = values.toString();
   }

   /**
    * Fills blockInfo[index], which must already exist. The layout is 2 skipped bytes, a 4-byte id,
    * a 2-byte width, then a string in the readUnicodeString layout. Returns 0, or -1 when index is
    * out of range.
    */
   private static int readExternalName(BiffContext biffContext, int index)
   {
      ImageBlock [] externalNameInfo;
      externalNameInfo = biffContext.blockInfo;
      if (null == externalNameInfo || index < 0 || index >= externalNameInfo.length) {
         return -1;
      }
      int i = biffContext.position;
      i+= 2;
      // The stored id is the raw value plus 0x200. For example, raw 5 is stored as 517.
      externalNameInfo[index].id = readLeInt(biffContext.tailBytes, i) + 0x200;
      i+= 4;
      externalNameInfo[index].widthPx = readLeShort(biffContext.tailBytes, i);
      // Moves past the 2-byte width just read, to the string header.
      i+= 1 + 1;
      String [] nameStr = new  String[1];
      readUnicodeString( biffContext, i, nameStr);
      // When no string is read, pixels keeps its previous value.
      if (null != nameStr[0]) {
         // getBytes() uses the platform default charset, so characters outside ASCII may encode
         // differently from one platform to another.
         externalNameInfo[index].pixels = nameStr[0].getBytes();
      }

      return 0;
   }

   /**
    * Fills shapesInfo[index], which must already exist, from a 16-bit id and two flag bytes.
    * Returns 0, or -1 when index is out of range.
    */
   private static int readXfRecord(BiffContext biffContext, int index)
   {
      Mark [] xfRecordInfo = biffContext.shapesInfo;
      if (null == xfRecordInfo || index < 0 || index >= xfRecordInfo.length) {
         return -1;
      }
      int i = biffContext.position;
      i+= 2;
      // Only the low 11 bits are kept, giving 0..2047. For example, 0x1805 becomes 0x0005.
      xfRecordInfo[index].id = (short) (readLeShort(biffContext.tailBytes, i) & 0x07ff);
      i+= 2;
      xfRecordInfo[index].flagA = biffContext.tailBytes[i++ ];
      // Stored as the raw byte plus one, with byte wraparound. Raw 0xFF (-1) becomes 0, and 127
      // becomes -128.
      xfRecordInfo[index].flagB = (byte) (biffContext.tailBytes[i++ ] + 1);

      return 0;
   }

   /**
    * Turns paperType into a paper size in pixels and applies orientation. It then merges that with
    * the page size configured on rasterImage into mainInfo.pageSize and usesDefaultPageSize. Pixel
    * sizes are truncated: at 96 pixels per inch, 8.5 gives 816 and 11.7 gives 1123.
    */
   private static void setPaperSize(BiffContext biffContext, short paperType, short orientation)
   {
      Point paperSize = new Point();

      // This is the size used for any code not listed below, including 0.
      paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
      paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);

      // Paper dimensions in inches for each paper size code
      switch (paperType) {
         case 0x0001:
         case 0x0002:
         case 0x0012:
         case 0x0030:
         case 0x0031:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0003:
         case 0x0011:
            paperSize.x = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (17.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0004:
            paperSize.x = (int) (17.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0005:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0006:
            paperSize.x = (int) (5.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0007:
            paperSize.x = (int) (7.25 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0008:
            paperSize.x = (int) (11.7 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (16.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0009:
         case 0x000a:
         case 0x0037:
            paperSize.x = (int) (8.3 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.7 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x000b:
            paperSize.x = (int) (5.8 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.3 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x000c:
         case 0x002a:
            paperSize.x = (int) (9.8 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.9 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x000d:
            paperSize.x = (int) (6.9 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.8 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x000e:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x000f:
            paperSize.x = (int) (8.46 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (0.98 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0010:
            paperSize.x = (int) (10.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0013:
            paperSize.x = (int) (3.875 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.875 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0014:
            paperSize.x = (int) (4.125 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0015:
            paperSize.x = (int) (4.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.375 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0016:
            paperSize.x = (int) (4.75 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0017:
            paperSize.x = (int) (5.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0018:
            paperSize.x = (int) (17.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (22.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0019:
            paperSize.x = (int) (22.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (34.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001a:
            paperSize.x = (int) (34.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (44.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001b:
            paperSize.x = (int) (4.313 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.625 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001c:
            paperSize.x = (int) (6.378 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.01 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001d:
            paperSize.x = (int) (12.75 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.22 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001e:
            paperSize.x = (int) (9.01 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.75 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x001f:
            paperSize.x = (int) (4.49 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.38 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0020:
            paperSize.x = (int) (6.38 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.01 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0021:
            paperSize.x = (int) (9.8 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.9 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0022:
            paperSize.x = (int) (6.9 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.8 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0023:
            paperSize.x = (int) (4.9 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.9 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0024:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0025:
            paperSize.x = (int) (3.875 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (7.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0026:
            paperSize.x = (int) (3.625 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0027:
            paperSize.x = (int) (14.875 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0028:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0029:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x002b:
            paperSize.x = (int) (3.93 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x002c:
            paperSize.x = (int) (9.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x002d:
            paperSize.x = (int) (10.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x002e:
            paperSize.x = (int) (15.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x002f:
            paperSize.x = (int) (8.66 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.66 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0032:
         case 0x0038:
            paperSize.x = (int) (9.275 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0033:
            paperSize.x = (int) (9.275 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (15.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0034:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (18.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0035:
            paperSize.x = (int) (9.27 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.69 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0036:
            paperSize.x = (int) (8.275 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0039:
            paperSize.x = (int) (8.93 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003a:
            paperSize.x = (int) (12.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (19.17 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003b:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.69 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003c:
            paperSize.x = (int) (8.26 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003d:
            paperSize.x = (int) (5.826 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.26 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003e:
            paperSize.x = (int) (7.165 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.11 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x003f:
            paperSize.x = (int) (12.67 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (17.52 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0040:
            paperSize.x = (int) (6.85 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0041:
            paperSize.x = (int) (7.91 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.86 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0042:
            paperSize.x = (int) (16.53 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (23.34 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0043:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (16.53 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0044:
            paperSize.x = (int) (12.67 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (17.52 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0045:
            paperSize.x = (int) (7.87 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0046:
            paperSize.x = (int) (4.13 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0047:
            paperSize.x = (int) (9.45 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (13.07 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0048:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.9 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0049:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004a:
            paperSize.x = (int) (3.54 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.07 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004b:
            paperSize.x = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004c:
            paperSize.x = (int) (16.53 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.69 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004d:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.27 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004e:
            paperSize.x = (int) (8.27 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x004f:
            paperSize.x = (int) (14.33 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (10.12 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0050:
            paperSize.x = (int) (10.12 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (7.17 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0051:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (3.94 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0052:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (7.87 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0053:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.13 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0054:
            paperSize.x = (int) (13.07 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.45 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0055:
            paperSize.x = (int) (10.9 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0056:
            paperSize.x = (int) (9.25 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0057:
            paperSize.x = (int) (8.07 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (3.54 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0058:
            paperSize.x = (int) (5.04 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (7.16 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0059:
            paperSize.x = (int) (7.16 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.04 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x005a:
            paperSize.x = (int) (12.0 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x005b:
            paperSize.x = (int) (9.25 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.13 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x005c:
            paperSize.x = (int) (4.13 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x005d:
            paperSize.x = (int) (5.75 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.46 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x005e:
         case 0x005f:
            paperSize.x = (int) (3.82 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.94 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0060:
            paperSize.x = (int) (4.01 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.5 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0061:
            paperSize.x = (int) (4.01 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.93 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0062:
            paperSize.x = (int) (4.92 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.93 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0063:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.19 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0064:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (8.66 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0065:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0066:
            paperSize.x = (int) (6.3 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0067:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.16 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0068:
            paperSize.x = (int) (9.02 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.76 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0069:
            paperSize.x = (int) (12.76 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (18.03 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x006a:
            paperSize.x = (int) (8.46 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (5.75 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x006b:
         case 0x006c:
            paperSize.x = (int) (5.94 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (3.82 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x006d:
            paperSize.x = (int) (6.5 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.02 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x006e:
            paperSize.x = (int) (6.93 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.02 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x006f:
            paperSize.x = (int) (6.93 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.92 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0070:
            paperSize.x = (int) (8.19 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.33 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0071:
            paperSize.x = (int) (8.66 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.33 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0072:
            paperSize.x = (int) (9.05 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0073:
            paperSize.x = (int) (9.05 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (6.3 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0074:
            paperSize.x = (int) (12.17 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0075:
            paperSize.x = (int) (12.76 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (9.02 * biffContext.mainInfo.pixelsPerInch);
            break;

         case 0x0076:
            paperSize.x = (int) (18.03 * biffContext.mainInfo.pixelsPerInch);
            paperSize.y = (int) (12.76 * biffContext.mainInfo.pixelsPerInch);
            break;
      }

      // Swap width and height unless the portrait flag is set
      if (0 == (orientation & 2)) {
         // For example, 816 x 1056 becomes 1056 x 816. The swap happens before the merge below, so
         // the configured minimum is compared against the rotated size.
         int tmp = paperSize.x;
         paperSize.x = paperSize.y;
         paperSize.y = tmp;
      }

      // A negative configured page size means "use the document's paper size"
      if (0.0 > biffContext.rasterImage.getOfficePagesizeX()) {
         // Width comes from the paper. Height is decided separately by the configured Y value.
         biffContext.mainInfo.pageSize.x = paperSize.x;
         if (0.0 > biffContext.rasterImage.getOfficePagesizeY()) {
            biffContext.mainInfo.pageSize.y = paperSize.y;
         }

         else {
            // For example, a configured Y of 14.0 at 96 pixels per inch gives 1344.
            biffContext.mainInfo.pageSize.y = (int) (biffContext.rasterImage
                                                .getOfficePagesizeY() * biffContext.mainInfo.pixelsPerInch);
         }

         biffContext.mainInfo.usesDefaultPageSize = true;
      }

      else {
         // With a non-negative configured width, each dimension becomes the larger of the
         // configured size and the paper size. For example, configured 8.5 (816) against a rotated
         // paper width of 1056 gives 1056.
         biffContext.mainInfo.pageSize.x = (int) (biffContext.rasterImage
                                             .getOfficePagesizeX() * biffContext.mainInfo.pixelsPerInch);

         if (paperSize.x > biffContext.mainInfo.pageSize.x) {
            biffContext.mainInfo.pageSize.x = paperSize.x;
         }

         biffContext.mainInfo.pageSize.y = (int) (biffContext.rasterImage
                                             .getOfficePagesizeY() * biffContext.mainInfo.pixelsPerInch);

         if (paperSize.y > biffContext.mainInfo.pageSize.y) {
            biffContext.mainInfo.pageSize.y = paperSize.y;
         }

         // This is an exact double comparison. Only a configuration of exactly 8.5 by 11.0 marks
         // the page as default, even when the paper enlarged the page.
         if ((8.5 == biffContext.rasterImage.getOfficePagesizeX()) &&
                  (11.0 == biffContext.rasterImage.getOfficePagesizeY())) {
            biffContext.mainInfo.usesDefaultPageSize = true;
         }

         else {
            biffContext.mainInfo.usesDefaultPageSize = false;
         }
      }
   }

   /**
    * Reads a page setup record. paperType is at +2 and orientation at +12, relative to position.
    * The header margin double is at +18 and the footer margin double at +26. Always returns 0.
    */
   private static int readPageSetup(BiffContext biffContext)
   {
      int result = 0;
      int i = biffContext.position;
      i+= 2;
      short paperType = readLeShort(biffContext.tailBytes, i);
      i+= 2;
      i+= 8;
      short orientation = readLeShort(biffContext.tailBytes, i);

      // Paper size is applied only when debug is off. The margins below are read either way.
      if (!biffContext.debug) {
         setPaperSize(biffContext, paperType, orientation);
      }

      i+= 6;
      // Inches are converted to pixels by truncation. For example, 0.5 at 96 pixels per inch gives
      // 48.
      biffContext.mainInfo.headerMargin = (int) (readLeDouble( biffContext.tailBytes, i) * biffContext.mainInfo.pixelsPerInch);
      i+= 8;
      biffContext.mainInfo.footerMargin = (int) (readLeDouble( biffContext.tailBytes, i) * biffContext.mainInfo.pixelsPerInch);
      i+= 8;

      return result;
   }

   /**
    * Reads the row and column bounds into sizeInfo. The column field starts at +10 for 32-bit rows
    * and at +6 for the 1280 layout.
    */
   private static void readDimensions(BiffContext biffContext)
   {
      int i = biffContext.position;
      i+= 2;
      // Row bounds are 32-bit except in the 1280 format, where they are 16-bit
      if (biffContext.resolution != 1280) {
         // Clearing the sign bit keeps rows in 0..2^31-1.
         biffContext.sizeInfo.firstRow = (readLeInt(biffContext.tailBytes, i) & Integer.MAX_VALUE);
         i+= 4;
         biffContext.sizeInfo.lastRow = (readLeInt(biffContext.tailBytes, i) & Integer.MAX_VALUE);
         i+= 4;
      }

      else {
         // Bit 15 is cleared, so these rows are 0..32767.
         biffContext.sizeInfo.firstRow = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.sizeInfo.lastRow = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
      }

      biffContext.sizeInfo.firstColumn = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // lastColumn is not read from the record. It starts at 0 and the 2 bytes that follow are
      // skipped.
      biffContext.sizeInfo.lastColumn = 0;
      i+= 2;
   }

}
