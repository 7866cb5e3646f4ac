package com.quanelix.pcl;

import Snow.Rgbquad;

class PaletteEntry {
   int width;
   int height;
   TagHeader header;
   Rgbquad[] colorTable = null;

   PaletteEntry() {
   }
}
