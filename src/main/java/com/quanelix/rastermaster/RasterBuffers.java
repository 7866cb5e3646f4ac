package com.quanelix.rastermaster;

/**
 * MO:DCA Object Area Position record written by ica_save: record length and id, flags and its
 * three triplets.
 */
class RasterBuffers
  {
    int lengthAndId;
    int idAndFlags;
    byte[] firstTriplet;
    byte[] secondTriplet;
    byte[] thirdTriplet;
  }
