package com.quanelix.office;

/**
 * Drawing state that can be saved and restored. clone and copy are deep: the point, scale and
 * bounds objects are duplicated, so changes to a copy never touch the original.
 */
class GraphicsState implements Cloneable {
    boolean penDown;
    boolean clipped;
    Point2i position = new Point2i();
    Point2i anchor = new Point2i();
    Point2i last = new Point2i();
    DoublePoint scale = new DoublePoint();
    DoublePoint offset = new DoublePoint();
    Rect4 bounds = new Rect4();
    DoublePoint origin = new DoublePoint();
    int mode;
    Point2i textPosition = new Point2i();
    
    /**
     * Creates new <code>GraphicsState</code>.
     */
    public GraphicsState() {
        // New states start with the pen down and clipping off.
        penDown = true;
        clipped = false;
    }
    
    /**
     * Copy this object to another object.
     * @return A cloned copy of this object
     */
    @Override
    public Object clone() {
        return copy();
    }
    
    /**
     * Copy this object to another object.
     * @return A new copy of this object
     */
    public GraphicsState copy() {
        GraphicsState graphics = new GraphicsState();

        graphics.penDown = penDown;
        graphics.clipped = clipped;
        graphics.position = position.copy();
        graphics.anchor = anchor.copy();
        graphics.last = last.copy();
        graphics.scale = scale.copy();
        graphics.offset = offset.copy();
        graphics.bounds = bounds.copy();
        graphics.origin = origin.copy();
        graphics.textPosition = textPosition.copy();
        graphics.mode = mode;

        return graphics;
    }
}
