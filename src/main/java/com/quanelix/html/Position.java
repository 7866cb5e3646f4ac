package com.quanelix.html;

/**
 * A point on the page, in pixels.
 */
class Position
    {
    /**
     * Coordinates are truncated to int wherever they are drawn or clipped.
     */
    float x;
    float y;
    }
