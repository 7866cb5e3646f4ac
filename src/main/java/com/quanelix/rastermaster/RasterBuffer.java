package com.quanelix.rastermaster;

//
//  Class to describe a in-memory image
//

class RasterBuffer {
    /**
     * Only one of pixels or bytes is expected to be in use, depending on color.
     */
    int width;              // Width of image, in pixels
    int height;             // Height of image, in pixels
    int[] pixels;           // Pixels, If color
    byte[] bytes;           // Pixels, if monochrome
}
