package com.quanelix.office;

/**
 * Integer position with an associated code.
 */
class Position2
{

    int x;
    int y;
    short code;

    /**
     * A field-for-field copy that does not share state with this instance.
     */
    public Position2 copy()
    {
        Position2 result = new Position2();
        result.x = x;
        result.y = y;
        result.code = code;
        return result;
    }

}
