package com.quanelix.office;

/**
 * Has no fields; LayoutState creates one per instance.
 */
class PenState
{
}
