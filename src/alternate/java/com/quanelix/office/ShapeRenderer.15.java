/*
 * Builds fixed outline shapes inside a bounding Rectangle: a five-tipped polygon, an eleven-vertex
 * zigzag, a heart made of two ovals and a triangle, guide ellipses with arrow heads, a face,
 * stepped boxes and blocks, and a cylinder body made with Area algebra. Most methods read the
 * Rectangle's width and height fields as right and bottom edge coordinates, so spans are width
 * minus x and height minus y; drawCylinderBody instead treats them as sizes. Several methods
 * either paint straight onto the Graphics2D or, when an SNBD_EXTSTREAM is supplied, send colours
 * and shapes to it through docext and other helpers. Colours are built from the int arguments
 * after passing through toBgr, and every method returns 0.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Holds only package-private static helpers with no fields, so all data passes through arguments
 * and the direct-drawing paths change the Graphics2D colour as a side effect.
 */
final class ShapeRenderer {

	/**
	 * Builds an eleven-point path: indices 0, 2, 4, 6 and 8 are outer tips on the box edges, the
	 * odd indices are inner vertices near the centre, and index 10 repeats index 0 so the polyline
	 * form closes on itself. A non-zero flag fills and outlines the path; a zero flag only strokes
	 * it in the line colour.
	 */
	static int drawCallout(Graphics2D lpesdc, Rectangle rectangle, int fillRgb, 
				int lineRgb, int style, int lineWidth, int flag, SNBD_EXTSTREAM snbd_extstream) {
                int startX = 0;
                int startY = 0;
            	final int apolyx[] = new int[11];
            	final int apolyy[] = new int[11];		
	
            	// For a box from (0,0) to (100,100), dx = 19 and dy = 38, giving tips (50,0),
            	// (100,38), (81,100), (19,100), (0,38) and inner vertices (59,38), (69,62),
            	// (50,69), (31,62), (41,38).
            	int dx = (int)(Math.abs(rectangle.width - rectangle.x) * 0.1915D);
            	int dy = (int)(Math.abs(rectangle.height - rectangle.y) * 0.383D);

            	// The addition binds before the unsigned shift, so this is (x + width) / 2, which
            	// holds only while the sum is non-negative because >>> does not keep the sign.
            	apolyx[0] = rectangle.x + rectangle.width >>> 1;
            	apolyy[0] = rectangle.y;
            	apolyx[1] = (rectangle.x + rectangle.width) / 2 + dx / 2;
            	apolyy[1] = rectangle.y + dy;
            	apolyx[2] = rectangle.width;
            	apolyy[2] = rectangle.y + dy;
            	apolyx[3] = (rectangle.x + rectangle.width) / 2 + dx;
            	apolyy[3] = rectangle.height - dy;
            	apolyx[4] = rectangle.width - dx;
            	apolyy[4] = rectangle.height;
            	apolyx[5] = rectangle.x + rectangle.width >>> 1;
            	apolyy[5] = (rectangle.y + rectangle.height) / 2 + dy / 2;
            	apolyx[6] = rectangle.x + dx;
            	apolyy[6] = rectangle.height;
            	apolyx[7] = (rectangle.x + rectangle.width) / 2 - dx;
            	apolyy[7] = rectangle.height - dy;
            	apolyx[8] = rectangle.x;
            	apolyy[8] = rectangle.y + dy;
            	apolyx[9] = (rectangle.x + rectangle.width) / 2 - dx / 2;
            	apolyy[9] = rectangle.y + dy;
            	apolyx[10] = rectangle.x + rectangle.width >>> 1;
            	apolyy[10] = rectangle.y;
        
        // Both output paths share these colours; for the stream path Color.hashCode supplies the
        // packed ARGB value.
        Color color = new Color(toBgr(lineRgb)); 
        Color color1 = new Color(toBgr(fillRgb));
        
        // On the direct path the fill is painted before the outline so the border stays visible on
        // top.
        if(flag != 0) {
            if(snbd_extstream == null) {
                lpesdc.setColor(color1);
                lpesdc.fillPolygon(apolyx, apolyy, 11);
                lpesdc.setColor(color);
                lpesdc.drawPolygon(apolyx, apolyy, 11);
            } else {
                // The coordinate arrays are turned into Point objects because the stream calls
                // take a Point array.
                final Point apoint[] = toPoints(apolyx, apolyy, 11);
                docext.snbd_add_linecolor(snbd_extstream, color.hashCode());
                docext.snbd_add_fillcolor(snbd_extstream, color1.hashCode());
                docext.snbd_add_polygon(snbd_extstream, apoint, 11);
            }
        } else {
	        if(snbd_extstream == null) {
	            lpesdc.setColor(color);
	            lpesdc.drawPolyline(apolyx, apolyy, 11);
	        } else {
                final Point apoint1[] = toPoints(apolyx, apolyy, 11);
	            docext.snbd_add_linecolor(snbd_extstream, color.hashCode());
	            // Outline-only stream output uses the longer snbd_add_polygon form, passing a
	            // stroke width converted from lineWidth with the stream's horizontal DPI and a
	            // mitre join name.
	            docext.snbd_add_polygon(snbd_extstream, apoint1, apoint1.length, false, 
	                    (float)toPoints(lineWidth, snbd_extstream.getXdpi()), "mitre");
	        }
        }

        return 0;
    }
    
    /**
     * Builds an eleven-vertex zigzag: from a vertex pair near (0.617, 0.694) of the span, through
     * a pair near (0.309, 0.446), to the left edge at 0.2 height and the top at 0.4 width, then
     * down through pairs near (0.585, 0.308) and (0.770, 0.617) to the bottom-right corner,
     * closing back to the start. Each pair straddles its base point in opposite directions so the
     * steps have thickness.
     */
    static int drawRibbon(Graphics2D lpesdc, Rectangle rectangle, int fillRgb, 
                int lineRgb, int style, int lineWidth,// line weight
                SNBD_EXTSTREAM snbd_extstream) {
            final int apolyx[] = new int[12];
            final int apolyy[] = new int[12];
        
            final int spanX = Math.abs(rectangle.width - rectangle.x);
            final int spanY = Math.abs(rectangle.height - rectangle.y);
                        
            // offsetY is 3% of the vertical span and offsetX scales it by the aspect ratio; for a
            // 100 by 100 box at the origin offsetY = 3 and offsetX = 6, putting vertices 0 and 1
            // at (55,72) and (67,66). The integer division by spanY needs a non-zero vertical
            // span.
            final int offsetY = (int)(0.03D * (double)spanY);
            final int offsetX = 2 * (offsetY * spanX) / spanY;
            
            apolyx[0] = (int)((double)rectangle.x + (0.617D * (double)spanX) - offsetX);
            apolyy[0] = (int)((double)rectangle.y + ((0.2D * (double)spanY) + (0.49360000000000004D * (double)spanY + offsetY)));
            
            apolyx[1] = (int)((double)rectangle.x + (0.617D * (double)spanX) + offsetX);
            apolyy[1] = (int)((double)rectangle.y + ((0.2D * (double)spanY) + (0.49360000000000004D * (double)spanY - offsetY)));
            
            apolyx[2] = (int)((double)rectangle.x + (0.309D * (double)spanX) - offsetX);
            apolyy[2] = (int)((double)rectangle.y + ((0.2D * (double)spanY) + (0.2464D * (double)spanY + offsetY)));
            
            apolyx[3] = (int)((double)rectangle.x + (0.309D * (double)spanX) + offsetX);
            apolyy[3] = (int)((double)rectangle.y + ((0.2D * (double)spanY) + (0.2464D * (double)spanY - offsetY)));
            
            apolyx[4] = (int)((double)rectangle.x);
            apolyy[4] = (int)((double)rectangle.y + ((0.2D * (double)spanY)));
            
            apolyx[5] = (int)((double)rectangle.x + (0.4D * (double)spanX));
            apolyy[5] = (int)((double)rectangle.y);
            
            // The right-hand pairs use a smaller 2% offset: for the same box offsetY2 = 2 and
            // offsetX2 = 4, so vertices 6 and 7 land at (62,28) and (54,32).
            final int offsetY2 = (int)(0.02D * (double)spanY);
            final int offsetX2 = 2 * (offsetY2 * spanX) / spanY;
            
            apolyx[6] = (int)((double)rectangle.x+(0.4D* (double)spanX)+(0.18539999999999998D* (double)spanX)+offsetX2);
            apolyy[6] = (int)((double)rectangle.y + (0.308D * (double)spanY) - offsetY2);
            
            apolyx[7] = (int)((double)rectangle.x+(0.4D* (double)spanX)+(0.18539999999999998D* (double)spanX)-offsetX2);
            apolyy[7] = (int)((double)rectangle.y + (0.308D * (double)spanY) + offsetY2);
            
            apolyx[8] = (int)((double)rectangle.x+(0.4D*(double) spanX)+(0.3702D* (double)spanX)+offsetX2);
            apolyy[8] = (int)((double)rectangle.y + (0.617D * (double)spanY) - offsetY2);

            apolyx[9] = (int)((double)rectangle.x+(0.4D*(double) spanX)+(0.3702D* (double)spanX)-offsetX2);
            apolyy[9] = (int)((double)rectangle.y + (0.617D * (double)spanY) + offsetY2);
            // The last vertex is the box's bottom-right corner, because width and height hold edge
            // coordinates here.
            apolyx[10] = (int)((double)rectangle.width);
            apolyy[10] = (int)((double)rectangle.height);
        
            final Color color = new Color(toBgr(lineRgb)); //line color
            final Color color1 = new Color(toBgr(fillRgb)); //fill
            
            // The fill is painted before the outline so the outline is not covered.
            if(snbd_extstream == null) {
                lpesdc.setColor(color1);
                lpesdc.fillPolygon(apolyx, apolyy, 11);
                lpesdc.setColor(color);
                lpesdc.drawPolygon(apolyx, apolyy, 11);
            } else {
                final Point apoint[] = toPoints(apolyx, apolyy, 11);
                docext.snbd_add_linecolor(snbd_extstream, color.hashCode());
                docext.snbd_add_fillcolor(snbd_extstream, color1.hashCode());
                // The stream gets the same points twice: once in the plain form with the fill
                // colour set, and once in the longer form with a DPI-converted stroke width and
                // mitre joins.
                docext.snbd_add_polygon(snbd_extstream, apoint, apoint.length);
                docext.snbd_add_polygon(snbd_extstream, apoint, apoint.length, false, 
                        (float)toPoints(lineWidth, snbd_extstream.getXdpi()), "mitre");
            }
        return 0;
    }
    /**
     * Draws two overlapping ovals for the upper lobes and a triangle down to the bottom-centre
     * tip. It then strokes the two tip edges with lines and the lobes with arcs. The direct path
     * always fills, while the stream path fills only when flag is positive.
     */
    static int drawHeart(Graphics2D lpesdc, Rectangle rectangle, int fillRgb, int lineRgb, int style, int lineWidth, int flag, 
            SNBD_EXTSTREAM snbd_extstream) {
        int startX = 0;
        int startY = 0;    
        final int apolyx[] = new int[3];
        final int apolyy[] = new int[3];
        
        // width and height are quarter spans; height is each lobe oval's vertical semi-axis, and
        // width plus overlap/2 is its horizontal semi-axis.
        int width = Math.abs(rectangle.width - rectangle.x) / 4;
        int height = Math.abs(rectangle.height - rectangle.y) / 4;
        int midX = rectangle.x + rectangle.width >>> 1;
        Color color = new Color(toBgr(lineRgb));  
        Color color1 = new Color(toBgr(fillRgb));
        
        int dx = (int)(Math.abs(rectangle.width - rectangle.x) * 0.1915D);
        // tipOffsetY puts the triangle's top edge 0.617 of a quarter span below the centre of each
        // oval.
        int tipOffsetY = (int)(Math.abs(rectangle.height - rectangle.y) * 0.617D/4);
        width = Math.abs(rectangle.width - rectangle.x) / 4;
        height = Math.abs(rectangle.height - rectangle.y) / 4;        
        int overlap = (int)(0.383D * (double)width);
        // chordHalf is the ellipse half-width at depth tipOffsetY below the centre, a times sqrt(1
        // - y²/b²), so the triangle corners lie on the oval outlines. For a 100 by 100 box at the
        // origin, width = height = 25, tipOffsetY = 15, overlap = 9 and chordHalf = (int)(29 *
        // 0.8) = 23, giving corners (6,40) and (94,40) and tip (50,100).
        int chordHalf = (int)((width + overlap/2)* (Math.sqrt(1.0F-(float)(tipOffsetY*tipOffsetY)/(height*height))));
        // midX is recomputed with plain division; the right oval starts overlap pixels left of it,
        // and the left oval reaches overlap pixels past it, so the lobes cross the centre line.
        midX = (rectangle.x + rectangle.width) / 2;
        apolyx[0] = rectangle.x+width+overlap/2-chordHalf;
        apolyy[0] = rectangle.y + height+tipOffsetY;
        apolyx[1] = rectangle.width-width-overlap/2+chordHalf;
        apolyy[1] = rectangle.y + height+tipOffsetY;
        apolyx[2] = rectangle.x + rectangle.width >>> 1;
        apolyy[2] = rectangle.height;
        
        if(snbd_extstream == null) {
            // Fill it
            lpesdc.setColor(color1);
            lpesdc.fillOval(rectangle.x, rectangle.y, 
                            (rectangle.width - rectangle.x) / 2+ overlap, 
                            (rectangle.height - rectangle.y) / 2);            
            lpesdc.fillOval(midX - overlap, rectangle.y, 
                            (rectangle.width - rectangle.x) / 2 + overlap, 
                            (rectangle.height - rectangle.y) / 2);
            lpesdc.fillPolygon(apolyx,apolyy,3);
            
            // Draw Lines
            lpesdc.setColor(color);
            // The tip edges repeat the triangle's corner arithmetic instead of reading apolyx, so
            // a change to one must be made in the other as well.
            lpesdc.drawLine(rectangle.x + width + overlap/2-chordHalf,rectangle.y + height+tipOffsetY, (rectangle.x + rectangle.width) / 2,rectangle.height);
            lpesdc.drawLine((rectangle.x + rectangle.width) / 2,rectangle.height,rectangle.width-width-overlap/2+chordHalf, rectangle.y + height+tipOffsetY);                 
            
            // Draw Arcs
            lpesdc.drawArc(rectangle.x, rectangle.y,(rectangle.width - rectangle.x) / 2+overlap
                    , (rectangle.height - rectangle.y) / 2,225,-180);             
            // Angles are degrees counterclockwise from three o'clock. The left arc runs clockwise
            // from 225 to 45 and this one counterclockwise from -45 to 135, so each strokes the
            // half of its oval that faces away from the tip.
            lpesdc.drawArc(midX - overlap, rectangle.y,(rectangle.width - rectangle.x) / 2+overlap
                    , (rectangle.height - rectangle.y) / 2,-45,180);

        } else {
            // The stream fill uses drawEllipse with fillRgb for both colour arguments, followed by
            // the same triangle points as the direct path.
            if(flag > 0) {
                // Fill it
                drawEllipse(snbd_extstream, rectangle.x, rectangle.y, 
                        (rectangle.width - rectangle.x) / 2+ overlap, 
                        (rectangle.height - rectangle.y) / 2,fillRgb, fillRgb, lineWidth, true);
                drawEllipse(snbd_extstream, midX - overlap, rectangle.y, 
                        (rectangle.width - rectangle.x) / 2+ overlap, 
                        (rectangle.height - rectangle.y) / 2,fillRgb, fillRgb, lineWidth, true);
                Point apoint[] = toPoints(apolyx, apolyy, 3);
                docext.snbd_add_polygon(snbd_extstream, apoint, apoint.length);
            }
            
            docext.snbd_add_fillcolor(snbd_extstream, color1.hashCode());
            docext.snbd_add_linecolor(snbd_extstream, color.hashCode());
            // Draw Lines
            
            drawLine(snbd_extstream, rectangle.x + width + overlap/2-chordHalf,rectangle.y + height+tipOffsetY,
                    (rectangle.x + rectangle.width) / 2,rectangle.height, lineWidth);
            drawLine(snbd_extstream, (rectangle.x + rectangle.width) / 2, 
                    rectangle.height,rectangle.width-width-overlap/2+chordHalf, rectangle.y + height+tipOffsetY, lineWidth);                 
            
            // Draw Arcs
            drawArc(snbd_extstream, rectangle.x, rectangle.y,
                    (rectangle.width - rectangle.x) / 2+overlap, 
                    (rectangle.height - rectangle.y) / 2,225.0F,-180.0F,color1,color, 2*lineWidth,false);             
            // Stream arcs pass twice lineWidth and a false final argument, while the tip edges use
            // lineWidth as given.
            drawArc(snbd_extstream, midX - overlap, rectangle.y,
                    (rectangle.width - rectangle.x) / 2+overlap, 
                    (rectangle.height - rectangle.y) / 2,-45.0F,180.0F,color1,color, 2*lineWidth,false);
            
        }
   
   return 0;
    }

 /**
  * Draws an orange frame around the box, then two guide ellipses chosen by orientation, then arrow
  * heads chosen by rotation: 1 draws the first head, 2 the second, 3 both, and any other value
  * none. A box at least as wide as it is tall gets red and green ellipses centred on its left and
  * right edges. A taller box gets a blue ellipse above the top edge and a yellow one starting
  * offset below it.
  */
 static int drawGuideArcs(Graphics2D lpesdc, Rectangle rectangle, int offset,
            int fillRgb, int style, int lineRgb,
            int outline, int origrotation, 
            int rotation,
            SNBD_EXTSTREAM snbd_extstream) {
 
     //Draw an orange box around the description Rectangle
        final Rectangle r = new Rectangle();
          
          // The absolute value is taken after the integer halving, so an odd span loses a pixel:
          // 101 gives 50.
          final int halfWidth = Math.abs((rectangle.width - rectangle.x) / 2);
          final int halfHeight =Math.abs((rectangle.height - rectangle.y) / 2);

          lpesdc.setColor(Color.orange);
          // The frame is drawn first, so the guide ellipses and heads appear over it.
          lpesdc.drawRect(rectangle.x, rectangle.y, rectangle.width - rectangle.x, rectangle.height - rectangle.y);

        lpesdc.setColor(new Color(toBgr(lineRgb)));  //line

        // offset is made non-negative so head positions and ellipse placement are always measured
        // down or right from the edges.
        if(offset < 0)
            offset *= -1;
            
          if (Math.abs(rectangle.width - rectangle.x) >= Math.abs(rectangle.height - rectangle.y)) {  
              //Guide circle at the left edge
              lpesdc.setColor(Color.red);
              // A 0 to 360 sweep draws a whole ellipse; moving the origin left by halfWidth
              // centres it on the left edge, and the green one uses the same shift at the right
              // edge.
              lpesdc.drawArc(rectangle.x - halfWidth,rectangle.y,halfWidth * 2, halfHeight * 2,0,360);
              
              //Guide circle at the right edge
              lpesdc.setColor(Color.green);
              lpesdc.drawArc(rectangle.width - halfWidth,rectangle.y,2 * halfWidth, 2 * halfHeight,0,360);

              switch (rotation) {
              // r follows the edge-coordinate convention, with width and height holding the end
              // point, so the first head gets the horizontal segment from (x, y) to (x + offset,
              // y).
              case 1:
                  //Draw arc head (top arc)
                  r.x = rectangle.x;
                  r.y = rectangle.y;
                  r.width = rectangle.x + offset;
                  r.height = rectangle.y;
                  drawArrowHead(lpesdc, r, rotation, lineRgb, snbd_extstream);
                  break;
              // The second head gets the segment along the bottom edge from x + offset to the
              // right edge.
              case 2:
                  //Draw arc head (bottom arc)
                  r.x = rectangle.x + offset;
                  r.y = rectangle.height;
                  r.width = rectangle.width;
                  r.height = rectangle.height;
                  drawArrowHead(lpesdc, r, rotation, lineRgb, snbd_extstream);
                  break;
              // Every field of r is overwritten between the two calls, and the heads are drawn
              // with rotation values 1 and 2, not 3.
              case 3:
                  //Draw arc head (both arcs)
                  // Top Arrow ************
                  r.x = rectangle.x;
                  r.y = rectangle.y;
                  r.width = rectangle.x + offset;
                     r.height = rectangle.y;
                     drawArrowHead(lpesdc, r, 1, lineRgb, snbd_extstream);
                     
                     //Bottom Arrow
                     r.x = rectangle.x + offset;
                     r.y = rectangle.height;
                  r.width = rectangle.width;
                     r.height = rectangle.height;
                  drawArrowHead(lpesdc, r, 2, lineRgb, snbd_extstream);
                  break;
              default:
                  break;
              }
              
         } else {
              //Guide circle above the offset
              lpesdc.setColor(Color.blue);
              // The blue ellipse is offset tall and ends at the top edge; the yellow one starts
              // offset below the top edge; both are half the box width wide.
              lpesdc.drawArc(rectangle.x,rectangle.y - offset, (rectangle.width - rectangle.x)/2, offset,0,360);             
              
              //Guide circle below the offset
              lpesdc.setColor(Color.yellow);
              lpesdc.drawArc(rectangle.x,rectangle.y + offset, (rectangle.width - rectangle.x)/2, 2*rectangle.height -rectangle.y - offset,0,360);
               
              
              switch (rotation) {
              // In the tall case the segments are vertical: (x, y) to (x, y + offset) for the
              // first head, and (right, y + offset) to (right, bottom) for the second.
              case 1:
                  //Draw arc head (left arc)
                  r.x = rectangle.x;
                  r.y = rectangle.y;
                  r.width = rectangle.x ;
                  r.height = rectangle.y + offset;
                  drawArrowHead(lpesdc, r, rotation, lineRgb, snbd_extstream);
                  break;
              case 2:
                  //Draw arc head (right arc)
                  r.x = rectangle.width;
                  r.y = rectangle.y + offset;
                  r.width = rectangle.width;
                  r.height = rectangle.height;
                  drawArrowHead(lpesdc, r, rotation, lineRgb, snbd_extstream);                  
                  break;
              case 3:
                  //Draw arrow heads (both arcs)
                  // Top Arrow ************
                  r.x = rectangle.x;
                  r.y = rectangle.y;
                  r.width = rectangle.x;
                  r.height = rectangle.y + offset;
                  drawArrowHead(lpesdc, r, 1, lineRgb, snbd_extstream);   
                      
                  //Bottom Arrow
                  r.x = rectangle.width;
                  r.y = rectangle.y + offset;
                  r.width = rectangle.width;
                  r.height = rectangle.height;
                  drawArrowHead(lpesdc, r, 2, lineRgb, snbd_extstream);    
                  break;
              default:
                  break;
              }

         }
      

      return 0;
  }

    /**
     * Fills and outlines an oval covering the box, adds two small eye ovals in a darker shade of
     * the fill, and draws an arc mouth whose curve direction depends on mouthOffset.
     */
    static int drawShadedCircle(Graphics2D lpesdc, Rectangle rectangle, int mouthOffset,
                int fillRgb, int lineRgb, int style, int fill) {

              // Eyes sit a third of the span in from each side and are a sixteenth of the span in
              // size; the left eye ends at x + eyeInsetX and the right eye starts at right minus
              // eyeInsetX, mirroring them about the centre.
              final int eyeInsetX = (int) (Math.abs(rectangle.width - rectangle.x) * 0.33);
              final int eyeInsetY = (int) (Math.abs(rectangle.height - rectangle.y) * 0.33);       
              final int eyeWidth = (int) (Math.abs(rectangle.width - rectangle.x) * 0.0625);
              final int eyeHeight = (int) (Math.abs(rectangle.height - rectangle.y) * 0.0625);       

              final Color color = new Color(toBgr(lineRgb));  // Line

               // Darken the fill color for the eyes
              
              
              int r = ((fillRgb>>16)&0x000000FF)*8/10;
              int g = ((fillRgb>>8)&0x000000FF)*8/10;
              int b = ((fillRgb>>0)&0x000000FF)*8/10;
              
              // Each channel is cut to 80% with integer arithmetic and passed to Color in reverse
              // order, so the low byte of fillRgb becomes red: 0xC86432 gives r = 160, g = 80, b =
              // 40 and new Color(40, 80, 160).
              final Color color1 = new Color (b,g,r);
  
              // The face is filled before the outline and eyes are drawn, so the later strokes
              // stay visible.
              lpesdc.setColor(new Color(toBgr(fillRgb))); 
              lpesdc.fillOval(rectangle.x, rectangle.y, 
                      rectangle.width-rectangle.x, 
                      rectangle.height-rectangle.y);
              
              //create outline
              lpesdc.setColor(color);    
              lpesdc.drawOval(rectangle.x, rectangle.y, 
                      rectangle.width - rectangle.x, 
                      rectangle.height - rectangle.y);
              
              lpesdc.setColor(color1); 
              //Fill Eyes
              lpesdc.fillOval(rectangle.x + eyeInsetX-eyeWidth, rectangle.y + eyeInsetY
                      ,eyeWidth,eyeHeight);
              lpesdc.fillOval(rectangle.width - eyeInsetX, rectangle.y + eyeInsetY
                      ,eyeWidth,eyeHeight);
               
               
              //draw the eyes
              lpesdc.setColor(color); // Create Line  
              lpesdc.drawOval(rectangle.x + eyeInsetX-eyeWidth, rectangle.y + eyeInsetY
                      ,eyeWidth,eyeHeight);
              lpesdc.drawOval(rectangle.width - eyeInsetX, rectangle.y + eyeInsetY
                      ,eyeWidth,eyeHeight);
              
              
              // Draw mouth
              int mouth = (int)(0.2D * Math.abs(rectangle.width - rectangle.x));
              int mouthb = 0;
              // mouthb is how far mouthOffset lies below 76.5% of the vertical span; zero is
              // raised to 1 so the arc has height and a direction. The mouth is the width minus
              // 20%, centred by its mouth/2 inset.
              mouthb = mouthOffset-(int) (0.765D * Math.abs(rectangle.height - rectangle.y));            
              if (mouthb == 0)
                  mouthb = 1;
              
                // A positive mouthb draws the lower part, -60 to -120 degrees, of an ellipse 20
                // times mouthb tall whose bottom rests at y + mouthOffset. For a 100-high box with
                // mouthOffset 80, mouthb = 4 and the ellipse runs from y to y + 80.
                if(mouthb > 0) { 
                  lpesdc.drawArc(rectangle.x + mouth / 2, 
                          rectangle.y + mouthOffset-(20*mouthb),
                          rectangle.width-rectangle.x-mouth, 
                          20*mouthb,
                          -60,-60);
                } else { 
                  // A negative mouthb draws the upper part, 60 to 120 degrees, of an ellipse whose
                  // top is |mouthb| below y + mouthOffset; mouthOffset 70 gives mouthb = -6 and a
                  // 120-high ellipse starting at y + 76.
                  lpesdc.drawArc(rectangle.x + mouth / 2, 
                           rectangle.y + mouthOffset-(mouthb),
                          rectangle.width-rectangle.x-mouth, 
                          Math.abs(20*mouthb),
                          60,60);         
              }

        return 0;
    }

    /**
     * Draws only when fill is non-zero. The stream path emits one rectangle moved down by offset
     * with the given line width; the direct path draws four fill-then-outline rectangles stepped
     * by half of offset, each painted over the earlier ones.
     */
    static int drawStackedBoxes(Graphics2D lpesdc, Rectangle rectangle, int offset,
                int fillRgb, int lineRgb, int style, 
                int linewidth,// line weight
                int fill,                
                SNBD_EXTSTREAM snbd_extstream) {
        final Color color = new Color(toBgr(lineRgb)); //line
        final Color color1 = new Color(toBgr(fillRgb));// Fill
  
        
        if(snbd_extstream != null) {
            if( fill != 0) {
                docext.snbd_add_linecolor(snbd_extstream, color.hashCode());
                docext.snbd_add_fillcolor(snbd_extstream, color1.hashCode());
                drawRectangle(snbd_extstream, rectangle.x, rectangle.y + offset, 
                          rectangle.width - rectangle.x, 
                          rectangle.height -rectangle.y, 
                          linewidth, true);
              }
        } else {
            // half truncates toward zero, so an odd offset of 7 steps by 3.
            int half = offset/2;
            if (fill != 0) {
                lpesdc.setColor(color1); //fill
                // Each rectangle is filled and then outlined with the same arguments, so its
                // border sits on top of its own fill and of the boxes drawn before it.
                lpesdc.fillRect(rectangle.x + 3*half, 
                          rectangle.y, 
                          rectangle.width - half, 
                          rectangle.y + 2 * half); 
                lpesdc.setColor(color); // Outline
                lpesdc.drawRect(rectangle.x + 3*half, 
                          rectangle.y, 
                          rectangle.width - half, 
                          rectangle.y + 2 * half);
                
                lpesdc.setColor(color1);    //fill              
                lpesdc.fillRect(rectangle.x + 2*half, 
                          rectangle.y+half, 
                          rectangle.width - 2* half, 
                          rectangle.height - half); 
                lpesdc.setColor(color); // Outline
                lpesdc.drawRect(rectangle.x + 2*half, 
                          rectangle.y+half, 
                          rectangle.width - 2* half, 
                          rectangle.height - half);
                
                lpesdc.setColor(color1); // fill                 
                lpesdc.fillRect(rectangle.x + half,  
                          rectangle.height - half, 
                          rectangle.width -  3*half, 
                          rectangle.height);
                lpesdc.setColor(color);  // Outline
                lpesdc.drawRect(rectangle.x + half,  
                          rectangle.height - half, 
                          rectangle.width -  3*half, 
                          rectangle.height);
                       
                lpesdc.setColor(color1); // Fill
                lpesdc.fillRect(rectangle.x + half, 
                          rectangle.height -2* half, 
                          rectangle.x + 2 * half, 
                          rectangle.height -half);
                lpesdc.setColor(color); // Outline
                lpesdc.drawRect(rectangle.x + half, 
                          rectangle.height -2 * half, 
                          rectangle.x + 2 * half, 
                          rectangle.height -half);
              }
        }
        return 0;
    }
    
    static int drawFilledBlocks( Graphics2D lpesdc, Rectangle rectangle, int offset, 
            int fillRgb, int lineRgb, int style,int lineWidth,int fill) {
        
        // Paints four rectangles in the fill colour only, stepped by half of offset (7 gives 3),
        // with no outline; a zero fill draws nothing.
        final int half = offset/2;
        final Color color1 = new Color(toBgr(fillRgb)); //fill  
        //Fill  
        if(fill != 0) {
            lpesdc.setColor(color1);    //fill              
              lpesdc.fillRect(rectangle.x , 
                        rectangle.y+3*half,
                        (rectangle.x + 2* half), 
                        (rectangle.height - half)); 
                
              lpesdc.setColor(color1);    //fill              
              lpesdc.fillRect(rectangle.x + half, 
                        rectangle.y+2 *half, 
                        rectangle.width -half, 
                        (rectangle.y + 3* half)); 

              lpesdc.setColor(color1);    //fill              
              lpesdc.fillRect(rectangle.width -2*half, 
                                rectangle.y + half, 
                                rectangle.width,
                                rectangle.height -3 * half);
              
              lpesdc.setColor(color1);    //fill              
              lpesdc.fillRect(rectangle.x + half, 
                              rectangle.y + 2*half,    
                              rectangle.width - half, 
                              (rectangle.height -2 * half));
        }
        return 0;
   }
   
   /**
    * Builds the body from Area operations on two ellipses centred horizontally on rectangle.x, a
    * main rectangle, a side strip and a three-point wedge. It fills two resulting regions and
    * strokes their outlines in the line colour. Unlike the other methods, it reads rectangle.width
    * and height as sizes.
    */
   static int drawCylinderBody(Graphics2D lpesdc,Rectangle rectangle,int depth,int topEllipseStart,int indent, int fillRgb,int lineRgb, int style, int lineWidth) 
   {
       
       int halfWidth = rectangle.width / 2;
       int halfHeight = rectangle.height / 2;
       
       int depthCopy = depth;
       // 2*halfHeight is the height rounded down to even; bottomGap is how far topEllipseStart
       // lies above that. For width 40, height 100, depth 20, topEllipseStart 90 and indent 10,
       // radiusX = 20, bottomGap = 10 and ellipseHeight = (20 + 10) / 2 = 15.
       int bottomGap = (2*halfHeight-topEllipseStart);
       int inset = indent;
       int radiusX = halfWidth;   // Radius width
       // The apexY below is the lower boundary, inset pixels from the centre, of an ellipse with
       // horizontal semi-axis 2*radiusX and vertical extent depth. With the example values it is
       // 10 * sqrt(0.9375) + 10, about 19.68, truncated to 19 where used.
       int ellipseHeight = (depthCopy + bottomGap)/2;    //height of ellipse      
       // vertical position of the wedge apex relative to the top
       double apexY = depthCopy * Math.sqrt(1.0 - (double)(inset * inset) / (4 * radiusX * radiusX)) / 2.0 + depthCopy / 2.0;
       
       
       final Color fillColor = new Color(toBgr(fillRgb));       
       final Color color1 = new Color(toBgr(lineRgb));    
       Ellipse2D ellipse1 = new Ellipse2D.Double();
       Ellipse2D ellipse21 = new Ellipse2D.Double();
       Rectangle2D w1 = new Rectangle2D.Double();
       Rectangle2D w2 = new Rectangle2D.Double();
       Rectangle2D w3 = new Rectangle2D.Double();
       Polygon w4 = new Polygon();
       
        // Both ellipses are 4*radiusX wide and 2*ellipseHeight tall. The second one's bottom lands
        // at y + 2*halfHeight - bottomGap, which is y + topEllipseStart (y + 90 in the example).
        // The else branch negates radiusX so a negative width still gives a positive frame width.
        if (rectangle.width >= 0) {
             ellipse1.setFrame(rectangle.x - 2*radiusX, rectangle.y,    4*radiusX,2*ellipseHeight);
             ellipse21.setFrame(rectangle.x - 2*radiusX, rectangle.y + 2*halfHeight - 2*ellipseHeight -
                 bottomGap,    4*radiusX,2*ellipseHeight);   
        } else {
             int negRadiusX = -radiusX;
             ellipse1.setFrame(rectangle.x - 2*negRadiusX, rectangle.y,    4*negRadiusX,2*ellipseHeight);
             ellipse21.setFrame(rectangle.x - 2*negRadiusX, rectangle.y + 2*halfHeight - 2*ellipseHeight -
                 bottomGap,    4*negRadiusX,2*ellipseHeight);
        }
        
        // w1 covers the box from the inset rightwards, extended down by depth; w2 is the left
        // inset strip; w3 is the band starting ellipseHeight below the top. The else branch starts
        // the frames at the far edge for a negative width.
        if (rectangle.width >= 0) {
            w1.setFrame(rectangle.x + inset, rectangle.y, rectangle.width - inset,
            rectangle.height + depthCopy);
           w2.setFrame(rectangle.x, rectangle.y, inset, rectangle.height - depthCopy);
  
            w3.setFrame(rectangle.x, rectangle.y + ellipseHeight, rectangle.width, 2 * halfHeight
                - depthCopy - 2 * bottomGap);
        } else {
             w1.setFrame(rectangle.x + rectangle.width, rectangle.y, inset - rectangle.width,
             rectangle.height + depthCopy);
            w2.setFrame(rectangle.x + inset, rectangle.y, -inset, rectangle.height - depthCopy);

           w3.setFrame(rectangle.x + rectangle.width, rectangle.y + ellipseHeight, -rectangle.width, 2 * halfHeight
               - depthCopy - 2 * bottomGap);
           }
           
        // The wedge runs from (x + inset, y + apexY) to the left edge at half of height plus
        // depth, then to a point 2*halfHeight - depth below the first.
        w4.addPoint(rectangle.x + inset, rectangle.y + (int)apexY);
        w4.addPoint(rectangle.x, (rectangle.y + (rectangle.height + depthCopy) / 2));
        w4.addPoint(rectangle.x + inset, rectangle.y + (int)apexY + 2 * halfHeight - depthCopy);
        w4.npoints = 3;
       

       // Area operations change the receiver in place, so ellipse1 is wrapped in three separate
       // Areas (v1, v3, v8) to keep each derived region independent.
       lpesdc.setColor(fillColor); 
       Area v1    = new Area(ellipse1);
       Area v2    = new Area(ellipse21);
       Area v3    = new Area(ellipse1);
       Area v4    = new Area(w4);
       Area v5    = new Area(w3);
       Area v6    = new Area(w1);
       Area v7    = new Area(w2);
       Area v8    = new Area(ellipse1);
       // v1 becomes the overlap of the two ellipses and v3 their union minus that overlap, the
       // parts covered by exactly one ellipse; v5 is the band w3 with both ellipses cut out.
       v1.intersect(v2);
       v3.add(v2);
       v3.subtract(v1);
       v5.subtract(new Area(ellipse1));
       v5.subtract(v2);
       // v8 is the first ellipse minus the second, clipped to the union of w1 and w2, and is
       // filled first.
       v6.add(v7);
       v8.subtract(v2);
       v8.intersect(v6);
       lpesdc.fill(v8);
       // v3 is clipped to the same union, joined with the wedge and then the band, and filled as
       // v5; both outlines are stroked after all filling so neither fill covers them.
       v3.intersect(v6);
       v3.add(v4);
       v5.add(v3);
       lpesdc.fill(v5);
       lpesdc.setColor(color1);
       lpesdc.draw(v8);
       lpesdc.draw(v5);
       return 0;
   }
   
}
