package com.quanelix.rastermaster;

/**
 * MO:DCA Image Data Descriptor record written by ica_save: resolution, size and the image
 * encoding.
 */
class ExtensionBlock {
    /**
     * Each record header spans both ints: length and identifier in the first, the rest of the
     * identifier and the flags in the second.
     */
    int lengthAndId;
    int idAndFlags;
    byte unitBase;
    short xResolution;
    short yResolution;
    short width;
    short height;
    byte sizeFlags;
    byte encodingId;
    byte recordingId;
    byte encodingFlags;
}
