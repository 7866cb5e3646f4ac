package com.quanelix.office;

/**
 * copy returns a new point with the same coordinates.
 */
class PointD {
    double x;
    double y;
    // further distances kept with the point: a horizontal and vertical value, a baseline, a
    // bottom edge and a single value
    double horizontal;
    double vertical;
    double baseline;
    double bottom;
    double value;

    public PointD copy() {
        PointD result = new PointD();
        result.x = this.x;
        result.y = this.y;
        result.horizontal = this.horizontal;
        result.vertical = this.vertical;
        result.baseline = this.baseline;
        result.bottom = this.bottom;
        result.value = this.value;
        return result;
    }
}
