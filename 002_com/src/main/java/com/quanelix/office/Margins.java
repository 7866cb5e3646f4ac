package com.quanelix.office;

/**
 * Represents margin values (left, top, right, bottom).
 */
class Margins
{

    int left;
    int top;
    int right;
    int bottom;

    /**
     * Returns an independent copy, so changing the result never alters this instance.
     */
    public Margins copy()
    {
        Margins result = new Margins();
        result.left = left;
        result.top = top;
        result.right = right;
        result.bottom = bottom;
        return result;
    }

}
