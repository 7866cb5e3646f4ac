/*
 * Caches a parsed font: its header plus 256 slots each for glyph records, glyph bitmaps and
 * images, with version starting at 1.
 */
package com.quanelix.pcl;

import java.awt.image.BufferedImage;

class FontCache {
   FontHeader fontHeader;
   RecordHeader[] glyphs;
   byte[][] glyphBitmaps;
   int id;
   byte version;
   BufferedImage[] images;

   FontCache() {
      this.glyphs = new RecordHeader[256];
      this.glyphBitmaps = new byte[256][];
      this.version = 1;
      this.images = new BufferedImage[256];
   }
}
