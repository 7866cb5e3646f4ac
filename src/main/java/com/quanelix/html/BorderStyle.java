package com.quanelix.html;

/**
 * A table border side: whether it is set, its kind and its width in pixels.
 */
class BorderStyle
    {
    int set;
    /**
     * 0 none, 1 solid, 2 dashed, 3 dotted, as parseBorderStyle sets it.
     */
    int kind;
    int width;
    }
