package com.quanelix.office;

/**
 * 3D object properties of a drawn shape, as applyFrameRecords reads them from the shape's property
 * records 0x280-0x2BF, ending with the 3D flag word.
 */
class ShapeFrame
{
  double angle;
  double scale;
  int mode;
  int style;
  int width;
  int height;
  int offsetX;
  int offsetY;
  int zOrder;
  int lineWidth;
  int lineStyle;
  int dashStyle;
  int flags;
}
