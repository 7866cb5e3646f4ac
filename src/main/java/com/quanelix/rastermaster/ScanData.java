/*
 * Field holder with no methods, pairing byte and short arrays with two Huffman tables, two code
 * arrays and block counters.
 */
package com.quanelix.rastermaster;

class ScanData {
    int dataLength;
    byte[] bytes;
    short[] shortsA;
    short[] shortsB;
    short sample;
    short quant;
    int count;
    HuffmanTable dcTable;
    HuffmanTable acTable;
    CodeEntry[] dcCodes;
    CodeEntry[] acCodes;
    int blockIndex;
    int blockRow;
    int blockCol;
    int blockCount;
    int blockSize;
}
