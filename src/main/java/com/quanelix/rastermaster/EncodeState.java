package com.quanelix.rastermaster;

import Snow.SnbdFileio;

/**
 * State of one JBIG encoding (image, layers and stripes, per plane coders and the chains of
 * coded bytes per stripe, layer and plane).
 */
class EncodeState {
    int width;
    int height;
    int planes;
    int layers;
    int lowestLayer;
    int highestLayer;
    int stripeHeight;
    int stripes;
    int maxMoves;
    int reserved;
    /** progression order bits */
    int options;
    /** option bits (TPDON, TPBON, DPON, DELAY_AT ...) */
    int flags;
    byte[][][] tileBuffers;
    int currentTile;
    int writerBase;
    int[] offsets;
    byte[] template;
    byte[] pixelTable;
    ByteChain[][][] blockChain;
    /**
     * One coder for each plane.
     */
    ArithEncoder[] writers;
    ByteChain currentBlock;
    SnbdFileio file;
    byte[] scratch;

    public EncodeState() {
        this.currentTile = 0;
        // Two slots of one entry each; the inner byte arrays stay null until assigned.
        this.tileBuffers = new byte[2][1][];
    }
}
