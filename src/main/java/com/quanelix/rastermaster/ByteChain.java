/*
 * Links 4000-byte buffers into a chain through next, prev and last; obtain lazily creates one
 * shared static node and returns it, while release drops that node and returns null.
 */
package com.quanelix.rastermaster;

class ByteChain {
    private static ByteChain pool = null;
    byte[] data;
    int used;
    ByteChain next;
    ByteChain prev;
    ByteChain last;

    public static ByteChain release() {
        if (ByteChain.pool != null) {
            ByteChain.pool = null;
        }
        return ByteChain.pool;
    }

    public static ByteChain obtain() {
        if (null == ByteChain.pool) {
            ByteChain.pool = new ByteChain();
        }
        return ByteChain.pool;
    }

    public ByteChain() {
        this.data = new byte[4000];
        this.used = 0;
        this.next = null;
        this.prev = null;
        // A new lone node is its own tail.
        this.last = this;
    }
}
