package com.quanelix.rastermaster;

/**
 * Photoshop resolution info resource (0x03ED): horizontal and vertical resolution (16.16 fixed)
 * with their display units.
 */
class ColorTriple {
    /**
     * 16.16 fixed point: 72 dpi is stored as 72 << 16 = 4718592.
     */
    int xResolution;
    short xResolutionUnit;
    short widthUnit;
    int yResolution;
    short yResolutionUnit;
    short heightUnit;
}
