/*
 * Holds layout, cell and color fields and has no methods. Its cells array holds Cell entries and
 * its group field links a ShapeGroup, and every field starts null or zero.
 */
package com.quanelix.office;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

class DrawingShape {
   int rowCount;
   int columnCount;
   int index;
   Point origin;
   Point anchor;
   Point center;
   Rectangle bounds;
   Rectangle tightBounds;
   int gridX;
   int gridY;
   Cell[] cells;
   int zOrder;
   Color fillColor;
   ShapeGroup group;
}
