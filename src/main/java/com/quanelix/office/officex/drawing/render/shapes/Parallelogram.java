/*
 * Builds a parallelogram inside the shape's box by shifting the top edge right and the bottom edge
 * left by the same horizontal offset. The closed outline goes to the shared polygon routine with
 * the shape properties, and then the base class draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

/***************************************************************************/
/**
 * 
 * Draws a parallelogram.
 * 
 */
/***************************************************************************/
public class Parallelogram extends Shape
   {
   /*******************************************************************/
   /**
    * 
    * create Parallelogram
    * @param prop 
    */
   public Parallelogram(ShapeProperties prop)
      {
      super(prop);
      }

   /*******************************************************************/
   /**
    * 
    * draw shape
    * @param ri
    * @throws InterruptedException 
    */
   @Override
   public void draw(OfficePageRenderInfo ri) throws InterruptedException
      {
      float delta;
      
      // The offset is the box width times the first adjust value over 21600, or a fifth of the
      // width when there is none; for a width of 100, an adjust of 5400 gives 25 and no adjust
      // gives 20.
      if (sp.adj != null && sp.adj.size()>0 && sp.adj.get(0) != null)  // Attribute adj is optional
         delta = ((getBotRightCorner().getX() - getPosition().getX()) 
                  * (sp.adj.get(0).floatValue() / 21600f));
      else
         delta = (getBotRightCorner().getX() - getPosition().getX())  / 5f;

      int polygon_size = 5;

      int[] path_x = new int[polygon_size];

      int[] path_y = new int[polygon_size];

      path_x[0] = (int)(getPosition().getX() + delta);
      path_y[0] = (int)getPosition().getY();
      path_x[1] = (int)getBotRightCorner().getX();
      path_y[1] = (int)getPosition().getY();
      path_x[2] = (int)(getBotRightCorner().getX() - delta);
      path_y[2] = (int)getBotRightCorner().getY();
      path_x[3] = (int)getPosition().getX();
      path_y[3] = (int)getBotRightCorner().getY();
      // The fifth point repeats the first so the outline is closed.
      path_x[4] = (int)(getPosition().getX() + delta);
      path_y[4] = (int)getPosition().getY();
      
      OfficeGraphics.addPoly(ri,path_x, path_y, polygon_size, sp );
      super.draw(ri);
      }
   }
