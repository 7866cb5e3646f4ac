/*
 * One border edge: width, color, style, flags and spacing. The default constructor gives width 1
 * and the background color; the copy constructor builds a new ColorSettings from the source's.
 */
package com.quanelix.office;

class BorderEdge
{
    int            width;
    ColorSettings color;
    int            style;
    byte           flags;
    int            spacing;

    BorderEdge()
    {
        width = 1;
        color = new ColorSettings(ColorSettings.background());
        style = 0;
        flags = 0;
    }

    BorderEdge(BorderEdge copy)
    {
        width = copy.width;
        color = new ColorSettings(copy.color);
        style = copy.style;
        flags = copy.flags;
        spacing = copy.spacing;
    }
}
