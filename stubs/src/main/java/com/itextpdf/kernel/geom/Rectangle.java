/*
 * Stand-in for iText's rectangle (com.itextpdf.kernel.geom.Rectangle), which is not used by this SDK: lower-left corner, width and height in points.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.geom;

public class Rectangle {
    protected float x, y, width, height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rectangle(float width, float height) {
        this(0, 0, width, height);
    }

    public Rectangle(Rectangle r) {
        this(r.x, r.y, r.width, r.height);
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getLeft() { return x; }
    public float getBottom() { return y; }
    public float getRight() { return x + width; }
    public float getTop() { return y + height; }
    public Rectangle setX(float x) { this.x = x; return this; }
    public Rectangle setY(float y) { this.y = y; return this; }
    public Rectangle setWidth(float width) { this.width = width; return this; }
    public Rectangle setHeight(float height) { this.height = height; return this; }
}
