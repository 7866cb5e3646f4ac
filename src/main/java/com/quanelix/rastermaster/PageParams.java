/*
 * Holds a page's width and height as shorts, plus single-byte settings for color mode, depth,
 * filtering, interlace, orientation and similar options.
 */
package com.quanelix.rastermaster;

class PageParams
{
  short pageWidth;
  short pageHeight;
  byte colorMode;
  byte bitDepth;
  byte filterType;
  byte interlace;
  byte sampleFormat;
  byte predictor;
  byte alphaMode;
  byte gamma;
  byte whitePoint;
  byte blackPoint;
  byte rotation;

  byte flipFlags;
  byte reserved;
}
