package com.quanelix.office;

import java.awt.Rectangle;

/**
 * Where a floating shape is drawn: the page it is placed on, the story it belongs to (0 main
 * text, 1 odd-page and 2 even-page headers), its order, its kind (3 a drawn object), whether it
 * stands in line, and its bounds on the page.
 */
class ShapePlacement
{
    int ownerId;
    int section;
    int serial;
    int type;
    int inline;
    Rectangle bounds = new Rectangle();
}
