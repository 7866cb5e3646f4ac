package com.quanelix.html;

/**
 * One table row: its cells and where it lies on the page.
 */
class RowInfo
    {
    float top;
    float bottom;
    /**
     * Keeps the largest bottom minus top seen; it never shrinks.
     */
    int height;
    int cellCount;
    CellInfo [] cells;
    }
