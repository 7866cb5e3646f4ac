/*
 * Holds an int value and three separate byte fields, with no methods or conversion.
 */
package com.quanelix.rastermaster;

class PixelInfo {
    int value;
    byte red;
    byte green;
    byte blue;
}
