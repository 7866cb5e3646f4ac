/*
 * Holds offset, length and byte array fields, with no methods or checks.
 */
package com.quanelix.rastermaster;

class StripData {
    int offset;
    int length;
    byte[] data;
}
