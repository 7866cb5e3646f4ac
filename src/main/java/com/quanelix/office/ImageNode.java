package com.quanelix.office;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;

/**
 * Node of a doubly linked list of image buffers, holding the area bounds and its drawing surface.
 */
class ImageNode {
    Point startPoint = new Point();
    Point endPoint = new Point();
    int index = 0;
    boolean dirty = false;
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    // paragraph alignment of the cell's text (0 left, 1 right, 2 centred), used for its tab offsets
    int alignment = 0;
    Graphics2D graphics = null;
    BufferedImage image = null;
    /**
     * The next and previous links are both null while the node is outside a list.
     */
    ImageNode next = null;
    ImageNode previous = null;
}
