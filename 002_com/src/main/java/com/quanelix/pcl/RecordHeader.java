package com.quanelix.pcl;

class RecordHeader {
   byte type;
   byte kind;
   byte length;
   byte flag;
   byte layer;
   byte tag;
   short width;
   short height;
   short stride;
   short xOffset;
   short yOffset;
   byte[] payload;
   byte[] extra;
   short marker;
   short count;

   static RecordHeader parseRecord(byte[] pclData, int offset) {
      RecordHeader tcd = new RecordHeader();
      tcd.type = pclData[offset++];
      tcd.kind = pclData[offset++];
      tcd.length = pclData[offset++];
      tcd.flag = pclData[offset++];
      if (15 == tcd.type) {
         if (4 < tcd.length) {
            offset += tcd.length - 4;
         } else {
            tcd.extra = null;
         }

         tcd.marker = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.count = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         if (4 < tcd.marker && tcd.marker - 2 <= pclData.length - offset) {
            tcd.payload = new byte[tcd.marker - 2];
            System.arraycopy(pclData, offset, tcd.payload, 0, tcd.marker - 2);
         }
      } else {
         tcd.layer = pclData[offset++];
         tcd.tag = pclData[offset++];
         tcd.width = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.height = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.stride = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.xOffset = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
         offset += 2;
         tcd.yOffset = (short)(((short)(pclData[offset] & 255) << 8) + (short)(pclData[offset + 1] & 255));
      }

      return tcd;
   }
}
