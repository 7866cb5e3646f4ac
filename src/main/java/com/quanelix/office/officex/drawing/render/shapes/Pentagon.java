/*
 * Draws a five-sided outline in the shape's box, pointed at the top centre, with side corners
 * partway down and the bottom corners pulled in from each side. The closed point list and the
 * shape properties go to the shared polygon routine.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/***************************************************************************/
/**
 * 
 * Draw a pentagon
 */
/***************************************************************************/
public class Pentagon extends Shape
   {
   /*******************************************************************/
   /**
    * 
    * create pentagon
    * @param prop 
    */
   public Pentagon(ShapeProperties prop)
      {
      super(prop);
      }

   /*******************************************************************/
   /**
    * 
    * draw pentagon
    * @param ri
    * @throws InterruptedException 
    */
   @Override
   public void draw(OfficePageRenderInfo ri) throws InterruptedException
      {
      float hadj = 0;
      float vadj = 0;

      int polygon_size = 6;

      int[] path_x = new int[polygon_size];

      int[] path_y = new int[polygon_size];

      
      // Insets use the absolute box size, so they stay positive; for a 200 by 100 box, hadj is
      // 38.3 and vadj is 38.3, putting the side corners 38.3 below the top and the bottom corners
      // 38.3 in from each side.
      hadj = Math.abs(getBotRightCorner().getX() - getPosition().getX()) * 0.19150f;
      vadj = Math.abs(getBotRightCorner().getY() - getPosition().getY()) * 0.383f;

      path_x[0] = ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1);
      path_y[0] = (int)getPosition().getY();
      path_x[1] = (int)getBotRightCorner().getX();
      path_y[1] = (int)(getPosition().getY() + vadj);
      path_x[2] = (int)(getBotRightCorner().getX() - hadj);
      path_y[2] = (int)getBotRightCorner().getY();
      path_x[3] = (int)(getPosition().getX() + hadj);
      path_y[3] = (int)getBotRightCorner().getY();
      path_x[4] = (int)getPosition().getX();
      path_y[4] = (int)(getPosition().getY() + vadj);
      // The sixth point repeats the top-centre apex so the path closes.
      path_x[5] = ((int)(getPosition().getX() + getBotRightCorner().getX()) >>> 1);
      path_y[5] = (int)getPosition().getY();

      OfficeGraphics.addPoly(ri,path_x, path_y, polygon_size, sp );
      super.draw(ri);
      }
   }
