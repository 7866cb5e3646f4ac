package com.quanelix.html;

/**
 * One level of nested tables: its columns, rows, borders and where it began in the input.
 */
class TableLevel
    {
    /**
     * 1 while the table is measured, 0 while it is drawn after rewinding to resumePos.
     */
    int open;
    int level;
    int startPos;
    int resumePos;
    int width;
    int widthMode;
    int distribute;
    int hasHeight;
    int hasNested;
    int borderWidth;
    int cellPadding;
    BorderStyle [] borders;
    int cellOpen;
    int rowIndex;
    int rowCount;
    RowInfo [] rows;
    int colIndex;
    int spanIndex;
    int [] colSpan;
    byte [] colActive;
    byte [] colHeader;
    }
