package com.quanelix.pcl;

class BitmapData {
   int rows;
   int columns;
   int depth;
   byte[] pixels;

   BitmapData() {
      this.pixels = null;
   }
}
