/*
 * Holds a start and end point plus type, stride, flags and index. Defaults are stride 4 and index
 * -1; the copy constructor makes new Point objects, so moving the copy's points leaves the source
 * alone.
 */
package com.quanelix.office;

import java.awt.Point;

class Dib2
{
    Point start;
    Point end;
    int   type;
    int   stride;
    int   flags;
    int   index;

    Dib2()
    {
        start = new Point();
        end = new Point();
        type = 0;
        stride = 4;
        flags = 0;
        index = -1;
    }

    Dib2(Dib2 copy)
    {
        start = new Point(copy.start);
        end = new Point(copy.end);
        type = copy.type;
        stride = copy.stride;
        flags = copy.flags;
        index = copy.index;
    }
}
