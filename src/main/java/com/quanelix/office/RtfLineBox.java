package com.quanelix.office;

/**
 * Horizontal and vertical bounds of the line being laid out, and the baseline of its first line.
 */
class RtfLineBox
{
    int   left;
    int   top;
    int   right;
    int   bottom;
    int   baseY;
}
