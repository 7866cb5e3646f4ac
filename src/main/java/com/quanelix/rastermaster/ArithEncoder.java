/*
 * Collects encoder output; writeByte appends to a doubly linked ByteChain, where the node passed
 * as target keeps the current tail in last.
 */
package com.quanelix.rastermaster;

class ArithEncoder {
    byte[] buf = new byte[4096];
    int bufPos = 0;
    long bytesWritten;
    int bitOffset;
    int outCount;
    int flushCount;
    long totalLength;
    ByteChain chunk;

    protected static void writeByte(int value, ByteChain target) {
        ByteChain last = target.last;
        // A node stops taking bytes once used reaches 3999; a new node is then linked after it and
        // becomes the tail.
        if (last.used < 4000 - 1) {
            last.data[last.used++] = (byte) value;
        } else {
            last.next = new ByteChain();
            last.next.prev = last;
            last.next.data[last.next.used++] = (byte) value;
            target.last = last.next;
        }
    }
}
