/*
 * Groups a BufferedImage and its Graphics2D with raw pixel, alpha, lookup and scratch byte
 * buffers.
 */
package com.quanelix.pdf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

class PdfImageSurface
{
    Graphics2D graphics;
    BufferedImage image;
    byte[] pixels;
    int imageWidth;
    int imageHeight;
    int bitsPerPixel;
    byte[] lookupTable;

    byte[] alphaData;
    byte[] scratchBuffer;
}
