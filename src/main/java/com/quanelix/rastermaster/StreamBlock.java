/*
 * Plain holder of a long position, two ints, a byte array and a length field.
 */
package com.quanelix.rastermaster;

class StreamBlock {
    long position;
    int blockWidth;
    int blockHeight;
    byte[] payload;
    int payloadLength;
}
