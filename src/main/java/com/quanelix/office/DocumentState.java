/*
 * Per-document layout state: raw data, size and origin, a style header, packed words, three list
 * contexts, a 16-byte key, page, row and column counters and a slide context.
 */
package com.quanelix.office;

class DocumentState
{
    byte          data[];
    int           width;
    int           height;
    int           left;
    int           top;
    StyleHeader   style;
    PackedWord    words[];
    int           count;
    ListContext   listState;
    ListContext   listPrev;
    ListContext   listNext;
    int           mode;
    int           state;
    byte          key[];
    int           pageNo;
    int           rowIndex;
    int           colIndex;
    int           rowHeight;
    int           colWidth;
    int           charCount;
    int           lineCount;
    int           spanX;
    int           spanY;
    PptSlideContext slideContext;

    /**
     * Allocates the style header, the 16-byte key, a slide context and three separate list
     * contexts (state, previous, next). words stays null until something assigns it, so code that
     * reads it must check for null.
     */
    public DocumentState()
    {
        style = new StyleHeader();
        words = null;
        key = new byte[16];
        slideContext = new PptSlideContext();
        listState = new ListContext();
        listPrev = new ListContext();
        listNext = new ListContext();
    }
}
