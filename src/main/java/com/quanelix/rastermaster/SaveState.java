package com.quanelix.rastermaster;

/**
 * Header of one Photoshop image resource block: signature, resource id, name and data size.
 */
class SaveState {
    byte[] signature;
    short resourceId;
    byte[] name;
    int dataSize;
}
