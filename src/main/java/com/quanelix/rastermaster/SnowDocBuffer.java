package com.quanelix.rastermaster;

import Snow.Snowbnd;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;

/**
 * Off-screen page canvas of the document renderers. A page is drawn with Java2D into the image
 * made by createImage or createGraphics, then getImageData copies it, one scan line at a time,
 * into the bitmap of a Snowbnd whose header was set with set_header.
 */
public class SnowDocBuffer {

    /**
     * The canvas of the page being drawn.
     */
    private BufferedImage image;

    /**
     * Creates the canvas for a bit depth: 1 gives black and white, 8 grey, 32 RGB with alpha and
     * any other depth 24-bit RGB.
     *
     * @param bitDepth bits per pixel of the target bitmap
     * @param width canvas width in pixels
     * @param height canvas height in pixels
     * @return the canvas, white for 1-bit and black elsewhere until drawn on
     */
    public BufferedImage createImage(int bitDepth, int width, int height) {
        int type;
        switch (bitDepth) {
            case 1:
                type = BufferedImage.TYPE_BYTE_BINARY;
                break;
            case 8:
                type = BufferedImage.TYPE_BYTE_GRAY;
                break;
            case 32:
                type = BufferedImage.TYPE_INT_ARGB;
                break;
            default:
                type = BufferedImage.TYPE_INT_RGB;
                break;
        }
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), type);
        return image;
    }

    /**
     * Creates the canvas with the bit depth of the Snowbnd's bitmap header, or, when no header
     * has been set, with the Snowbnd's document input depth.
     */
    public BufferedImage createImage(Snowbnd snowbnd, int width, int height) {
        return createImage(bitDepth(snowbnd), width, height);
    }

    public Graphics createGraphics(int bitDepth, int width, int height) {
        return createImage(bitDepth, width, height).createGraphics();
    }

    public Graphics createGraphics(Snowbnd snowbnd, int width, int height) {
        return createImage(snowbnd, width, height).createGraphics();
    }

    /** The canvas made by the last createImage, null before. */
    public BufferedImage getBufferedImage() {
        return image;
    }

    /** Sets the canvas that getBufferedImage and getImageData use. */
    public void setBufferedImage(BufferedImage image) {
        this.image = image;
    }

    private static int bitDepth(Snowbnd snowbnd) {
        if (null != snowbnd.dis_dib && null != snowbnd.dis_dib.header && 0 < snowbnd.dis_dib.header.biBitCount) {
            return snowbnd.dis_dib.header.biBitCount;
        }
        return 0 < snowbnd.getDefaultDepth() ? snowbnd.getDefaultDepth() : 1;
    }

    /**
     * Copies the canvas into the Snowbnd's bitmap at the size of its header.
     */
    public int getImageData(Snowbnd snowbnd) {
        return getImageData(snowbnd, snowbnd.dis_dib.header.biHeight, snowbnd.dis_dib.header.biWidth);
    }

    /**
     * Copies the canvas into the Snowbnd's bitmap, top row first, in the layout of the header's
     * bit depth: 1 bit packed from the high bit (1 is white), 8-bit grey levels, 24-bit blue,
     * green, red and 32-bit blue, green, red, alpha. Rows are padded to 4 bytes.
     *
     * @return 0, or the first negative status of put_raster
     */
    public int getImageData(Snowbnd snowbnd, int height, int width) {
        int bits = bitDepth(snowbnd);
        int rowBytes = SnbdUtil.size_for_long(width, bits);
        byte[] line = new byte[rowBytes];
        Raster raster = image.getRaster();
        int[] rgb = new int[width];
        int[] samples = new int[width];
        height = Math.min(height, image.getHeight());
        int w = Math.min(width, image.getWidth());
        for (int y = 0; y < height; y++) {
            java.util.Arrays.fill(line, (byte) 0);
            if (1 == bits || 8 == bits) {
                if (image.getType() == BufferedImage.TYPE_BYTE_BINARY || image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                    raster.getSamples(0, y, w, 1, 0, samples);
                    if (1 == bits && image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
                        for (int x = 0; x < w; x++) {
                            samples[x] = samples[x] >= 128 ? 1 : 0;
                        }
                    } else if (8 == bits && image.getType() == BufferedImage.TYPE_BYTE_BINARY) {
                        for (int x = 0; x < w; x++) {
                            samples[x] = samples[x] * 255;
                        }
                    }
                } else {
                    image.getRGB(0, y, w, 1, rgb, 0, width);
                    for (int x = 0; x < w; x++) {
                        int grey = (((rgb[x] >> 16) & 0xff) * 299 + ((rgb[x] >> 8) & 0xff) * 587 + (rgb[x] & 0xff) * 114) / 1000;
                        samples[x] = 1 == bits ? (grey >= 128 ? 1 : 0) : grey;
                    }
                }
                if (1 == bits) {
                    for (int x = 0; x < w; x++) {
                        if (0 != samples[x]) {
                            line[x >> 3] |= (byte) (0x80 >> (x & 7));
                        }
                    }
                } else {
                    for (int x = 0; x < w; x++) {
                        line[x] = (byte) samples[x];
                    }
                }
            } else {
                image.getRGB(0, y, w, 1, rgb, 0, width);
                int step = 32 == bits ? 4 : 3;
                for (int x = 0, p = 0; x < w; x++, p += step) {
                    line[p] = (byte) rgb[x];
                    line[p + 1] = (byte) (rgb[x] >> 8);
                    line[p + 2] = (byte) (rgb[x] >> 16);
                    if (4 == step) {
                        line[p + 3] = (byte) (rgb[x] >> 24);
                    }
                }
            }
            int status = snowbnd.put_raster(line, y, rowBytes);
            if (status < 0) {
                return status;
            }
        }
        return 0;
    }
}
