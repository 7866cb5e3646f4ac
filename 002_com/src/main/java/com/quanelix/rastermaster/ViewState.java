package com.quanelix.rastermaster;

import java.awt.Rectangle;

class ViewState {
    int viewX;
    int viewY;
    Rectangle visibleArea;
    Rectangle clipArea;
    int zoomLevel;
    int rotation;
    int scrollX;
    int scrollY;
    short horizontalDpi;
    short verticalDpi;
    int pageWidth;
    int pageHeight;
    int bitsPerPixel;
    int stripCount;
    int currentStrip;
    int firstPage;
    int lastPage;
}
