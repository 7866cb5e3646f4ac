/*
 * Plain holder pairing an untyped owner object with an array of IMG_RECT.
 */
package com.quanelix.rastermaster;

import Snow.IMG_RECT;

class RectList
  {
    Object owner;
    IMG_RECT[] rects;
  }
