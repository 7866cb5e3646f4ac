/*
 * Plain holder of five int fields and one byte array, without behavior.
 */
package com.quanelix.rastermaster;

class ImageHeader {
    int width;
    int height;
    int rowBytes;
    int bitsCount;
    int entryCount;
    byte[] data;
}
