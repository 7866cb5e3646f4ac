package com.quanelix.office;

/**
 * Drawing state; clone returns a deep copy made by copy().
 */
class GraphicsState implements Cloneable {
    boolean visible;
    boolean antialias;
    Size pen = new Size();
    Size brush = new Size();
    Size font = new Size();
    PointD position = new PointD();
    PointD scale = new PointD();
    PointD rotation = new PointD();
    Margins transform = new Margins();
    Size clip = new Size();
    int opacity;

    public GraphicsState() {
        // A new state is visible with antialiasing off.
        this.visible = true;
        this.antialias = false;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Every nested object is copied, so the returned state shares nothing mutable with the source.
     */
    public GraphicsState copy() {
        GraphicsState result = new GraphicsState();
        result.visible = this.visible;
        result.antialias = this.antialias;
        result.pen = this.pen.copy();
        result.brush = this.brush.copy();
        result.font = this.font.copy();
        result.position = this.position.copy();
        result.scale = this.scale.copy();
        result.transform = this.transform.copy();
        result.rotation = this.rotation.copy();
        result.clip = this.clip.copy();
        result.opacity = this.opacity;
        return result;
    }
}
