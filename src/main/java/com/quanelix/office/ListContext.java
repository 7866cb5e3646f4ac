/*
 * A rectangle stored as plain int x, y, width and height.
 */
package com.quanelix.office;

class ListContext
{
    int x;
    int y;
    int width;
    int height;

    // Helper to convert to Rectangle
    java.awt.Rectangle toRectangle()
    {
        // Builds a new Rectangle on each call, so changing the result does not affect this
        // context.
        return new java.awt.Rectangle(x, y, width, height);
    }

    public ListContext() { }
    
    /**
     * Copies all four fields by value; other must not be null.
     */
    public ListContext(ListContext other) {
        this.x = other.x;
        this.width = other.width;
        this.y = other.y;
        this.height = other.height;
    }
}
