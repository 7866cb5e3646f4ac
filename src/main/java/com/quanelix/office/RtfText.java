package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;

import java.awt.Point;
import java.util.Vector;

/**
 * The vector/text output of the reader: the ext stream that receives text records, the runs of the
 * current line waiting to be written, and the line's origin.
 */
class RtfText
{
    SNBD_EXTSTREAM   stream;
    Vector<TextItem> runs = new Vector<TextItem>();
    int              placed;   // runs already moved to their place by an earlier segment of the line
    Point            origin = new Point();
}
