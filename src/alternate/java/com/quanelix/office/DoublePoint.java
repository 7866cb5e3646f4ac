package com.quanelix.office;

/**
 * Point with double coordinates. copy returns an independent instance.
 */
class DoublePoint {
    double x;
    double y;
    
    /**
     * Copy this object to another object.
     * @return A new copy of this object
     */
    public DoublePoint copy() {
        DoublePoint doublePoint = new DoublePoint();
        doublePoint.x = x;
        doublePoint.y = y;
        return doublePoint;
    }
}
