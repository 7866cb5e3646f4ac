package com.quanelix.html;

/**
 * One table cell: its left and right edges, where its text reached and how it spans columns.
 */
class CellInfo
    {
    float left;
    float right;
    Position pos;
    int colIndex;
    /**
     * Columns a colspan still covers from here; spanned marks rowspan cover.
     */
    byte span;
    byte spanned;
    }
