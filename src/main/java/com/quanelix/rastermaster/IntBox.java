/*
 * Plain mutable holder for origin, extent, margin and padding integers.
 */
package com.quanelix.rastermaster;

class IntBox {
    int originX;
    int originY;
    int extentX;
    int extentY;
    int marginX;
    int marginY;
    int paddingX;
    int paddingY;
}
