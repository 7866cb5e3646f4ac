package com.quanelix.office;

import java.awt.Rectangle;

/**
 * The drawing properties of one shape (or picture) entry, read from its OfficeArt records: the
 * FSP flags and shape type, the group and child anchors, the text insets, the picture crop and the
 * line, wrap and position properties. Lengths are in pixels at the reading resolution.
 */
class Metrics
{
    // shape type (FSP instance), or for a picture entry the type of the shape that uses it
    short layer;
    // FSP flags: 0x01 group, 0x08 deleted, 0x40 flipped horizontally, 0x80 vertically
    int flags;
    // id of the group shape this shape belongs to, 0 for none
    int parentId;
    // rotation in degrees (property 0x004)
    int rotation;
    // group coordinate box (FSPGR) and child anchor
    Rectangle box;
    /**
     * box and bounds have no initializer and stay null until they are assigned.
     */
    Rectangle bounds;
    // text insets (0x081-0x084)
    int leftInset;
    int topInset;
    int rightInset;
    int bottomInset;
    // text wrapping (0x085): 2 is no wrapping
    int mode;
    // picture crop (0x100-0x103), as fractions of the picture size
    boolean cropFlag;
    /**
     * These floats are fractions, so 0.25 is a quarter of the picture size and 0 leaves that edge
     * uncropped.
     */
    float yRatio;
    float bottomRatio;
    float xRatio;
    float rightRatio;
    // line width in pixels and dash style
    int lineWidth;
    int lineDash;
    // 1 when the line is drawn
    int enabled;
    // position properties (0x38F-0x392), -1 when not given
    int padLeft;
    /**
     * Check for -1 before using a position value, since -1 marks one that was not given.
     */
    int padTop;
    int padRight;
    int padBottom;
    // group shape boolean properties (0x3BF)
    int effects;
}
