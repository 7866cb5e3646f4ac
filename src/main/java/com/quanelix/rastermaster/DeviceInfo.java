package com.quanelix.rastermaster;

/**
 * Plain holder for a font description; the face name buffer is allocated at a fixed 32 bytes.
 */
class DeviceInfo
  {
    int height;
    int width;
    int escapement;
    int rotation;
    int weight;
    byte italic;
    byte underline;
    byte strikeOut;
    byte charSet;
    byte outPrecision;
    byte clipPrecision;
    byte quality;
    byte pitchAndFamily;
    byte[] faceName = new byte[32];
  }
