package com.quanelix.rastermaster;

/**
 * First Image Picture Data record of a MO:DCA page: the record header, the IOCA begin segment,
 * image content, size, encoding and IDE size parameters and the image data tag.
 */
class ImageHeaderBlock {
    short recordLength;
    int introducer;
    int segmentTag;
    byte contentTag;
    byte contentLength;
    byte contentValue;
    byte sizeTag;
    byte sizeLength;
    byte unitBase;
    short xResolution;
    short yResolution;
    short width;
    short height;
    byte encodingTag;
    byte encodingLength;
    byte compressionId;
    byte recordingId;
    byte bitOrder;
    byte idSizeTag;
    byte idSizeLength;
    byte idSize;
    short dataTag;
    /**
     * Signed short: data lengths above 32767 read as negative unless masked with 0xffff.
     */
    short dataLength;
}
