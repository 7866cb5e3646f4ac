/*
 * Paragraph state lives in plain fields; besides its own RtfFrame, each instance owns a fixed
 * table of 256 tab stops, which the constructor fills.
 */
package com.quanelix.office;

/**
 * Paragraph formatting of the RTF reader (\pard and the paragraph control words).
 */
class RtfPara
{
    boolean   pending;
    boolean   inTable;
    int       alignment;
    int       numberIndent;
    int       rightIndent;
    int       firstIndent;
    boolean   framePositioned;
    RtfFrame  frame = new RtfFrame();
    int       lineMultiple;
    int       lineSpacing;
    int       spacing;
    boolean   tabsDefined;
    int       tabCount;
    TabStop[] tabStops = new TabStop[256];
    int       nestLevel;
    boolean   absolutePicture;
    int       tableIndent;
    int       spaceBefore;
    int       spaceAfter;
    int       tabIndex;
    int       tabAlign;
    boolean   numberHang;
    boolean   noTabBind;

    RtfPara()
    {
        // Every slot gets its own TabStop, so a stop can be written in place at any index below
        // 256 without allocating one first.
        for (int i = 0; i < tabStops.length; i++)
            tabStops[i] = new TabStop();
    }
}
