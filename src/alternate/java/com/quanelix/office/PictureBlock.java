/*
 * Holds picture parts: info, data, palette and mask bytes with lengths.
 */
package com.quanelix.office;

class PictureBlock {
    PictureInfo info;
    int size;
    byte[] data;
    int dataLen;
    byte[] palette;
    int paletteLen;
    byte[] mask;
    int maskLen;
    byte[] extra;
    short count;
    byte[] trailer;
}
