package com.quanelix.html;

/**
 * The area of the page that text may be drawn in.
 */
class ClipBounds
    {
    /**
     * Text wraps once its width exceeds right minus left.
     */
    int left;
    int top;
    int right;
    int bottom;
    }
