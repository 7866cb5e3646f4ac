/*
 * Holds a bitmap's id, height, width, depth and pixel bytes, which start null.
 */
package com.quanelix.pcl;

class BitmapData {
   int id;
   int height;
   int width;
   int depth;
   byte[] data;

   BitmapData() {
      this.data = null;
   }
}
