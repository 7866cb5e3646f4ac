/*
 * Groups an int index with two bytes, set by the constructor but left non-final and writable.
 */
package com.quanelix.rastermaster;

class PixelTriple {
    int index;
    byte first;
    byte second;

    public PixelTriple(final int index, final byte first, final byte second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }
}
