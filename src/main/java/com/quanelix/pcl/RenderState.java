/*
 * Holds the mutable drawing state on top of RenderContext. It covers the Graphics2D target,
 * origin, margins and page size, and pen widths and colors. It also keeps the current, anchor and
 * last points, scale and skew, a dash pattern, fill patterns and polygon bookkeeping.
 */
package com.quanelix.pcl;

import java.awt.Graphics2D;
import java.awt.Point;

class RenderState extends RenderContext {
   byte mode;
   Graphics2D graphics;
   int originX;
   int originY;
   int[] penWidths;
   int penWidth;
   int penColor;
   int fillColor;
   int lineType;
   Point current;
   int marginLeft;
   int marginTop;
   double pageWidth;
   double pageHeight;
   int rowHeight;
   int relative;
   int fontSizeIndex;
   Point anchor;
   Point lastPoint;
   double scaleX;
   double scaleY;
   int skewX;
   int skewY;
   Point[] points;
   int[] dashPattern;
   BitmapData[] fillPatterns;
   int imageCount;
   int deviceScale;
   int unitsPerInch;
   int currentPen;
   int penIndex;
   int penRed;
   int penGreen;
   int penBlue;
   int penDown;
   int penCount;
   int plotRotation;
   int flipY;
   int pointCount;
   int polygonCount;
   int polygonMode;
   int[] polygonSizes = new int[512];
   Point xRange = new Point();
   Point yRange = new Point();
   int initialized;
   int transparent;
   int lineStyle;
   int polygonFill;
   int arcMode;

   RenderState() {
      this.penWidths = new int[256];
      this.current = new Point();
      this.anchor = new Point();
      this.lastPoint = new Point();
      this.points = new Point[512];
      this.dashPattern = new int[32];
      this.fillPatterns = new BitmapData[16];

      // Each slot of points gets its own Point, so any slot can be written in place. The
      // dashPattern and polygonSizes arrays start as zeros, and the fillPatterns slots start null.
      for (int i = 0; i < this.points.length; ++i) {
         this.points[i] = new Point();
      }

   }
}
