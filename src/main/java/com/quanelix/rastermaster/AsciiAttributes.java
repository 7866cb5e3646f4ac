package com.quanelix.rastermaster;

import java.awt.Font;

/**
 * Layout settings of text and line-data pages, and the byte offset of each page found so far.
 * Margins, page size and line spacing are in thousandths of an inch; the point size is in pixels
 * at the page resolution, and a negative point size fits linesPerPage lines between the margins.
 */
public class AsciiAttributes
{
    public int XDpi = 200;
    public int YDpi = 200;
    public int leftMargin = 500;
    public int topMargin = 500;
    public int rightMargin = 500;
    public int bottomMargin = 500;
    /* spaces a tab expands to */
    public int tabStop = 8;
    public int pageWidth = 8500;
    public int pageHeight = 11000;
    public int pointSize = -1;
    public int charsPerLine = 80;
    public int linesPerPage = 60;
    /* bold */
    public boolean weight = false;
    public boolean italic = false;
    public String typeFace = "Courier";
    public int lineSpacing = 0;
    /* extra space per character, in thousandths of an inch */
    public double charSpacing = 0;
    /* 1: text is UTF-8, 0: ANSI */
    public int utf8Mode = 0;
    /* the text is UTF-16, two bytes a character */
    public boolean hasBom = false;
    public Font asciiFont;

    /* 2 mail body, 4 UTF-8, 8 EBCDIC line data, 0 plain text */
    private int type = 0;
    /**
     * Grows on demand in setPageOffset; only the first pages entries are meaningful.
     */
    private int[] pageOffsets = new int[16];
    /**
     * One past the highest page recorded so far.
     */
    private int pages = 0;

    /**
     * Sets the layout and forgets the page offsets found with the earlier one.
     *
     * @return 0
     */
    public int set(int xDpi, int yDpi, int left, int top, int right, int bottom, int tabStop,
                   int pageWidth, int pageHeight, int pointSize, int charsPerLine, int linesPerPage,
                   boolean weight, boolean italic, String typeFace, int lineSpacing, double charSpacing)
    {
        this.XDpi = xDpi;
        this.YDpi = yDpi;
        this.leftMargin = left;
        this.topMargin = top;
        this.rightMargin = right;
        this.bottomMargin = bottom;
        this.tabStop = tabStop;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pointSize = pointSize;
        this.charsPerLine = charsPerLine;
        this.linesPerPage = linesPerPage;
        this.weight = weight;
        this.italic = italic;
        this.typeFace = typeFace;
        this.lineSpacing = lineSpacing;
        this.charSpacing = charSpacing;
        this.hasBom = false;
        this.type = 0;
        // Offsets found with the old layout no longer hold, so the count is reset; the array
        // itself is kept and overwritten later.
        this.pages = 0;
        return 0;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Records where a page starts; pages not recorded yet between the last one and this one
     * read as 0 (unknown).
     */
    public void setPageOffset(int page, int offset)
    {
        // A negative page is not checked here and throws ArrayIndexOutOfBoundsException at the
        // store.
        if (page >= pageOffsets.length)
        {
            // Doubles the array, or grows straight to page+1 when that is larger: page 40 with 16
            // slots gives 41, not 32.
            pageOffsets = java.util.Arrays.copyOf(pageOffsets, Math.max(page + 1, pageOffsets.length * 2));
        }
        if (page >= pages)
        {
            // Clears the skipped pages so they read as 0, even where an earlier, longer run left
            // offsets in the array.
            java.util.Arrays.fill(pageOffsets, pages, page, 0);
            pages = page + 1;
        }
        pageOffsets[page] = offset;
    }

    /**
     * @return the byte offset where the page starts, or 0 when it is not known
     */
    public int getPageOffset(int page)
    {
        // Negative or unrecorded pages give 0, the same as a page whose start is unknown.
        return page >= 0 && page < pages ? pageOffsets[page] : 0;
    }

    /**
     * @return how many page offsets are recorded
     */
    public int pageCount()
    {
        return pages;
    }
}
