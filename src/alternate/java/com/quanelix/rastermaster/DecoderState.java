/*
 * Shared decoder state with no methods or initializers: Huffman tables, scan data, byte and short
 * buffers, counters and headers all start null or zero until some caller assigns them, so each
 * must be set before it is read.
 */
package com.quanelix.rastermaster;

class DecoderState {
    HuffmanTable dcLumaTable;
    HuffmanTable acLumaTable;
    HuffmanTable dcChromaTable;
    HuffmanTable acChromaTable;
    HuffmanTable dcAltTable;
    HuffmanTable acAltTable;
    HuffmanTable extraTable;

    ScanData blockLuma;
    ScanData blockChroma;
    ScanData blockCb;
    ScanData blockCr;

    byte[] scanBuffer;
    byte[] outBuffer;
    byte[] rowBuffer;
    byte[] prevBuffer;
    byte[] tempBuffer;

    int width;
    int height;
    byte[] palette;

    int restartInterval;

    short[] quantLuma;
    short[] quantChroma;
    short[] quantCb;
    short[] quantCr;
    short[] zigzag;

    int[] coefficients;

    FrameHeader frameHeader;
    FrameInfo frameInfo;
    ContextState scanHeader;

    int mcuCount;
    int mcuRows;
    int mcuCols;

    byte[] pixelData;

    byte[] rgbBuffer;
    byte[] outputBuffer2;

    int sampleX, sampleY, maxH, maxV;

    TableSet jpegTables;
}
