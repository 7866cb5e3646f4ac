/*
 * Holds raster fields only; there are no methods, so every field starts at its Java default.
 */
package com.quanelix.office;

class Bitmap {
   short format;
   short planes;
   byte[] pixels;
   int width;
   int height;
   int stride;
   int rowBytes;
   boolean compressed;
}
