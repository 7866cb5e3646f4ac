/*
 * Mutable drawing and paragraph-frame state made of flags, ints and nested Size, Position2, PointD
 * and Margins parts. copy() builds a new state, copies the primitives and replaces every nested
 * part with the result of that part's own copy(). clone() delegates to copy(), so both paths give
 * the same result.
 */
package com.quanelix.office;

class GraphicsState implements Cloneable {
    boolean visible;
    boolean antialias;
    Size pen = new Size();
    Size brush = new Size();
    Size font = new Size();
    Position2 position = new Position2();
    PointD scale = new PointD();
    PointD rotation = new PointD();
    Margins transform = new Margins();
    Size clip = new Size();
    /**
     * Starts at 0 like the other ints, because the constructor sets only visible and antialias.
     */
    int opacity;
    // a paragraph frame: whether one is active, its anchors, size (and size rule), placement
    // modes, the text area it takes, where it starts and ends, its padding, extent, spacing and
    // text wrapping
    boolean active;
    boolean enabled;
    Position2 anchor = new Position2();
    Position2 size = new Position2();
    Position2 sizeRule = new Position2();
    Position2 mode = new Position2();
    Position2 horizontal = new Position2();
    Position2 vertical = new Position2();
    PointD origin = new PointD();
    PointD end = new PointD();
    PointD padding = new PointD();
    PointD extent = new PointD();
    PointD spacing = new PointD();
    Margins area = new Margins();
    int wrapMode;

    /**
     * A new state is visible and not antialiased. Every nested part comes from its field
     * initialiser.
     */
    public GraphicsState() {
        this.visible = true;
        this.antialias = false;
    }

    /**
     * Returns copy() instead of calling Object.clone, so the nested parts go through their own
     * copy() rather than being shared as a field-wise clone would share them.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * A field added to the class must also be assigned here, or copies will hold only the
     * constructor's default for it.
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
        result.active = this.active;
        result.enabled = this.enabled;
        result.anchor = this.anchor.copy();
        result.size = this.size.copy();
        result.sizeRule = this.sizeRule.copy();
        result.mode = this.mode.copy();
        result.horizontal = this.horizontal.copy();
        result.vertical = this.vertical.copy();
        result.origin = this.origin.copy();
        result.end = this.end.copy();
        result.padding = this.padding.copy();
        result.extent = this.extent.copy();
        result.spacing = this.spacing.copy();
        result.area = this.area.copy();
        result.wrapMode = this.wrapMode;
        return result;
    }
}
