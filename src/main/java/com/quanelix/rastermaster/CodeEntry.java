/*
 * Pairs a byte length with a short value, with no methods.
 */
package com.quanelix.rastermaster;

class CodeEntry {
    byte codeLength;
    short value;
}
