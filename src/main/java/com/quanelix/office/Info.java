/*
 * Plain holder of coordinates, font flags, four colour bytes, a font name, size, charset, spacing
 * values and a 32-byte panose array.
 */
package com.quanelix.office;

class Info {
    float x;
    float y;
    float z;
    int kind;
    float weight;
    boolean bold;
    boolean italic;
    boolean underline;
    byte r;
    byte g;
    byte b;
    byte a;
    String name;
    byte[] fontName;
    int size;
    int charset;
    float kerning;
    float spacing;
    byte[] panose = new byte[32];
}
