/*
 * Bundles spacing, a pen state and a marker, all three created in the constructor.
 */
package com.quanelix.office;

class LayoutState
{
    Spacing space;
    PenState pen;
    Marker   marker;

    public LayoutState()
    {
        space = new Spacing();
        marker = new Marker();
        pen = new PenState();
    }
}
