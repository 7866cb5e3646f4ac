package com.quanelix.office.officex.drawing.parse.shapes;

/**
 * This is the interface for shape geometry (custom or preset).
 * 
 */
public interface ShapeGeometry {
/**
 * Return a copy whose changes to its lists do not alter this geometry.
 */
public ShapeGeometry copy();
}
