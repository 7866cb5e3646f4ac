package com.quanelix.pcl;

/**
 * Six header bytes in fixed order, with no validation. 17005 reads them at argBuf offset 2, so
 * offset + 5 must lie inside bytes.
 */
class TagHeader {
   byte colorSpace;
   byte encodingMode;
   byte bitsPerIndex;
   byte bitsRed;
   byte bitsGreen;
   byte bitsBlue;

   /**
    * Reads six consecutive header bytes.
    * 
    * @param bytes
    *           source data
    * @param offset
    *           position of the first header byte
    * @return TagHeader
    */
   static TagHeader parse(byte[] bytes, int offset) {
      TagHeader header = new TagHeader();
      header.colorSpace = bytes[offset + 0];
      header.encodingMode = bytes[offset + 1];
      header.bitsPerIndex = bytes[offset + 2];
      header.bitsRed = bytes[offset + 3];
      header.bitsGreen = bytes[offset + 4];
      header.bitsBlue = bytes[offset + 5];
      return header;
   }
}
