package com.quanelix.rastermaster;

/**
 * Header of a following Image Picture Data record of a MO:DCA page: record length, introducer
 * and the image data tag and length.
 */
class ShortHeaderBlock {
    short recordLength;
    int introducer;
    int dataTag;
    short dataLength;
}
