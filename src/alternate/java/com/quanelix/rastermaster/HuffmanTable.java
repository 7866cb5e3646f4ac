/*
 * Bundle of a byte array and four int arrays, with no methods.
 */
package com.quanelix.rastermaster;

class HuffmanTable {
    byte[] codes;
    int[] maxCode;
    int[] valuePtr;
    int[] minCode;
    int[] lookup;
}
