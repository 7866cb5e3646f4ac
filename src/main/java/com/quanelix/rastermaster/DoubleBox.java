/*
 * Plain mutable holder for scale, translation and skew values as doubles.
 */
package com.quanelix.rastermaster;

class DoubleBox {
    double scaleX;
    double scaleY;
    double translateX;
    double translateY;
    double skewX;
    double skewY;
}
