package com.quanelix.office;

/**
 * Integer position with an associated code.
 */
class Position2
{

    int x;
    int y;
    short code;
    // the raw horizontal and vertical values of a frame position or size, before they are placed
    int horizontal;
    int vertical;

    /**
     * A field-for-field copy that does not share state with this instance.
     */
    public Position2 copy()
    {
        Position2 result = new Position2();
        result.x = x;
        result.y = y;
        result.code = code;
        result.horizontal = horizontal;
        result.vertical = vertical;
        return result;
    }

}
