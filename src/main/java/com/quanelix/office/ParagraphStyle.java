/*
 * Paragraph formatting: font, size, color index, bullet, indents, line and paragraph spacing,
 * alignment, tab stops and widths, flags, level and left margin.
 */
package com.quanelix.office;

class ParagraphStyle
{
    int fontId;
    int fontSize;
    int colorIndex;
    int bulletType;
    int bulletChar;
    int indent;
    int last;
    int first;
    int lineSpacing;
    int spaceBefore;
    int spaceAfter;
    int align;
    int tabStops[];
    int tabWidths[];
    int tabCount;
    int flags;
    int level;
    int marginLeft;

    public ParagraphStyle()
    {
        // Each tab array has a fixed length of 64, and tabCount is kept separately from that
        // length.
        tabStops = new int[64];
        tabWidths = new int[64];
    }

    public ParagraphStyle(ParagraphStyle copy)
    {
        fontId = copy.fontId;
        fontSize = copy.fontSize;
        colorIndex = copy.colorIndex;
        bulletType = copy.bulletType;
        bulletChar = copy.bulletChar;
        indent = copy.indent;
        last = copy.last;
        first = copy.first;
        lineSpacing = copy.lineSpacing;
        spaceBefore = copy.spaceBefore;
        spaceAfter = copy.spaceAfter;
        align = copy.align;
        // clone gives the copy its own tab arrays, so editing tabs on one style leaves the other
        // unchanged; the source's tab arrays must be non-null.
        tabStops = copy.tabStops.clone();
        tabWidths = copy.tabWidths.clone();
        tabCount = copy.tabCount;
        flags = copy.flags;
        level = copy.level;
        marginLeft = copy.marginLeft;
    }
}
