/*
 * Plain holder of four int fields and a byte array, without methods.
 */
package com.quanelix.rastermaster;

class BlockInfo {
    int width;
    int height;
    int depth;
    int stride;
    byte[] data;
}
