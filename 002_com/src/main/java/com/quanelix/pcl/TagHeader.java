package com.quanelix.pcl;

class TagHeader {
   byte rowStart;
   byte rowEnd;
   byte colStart;
   byte colEnd;
   byte flags;
   byte reserved;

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
      header.rowStart = bytes[offset + 0];
      header.rowEnd = bytes[offset + 1];
      header.colStart = bytes[offset + 2];
      header.colEnd = bytes[offset + 3];
      header.flags = bytes[offset + 4];
      header.reserved = bytes[offset + 5];
      return header;
   }
}
