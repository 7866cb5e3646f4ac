/*
 * Groups font selection values such as size, scale, rotation, weight, italic, orientation and
 * family, with a 32-byte name buffer.
 */
package com.quanelix.pcl;

class FontStyle {
      float size;
      float scale;
      float rotation;
      int fontWeight;
      Float weight;
      int italic;
      int orientation;
      int paletteId;
      byte styleFlag;
      String family;
      byte[] name = new byte[32];

      FontStyle() {
      }
}
