/*
 * Holds a signature, version, compression code, x and y resolution, plane count and bits per
 * pixel.
 */
package com.quanelix.rastermaster;

class ImageInfoHeader
{
  byte [] signature;
  short version;
  byte compression;

  short xResolution;
  short yResolution;
  byte planes;
  byte bitsPerPixel;
}
