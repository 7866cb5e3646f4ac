/*
 * Collects the whole RTF reader state in one object. The nested parts (section, defaults,
 * paragraph, table, line break, frame state and text output) and all arrays and vectors exist from
 * construction. The bitmap, drawing surfaces, images, fonts, current cell, pending node and cell
 * pair start null. The fixed-size int arrays are not resized here, so their lengths are their
 * capacities.
 */
package com.quanelix.office;

import Snow.Dib;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * The layout and drawing state of the RTF reader: one context for the page, line, paragraph,
 * section and table being laid out, the page bitmap and the off-screen line buffers.
 * Positions are in pixels at dpi; passMode is 1 while counting pages and 2 while drawing.
 */
class RtfState
{
    // Passes, pages and rows
    int     passMode;
    int     dpi;
    /**
     * Starts true, as do headersAllowed, bitmapEnabled and lineStarted; every other boolean here
     * starts false.
     */
    boolean firstPass = true;
    boolean extractMode;
    boolean aborted;
    boolean finished;
    boolean active;
    boolean paused;
    int     parseState;
    int     targetPage;
    int     pageIndex;
    int     pagesRendered;
    boolean pageStarted;
    boolean lastRow;
    boolean multiRow;
    boolean titlePage;
    boolean facingPages;
    boolean headersAllowed = true;
    boolean layoutOnly;
    int     breakType;
    int     sectionBreak;
    boolean columnBreak;

    // Output switches
    boolean rendering;
    boolean bitmapEnabled = true;
    boolean hasContent;
    boolean hasPicture;
    boolean hasRuns;
    boolean pendingRuns;
    boolean drawBorders;
    boolean anchorMode;
    int     direction;

    // Page bitmap and drawing surfaces
    Dib           dib;
    boolean       dibReady;
    boolean       buffersReady;
    SnowDocBuffer pageBuffer;
    Graphics2D    pageGraphics;
    BufferedImage lineImage;
    Graphics2D    lineGraphics;
    BufferedImage measureImage;
    Graphics2D    measureGraphics;
    RtfText       text = new RtfText();

    // Fonts and characters
    Font    font;
    Font    pendingFont;
    boolean offsetX;
    int     fontCharset;
    int     charset;
    int     codePage;
    int     symbolFont;
    int     language;
    int     uniSkip = 1;
    boolean charFormatEnabled;
    boolean literalOnly;

    // Section, paragraph, table
    RtfSection    section = new RtfSection();
    RtfDefaults   defaults = new RtfDefaults();
    RtfPara       para = new RtfPara();
    RtfTable      table = new RtfTable();
    RtfLineBreak  lineBreak = new RtfLineBreak();
    RtfFrameState frameState = new RtfFrameState();

    // Line and page positions
    Point      cursor = new Point();
    Point      lineOrigin = new Point();
    Point      lineExtent = new Point();
    Point      lineSize = new Point();
    Point      cellSize = new Point();
    Point      segment = new Point();
    Point      shape = new Point();
    Point      lineAnchor = new Point();
    Point      leftEdge = new Point();
    Point      topEdge = new Point();
    Region     region = new Region();
    RtfLineBox lineBounds = new RtfLineBox();
    int        segmentAlign;
    int        runAlign;
    int        baseline;
    int        lineHeight;
    int        previousLineHeight;
    int        lineIndex;
    boolean    lineStarted = true;
    boolean    lineBroken;
    int        minX;
    int        cellX;
    int        colBaseY;
    int        colTopY;
    int        columnStartY;
    int        prevColumnY;
    int        rowFormat;
    int        rowSpacing;
    boolean    rowStart;
    int        tabAnchor;
    int        pictureLeft;
    boolean    marginsSet;
    boolean    flipX;
    boolean    inCell;
    boolean    inTable;
    boolean    inShape;
    boolean    shapeMode;
    boolean    cellDone;
    boolean    padded;
    boolean    measuring;
    boolean    wrapping;
    boolean    subRendering;
    boolean    pendingPard;

    // Laid-out lines, cells and header/footer frames
    BufferList[] bufferLists = new BufferList[10];
    BufferList[] regions = new BufferList[1];
    ImageNode    currentCell;
    ImageNode    pending;
    CursorPair   cellPair;
    /**
     * Four slots each, filled by the constructor's loop up to 4; only topBorders and bottomBorders
     * start at the unrendered depth 4.
     */
    CursorPair[] leftColumns = new CursorPair[4];
    CursorPair[] rightColumns = new CursorPair[4];
    CursorPair[] topBorders = new CursorPair[4];
    CursorPair[] bottomBorders = new CursorPair[4];
    /**
     * Vector(0, 1) starts with no storage and grows its capacity by one element each time it is
     * full, rather than doubling it.
     */
    Vector       topBorderList = new Vector(0, 1);
    Vector       bottomBorderList = new Vector(0, 1);
    Vector       cellList = new Vector(0, 1);
    Vector       rowList = new Vector(0, 1);
    /**
     * lineTops and lineHeights hold 256 entries. The per-cell and per-row arrays below hold 257,
     * the same length as RtfTable.cellBounds and one more than its colour and border slots.
     */
    int[]        lineTops = new int[256];
    int[]        lineHeights = new int[256];
    int[]        columnBottoms = new int[257];
    int[]        cellEndY = new int[257];
    int[]        cellWidths = new int[257];
    /**
     * Its length is twice the 257 entries of the neighbouring per-cell arrays.
     */
    int[]        cellOffsets = new int[514];
    int[]        rowTops = new int[257];
    int[]        rowHeights = new int[257];
    int[]        mergeStates = new int[257];
    /**
     * The three tab arrays have 256 entries each, the same length as RtfPara.tabStops.
     */
    int[]        tabPositions = new int[256];
    int[]        tabTypes = new int[256];
    int[]        tabLeaders = new int[256];

    /**
     * Only fills the object arrays; every scalar keeps its field initializer or its Java default.
     */
    RtfState()
    {
        for (int i = 0; i < bufferLists.length; i++)
            bufferLists[i] = new BufferList();
        regions[0] = new BufferList();
        // The bound 4 must not exceed the length of any of the four CursorPair arrays, or this
        // loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 4; i++)
        {
            leftColumns[i] = new CursorPair();
            rightColumns[i] = new CursorPair();
            // Depth 4 marks a header/footer slot that no group has filled.
            topBorders[i] = new CursorPair();
            topBorders[i].depth = 4;
            bottomBorders[i] = new CursorPair();
            bottomBorders[i].depth = 4;
        }
    }
}
