/*
 * Selection geometry made of a kind, a width, a count, an origin and anchor point, bounds,
 * margins, a step and an index. There are three constructors: one with fixed defaults, a copy
 * constructor that gives the copy its own Point and Region objects, and one that sizes everything
 * to half an inch at the renderer's dpi and starts from the context's marker.
 */
package com.quanelix.office;

import java.awt.Point;

class Selection {
    byte kind;
    int width;
    int count;
    Point origin;
    Region bounds;
    int marginX;
    int marginY;
    int step;
    int index;
    Point anchor;
    int extra;

    /**
     * Defaults are 150 for both margins, 1 for count and step, and zero for the rest.
     */
    Selection() {
        this.kind = (byte) 0;
        this.width = 0;
        this.count = 1;
        this.origin = new Point();
        this.bounds = new Region();
        this.marginX = 150;
        this.marginY = 150;
        this.step = 1;
        this.index = 0;
        this.anchor = new Point();
        this.extra = 0;
    }

    /**
     * origin, bounds and anchor are rebuilt as new objects, so moving the copy's points or bounds
     * leaves the source alone.
     */
    Selection(Selection a_selection) {
        this.kind = a_selection.kind;
        this.width = a_selection.width;
        this.count = a_selection.count;
        this.origin = new Point(a_selection.origin);
        this.bounds = new Region(a_selection.bounds);
        this.marginX = a_selection.marginX;
        this.marginY = a_selection.marginY;
        this.step = a_selection.step;
        this.index = a_selection.index;
        this.anchor = new Point(a_selection.anchor);
        this.extra = a_selection.extra;
    }

    /**
     * Half an inch is 0.5 * dpi, truncated: at 300 dpi that is 150, matching the default margins,
     * and at 96 dpi it is 48. index takes the marker's origin x, and bounds becomes a new Region
     * copied from the marker's bounds.
     */
    Selection(OfficeRenderer a_context) {
        this.kind = (byte) 0;
        this.width = ((int) (0.5D * a_context.state.dpi));
        this.count = 1;
        this.origin = new Point(a_context.context.marker.origin.x, a_context.context.marker.origin.y);
        this.bounds = new Region(a_context.context.marker.bounds);
        this.marginX = ((int) (0.5D * a_context.state.dpi));
        this.marginY = ((int) (0.5D * a_context.state.dpi));
        this.step = 1;
        this.index = a_context.context.marker.origin.x;
        this.anchor = new Point((int) (0.5D * a_context.state.dpi), (int) (0.5D * a_context.state.dpi));
        this.extra = 0;
    }
}
