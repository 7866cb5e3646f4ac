package com.quanelix.rastermaster;

/**
 * Region segment information and the flags of the generic, refinement, text and halftone region
 * being decoded.
 */
class RegionParams
{
  int type;
  int width;
  int height;
  int x;
  int y;
  int combOp;
  int codingMode;
  int refine;
  int stripBits;
  int stripSize;
  int refCorner;
  int transposed;
  int defaultPixel;
  int typicalPrediction;
  int dsOffset;
  int refTemplate;
  int huffmanFlags;
  int instanceCount;
  int refDx;
  int refDy;
  int symbolId;
  int textMode;
  byte[] bitmap;
  byte[] atPixels;
  byte atX1;
  byte atY1;
  byte atX2;
  byte atY2;
  byte atX3;
  byte atY3;
  byte atX4;
  byte atY4;
  ArithDecoder decoder;
}
