package com.quanelix.rastermaster;

/**
 * MO:DCA Object Area Position record of an image object written by ica_save: origins,
 * rotations and reference system.
 */
class ImageHeader
  {
    int lengthAndId;
    int idAndFlags;
    byte positionId;
    byte parameterLength;
    byte[] xOrigin;
    byte[] yOrigin;
    short xRotation;
    short yRotation;
    byte reserved;
    byte[] xContentOrigin;
    byte[] yContentOrigin;
    short xContentRotation;
    short yContentRotation;
    byte referenceSystem;
  }
