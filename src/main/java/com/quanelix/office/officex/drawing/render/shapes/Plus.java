/*
 * Draws a plus sign as a single twelve-corner outline inside the shape's box. The draw method
 * first calls setup, which works out the arm inset from the box and the optional first adjust
 * value and stores it in a field. It then builds the outline from the box corners offset by that
 * inset and hands it to the shared polygon routine before the base class draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/***************************************************************************/
/**
 * 
 * Make a cross
 * 
 */
/***************************************************************************/
public class Plus extends Shape
   {
   /**
    * Inset of the cross from each box edge, recomputed by setup at the start of every draw.
    */
   float armSize;

   /*******************************************************************/
   /**
    * 
    * create Plus.
    * @param prop 
    */
   public Plus(ShapeProperties prop)
      {
      super(prop);
      }

   /*******************************************************************/
   /**
    * 
    * setup geometry based on reference size
    * for a square and non-square
    */
   public void setup()
      {
      // Without an adjust value the inset is a quarter of the shorter side, chosen by absolute
      // size, so an 80 by 120 box gives 20. With one, it is the adjust value over 21600 of that
      // side, so 5400 on the same box also gives 20.
      if (sp.adj.isEmpty() || sp.adj.get(0) == null)
         if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition()
                  .getY()))
            armSize = (getBotRightCorner().getX() - getPosition().getX()) / 4f;
         else
            armSize = (getBotRightCorner().getY() - getPosition().getY()) / 4f;
      else
         {
         armSize = sp.adj.get(0).floatValue();
         if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition()
                  .getY()))
            armSize = armSize * (getBotRightCorner().getX() - getPosition().getX()) / 21600f;
         else
            armSize = armSize * (getBotRightCorner().getY() - getPosition().getY()) / 21600f;
         }
      }

   /*******************************************************************/
   /**
    * 
    * draw plus
    * @param ri
    * @throws InterruptedException 
    */
   @Override
   public void draw(OfficePageRenderInfo ri) throws InterruptedException
      {
      setup();
      
      int polygon_size = 12;

      int[] path_x = new int[polygon_size +1];

      int[] path_y = new int[polygon_size +1];

      // Vertices run clockwise on screen from the top-left of the top arm, stepping in or out by
      // armSize at each notch of the cross.
      path_x[0] = (int)(getPosition().getX() + armSize);
      path_y[0] = (int)getPosition().getY();
      path_x[1] = (int)(getBotRightCorner().getX() - armSize);
      path_y[1] = (int)getPosition().getY();
      path_x[2] = (int)(getBotRightCorner().getX() - armSize);
      path_y[2] = (int)(getPosition().getY() + armSize);
      path_x[3] = (int)(getBotRightCorner().getX());
      path_y[3] = (int)(getPosition().getY() + armSize);
      path_x[4] = (int)(getBotRightCorner().getX());
      path_y[4] = (int)(getBotRightCorner().getY() - armSize);
      path_x[5] = (int)(getBotRightCorner().getX() - armSize);
      path_y[5] = (int)(getBotRightCorner().getY() - armSize);
      path_x[6] = (int)(getBotRightCorner().getX() - armSize);
      path_y[6] = (int)getBotRightCorner().getY();
      path_x[7] = (int)(getPosition().getX() + armSize);
      path_y[7] = (int)getBotRightCorner().getY();
      path_x[8] = (int)(getPosition().getX() + armSize);
      path_y[8] = (int)(getBotRightCorner().getY() - armSize);
      path_x[9] = (int)(getPosition().getX());
      path_y[9] = (int)(getBotRightCorner().getY() - armSize);
      path_x[10] = (int)getPosition().getX();
      path_y[10] = (int)(getPosition().getY() + armSize);
      path_x[11] = (int)(getPosition().getX() + armSize);
      path_y[11] = (int)(getPosition().getY() + armSize);
      path_x[12] = (int)(getPosition().getX() + armSize);
      path_y[12] = (int)getPosition().getY();
      
      // The arrays hold 13 entries with the last repeating the first, while the count passed here
      // is 12.
      OfficeGraphics.addPoly(ri,path_x, path_y, polygon_size, sp );
 
      super.draw(ri);
      }
   }
