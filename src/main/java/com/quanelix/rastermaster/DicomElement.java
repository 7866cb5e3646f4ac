/*
 * Holds tag, value representation, length and offset for one element.
 */
package com.quanelix.rastermaster;

class DicomElement {
    short group;
    int length;
    short element;
    short vr;
    int offset;
}
