package com.quanelix.pdf;

import java.io.Serializable;

class PdfDictContext implements Serializable, Cloneable
{
    byte[] rawBytes;
    byte[] decodedBytes;
    double scale;

    GlyphState imageData;
    GlyphState maskData;
    GlyphState thumbnail;
    GlyphState shading;
    GlyphState pattern;

    byte[] colorTable;

    int xRef;
    int yRef;
    int quality;
    int width;
    int height;
    int depth;
    int flags;
    int tileWidth;
    int tileHeight;
    int pageNumber;
    int firstPage;
    int lastPage;
    int count;
    int stride;
    int rotation;
    int[] indices;

    String[] names;

    String fontName;
    String encoding;
    String title;

    PdfFormField[][] glyphMatrix;

    Snow.RECT_INFO bounds;
    Snow.RECT_INFO clipBounds;
    Snow.RECT_INFO cropBox;
    Snow.RECT_INFO mediaBox;

    boolean extraFlag;
    boolean locked;
    boolean visible;
    boolean dirty;
    boolean embedded;
    boolean compressed;
    boolean hidden;


    double offsetX;
    double offsetY;

    // font entry (pdfparse.newFontInfo)
    byte[] nameBuffer;
    byte[] encodingBuffer;
    CharMap cmapTables;
    Object cachedFont;
    GraphicObject[] graphicObjects;
    double fontSize;
    double scaleX;
    double scaleY;
    boolean boldFlag;
    boolean italicFlag;

    String[] labels;

    /**
     * Shallow copy: arrays such as rawBytes, indices and names, and the GlyphState fields, are
     * shared with the original. Changing an element changes both objects.
     */
    @Override
    public Object clone()
    {
        PdfDictContext rv = null;

        try
        {
            rv = (PdfDictContext) super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            // cannot happen, the class is Cloneable
        }
        // Stays null only if super.clone throws, which Cloneable rules out.
        return rv;
    }
}
