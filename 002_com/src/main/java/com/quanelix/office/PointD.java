package com.quanelix.office;

/**
 * copy returns a new point with the same coordinates.
 */
class PointD {
    double x;
    double y;

    public PointD copy() {
        PointD result = new PointD();
        result.x = this.x;
        result.y = this.y;
        return result;
    }
}
