/*
 * Plain holder of a byte array plus short and byte fields, without methods.
 */
package com.quanelix.rastermaster;

class TagEntry {
    byte[] tagData;
    short tagId;
    byte tagType;
    short valueCount;
    short valueOffset;
    byte flagsA;
    byte flagsB;
}
