package com.quanelix.office;

/**
 * Integer point. copy returns an independent instance.
 */
class Point2i {
    int x;
    int y;
    
    /**
     * Copy this object to another object.
     * @return A new copy of this object
     */
    public Point2i copy() {
        Point2i point = new Point2i();
        point.x = x;
        point.y = y;
        return point;
    }
}
