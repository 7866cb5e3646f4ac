package com.quanelix.rastermaster;

class ChunkBuffer {
    private static ChunkBuffer pool = null;
    byte[] data;
    int used;
    ChunkBuffer next;
    ChunkBuffer prev;
    ChunkBuffer last;

    public static ChunkBuffer release() {
        if (ChunkBuffer.pool != null) {
            ChunkBuffer.pool = null;
        }
        return ChunkBuffer.pool;
    }

    public static ChunkBuffer obtain() {
        if (null == ChunkBuffer.pool) {
            ChunkBuffer.pool = new ChunkBuffer();
        }
        return ChunkBuffer.pool;
    }

    public ChunkBuffer() {
        this.data = new byte[4000];
        this.used = 0;
        this.next = null;
        this.prev = null;
        this.last = this;
    }
}
