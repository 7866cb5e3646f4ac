/*
 * A rectangle plus slide contexts; the rectangle is allocated, while the contexts array stays
 * null.
 */
package com.quanelix.office;

class LayoutEntry
{
    RectInfo         rect;
    PptSlideContext contexts[];

    public LayoutEntry()
    {
        rect = new RectInfo();
    }
}
