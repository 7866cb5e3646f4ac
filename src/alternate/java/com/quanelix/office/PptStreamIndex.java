/*
 * Bundles per-stream data: document info, a record, fonts, shape, fill, color, three layout entry
 * arrays, a layout state and text blocks, with offset, size, index and count.
 */
package com.quanelix.office;

import com.quanelix.rastermaster.LOGFONT;

class PptStreamIndex
{
    DocumentInfo          info;
    PptRecordData         record;
    int                   flags;
    LOGFONT               fonts[];
    int                   offset;
    int                   size;
    int                   index;
    PptShapeInfo          shape;
    FillStyle             fill;
    ColorHolder           color;
    LayoutEntry           layoutA[];
    LayoutEntry           layoutB[];
    LayoutEntry           layoutC[];
    LayoutState           layout;
    TextBlock             blocks[];
    int                   count;

    public PptStreamIndex()
    {
        info = new DocumentInfo();
        shape = new PptShapeInfo();
        color = new ColorHolder();
        layout = new LayoutState();
        fill = new FillStyle();
        record = new PptRecordData();
        // Exactly two text blocks are preallocated, each with its own three slide contexts, so
        // blocks[0] and blocks[1] are never null after construction; fonts and the layout arrays
        // stay null.
        blocks = new TextBlock[2];
        for (int i = 0; i < blocks.length; i++)
            blocks[i] = new TextBlock();
    }
}
