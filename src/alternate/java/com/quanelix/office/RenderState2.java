/*
 * Mutable bag of drawing state that covers fill, line, pen, text, font, raster and page fields. It
 * has no methods beyond its constructor, so callers read and write the fields directly.
 */
package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;

import com.quanelix.rastermaster.DataBuffer1_2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

class RenderState2 {
   boolean filled;
   Color fillColor;
   byte lineStyle;
   byte lineJoin;
   byte lineCap;
   byte textAlign;
   int lineWidth;
   int penX;
   int penY;
   int strokeCount;
   int clipDepth;
   int gradientStep;
   int opacity;
   int dashCount;
   int[] dashPattern;
   int shadowX;
   int shadowY;
   int rotation;
   Point origin;
   int pageX;
   int pageY;
   int scaleX;
   int scaleY;
   int textX;
   int textY;
   int textWidth;
   byte encoding;
   boolean bold;
   SNBD_EXTSTREAM stream;
   CellStyle2 startAnchor;
   CellStyle2 endAnchor;
   DataBuffer1_2 rasterBuffer;
   Dib dib;
   Graphics2D graphics;
   Font font;
   Font altFont;
   int fontSize;
   Point anchorPoint;
   Point2D.Double offset;
   Path2 shape;
   int[] bounds;
   int penIndex;
   byte alignment;
   short style;
   Font currentFont;
   Font previousFont;
   Font[] fontCache;
   int pageIndex;
   Point cursor;
   boolean visible;
   int counter;

   /**
    * Sets only a few fields: filling is off with white as the fill color, bounds becomes a
    * two-element array, the font slots and cache are null, visible is on and counter is zero.
    * Every other field keeps its Java default, so references such as graphics, font, shape and
    * stream stay null until assigned.
    */
   RenderState2() {
      this.filled = false;
      this.fillColor = Color.white;
      this.bounds = new int[2];
      this.currentFont = null;
      this.previousFont = null;
      this.fontCache = null;
      this.visible = true;
      this.counter = 0;
   }
}
