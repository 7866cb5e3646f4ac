/*
 * Plain frame state with no behaviour; each new instance gets its own seven Point objects at (0,
 * 0), so fresh frames share no point, and its flags start false.
 */
package com.quanelix.office;

import java.awt.Point;

/**
 * An absolutely positioned paragraph frame (\pos*, \absw/\absh, \phmrg …).
 */
class RtfFrame
{
    Point   origin = new Point();
    Point   size = new Point();
    Point   offset = new Point();
    Point   extent = new Point();
    Point   start = new Point();
    Point   anchor = new Point();
    Point   lastOffset = new Point();
    boolean flag;
    int     hasBorder;
    int     color;
    boolean locked;
    int     hRelative;
    int     vRelative;
    int     hAlign;
    int     vAlign;
    boolean moved;
}
