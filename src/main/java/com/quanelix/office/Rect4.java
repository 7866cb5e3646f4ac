package com.quanelix.office;

/**
 * Integer rectangle. copy returns an independent instance.
 */
class Rect4 {
    int left;
    int top;
    int right;
    int bottom;
    
    /**
     * Copy this object to another object.
     * @return A new copy of this object
     */
    public Rect4 copy() {
        Rect4 bounds = new Rect4();

        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        return bounds;
    }
}
