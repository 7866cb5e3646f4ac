/*
 * Plain mutable record of a view: type and size, two AWT rectangles, and attribute, scale and unit
 * fields.
 */
package com.quanelix.rastermaster;

import java.awt.Rectangle;

class ViewState {
    int recordType;
    int recordSize;
    Rectangle bounds;
    Rectangle frame;
    int attr1;
    int attr2;
    int position;
    int attr4;
    short code;
    short checksum;
    int reserved1;
    int reserved2;
    int reserved3;
    int scaleX;
    int scaleY;
    int unitsX;
    int unitsY;
}
