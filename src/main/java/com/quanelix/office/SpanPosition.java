package com.quanelix.office;

import java.awt.Point;

/**
 * Start and end of the text span of a render state, its indent and whether it is inline.
 */
class SpanPosition
{
    Point   start;
    Point   end;
    int     indent;
    boolean inline;

    SpanPosition()
    {
        start = new Point();
        end = new Point();
        indent = 0;
        inline = false;
    }

    /**
     * New Points are made, so moving start or end in one copy leaves the other unchanged.
     */
    SpanPosition(SpanPosition copy)
    {
        start = new Point(copy.start);
        end = new Point(copy.end);
        indent = copy.indent;
        inline = copy.inline;
    }
}
