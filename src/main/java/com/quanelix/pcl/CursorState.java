/*
 * Pairs a cursor position with raster offset, mode and width values.
 */
package com.quanelix.pcl;

import Snow.IMG_POINT;

class CursorState {
   IMG_POINT position = new IMG_POINT();
   int rasterYOffset;
   int rasterMode;
   int rasterWidth;
}
