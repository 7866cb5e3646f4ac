/*
 * Binds a count, an index and a HuffmanLine array; the constructor stores the array reference
 * itself.
 */
package com.quanelix.rastermaster;

class TileGroup {
    int count;
    int index;
    HuffmanLine[] groups;

    public TileGroup(final int count, final int index, final HuffmanLine[] groups) {
        this.count = count;
        this.index = index;
        this.groups = groups;
    }
}
