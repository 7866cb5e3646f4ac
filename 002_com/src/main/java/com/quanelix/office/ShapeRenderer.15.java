package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/*
 * The rectangle passed to these routines holds left/top in x/y and
 * right/bottom in width/height.
 */
final class ShapeRenderer
{
  /*
   * This method is used to draw SMILEY Face
   */
  static int draw_smiley_face(
    Graphics2D destGraphics, Rectangle rect, int mouth_Y, 
    int fill_color, int line_color, int line_width, int dash_type)
  {
    //this is the point on x-axis for eyes 

    int x_eye_center = 
       (int)(Math.abs(rect.width - rect.x) * .33); 
    //this is the point on y-axis for eyes 
    int y_eye_center = 
       (int)(Math.abs(rect.height - rect.y) * .33);
    // The eyes are 1/16 of the face width and height. For a face 160 wide, each eye is 10 pixels
    // wide.
    int width = (int)(Math.abs(rect.width - rect.x) * .0625);
    int height = (int)(Math.abs(rect.height - rect.y) * .0625);

    // Colours arrive packed with red in the low byte, green in the next and blue in bits 16 to 23,
    // so the low byte is passed to Color as red. For example 0x0000FF gives pure red.
    Color line = new Color
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);
    Color fill = new Color 
      (fill_color & 0xff, 
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    destGraphics.setColor(fill);
    destGraphics.fillOval
      (rect.x,rect.y, 
       rect.width-rect.x, rect.height-rect.y);
    // Draw the Face 
    destGraphics.setColor(line);
    destGraphics.drawOval
      (rect.x, rect.y, rect.width - rect.x, 
       rect.height - rect.y);
    // Draw the eyes 
    int     r = (fill_color >> 16) & 0xff ;
    int     g = (fill_color  >> 8) & 0xff ;
    int     b = (fill_color) & 0xff ;
    // Each channel is darkened to 80% with integer arithmetic, so 200 becomes 160 and 1 becomes 0.
    // The eyes therefore read as a darker shade of the face fill.
    r = r * 8/ 10 ; //0.8 ;
    g = g * 8/ 10 ; //0.8 ;
    b = b * 8/ 10 ; //0.8 ;
    // The variable r holds bits 16 to 23 and b holds the low byte, so passing (b, g, r) keeps the
    // low byte as red, the same order used for the face colours.
    destGraphics.setColor(new Color (b, g, r));
    destGraphics.fillOval
      (rect.x+x_eye_center-width, rect.y+y_eye_center, width, height);
    destGraphics.fillOval
      (rect.width-x_eye_center, rect.y+y_eye_center, width, height);
	  
    destGraphics.setColor(line);
	         
    destGraphics.drawOval
      (rect.x+x_eye_center-width, rect.y+y_eye_center,width,height);
    destGraphics.drawOval
      (rect.width-x_eye_center, rect.y+y_eye_center,width,height);

    // Draw the mouth
    //this is the horizontal inset of the mouth 

    int x_mouth_center = 
      (int)(Math.abs(rect.width - rect.x) * .2);
    // The sign of this offset picks the mouth shape. A positive value draws the curve that bends
    // one way, and a negative value draws the mirrored arc. Its size scales the arc height by 20.
    int y_mouth_Dif = 
      mouth_Y - (int)(Math.abs(rect.height - rect.y) * .765);
    // A zero offset would give an arc of zero height and no sign, so it is forced to 1. That makes
    // mouth_Y equal to the neutral position draw a shallow curve rather than nothing.
    if(y_mouth_Dif == 0)
         y_mouth_Dif = 1 ;
    if (y_mouth_Dif > 0)
      {
        // 300-360 is -60, so the arc starts 60 degrees below the 3 o'clock direction and sweeps 60
        // degrees clockwise.
        destGraphics.drawArc
          (rect.x + (x_mouth_center/2), rect.y + mouth_Y - 20*y_mouth_Dif,
           (rect.width - rect.x) - x_mouth_center, 20*y_mouth_Dif, 
           300-360, 300-360);
      }
    else
         destGraphics.drawArc
           (rect.x+(x_mouth_center/2), rect.y + mouth_Y - y_mouth_Dif,
            (rect.width - rect.x) - x_mouth_center, 
            Math.abs(20*y_mouth_Dif), 60, 60);

    // Every routine here returns 0. No failure is reported to the caller.
    return (0);

  }
	
	
  /*
   * This method is used to draw STEP BLOCKS
   */
  static int draw_stepped_blocks(
    Graphics2D destGraphics, Rectangle rect, int width, int fill_color, 
    int line_color, int line_width, int dash_type, int drawFill)
  {
    int x_d = width / 2 ;
    Color line = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff,
       (line_color >> 16) & 0xff);
    Color fill = new Color 
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    if (drawFill != 0) {
      // Draw the blocks
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + 3 * x_d, rect.y, rect.width-x_d, rect.y + 2 * x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + 3 * x_d, rect.y, rect.width-x_d, rect.y + 2 * x_d);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + 2 * x_d, rect.y + x_d, 
         rect.width - 2 * x_d, rect.height - x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + 2 * x_d, rect.y + x_d, 
         rect.width - 2 * x_d, rect.height - x_d);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.height - x_d, 
         rect.width - 3 * x_d, rect.height);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + x_d, rect.height - x_d, 
         rect.width - 3 * x_d, rect.height);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect(
        rect.x +x_d, rect.height - 2 * x_d, 
        rect.x + 2 * x_d, rect.height - x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect(
        rect.x +x_d, rect.height - 2 * x_d, 
        rect.x + 2 * x_d, rect.height - x_d);
    }
    return (0);
  }
	
	
  /*
   * This method is used to draw BARS
   */
  static int draw_bars(
    Graphics2D destGraphics, Rectangle rect, int width, int fill_color, 
    int line_color, int line_width, int dash_type, int draw_fill)
  {
    int x_d = width/2 ;
    Color fill = new Color 
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    if (draw_fill != 0) {
      // Draw the blocks
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x, rect.y + 3 * x_d, 
         rect.x + 2 * x_d,rect.height - x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.y + 2 * x_d, 
         rect.width - x_d, rect.y + 3 * x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.width - 2* x_d, rect.y + x_d, 
         rect.width, rect.height - 3 * x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.y + 2 * x_d, 
         rect.width - x_d, rect.height - 2 * x_d);
    }
    return (0);
  }
	
  /*
   * This method is used to draw HEART
   */
  static int draw_heart(
    Graphics2D destGraphics, Rectangle rect, int height, int knot, 
    int width, int fill_color, int line_color, int line_width, int fill)
  {
	
    //Read the parameter info
    int x_r = (rect.width)/2 ;
    int y_r = (rect.height)/2 ;
    int y_b = height ;
    int y_m = 2*y_r - knot ;
    int x_s = width ;
    int y_g = (y_b+y_m)/2 ;
    // y_s is the height of the lower ellipse half-width at x offset x_s, shifted down by y_b/2. It
    // places the triangle's side vertices on that curve. For example, with x_s 0 and y_b 40, y_s
    // is 40.
    double y_s = y_b*Math.sqrt(1.0 - (double)(x_s*x_s)/(4*x_r*x_r))/2.0 + y_b/2.0 ; 

    Color fill_c = new Color 
      (fill_color & 0xff, 
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    Color line_c = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);
    // combine two ellipses, three Rectangles and a triangle
    Ellipse2D.Double C1 = new Ellipse2D.Double();
    Ellipse2D.Double C2 = new Ellipse2D.Double();

    Rectangle2D.Double R1 = new Rectangle2D.Double();
    Rectangle2D.Double R2 = new Rectangle2D.Double();
    Rectangle2D.Double R3 = new Rectangle2D.Double();

    Polygon p = new Polygon();

    // adjust coordinates for the positive (east south) direction
    if(rect.width >=0) {
      C1.setFrame(rect.x - 2*x_r,rect.y ,4*x_r,2*(y_g) );
      C2.setFrame(rect.x - 2*x_r,rect.y+2*y_r-2*y_g-y_m,4*x_r,2*(y_g));
    }
    else {
      C1.setFrame(rect.x - 2*(-x_r),rect.y ,4*(-x_r),2*(y_g) );
      C2.setFrame(rect.x - 2*(-x_r),rect.y+2*y_r-2*y_g-y_m,4*(-x_r),2*(y_g));
    }

    if (rect.width >= 0) {
      R1.setFrame(
        rect.x+x_s,rect.y ,rect.width - x_s,rect.height + y_b);
      R2.setFrame(rect.x  ,rect.y ,x_s,rect.height - y_b);
      R3.setFrame(
        rect.x, rect.y + y_g,
        rect.width, 2*y_r - y_b - 2*y_m);
    }
    else { // adjust coordinates for the negative direction
      R1.setFrame(rect.x + rect.width, rect.y , x_s - rect.width, rect.height + y_b); 
      R2.setFrame(rect.x + x_s, rect.y , -x_s, rect.height - y_b);
      R3.setFrame(
        rect.x + rect.width, rect.y + y_g,
        -rect.width,2*y_r - y_b - 2*y_m );
    }
    // Triangle
    p.addPoint(rect.x+x_s,rect.y + (int)(y_s)); 
    p.addPoint(rect.x,rect.y + (rect.height+y_b)/2); 
    p.addPoint(rect.x+x_s,rect.y+(int)y_s+2*y_r-y_b);
    p.npoints = 3;
	         
    destGraphics.setColor(fill_c);

    Area Top_Circle = new Area(C1);
    Area Bottom_Circle = new Area(C2);
    Area Left_E_Bottom = new Area(C1);
    Area M_Triangle = new Area(p);
    Area heart = new Area(R3);
    Area R1_heart = new Area(R1);
    Area R2_heart = new Area(R2);
    Area top1 = new Area(C1);

    // After this step Top_Circle holds only the overlap of the two ellipses. Left_E_Bottom then
    // becomes the lower ellipse with that overlap removed.
    Top_Circle.intersect(Bottom_Circle);
    Left_E_Bottom.add(Bottom_Circle);
    Left_E_Bottom.subtract(Top_Circle);
    heart.subtract(new Area(C1));
    heart.subtract(Bottom_Circle);
    R1_heart.add(R2_heart);
    // The upper lobe is the top ellipse minus the lower one, clipped to the union of R1 and R2. It
    // is filled and outlined separately from the rest of the heart.
    top1.subtract(Bottom_Circle);
    top1.intersect(R1_heart);
    destGraphics.fill(top1);
    // The order of these steps matters. The clipped lower crescent and the triangle are merged
    // into the band R3 minus both ellipses, and only then is the body filled.
    Left_E_Bottom.intersect(R1_heart);
    Left_E_Bottom.add(M_Triangle);
    heart.add(Left_E_Bottom);
    destGraphics.fill(heart);
    destGraphics.setColor(line_c);
    destGraphics.draw(top1);
    destGraphics.draw(heart);
    return (0);
  }
	

  /*
   * This method is used to draw CLOUD
   */
  static int draw_cloud(
    Graphics2D destGraphics, Rectangle rect, int height, 
    int width, int fill_color, int line_color, int line_width, int fill)
  {
    int x_m = (rect.width+rect.x)/2 ;
    int y_m = (rect.height+rect.y)/2 ;
    int x_r = (rect.width-rect.x)/2 ;
    int y_r = (rect.height-rect.y)/2 ;
    // This small offset, 2% of the box, staggers neighbouring circles up or down so that the
    // outline does not look regular.
    int x_eye_center = 
      (int)(Math.abs(rect.width - rect.x) * .02);
    int y_eye_center = 
      (int)(Math.abs(rect.height - rect.y) * .02);
    // Every cloud circle is one third of the box in each direction, since its diameter is twice a
    // sixth.
    int width_d = (rect.width-rect.x)/6 ;
    int height_d = (rect.height-rect.y)/6 ;
    
    Color line_c = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff,
       (line_color >> 16) & 0xff);
    Color fill_c = new Color
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);

    // Horizontal Circles
    // Left and right middle:
    destGraphics.setColor(fill_c);
    destGraphics.fillOval
      (rect.x, y_m - height_d-y_eye_center, 2 * width_d, 2 * height_d);
    destGraphics.fillOval
      (rect.width - 2 * width_d, y_m - height_d+y_eye_center, 
       2 * width_d, 2 * height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc
      (rect.x,y_m - height_d - y_eye_center,2 * width_d,2 * height_d,0,360);
    destGraphics.drawArc
      (rect.width-2*width_d,y_m-height_d+y_eye_center,2*width_d,2*height_d,0,360);

    // Vertical Circles
    // Left Top
    x_m = rect.x + x_r/2;
    y_m = rect.y + y_r/2;
    destGraphics.setColor(fill_c);
    destGraphics.fillOval(x_m - width_d,y_m - height_d - y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc(x_m-width_d,y_m-height_d-y_eye_center,2*width_d,2*height_d,0,360);

    // Bottom middle
    x_m = (rect.width+rect.x)/2 ;
    y_m = (rect.height+rect.y)/2 ;
    destGraphics.setColor(fill_c);
    destGraphics.fillOval(x_m - width_d,rect.height-2*height_d,2*width_d,2*height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc(x_m-width_d,rect.height-2*height_d,2*width_d,2*height_d, 0,360);
    
    // right bottom
    x_m = rect.width - x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,y_m - height_d-y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c);
    destGraphics.drawArc
      (x_m - width_d,y_m - height_d - y_eye_center,2*width_d,2*height_d,0,360); 
    
    //left bottom
    x_m = rect.x + x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      x_m - width_d,y_m - height_d+y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      x_m - width_d,y_m - height_d+y_eye_center,2*width_d,2*height_d,0,360); 
    
    //inner circle-left
    x_m = rect.x + x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_eye_center,y_m - height_d-2*y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(rect.x + x_eye_center,y_m - height_d-2*y_eye_center,2*width_d,2*height_d,0,360);
    
    //inner circle-right
    x_m = rect.x + x_r*5/6; 
    y_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,rect.y + y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c); 
    destGraphics.drawArc
      (x_m - width_d,rect.y + y_eye_center,2*width_d,2*height_d,0,360); 
    
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_r*7/6 - width_d,rect.y,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      rect.x + x_r*7/6 - width_d,rect.y,2*width_d,2*height_d,0,360);
    
    //right-top
    x_m = rect.width - x_r/2;
    y_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,rect.y,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      x_m - width_d,rect.y,2*width_d,2*height_d,0,360); 
    
    //right, upper middle
    x_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(rect.width-2*width_d,x_m - height_d+y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(rect.width-2*width_d,x_m - height_d+y_eye_center,2*width_d,2*height_d,0,360);
    
    // Rectangle
    destGraphics.setColor(fill_c);
    // The central rectangle covers the middle half of the box. It fills the gap the ring of
    // circles leaves inside.
    destGraphics.fillRect(
      rect.x + x_r/2,rect.y + y_r/2,rect.width-rect.x-x_r,rect.height-rect.y-y_r);

    //Little Bubbles:
    int x_width = (rect.width-rect.x)/32;
    int y_height = (rect.height-rect.y)/32;
    int x_inc = (rect.width - rect.x) / 16 ;
    int y_inc = (rect.height - rect.y) / 5 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc-x_width,rect.height + y_inc - y_height,x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval
      (rect.x + x_inc - x_width,rect.height + y_inc - y_height, x_width,y_height);

    //small bubbles
    x_width = (int)( (rect.width-rect.x) * 0.05) ;
    y_height = (int)( (rect.height-rect.y) * 0.05) ;
    x_inc = (rect.width - rect.x) / 10 ;
    y_inc = (rect.height - rect.y) / 8 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc-x_width,rect.height + y_inc - y_height,x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval(
      rect.x + x_inc - x_width,rect.height + y_inc - y_height, x_width, y_height);
    
    // another little bubble
    x_width = (rect.width-rect.x) / 12 ;
    y_height = (rect.height-rect.y) / 12 ;
    x_inc = (rect.width - rect.x) * 3 / 16 ;
    y_inc = (rect.height - rect.y) / 8 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc - x_width, rect.height - y_height, x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval(
      rect.x + x_inc - x_width,rect.height - y_height,x_width,y_height);

    return 0;
}

	
  /*
   * This method is used to draw STAR
   */
  static int draw_star(
    Graphics2D destGraphics, Rectangle rect, int points, int height, 
    int fill_color, int line_color, int dash_type, int line_width, int fill,
    SNBD_EXTSTREAM meta, boolean bMeta)
  {
    Color line_c = new Color
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);

    // A non-positive point count would divide by zero in the angle step, so it defaults to an
    // eight-pointed star.
    if (points <= 0)
      points = 8 ;
	    
    int x0, y0, x1, y1, x2, y2, x3, y3;
    float da,
      xa = (rect.width-rect.x)/2.0f ,
      ya = (rect.height-rect.y)/2.0f, xa2, ya2 = 0 ;
          
    xa2 = height ;
    // The inner radius on y is the x inset scaled by the aspect ratio, so the star keeps its shape
    // in a non-square box. For example, with height 10 and a box 200 wide and 100 tall, ya2 is 5.
    // A zero-width box would divide by zero, so ya2 stays 0 in that case.
    if( rect.width - rect.x != 0 )
         ya2 = (int)(xa2 * (rect.height-rect.y) 
                     / (rect.width - rect.x)) ;
    
    GeneralPath p = new GeneralPath();
    
    // The first inner vertex lies half a step before angle 0, which is where the first outer point
    // sits. The centre is the midpoint of the left/right and top/bottom edges, found with an
    // unsigned shift.
    x0 = (int)((xa-xa2) * Math.cos(-3.1415926535 / (float)points)+(( rect.width + rect.x ) >>> 1 ));
    y0 = (int)((ya-ya2) * Math.sin(-3.1415926535 / (float)points)+(( rect.height + rect.y ) >>> 1 ));
    p.moveTo(x0,y0);
	  
    // for each point, a line from the outer vertex to the inner vertex on either side
    for (int j = 0; j < points; ++j)
      {
        // The outer vertex j is at j steps of 2*pi/points. The inner vertex after it is half a
        // step further on, and the inner vertex before it is half a step back.
        da = (float)(j * 2 * 3.1415926535 / (float)points);
        x1 = (int)(xa * Math.cos(da) + ((rect.width + rect.x ) >>> 1 ));
        y1 = (int)(ya * Math.sin(da) + ((rect.height + rect.y) >>> 1 ));
        da += (float)(3.1415926535 / (float)points);
        x2 = (int)((xa-xa2) * Math.cos(da)+(( rect.width + rect.x ) >>> 1 ));
        y2 = (int)((ya-ya2) * Math.sin(da)+(( rect.height + rect.y ) >>> 1 ));
	                	  
        // When bMeta is true, the outline is sent to the metafile stream instead of the local
        // path. In that case p holds only its starting point when it is filled and drawn below.
        if(bMeta != true ) {
          p.moveTo(x1, y1);
        }
        else
          docext.snbd_moveto(meta, x1, y1);
        if( bMeta != true ) {
          p.lineTo(x1, y1);
          p.lineTo(x2, y2);
        }
        else {
          docext.snbd_add_line(meta, x2, y2);
          docext.snbd_moveto(meta, x1, y1);
        }
        da -= (float)(6.283185307 / (float)points);
        x3 = (int)((xa-xa2) * Math.cos(da)+(( rect.width + rect.x ) >>> 1 ));
        y3 = (int)((ya-ya2) * Math.sin(da)+(( rect.height + rect.y ) >>> 1 ));
        if(bMeta != true ) {
          p.moveTo(x1, y1);
          p.lineTo(x3, y3);
        }
        else
          docext.snbd_add_line(meta, x3, y3);
      }
	  
    if(fill != 0)	{
      destGraphics.setColor(new Color 
        (fill_color & 0xff,
         (fill_color >> 8) & 0xff, 
         (fill_color >> 16) & 0xff));
	      
      if( line_width <= 0 )
           line_width = 1 ;
      // The stroke set here is still active for the outline drawn after the fill, so line_width
      // only takes effect when fill is non-zero. A width of zero or less is raised to 1.
      destGraphics.setStroke( new BasicStroke( (float)line_width) );

      destGraphics.fill( p );
    }	
    destGraphics.setColor(line_c);
    destGraphics.draw (p);
    return (0);
  }
	
  /*
   * This method is used to draw TEXT
   */
  static int draw_text(
    Graphics2D destGraphics, Rectangle rect, Font font, char[] ptr, int offset, int ransom)
  {	
    if( null != ptr )
    {
      // drawString treats rect.y as the text baseline. A null array draws nothing. Only the first
      // offset-1 characters are drawn.
      destGraphics.drawString(new String(ptr,0,offset-1), rect.x,rect.y);
    }

    return (0);
  }
}
