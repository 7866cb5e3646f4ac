/*
 * Plain holder for a position, a kind byte, a length and raw payload bytes.
 */
package com.quanelix.office;

class Chunk {
    int left;
    int top;
    byte kind;
    int length;
    byte[] payload;
}
