/*
 * Slide placement and text data: id, flags, title, position and extent, offsets and sizes, mode,
 * paragraphs, styles, depth and state.
 */
package com.quanelix.office;

class PptSlideContext
{
    int               slideId;
    int               flags;
    String            title;
    int               x;
    int               y;
    int               cx;
    int               cy;
    int               offsets[];
    int               sizes[];
    int               mode;
    ParagraphEntry    paragraphs[];
    ParagraphStyle    styles[];
    int               depth;
    int               state;

    public PptSlideContext()
    {
        // offsets and sizes each have exactly five entries, while paragraphs and styles stay null.
        offsets = new int[5];
        sizes = new int[5];
    }
}
