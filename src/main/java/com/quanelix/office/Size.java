package com.quanelix.office;

/**
 * Represents an integer 2D size (width and height).
 */
class Size
{

    int width;
    int height;

    /**
     * Returns a separate instance with the same width and height.
     */
    public Size copy()
    {
        Size result = new Size();
        result.width = width;
        result.height = height;
        return result;
    }

}
