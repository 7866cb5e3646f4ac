/*
 * Holds the whole mutable state of one layout pass in package-visible fields and has no methods of
 * its own, so the parsing and drawing code reads and writes these fields directly. The fields fall
 * into groups: input reading and page seeking, the Graphics2D target with its clip, margins and
 * cursor, the pending text and current font, the list state, and nested table levels.
 */
package com.quanelix.html;

import Snow.SnbdFileio;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * State of the HTML layout engine while it parses one document and draws its pages.
 */
class ParseState
    {
    SnbdFileio input;
    byte [] buffer;
    int bufPos;
    int streamPos;
    int done;
    int seeking;
    int pageIndex;
    int targetPage;

    Graphics2D graphics;
    FontMetrics metrics;
    ClipBounds clip;
    PageMargins margins;
    Position pageSize;
    Position cursor;

    TextBuffer text;
    StringBuilder drawnText;
    int lastTextY;
    int lastTextEnd;
    byte [] fontName;
    int fontSize;
    int savedFontSize;
    int fontDirty;
    int bold;
    int italic;
    int underline;
    int align;
    int pageBreak;
    int ascent;
    int lineHeight;
    int maxLineHeight;
    int preformatted;
    FontEntry [] fonts;
    int styleCount;
    int attrContext;
    int spanDepth;

    ListState listState;
    int inList;
    int liOpen;
    int dlDepth;
    int dtOpen;

    TableLevel [] tables;
    int tableIndex;
    int inTable;
    int inCell;
    int tableHeight;
    }
