package com.quanelix.pcl;

import Snow.IMG_POINT;

class CursorState {
   IMG_POINT origin = new IMG_POINT();
   int xShift;
   int yShift;
   int scale;
}
