package com.quanelix.office;

/**
 * Has no fields; LayoutState creates one per instance and PaletteState one per pen slot.
 */
class PenState
{
    PenState()
    {
    }

    PenState(PenState copy)
    {
    }
}
