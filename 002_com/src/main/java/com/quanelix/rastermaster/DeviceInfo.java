package com.quanelix.rastermaster;

/**
 * Plain holder for device values; the name buffer is allocated at a fixed 32 bytes.
 */
class DeviceInfo
  {
    int xDpi;
    int yDpi;
    int tileWidth;
    int tileHeight;
    int size;
    byte mode;
    byte depth;
    byte channels;
    byte orientation;
    byte alignment;
    byte reserved;
    byte format;
    byte endian;
    byte[] nameBytes = new byte[32];
  }
