/*
 * Draws a rectangle with quarter-circle corners in the shape's box. The draw method picks the
 * corner radius, then takes one of two paths. In vector mode it writes one rounded-rectangle
 * record to the extract stream in points. Otherwise it paints onto the raster graphics: a filled
 * body of three rectangles and four quarter arcs, then an outline of four shortened edges and four
 * corner arcs. The base class draw runs last.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.rastermaster.docext;

import java.awt.Color;

/***************************************************************************/
/**
 * 
 * Draws a rounded edge rectangle.
 * 
 */
/***************************************************************************/
public class RoundedRectangle extends Shape
   {
   /**
    * Corner radius in pixels, set on each draw either by draw itself or by setup.
    */
   float cornerRadius;

   /*******************************************************************/
   /**
    * 
    * create Rounded rectangle.
    * @param prop 
    */
   public RoundedRectangle(ShapeProperties prop)
      {
      super(prop);
      }

   /*******************************************************************/
   /**
    * 
    * setup the arc radius
    */
   public void setup()
      {
      // draw uses this adjust-based radius when there is no arcLength.
      if (sp.adj.size() > 0 && sp.adj.get(0) != null)
         {
         // With an adjust value the radius is that value over 21600 of the shorter side, so 3600
         // on a 120 by 60 box gives 10; without one it is a sixth of the shorter side, which is
         // also 10 here.
         cornerRadius = sp.adj.get(0).floatValue();
         if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition()
                  .getY()))
            cornerRadius = cornerRadius * (getBotRightCorner().getX() - getPosition().getX()) / 21600f;
         else
            cornerRadius = cornerRadius * (getBotRightCorner().getY() - getPosition().getY()) / 21600f;
         }
      else
         {
         if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition()
                  .getY()))
            cornerRadius = (getBotRightCorner().getX() - getPosition().getX()) / 6f;
         else
            cornerRadius = (getBotRightCorner().getY() - getPosition().getY()) / 6f;
         }
      }

   /*******************************************************************/
   /**
    * 
    * draw rounded rectangle
    * @param ri
    * @throws InterruptedException 
    */
   @Override
   public void draw(OfficePageRenderInfo ri) throws InterruptedException
      {
      float left = getPosition().getX();
      float top = getPosition().getY();
      float right = getBotRightCorner().getX();
      float bottom = getBotRightCorner().getY();

      // An arc length takes precedence and scales the smaller of the property width and height, so
      // 0.25 on 120 by 60 gives 15. Otherwise an adjust value goes through setup, and failing that
      // the radius is a sixth of the shorter box side.
      if (sp.arcLength != null)
     	  {
     	  if (sp.height > sp.width)
     	  	cornerRadius = sp.width * sp.arcLength;
     	  else
     		cornerRadius = sp.height * sp.arcLength;
     	  }
      else if (sp.adj.size() > 0 && sp.adj.get(0) != null)
         setup();
      else
     	  {
         if (Math.abs(right - left) <= Math.abs(bottom - top))
             cornerRadius = (right - left) / 6f;
       	 else
             cornerRadius = (bottom - top) / 6f;
     	  }
      
      java.awt.Color fill = sp.fillColor != null? sp.fillColor.getJavaColor() : Color.white;
      java.awt.Color stroke = sp.strokeColor != null? sp.strokeColor.getJavaColor() : Color.black;
      // Stroke width is zero unless the shape is stroked and has a weight; the fill and stroke
      // colours default to white and black.
      float stroke_width = sp.strokeWeight != null && sp.isStroked() ? sp.strokeWeight.floatValue() : 0f;
      
      // Vector output writes the rounded rectangle directly
      if(ri.isWritingVector())
    	  {
 		   // The box, the radius and the stroke width are converted from pixels to points at the
 		   // page resolution; the fill flag is passed as 1 or 0.
 		   docext.snbd_add_roundrectangle(ri.getExtractStream(), 
				  OfficeHelper.pixFToPoints(left, ri.getResolution()),
				  OfficeHelper.pixFToPoints(top, ri.getResolution()),
				  OfficeHelper.pixFToPoints(right-left, ri.getResolution()),
				  OfficeHelper.pixFToPoints(bottom-top, ri.getResolution()),
				  OfficeHelper.pixFToPoints(cornerRadius, ri.getResolution()),
				  fill.getRGB(),
				  stroke.getRGB(),
				  1,
				  OfficeHelper.pixFToPoints(stroke_width, ri.getResolution()),
				  sp.isFilled() ? 1: 0);
    	  }
      else
    	  {
    	  // Raster fill: a top strip between the corners, a full-width middle band, a bottom
    	  // strip, then quarter pies. For a box from 0,0 to 120,60 with radius 10, the strips are
    	  // 100 wide and 10 high at y 0 and y 50, and the band covers y 10 to 50.
    	  if(sp.isFilled())
	      	{
	      	ri.getGraphics().setColor(fill);
	      	
	      	if (left <= right)
	      		{
		      	ri.getGraphics().fillRect((int)(left + cornerRadius), (int)top, 
		      			(int)(right - left - 2f * cornerRadius),
		      			(int)cornerRadius);
		      	ri.getGraphics().fillRect((int)left, (int)(top + cornerRadius), 
		      			(int)(right - left), (int)(bottom - top - 2f * cornerRadius));
		      	ri.getGraphics().fillRect((int)(left + cornerRadius), (int)(bottom - cornerRadius), 
		      			(int)(right - left - 2f * cornerRadius),
		      			(int)cornerRadius);
		      	
		      	// Here is the rounder parts
		      	ri.getGraphics().fillArc((int)left, (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 90, 90);
		      	// Angles count counter-clockwise from three o'clock, so the arc above covers 90 to
		      	// 180 for top-left, this one 180 to 270 for bottom-left, then 0 to 90 for
		      	// top-right and 270 to 360 for bottom-right.
		      	ri.getGraphics().fillArc((int)left, (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius),(int)(2f * cornerRadius), 180,90);
		      	ri.getGraphics().fillArc((int)(right - 2f * cornerRadius), (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 0,90);
		      	ri.getGraphics().fillArc((int)(right - 2f * cornerRadius), (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius), (int)(2f * cornerRadius),270, 90);
	      		}
	      	else
	      		{
	      		// Right to left
		      	ri.getGraphics().fillRect((int) (right + cornerRadius), (int) top, 
		      			(int) (left - right - 2f * cornerRadius), 
		      			(int) cornerRadius);
		      	// In a mirrored box right serves as the low x edge and left as the high one, so
		      	// the band spans left - right.
		      	ri.getGraphics().fillRect((int) right, (int) (top + cornerRadius), 
		      			(int) (left - right), (int)(bottom - top - 2f * cornerRadius));
		      	ri.getGraphics().fillRect((int) (right + cornerRadius), (int) (bottom - cornerRadius), 
		      			(int) (left - right - 2f * cornerRadius), 
		      			(int) cornerRadius);
		      	
		      	// Here is the rounder parts
		      	ri.getGraphics().fillArc((int)right, (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 90, 90);
		      	ri.getGraphics().fillArc((int)right, (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius),(int)(2f * cornerRadius), 180,90);
		      	ri.getGraphics().fillArc((int)(left - 2f * cornerRadius), (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 0,90);
		      	ri.getGraphics().fillArc((int)(left - 2f * cornerRadius), (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius), (int)(2f * cornerRadius),270, 90);
		      	
	      		}
	      	}
	      
	     if(sp.isStroked())
	     	{
	     	 // The swap below changes only local copies, and only after the fill has been painted.
	     	 ri.getGraphics().setColor(stroke);
	     	
	      // A mirrored box has left and right swapped first, so the outline matches the fill.
	      if (left > right)
	         {
	         float swap = left;
	         left = right;
	         right = swap;
	         }
	      // Each straight edge stops one radius short of each corner so the arcs close the gap;
	      // with radius 10 on the sample box the top edge runs from x 10 to 110.
	      ri.getGraphics().drawLine((int)(left + cornerRadius), (int)top, (int)(right - cornerRadius), (int)top);
	      ri.getGraphics().drawLine((int)right, (int)(top + cornerRadius), (int)right, (int)(bottom - cornerRadius));
	      ri.getGraphics().drawLine((int)left, (int)(top + cornerRadius), (int)left, (int)(bottom - cornerRadius));
	      ri.getGraphics().drawLine((int)(left + cornerRadius), (int)bottom, (int)(right - cornerRadius), (int)bottom);

	      // Here is the rounder parts
	      ri.getGraphics().drawArc((int)left, (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 90, 90);
	      ri.getGraphics().drawArc((int)left, (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius),(int)(2f * cornerRadius), 180,90);
	      ri.getGraphics().drawArc((int)(right - 2f * cornerRadius), (int)top, (int)(2f * cornerRadius), (int)(2f * cornerRadius), 0,90);
	      ri.getGraphics().drawArc((int)(right - 2f * cornerRadius), (int)(bottom - 2f * cornerRadius), (int)(2f * cornerRadius), (int)(2f * cornerRadius),270, 90);
      	}
    	  }
      // The base class draw follows in both vector and raster modes.
      super.draw(ri);
      }
   }
