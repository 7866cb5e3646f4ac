/*
 * Plain holder of int fields, one byte field and an int array, without methods.
 */
package com.quanelix.rastermaster;

class ImageInfo {
    int width;
    int height;
    byte bitDepth;
    int left;
    int top;
    int right;
    int bottom;
    int rowStride;
    int[] palette;
}
