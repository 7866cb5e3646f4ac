package com.quanelix.pcl;

import java.awt.Graphics2D;
import java.awt.Point;

class RenderState extends RenderContext {
   byte mode;
   Graphics2D graphics;
   int originX;
   int originY;
   int[] palette;
   int penWidth;
   int penColor;
   int fillColor;
   int lineType;
   Point cursor;
   int marginLeft;
   int marginTop;
   int pageWidth;
   int pageHeight;
   int rowHeight;
   int columnWidth;
   int fontSizeIndex;
   Point anchor;
   Point lastPoint;
   int scaleX;
   int scaleY;
   int skewX;
   int skewY;
   Point[] pathPoints;
   int[] dashPattern;
   BitmapData[] imageSlots;
   int imageCount;

   RenderState() {
      this.palette = new int[256];
      this.cursor = new Point();
      this.anchor = new Point();
      this.lastPoint = new Point();
      this.pathPoints = new Point[512];
      this.dashPattern = new int[32];
      this.imageSlots = new BitmapData[16];

      for (int i = 0; i < this.pathPoints.length; ++i) {
         this.pathPoints[i] = new Point();
      }

   }
}
