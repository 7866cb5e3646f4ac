/*
 * Plain holder of a short id, an int length, a byte array and an offset.
 */
package com.quanelix.rastermaster;

class Segment {
    short id;
    int length;
    byte[] bytes;
    int offset;
}
