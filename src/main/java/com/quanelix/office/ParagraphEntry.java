/*
 * Per-paragraph layout values as plain ints: start, length, level, indent, alignment, space before
 * and after, and flags.
 */
package com.quanelix.office;

class ParagraphEntry
{
    int start;
    int length;
    int level;
    int indent;
    int align;
    int spaceBefore;
    int spaceAfter;
    int flags;

    public ParagraphEntry()
    {
        super();
    }

    /**
     * Copies all eight fields by value; copy must not be null.
     */
    public ParagraphEntry(ParagraphEntry copy)
    {
        start = copy.start;
        length = copy.length;
        level = copy.level;
        indent = copy.indent;
        align = copy.align;
        spaceBefore = copy.spaceBefore;
        spaceAfter = copy.spaceAfter;
        flags = copy.flags;
    }
}
