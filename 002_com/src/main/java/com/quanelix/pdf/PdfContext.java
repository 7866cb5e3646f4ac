package com.quanelix.pdf;

import Snow.RECT_INFO;
import Snow.SnbdFileio;

import com.quanelix.rastermaster.PAGE_INFO;

import java.awt.Font;
import java.io.Serializable;

/**
 * Every non-transient field must hold null or a Serializable object. Otherwise, writing this
 * context throws NotSerializableException.
 */
class PdfContext extends PAGE_INFO implements Serializable
{
    /**
     * Transient, so a deserialized context has a null fileIo until one is assigned again.
     */
    transient SnbdFileio fileIo;
    XrefEntry resources;
    XrefEntry contents;
    XrefEntry fonts;
    XrefEntry xobjects;
    XrefEntry colorSpaces;
    XrefEntry annotations;
    XrefEntry drawables;
    XrefEntry layers;

    RECT_INFO mediaRect;
    RECT_INFO cropRect;
    RECT_INFO clipRect;
    RECT_INFO dirtyRect;
    RECT_INFO viewRect;

    FontOutput table;
    PdfStreamContents imageCache;
    PdfImageCacheEntry cacheEntry;
    PdfFontNode fontNode;
    Font font;
    PdfXrefSection xref;

    PdfDictContext[] states;
    PdfFormField[] glyphs;
    byte[][] chunks;
    byte[] imageBytes;
    byte[] palette;
    byte[] rawStream;
    byte[] decodedStream;
    byte[] thumbnailBytes;

    Object cacheKey;

    int[] widths;
    int[] heights;
    int[] indexList;
    int[] order;
    int[] offsets;
    int[] lengths;
    int[] codes;

    int fontRef;
    int generation;
    int pageIndex;
    int objectNumber;
    int streamLength;
    int maxIndex;
    int fontCount;
    int count;
    int glyphCount;
    int xobjectCount;
    int imageCount;
    int colorCount;
    int dpi;
    int flagsA;
    int flagsB;
    int widthHint;
    int heightHint;
    int layer;
    int spacing;
    int tileX;
    int tileY;

    double scaleXFactor;
    double scaleYFactor;
    double zoomFactor;

    boolean rotated;
    boolean hasAlpha;
    boolean modified;
    boolean smooth;


}
