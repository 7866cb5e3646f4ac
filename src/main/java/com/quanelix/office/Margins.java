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
    // the same box given by position and size, with a start offset
    int x;
    int y;
    int width;
    int height;
    int start;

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
        result.x = this.x;
        result.y = this.y;
        result.width = this.width;
        result.height = this.height;
        result.start = this.start;
        return result;
    }

}
