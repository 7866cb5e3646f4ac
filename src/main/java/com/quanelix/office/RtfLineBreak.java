package com.quanelix.office;

/**
 * Break positions of the line being laid out.
 */
class RtfLineBreak
{
    int     count;
    int     offset;
    int     width;
    boolean forced;
    boolean soft;
    boolean wrapped;
    int[]   positions = new int[256];
}
