/*
 * Describes a pixel buffer by dimensions, bytes per line, starting offset, plane count, bits per
 * pixel and its bytes.
 */
package com.quanelix.pcl;

class Region {
   int width;
   int height;
   int bytesPerLine;
   int offset;
   byte planes;
   byte bitsPerPixel;
   byte[] data;
}
