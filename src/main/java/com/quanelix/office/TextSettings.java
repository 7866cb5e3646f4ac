package com.quanelix.office;

import java.awt.Point;

/**
 * Text frame of a document context: origin and bounds of the text area, leading and trailing space
 * and the default font family.
 */
class TextSettings
{
    Point  origin;
    Region bounds;
    int    leading;
    int    trailing;
    int    defaultFamily;

    TextSettings()
    {
        origin = new Point();
        bounds = new Region();
        leading = 0;
        trailing = 0;
        defaultFamily = 0;
    }

    /** Origin and bounds are copied, not shared. */
    TextSettings(TextSettings copy)
    {
        origin = new Point(copy.origin);
        bounds = new Region(copy.bounds);
        leading = copy.leading;
        trailing = copy.trailing;
        defaultFamily = copy.defaultFamily;
    }
}
