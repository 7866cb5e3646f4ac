/*
 * Plain holder for shape edges, color, line and fill settings, a name and 32 data bytes.
 */
package com.quanelix.office;

class ShapeProps {
    float left;
    float top;
    float right;
    int fillColor;
    float lineWidth;
    boolean filled;
    boolean stroked;
    boolean hidden;
    byte lineStyle;
    byte fillStyle;
    byte shadow;
    byte rotation;
    String name;
    byte[] data = new byte[32];
}
