package com.quanelix.rastermaster;

/**
 * Photoshop (PSD) file header: signature, version, channels, size, depth, colour mode and the
 * length of the colour mode data that follows.
 */
class LayerList {
    byte[] signature;
    short version;
    byte[] reserved;
    short channels;
    int height;
    int width;
    short depth;
    short mode;
    /**
     * Byte count to skip to reach the image resources section.
     */
    int modeDataLength;
}
