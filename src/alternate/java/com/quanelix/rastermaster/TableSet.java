/*
 * Plain holder of ints, a byte array and two arrays of byte arrays.
 */
package com.quanelix.rastermaster;

class TableSet {
    int width;
    int height;
    int components;
    byte[] data;
    int length;
    byte[][] huffTables;
    byte[][] acTables;
}
