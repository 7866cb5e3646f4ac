/*
 * Rectangle x, y, width and height plus a depth value; LayoutEntry holds one.
 */
package com.quanelix.office;

class RectInfo
{
    int x;
    int y;
    int width;
    int height;
    int depth;
}
