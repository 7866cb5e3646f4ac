package com.quanelix.rastermaster;

/**
 * MO:DCA Object Area Descriptor record written by ica_save: record length and id, flags, unit
 * bases, units per base and the x/y extents.
 */
class TileHeader
  {
    int lengthAndId;
    int idAndFlags;
    byte xUnitBase;
    byte yUnitBase;
    short xUnitsPerBase;
    short yUnitsPerBase;
    byte[] xExtent;
    byte[] yExtent;
    byte[] reserved;
  }
