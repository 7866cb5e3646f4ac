package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Dispatches a shape by its type code to a geometry routine, either painting on the graphics or
 * writing vector records into the stream when exporting.
 */
final class ShapeRenderer {

   /**
    * Draws one shape, either onto the graphics or, when exporting, into the stream.
    * The rectangles used here keep the right and bottom edges in width and height.
    * Adjust values are scaled from a 0..21600 shape coordinate space.
    */
   public static int renderShape(Graphics2D graphics, Rectangle bounds, int shapeType, Bundle shape, SNBD_EXTSTREAM stream, boolean export) {
      int result = 0;
      int status = 0;
      Rectangle rect = new Rectangle();
      Rectangle arcSize = new Rectangle();
      float scaleX = 0.0F;
      float scaleY = 0.0F;
      int curveMode = -1;
      int hasLine = 0;
      int offset = 0;
      int curveStart = 0;
      int curveEnd = 0;
      double ratio = 0.0;
      // Fill mode 1 ends rendering at once with a 0 result, before any line, fill or export setup
      // is done.
      if (1 == shape.fill.mode) {
         return 0;
      }
      // The fill type is the 0xf0 nibble of the fill flags; it is cleared when bit 0x100000 is set
      // but bit 0x10 is not, so a flagged but unfilled shape counts as having no fill.
      int fillType = shape.fill.flags & 0xf0;
      if ((shape.fill.flags & 0x100010) == 1048576) {
         fillType = 0;
      }
      // A line flag word equal to exactly 46 always counts as having a line; otherwise, when bit
      // 0x80000 is set, bit 8 decides, and hasLine then holds 8 rather than 1, so only its zero or
      // non-zero value matters.
      if (46 == shape.line.flags) {
         hasLine = 1;
      } else if (0 != (shape.line.flags & 0x80000)) {
         hasLine = shape.line.flags & 8;
      }
      // An export stream with no resolution yet is given 200 dpi on both axes, because every
      // export coordinate is turned into points with getXdpi and a zero or negative value would
      // break that conversion.
      if (export && stream.getXdpi() <= 0) {
         stream.setXdpi(200);
         stream.setYdpi(200);
      }
      switch (shapeType) {
         case 0: {
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int fillColor = shape.fill.color;
            if (shape.fill.flags != -1) {
               if ((shape.fill.flags & 0x100010) != 1048592) {
                  int filled = 0;
               } else {
                  int filled = 1;
               }
            } else {
               int filled = 0;
            }
            int lineFill = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               lineFill = 0;
            }
            result = drawLineBetweenPoints(graphics, bounds, shape.geometry.start.x, shape.geometry.start.y, shape.geometry.end.x, shape.geometry.end.y, fillColor, lineFill, shape.line, shape.geometry.start.kind, shape.flipH, shape.flipV,
                  (int) shape.transform.rotation, stream, export);
            break;
         }
         case 1: {
            if (0 < shape.fill.pictureIndex) {
               result = drawPictureFill(graphics, bounds, shape.fill, stream, export);
               int lineColor = shape.line.color;
               break;
            }
            int fillColor = shape.fill.color;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            // An unfilled rectangle takes its fill colour from the graphics' current colour,
            // packed as red << 16 | green << 8 | blue, so that a missing line can fall back to it.
            if (filled == 0) {
               Color color = graphics.getColor();
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int effect = 0;
            if (null != shape.effects) {
               // A cube is drawn instead of a rectangle only when both bits of 0x80008 are set in
               // the effect flags.
               if ((shape.effects.flags & 0x80008) == 524296 && shape.effects != null && shape.effects.flags != -1) {
                  rect.x = bounds.x;
                  rect.y = bounds.y;
                  rect.width = bounds.width;
                  rect.height = bounds.height;
                  int depth;
                  // The bevel depth is a quarter of the shorter side; width and height here hold
                  // the right and bottom edges, so side lengths are width - x and height - y. For
                  // example, bounds 10,20 to 110,60 give sides 100 and 40, so the depth is 40 / 4
                  // = 10.
                  if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                     depth = (rect.width - rect.x) / 4;
                  } else {
                     depth = (rect.height - rect.y) / 4;
                  }
                  drawCube(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight, stream, export);
                  break;
               }
               if (!export) {
                  if (filled != 0) {
                     result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                     break;
                  }
                  if (hasLine != 0) {
                     result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
                  }
                  break;
               }
               // The colour is stored with red in the low byte; it is split into channels and
               // repacked red-high before export. For example, 0x0000FF gives red 255, green 0 and
               // blue 0, which is written as 0xFF0000.
               if (filled != 0) {
                  int red = fillColor & 0xff;
                  int green = fillColor >> 8 & 0xff;
                  int blue = fillColor >> 16 & 0xff;
                  docext.snbd_add_color(stream, red, green, blue);
                  docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
                  // Export calls take x, y, width and height, so the right and bottom edges are
                  // turned back into lengths before conversion to points.
                  result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.y, stream.getXdpi()),
                        (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
               }
               if (hasLine != 0) {
                  docext.snbd_add_linecolor(stream, lineColor);
                  result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.y, stream.getXdpi()),
                        (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
               }
               break;
            }
            if (!export) {
               if (filled != 0) {
                  result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (hasLine != 0) {
                  result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            // This is the same export path as above, used when the shape has no effects record.
            if (filled != 0) {
               int red = fillColor & 0xff;
               int green = fillColor >> 8 & 0xff;
               int blue = fillColor >> 16 & 0xff;
               docext.snbd_add_color(stream, red, green, blue);
               docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            if (hasLine != 0) {
               docext.snbd_add_linecolor(stream, lineColor);
               result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            break;
         }
         case 2: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int radius;
            // An adjust value scales the shorter side out of 21600. For example, adjust 3600 on a
            // shorter side of 120 gives a radius of 3600 * 120 / 21600 = 20. Without an adjust
            // value the radius is a sixth of the shorter side.
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  radius = adjust * (rect.width - rect.x) / 21600;
               } else {
                  radius = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               radius = (rect.width - rect.x) / 6;
            } else {
               radius = (rect.height - rect.y) / 6;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               result = drawRoundRectangle(graphics, rect, radius, fillColor, lineColor, lineStyle, lineWeight, filled);
               break;
            }
            // On export the rounded rectangle is written only when there is a line, so a fill-only
            // rounded rectangle adds nothing to the stream.
            if (hasLine != 0) {
               result = docext.snbd_add_roundrectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()),
                     (float) toPoints(radius, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, filled);
            }
            break;
         }
         case 3: {
            // The left and right edges are put in order so the ellipse never starts at the larger
            // x; the top and bottom edges are not reordered.
            if (bounds.x > bounds.width) {
               rect.x = bounds.width;
               rect.width = bounds.x;
            } else {
               rect.x = bounds.x;
               rect.width = bounds.width;
            }
            rect.y = bounds.y;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            double opacity = shape.fill.opacity;
            int fillBits = shape.fill.flags & 0xf0;
            if (!export) {
               // On screen, only a shape with a fill type and opacity above 0.99 is filled
               // solidly; any other shape goes to the opacity-aware drawEllipse.
               if (fillBits != 0 && opacity > 0.99) {
                  result = fillEllipse(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               result = drawEllipse(graphics, rect, fillColor, lineColor, opacity, lineStyle, lineWeight);
               break;
            }
            // Unlike the other exports, the ellipse passes the right and bottom edges converted
            // directly rather than as lengths.
            result = docext.snbd_add_ellipse(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width, stream.getXdpi()),
                  (float) toPoints(rect.height, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, fillBits);
            break;
         }
         case 4:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDiamond(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight, stream, export);
            break;
         case 5: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int apex;
            // The triangle apex is scaled against the longer side, unlike the rounded rectangle,
            // which uses the shorter side. With no adjust value the apex sits at half of the
            // longer side.
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  apex = adjust * (rect.width - rect.x) / 21600;
               } else {
                  apex = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               apex = (rect.width - rect.x) / 2;
            } else {
               apex = (rect.height - rect.y) / 2;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTriangle(graphics, rect, apex, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 6: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // An apex offset of 0 places the tip over the left edge, which gives the right-angled
            // triangle.
            result = drawTriangle(graphics, rect, 0, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 7: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int slant;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  slant = adjust * (rect.width - rect.x) / 21600;
               } else {
                  slant = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               slant = (rect.width - rect.x) / 2;
            } else {
               slant = (rect.height - rect.y) / 2;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // The slant is halved here, whether it came from the adjust value or from the default
            // of half the longer side.
            result = drawParallelogram(graphics, rect, slant / 2, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 8: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 9: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            // The hexagon and octagon are drawn without the hasLine fallback, so the line colour
            // is used even when the shape has no line.
            result = drawHexagon(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 10: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int corner;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  corner = adjust * (rect.width - rect.x) / 21600;
               } else {
                  corner = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               // The default octagon corner is side / (2 + sqrt 2), which gives eight equal edges
               // on a square. For example, a side of 100 gives 100 / 3.414 = 29.
               corner = (int) ((float) (rect.width - rect.x) / (2.0 + Math.sqrt(2.0)));
            } else {
               corner = (int) ((float) (rect.height - rect.y) / (2.0 + Math.sqrt(2.0)));
            }
            result = drawOctagon(graphics, rect, corner, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 11: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            result = drawPlus(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 12: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawStar(graphics, rect, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 13: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            float rotation = (float) shape.transform.rotation;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            int shaftInset;
            // At 90 and 270 degrees the arrow lies vertically, so the head position scales with
            // the height and the shaft inset scales with the width.
            if ((int) rotation != 90 && (int) rotation != 270) {
               if (adjust != -1) {
                  headStart = adjust * (rect.width - rect.x) / 21600;
               } else {
                  headStart = (rect.width - rect.x) * 3 / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  shaftInset = (rect.height - rect.y) / 4;
               }
            } else {
               if (adjust != -1) {
                  headStart = adjust * (rect.height - rect.y) / 21600;
               } else {
                  headStart = (rect.height - rect.y) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  shaftInset = (rect.width - rect.x) / 4;
               }
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // Rotation picks a dedicated routine instead of rotating the geometry. The down and
            // left arrows take the head measured from the opposite end, which is the side length
            // minus headStart.
            if ((int) rotation == 90) {
               result = drawDownArrow(graphics, rect, rect.height - rect.y - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream,
                     export);
               break;
            }
            if ((int) rotation == 270) {
               result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            if ((int) rotation == 180) {
               result = drawLeftArrow(graphics, rect, rect.width - rect.x - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            result = drawRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 16: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  depth = adjust * (rect.width - rect.x) / 21600;
               } else {
                  depth = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               depth = (rect.width - rect.x) / 6;
            } else {
               depth = (rect.height - rect.y) / 6;
            }
            result = drawCube(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 18: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 8, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 19: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            // angles are stored as 16.16 fixed point values
            float startAngle;
            if (adjust != -1) {
               startAngle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               startAngle = -90.0F;
            }
            float endAngle;
            if (adjust2 != -1) {
               endAngle = (short) (adjust2 >> 16 & 0xffff) + (adjust2 & 0xffff) / 65535.0F;
            } else {
               endAngle = 0.0F;
            }
            arcSize.x = -1;
            arcSize.y = -1;
            arcSize.width = -1;
            arcSize.height = -1;
            arcSize.width = shape.geometry.handleX;
            arcSize.height = shape.geometry.handleY;
            // A handle value of -1 means none was given and is left as -1; any other value is
            // scaled from 21600 into pixel units.
            if (arcSize.width != -1) {
               arcSize.width = arcSize.width * (rect.width - rect.x) / 21600;
            }
            if (arcSize.height != -1) {
               arcSize.height = arcSize.height * (rect.height - rect.y) / 21600;
            }
            result = drawArc(graphics, rect, arcSize, startAngle, endAngle, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 20: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            // Near-vertical rotations, within 45 of 90 or 270 degrees, swap the top and bottom
            // edges and turn the rectangle a quarter first, and then the full rotation is applied
            // as well.
            if (rotation >= 45.0F && rotation < 135.0F || rotation >= 225.0F && rotation < 315.0F) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
               rotateRectangle(rect, rect, 90);
            }
            if (Math.abs(rotation) > 0.01) {
               rotateRectangle(rect, rect, (int) rotation);
            }
            // Flips are applied after rotation by swapping the paired edges, so the line is drawn
            // in the opposite direction.
            if (shape.flipH != 0) {
               int x = rect.x;
               rect.x = rect.width;
               rect.width = x;
            }
            if (shape.flipV != 0) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawLine(graphics, rect, shape.line, stream, export);
            break;
         }
         case 21: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int corner;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  corner = adjust * (rect.width - rect.x) / 21600;
               } else {
                  corner = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               corner = (rect.width - rect.x) / 6;
            } else {
               corner = (rect.height - rect.y) / 6;
            }
            result = drawPlaque(graphics, rect, corner, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 22: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int capHeight;
            if (adjust != -1) {
               capHeight = adjust * (rect.height - rect.y) / 21600;
            } else {
               capHeight = (rect.height - rect.y) / 6;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawCan(graphics, rect, capHeight, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 23: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int ringWidth;
            if (adjust != -1) {
               ringWidth = adjust * (rect.width - rect.x) / 21600;
            } else {
               ringWidth = (rect.height - rect.y) / 4;
            }
            result = drawDonut(graphics, rect, ringWidth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 32: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (Math.abs(rotation) > 0.01) {
               rotateRectangle(rect, rect, (int) rotation);
            }
            result = drawLine(graphics, rect, shape.line, stream, export);
            break;
         }
         case 33: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int connectorFlags = 0;
            int arrowMode;
            // Arrow mode 3 means arrows on both ends, 2 means an end arrow only, and 1 covers a
            // start arrow only or no arrows at all.
            if (shape.line.startArrow > 0 && shape.line.endArrow > 0) {
               arrowMode = 3;
            } else if (shape.line.endArrow > 0) {
               arrowMode = 2;
            } else {
               arrowMode = 1;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawBentConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode, (int) rotation);
            break;
         }
         case 34: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            // Only exact right-angle rotations are handled, by swapping edges. At 90 degrees the
            // left and right edges are swapped and at 270 the top and bottom, so other angles draw
            // unrotated.
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            // The start-arrow value is scoped to this block and never reaches the call; the mode
            // depends only on the end arrow, where 3 means an end arrow and 4 means none.
            if (shape.line.startArrow > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endArrow > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 35: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            if (shape.line.startArrow > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endArrow > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 36: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            if (shape.line.startArrow > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endArrow > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 38: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            // The curved connector always receives the start, end and mode values set at the top
            // of the method: 0, 0 and -1.
            result = drawCurvedConnector(graphics, rect, bend, curveStart, curveEnd, lineColor, lineStyle, lineWeight, curveMode);
            break;
         }
         case 56:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawPentagon(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight, stream, export);
            break;
         case 57: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int ringWidth;
            if (adjust != -1) {
               ringWidth = adjust * (rect.width - rect.x) / 21600;
            } else {
               ringWidth = (rect.height - rect.y) / 4;
            }
            result = drawNoSmoking(graphics, rect, ringWidth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 58: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 8, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 59: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 16, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 60: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 32, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 61: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int tipX;
            if (adjust != -1) {
               tipX = adjust * (rect.width - rect.x) / 21600;
            } else {
               tipX = (rect.width - rect.x) / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int tipY;
            if (adjust2 != -1) {
               tipY = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               tipY = (rect.height - rect.y) / 8;
            }
            result = drawRectCallout(graphics, bounds, tipX, tipY, fillColor, lineColor, lineStyle, lineWeight, filled);
            break;
         }
         case 65: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int fold;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  fold = adjust * (rect.width - rect.x) / 21600;
               } else {
                  fold = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               fold = (rect.width - rect.x) / 8;
            } else {
               fold = (rect.height - rect.y) / 8;
            }
            result = drawFoldedCorner(graphics, rect, fold, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 66: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            int shaftInset;
            if ((int) rotation != 90 && (int) rotation != 270) {
               if (adjust != -1) {
                  headStart = adjust * (rect.width - rect.x) / 21600;
               } else {
                  headStart = (rect.width - rect.x) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  shaftInset = (rect.height - rect.y) / 4;
               }
            } else {
               if (adjust != -1) {
                  headStart = adjust * (rect.height - rect.y) / 21600;
               } else {
                  headStart = (rect.height - rect.y) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  shaftInset = (rect.width - rect.x) / 4;
               }
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if ((int) rotation == 90) {
               result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            if ((int) rotation == 270) {
               result = drawDownArrow(graphics, rect, rect.height - rect.y - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream,
                     export);
               break;
            }
            if ((int) rotation == 180) {
               result = drawRightArrow(graphics, rect, rect.width - rect.x - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            result = drawLeftArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 67: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.height - rect.y) / 21600;
            } else {
               headStart = (rect.height - rect.y) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               shaftInset = (rect.width - rect.x) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawDownArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 68: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.height - rect.y) / 21600;
            } else {
               headStart = (rect.height - rect.y) / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               shaftInset = (rect.width - rect.x) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 71: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 12, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 72: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 12, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 73:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawLightningBolt(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 74: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               int noFill = 0;
            }
            result = drawHeart(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 75:
            break;
         case 84: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  depth = adjust * (rect.width - rect.x) / 21600;
               } else {
                  depth = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               depth = (rect.width - rect.x) / 6;
            } else {
               depth = (rect.height - rect.y) / 6;
            }
            result = drawBevel(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 85: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               curve = adjust * (rect.height - rect.y) / 21600;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracket(graphics, rect, curve, 1, lineColor, lineStyle, lineWeight);
            break;
         }
         case 86: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               curve = adjust * (rect.height - rect.y) / 21600;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracket(graphics, rect, curve, 2, lineColor, lineStyle, lineWeight);
            break;
         }
         case 87: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            // The rotation is folded into 0..360. For example, -450 gives -90 after the modulo and
            // then 270, which selects the downward brace.
            if (rotation > 360.0F || rotation < -360.0F) {
               rotation = (int) rotation % 360;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            if (rotation <= 45.0F && rotation >= -45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 1, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation <= 225.0F && rotation >= 135.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 0, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 135.0F && rotation > 45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 2, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 315.0F && rotation > 225.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 3, lineColor, lineStyle, lineWeight);
               break;
            }
            // A rotation of exactly 315 or above is left unmatched and falls through to here,
            // where the raw, unscaled adjust values are passed.
            result = drawBrace(graphics, rect, adjust, adjust2, 1, lineColor, lineStyle, lineWeight);
            break;
         }
         case 88: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (rotation > 360.0F || rotation < -360.0F) {
               rotation = (int) rotation % 360;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            if (rotation <= 45.0F && rotation >= -45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 0, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 135.0F && rotation > 45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 3, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation <= 225.0F && rotation >= 135.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 1, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 315.0F && rotation > 225.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 2, lineColor, lineStyle, lineWeight);
               break;
            }
            result = drawBrace(graphics, rect, adjust, adjust2, 0, lineColor, lineStyle, lineWeight);
            break;
         }
         case 92: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 24, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 93: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.width - rect.x) / 21600;
            } else {
               headStart = (rect.width - rect.x) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               shaftInset = (rect.height - rect.y) / 4;
            }
            // With no fill type, the arrow is filled white, packed as 0xFFFFFF.
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            result = drawStripedRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 94: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.width - rect.x) / 21600;
            } else {
               headStart = (rect.width - rect.x) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               shaftInset = (rect.height - rect.y) / 4;
            }
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            result = drawNotchedRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 95: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float angle;
            if (adjust != -1) {
               angle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               angle = 180.0F;
            }
            int thickness;
            if (adjust2 != -1) {
               thickness = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               thickness = (rect.height - rect.y) / 4;
            }
            result = drawBlockArc(graphics, rect, thickness, angle, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 96: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int smile;
            if (adjust != -1) {
               smile = adjust * (rect.height - rect.y) / 21600;
            } else {
               smile = (int) (0.85 * (rect.height - rect.y));
            }
            result = drawSmileyFace(graphics, rect, smile, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 97: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjustCopy = shape.geometry.adjust1;
            int roll;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               roll = (rect.width - rect.x) / 8;
            } else {
               roll = (rect.height - rect.y) / 8;
            }
            result = drawVerticalScroll(graphics, rect, roll, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 98: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjustCopy = shape.geometry.adjust1;
            int roll;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               roll = (rect.width - rect.x) / 8;
            } else {
               roll = (rect.height - rect.y) / 8;
            }
            result = drawHorizontalScroll(graphics, rect, roll, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 100: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            int fillBits;
            if (fillType != -1) {
               fillBits = shape.fill.flags & 0xf0;
            } else {
               fillBits = 0;
            }
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 101: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            // These curved arrows turn the rectangle into a real width and height first, so their
            // adjust values scale lengths directly. For example, bounds 0,0 to 200,160 give a
            // first default of 160 * 5 / 8 = 100.
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 102: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 103: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 104: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 105: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         }
         case 106: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            // The decoded angle is scoped to its branch and never used; the callout receives the
            // raw adjust value.
            if (adjust != -1) {
               float angle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               float angle = 180.0F;
            }
            int tail;
            if (adjust2 != -1) {
               tail = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               tail = (rect.height - rect.y) / 4;
            }
            result = drawCloudCallout(graphics, rect, tail, adjust, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 109: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            // 16777215 is 0xFFFFFF, which is white in either byte order.
            if (fillType == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               if (fillType != 0) {
                  result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (hasLine != 0) {
                  result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            if (fillType != 0) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - rect.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - rect.y, stream.getXdpi()));
               break;
            }
            if (hasLine != 0) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            break;
         }
         case 110:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDiamond(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight, stream, export);
            break;
         case 111: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int slant = (rect.width - rect.x) / 5;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawParallelogram(graphics, rect, slant, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 112: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawPredefinedProcess(graphics, rect, (rect.width - rect.x) / 8, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 113: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawInternalStorage(graphics, rect, (rect.width - rect.x) / 5, (rect.height - rect.y) / 5,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 114: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawDocument(graphics, rect, (rect.height - rect.y) / 5,
                  (rect.height - rect.y) / 16, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 115: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawMultidocument(graphics, rect, (rect.height - rect.y) / 6,
                  (rect.height - rect.y) / 20, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 116: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawTerminator(graphics, rect, (rect.width - rect.x) / 7, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 117: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawPreparation(graphics, rect, (rect.width - rect.x) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 118: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawManualInput(graphics, rect, (rect.height - rect.y) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 119: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int inset = (rect.height - rect.y) / 5;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 120: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            if (!export) {
               result = fillEllipse(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
               break;
            }
            result = docext.snbd_add_ellipse(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width - bounds.x, stream.getXdpi()),
                  (float) toPoints(rect.height - bounds.y, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 121: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawPunchedCard(graphics, rect, (rect.width - rect.x) / 5, (rect.height - rect.y) / 5,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 122: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawPunchedTape(graphics, rect, (rect.width - rect.x) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 123:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawSummingJunction(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 124:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawOrSymbol(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 125:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawCollate(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 126:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawSort(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 127:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawExtract(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 128:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawMerge(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 130: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawOnlineStorage(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 131: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawMagneticTape(graphics, rect, (rect.width - rect.x) / 32, (rect.width - rect.x) / 6,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 132: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            if (fillType == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int capHeight = (rect.height - rect.y) / 6;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawCan(graphics, rect, capHeight, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 133: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawMagneticDrum(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 134: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawDisplay(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 135:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDelay(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.weight);
            break;
         case 136:
         case 137:
         case 138:
         case 139:
         case 140:
         case 141:
         case 142:
         case 143:
         case 144:
         case 145:
         case 146:
         case 147:
         case 148:
         case 149:
         case 150:
         case 151:
         case 152:
         case 153:
         case 154:
         case 155:
         case 156:
         case 157:
         case 158:
         case 159:
         case 160:
         case 161:
         case 162:
         case 163:
         case 164:
         case 165:
         case 166:
         case 167:
         case 168:
         case 169:
         case 170:
         case 171:
         case 172:
         case 173:
         case 174:
         case 175: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            if (hasLine == 0) {
               int outlineColor = fillColor;
            }
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            Object first = null;
            int firstValue = 0;
            int secondValue = 0;
            Object second = null;
            int thirdValue = 0;
            Object third = null;
            Info info = new Info();
            int fontStyle = 0;
            // Text is drawn only when a text record with characters exists; otherwise this case
            // draws nothing and returns 0.
            if (null != shape.text && null != shape.text.chars) {
               char[] chars = shape.text.chars;
               int length = shape.text.byteLength / 2;
               int fontSize = (int) shape.text.size;
               byte[] fontName = shape.text.fontName;
               int halfPoints = shape.text.halfPointSize;
               info.underline = false;
               info.italic = false;
               info.bold = false;
               info.charset = 0;
               info.kerning = 0.0F;
               info.spacing = 0.0F;
               // The byte length is halved to get the number of characters and clamped into
               // 0..chars.length, so a bad length cannot index past the array.
               if (length < 0) {
                  length = 0;
               }
               if (length > chars.length) {
                  length = chars.length;
               }
               if (fontSize < 0) {
                  info.size = -fontSize;
               } else {
                  info.size = fontSize;
               }
               // drop a trailing pair of terminating characters
               if (length >= 2 && chars[length - 1] == '\0' && chars[length - 2] == '\0') {
                  length -= 2;
               }
               info.fontName = shape.text.fontName.clone();
               Font font = new Font(new String(shape.text.fontName), fontStyle, fontSize);
               graphics.setFont(font);
               // The baseline is moved down by the font size so that the first line sits inside
               // the top edge.
               rect.y += fontSize;
               if (!export) {
                  result = drawText(graphics, rect, font, chars, length, 1);
                  break;
               }
               // the font name ends at the first pair of zero bytes
               int nameLength;
               for (nameLength = 0; nameLength < shape.text.fontName.length && (shape.text.fontName[nameLength] != 0
                     || (nameLength + 1 < shape.text.fontName.length && shape.text.fontName[nameLength + 1] != 0)); nameLength++) {}
               String faceName = new String(shape.text.fontName, 0, nameLength);
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               // The half-point size is converted to device pixels at the stream's x dpi; 144 is
               // 72 points per inch times 2 halves. For example, 24 half-points at 200 dpi give 24
               // * 200 / 144 = 33 pixels.
               int pixelSize = (int) (shape.text.halfPointSize * stream.getXdpi() / 144.0);
               FontMetrics fontMetrics = graphics.getFontMetrics();
               int[] widths = fontMetrics.getWidths();
               // The metrics are rescaled to units per 1000 of the pixel size, the em-relative
               // form the font record takes.
               int ascent = (int) (fontMetrics.getAscent() * 1000.0 / pixelSize);
               int descent = (int) (fontMetrics.getDescent() * 1000.0 / pixelSize);
               Rectangle charBounds = fontMetrics.getMaxCharBounds(graphics).getBounds();
               charBounds.x = (int) (charBounds.x * 1000.0 / pixelSize);
               charBounds.y = (int) (charBounds.y * 1000.0 / pixelSize);
               charBounds.width = (int) (charBounds.width * 1000.0 / pixelSize);
               charBounds.height = (int) (charBounds.height * 1000.0 / pixelSize);
               for (int index = 0; index < widths.length; index++) {
                  widths[index] = (int) (widths[index] * 1000.0 / pixelSize);
               }
               docext.snbd_add_font(stream, faceName, (int) toPoints(fontSize, stream.getXdpi()), 0, 0, 0, ascent, descent,
                     charBounds.getBounds(), widths);
               // One extra zero byte is kept after the text. Each character is narrowed to a
               // single byte, so characters above 0xFF lose their high byte.
               byte[] bytes = new byte[length + 1];
               int x = rect.x;
               // Each character is written separately at its own x, which advances by its measured
               // width.
               for (int index = 0; index < length; index++) {
                  bytes[index] = (byte) chars[index];
                  DoublePoint extent = TextLayout.measureText(graphics.getFont(), new String(new char[]{(char) bytes[index]}), graphics);
                  result = docext.snbd_add_text(stream, bytes, index, (float) toPoints(x, stream.getXdpi()),
                        (float) toPoints(rect.y, stream.getXdpi()),
                        (float) toPoints((int) extent.x, stream.getXdpi()),
                        (float) toPoints((int) extent.y, stream.getXdpi()), 1);
                  x = (int) (x + extent.x);
               }
            }
            break;
         }
         case 176: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            // Both edge pairs are put in order so the corner radius and the lengths stay
            // non-negative.
            if (rect.x > rect.width) {
               int x = rect.x;
               rect.x = rect.width;
               rect.width = x;
            }
            if (rect.y > rect.height) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
            }
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               int noFill = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int roundFill = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               roundFill = 0;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int adjust = shape.geometry.adjust1;
            int radius;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               radius = (rect.width - rect.x) / 9;
            } else {
               radius = (rect.height - rect.y) / 9;
            }
            if (!export) {
               result = drawRoundRectangle(graphics, rect, radius, fillColor, lineColor, lineStyle, lineWeight, roundFill);
               break;
            }
            result = docext.snbd_add_roundrectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                  (float) toPoints(rect.height - rect.y, stream.getXdpi()),
                  (float) toPoints(radius, stream.getXdpi()), bgrToRgb(fillColor), bgrToRgb(lineColor), lineStyle, lineWeight, roundFill);
            break;
         }
         case 177: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            result = drawOffpageConnector(graphics, rect, (int) (0.1915 * (rect.height - rect.y)), fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 183: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               inset = adjust * (rect.width - rect.x) / 21600;
            } else {
               inset = (rect.width - rect.x) / 4;
            }
            result = drawSun(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 184: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               inset = adjust * (rect.width - rect.x) / 21600;
            } else {
               inset = (rect.width - rect.x) / 4;
            }
            result = drawMoon(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 185: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               curve = (rect.width - rect.x) / 12;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracketPair(graphics, rect, curve, lineColor, lineStyle, lineWeight);
            break;
         }
         case 186: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               curve = (rect.width - rect.x) / 12;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracePair(graphics, rect, curve, lineColor, lineStyle, lineWeight);
            break;
         }
         case 187: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 4, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 193: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int inset = (bounds.width - bounds.x) / 8;
            if (!export) {
               // The action button's background is filled in the fill colour with a matching
               // border before the arrow is drawn on top. The last argument of drawActionArrow, 0
               // or 1, is the only difference between the two buttons.
               fillFrame(graphics, bounds, fillColor, fillColor, lineStyle, lineWeight);
            } else {
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            result = drawActionArrow(graphics, bounds, inset, lineColor, lineStyle, lineWeight, 0, stream, export);
            break;
         }
         case 194: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            int inset = (bounds.width - bounds.x) / 8;
            if (!export) {
               fillFrame(graphics, bounds, fillColor, fillColor, lineStyle, lineWeight);
            } else {
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            result = drawActionArrow(graphics, bounds, inset, lineColor, lineStyle, lineWeight, 1, stream, export);
            break;
         }
         case 202: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.weight;
            // Here only bit 0x10 of the fill flags decides the fill; an unfilled frame takes a
            // white fill colour, which also feeds the line fallback.
            int fillBit = shape.fill.flags & 0x10;
            if (fillBit == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               if (fillBit != 0) {
                  result = fillFrame(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (0 != hasLine) {
                  result = drawFrame(graphics, rect, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            if (fillBit != 0) {
               int red = fillColor & 0xff;
               int green = fillColor >> 8 & 0xff;
               int blue = fillColor >> 16 & 0xff;
               docext.snbd_add_color(stream, red, green, blue);
               docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()));
            }
            if (0 != hasLine) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               result = docext.snbd_add_rectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()));
            }
            break;
         }
         // Any type code without a case lands here, and the -1 status overrides whatever result
         // held so the caller can tell the type was not handled.
         default:
            status = -1;
            break;
      }
      // Only a negative status replaces the result, so a failing draw call still passes its own
      // return value through.
      if (0 > status) {
         result = status;
      }
      return result;
   }
}
