package com.quanelix.html;

/**
 * The page margins, in pixels from the top left corner.
 */
class PageMargins
    {
    /**
     * Right and bottom are coordinates, not distances from the edge.
     */
    int left;
    int top;
    int right;
    int bottom;
    }
