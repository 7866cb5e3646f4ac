/*
 * Cursor and layout position: anchor, origin, cursor and corner points, a region, line and column,
 * row and column counts, and active and dirty flags.
 */
package com.quanelix.office;

import java.awt.Point;

class Position
{
    Point    anchor;
    Point    origin;
    Point    cursor;
    Point    corner;
    Region   region;
    int      line;
    int      column;
    int      rows;
    int      cols;
    boolean  active;
    boolean  dirty;
    Position()
    {
        anchor = new Point();
        origin = new Point();
        cursor = new Point();
        line = 0;
        column = 0;
        // rows and cols start at 1, not 0, while line and column start at 0.
        rows = 1;
        cols = 1;
        corner = new Point();
        region = new Region();
        active = false;
        dirty = false;
    }
    /**
     * Every Point is new and the region goes through Region's copy constructor, so moving the
     * copy's points leaves the source alone.
     */
    Position(Position copy)
    {
        anchor = new Point(copy.anchor);
        origin = new Point(copy.origin);
        cursor = new Point(copy.cursor);
        line = copy.line;
        column = copy.column;
        rows = copy.rows;
        cols = copy.cols;
        corner = new Point(copy.corner);
        region = new Region(copy.region);
        active = copy.active;
        dirty = copy.dirty;
    }
}
