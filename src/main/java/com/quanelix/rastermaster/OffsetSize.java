/*
 * Pairs two int fields, offset and size, with no methods; both start at zero.
 */
package com.quanelix.rastermaster;

class OffsetSize {
    int offset;
    int size;
}
