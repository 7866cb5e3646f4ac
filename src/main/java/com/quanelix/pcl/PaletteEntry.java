/*
 * Holds a palette's id, color mode, TagHeader configuration and color array, which starts null.
 */
package com.quanelix.pcl;

import Snow.Rgbquad;

class PaletteEntry {
   int id;
   int colorMode;
   TagHeader config;
   Rgbquad[] colors = null;

   PaletteEntry() {
   }
}
