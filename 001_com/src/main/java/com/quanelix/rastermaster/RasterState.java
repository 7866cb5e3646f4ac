package com.quanelix.rastermaster;

import Snow.SnbdFileio;

class RasterState {
    int imageWidth;
    int imageHeight;
    int columns;
    int rows;
    int bitsPerPixel;
    int samplesPerPixel;
    int photometric;
    int compression;
    byte[][][] tileBuffers;
    int currentTile;
    int tileCount;
    int stripCount;
    int rowBytes;
    int pendingBits;
    int[] offsets;
    byte[] inputBuffer;
    byte[] outputBuffer;
    ChunkBuffer[][][] blockChain;
    OutputBuffer[] writers;
    int bitPos;
    ChunkBuffer currentBlock;
    SnbdFileio file;
    byte[] scratch;

    public RasterState() {
        this.bitPos = 0;
        this.tileBuffers = new byte[2][2][];
    }
}
