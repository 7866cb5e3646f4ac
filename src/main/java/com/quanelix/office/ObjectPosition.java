/*
 * An object's point, region, index, visibility and lock flags, offset and flags; by default it is
 * at the origin, hidden and unlocked.
 */
package com.quanelix.office;

import java.awt.Point;

class ObjectPosition
{
    Point  point;
    Region region;
    int    index;
    boolean visible;
    boolean locked;
    int    offset;
    int    flags;

    ObjectPosition()
    {
        point = new Point();
        region = new Region();
        index = 0;
        visible = false;
        locked = false;
        offset = 0;
        flags = 0;
    }

    /**
     * The point is copied into a new Point, and the region goes through Region's copy constructor;
     * the source must be fully populated.
     */
    ObjectPosition(ObjectPosition copy)
    {
        point = new Point(copy.point);
        region = new Region(copy.region);
        index = copy.index;
        visible = copy.visible;
        locked = copy.locked;
        offset = copy.offset;
        flags = copy.flags;
    }
}
