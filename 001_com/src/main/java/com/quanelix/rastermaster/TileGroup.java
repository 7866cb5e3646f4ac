package com.quanelix.rastermaster;

class TileGroup {
    int count;
    int index;
    TileEntry[] groups;

    public TileGroup(final int count, final int index, final TileEntry[] groups) {
        this.count = count;
        this.index = index;
        this.groups = groups;
    }
}
