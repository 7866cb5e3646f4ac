package com.quanelix.office;

/**
 * Field sizes add up to 4+1+1+9+1+4+4+1+1+2 = 28 bytes, which matches SIZE. The reads below must
 * stay in this order.
 */
class PictureInfo {
    /**
    * Size in bytes of a PictureInfo object.
    */
    public static int SIZE = 28;
    int id;
    byte type;
    byte format;
    byte[] header = new byte[9];
    byte reserved;
    int width;
    int height;
    byte scaleX;
    byte scaleY;
    short flags;

    /**
     * Parses from an entry from the byte array.
     * @param block    The bytes of the block
     * @param position Offset of the entry in block
     * @return A new PictureInfo object
     */
    public static PictureInfo fromBytes(byte[] block, int position) {
        PictureInfo pictureInfo = new PictureInfo();
        
        pictureInfo.id = doc.byte2Int(block, position);
        position += 4;

        pictureInfo.type = doc.buff2Byte(block, position);
        ++position;
        pictureInfo.format = doc.buff2Byte(block, position);
        ++position;

        for (int i = 0; i < pictureInfo.header.length; ++i) {
            pictureInfo.header[i] = doc.buff2Byte(block, position);
            ++position;
        }
        pictureInfo.reserved = doc.buff2Byte(block, position);
        ++position;

        pictureInfo.width = doc.byte2Int(block, position);
        position += 4;
        pictureInfo.height = doc.byte2Int(block, position);
        position += 4;

        pictureInfo.scaleX = doc.buff2Byte(block, position);
        ++position;
        pictureInfo.scaleY = doc.buff2Byte(block, position);
        ++position;

        pictureInfo.flags = doc.byte2Short(block, position);

        return pictureInfo;
    }
}
