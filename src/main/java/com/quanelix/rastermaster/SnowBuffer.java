package com.quanelix.rastermaster;

import Snow.Snowbnd;

import java.awt.Graphics;

/**
 * Page-sized canvas used where only the drawing context matters, for example to measure text
 * with the font metrics of the page while counting pages. Its depth follows the Snowbnd's bitmap
 * header, as in SnowDocBuffer.
 */
public class SnowBuffer {

    /**
     * @return the drawing context of a new canvas of the given size
     */
    public Graphics createImage(Snowbnd snowbnd, int width, int height) {
        return new SnowDocBuffer().createGraphics(snowbnd, width, height);
    }
}
