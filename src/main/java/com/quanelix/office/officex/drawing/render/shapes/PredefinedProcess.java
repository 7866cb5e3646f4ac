/*
 * Draws a rectangle over the shape's box and, when the shape is stroked, two vertical bars set in
 * from the left and right edges by an eighth of the box width, then runs the base class draw.
 * setup stores the inset in a field, and draw calls it first.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

/***************************************************************************/
/**
 * 
 * Draw a rectangle with inset vertical bars
 * 
 */
/***************************************************************************/
public class PredefinedProcess extends Shape
   {
   float insetWidth;

   /*******************************************************************/
   /**
    * 
    * create PredefinedProcess.
    * @param prop 
    */
   public PredefinedProcess(ShapeProperties prop)
      {
      super(prop);
      }

   /*******************************************************************/
   /**
    * 
    * setup geometry
    */
   public void setup()
      {
      // An eighth of the signed box width; a box 160 wide puts the bars 20 in from each side.
      insetWidth = (getBotRightCorner().getX() - getPosition().getX()) / 8;
      }

   /*******************************************************************/
   /**
    * 
    * draw process
    * @param ri
    * @throws InterruptedException 
    */
   @Override
   public void draw(OfficePageRenderInfo ri) throws InterruptedException
      {
      setup();

      // Missing colours default to a white fill, a black stroke and a width of 1; addRect gets
      // null for a fill or stroke that is switched off.
      java.awt.Color fill = sp.fillColor != null? sp.fillColor.getJavaColor() : Color.white;
      java.awt.Color stroke = sp.strokeColor != null? sp.strokeColor.getJavaColor() : Color.black;
       
      float stroke_width =  sp.strokeWeight != null? sp.strokeWeight.floatValue() : 1f;
      
      
      OfficeGraphics.addRect(ri,getPosition().getX(), getPosition().getY(),
               getBotRightCorner().getX() - getPosition().getX(),
               getBotRightCorner().getY() - getPosition().getY(),
               sp.isFilled()?fill:null,
               sp.isStroked()?stroke:null,
               stroke_width);

      // The bars are drawn only with the outline, in the same colour and width, and span the full
      // box height.
      if(sp.isStroked())
      	{
      	OfficeGraphics.addLine(ri,getPosition().getX() + insetWidth, getPosition().getY(),
               getPosition().getX() + insetWidth, getBotRightCorner().getY(),
               stroke,stroke_width);
      	
      	OfficeGraphics.addLine(ri,getBotRightCorner().getX() - insetWidth,
               getPosition().getY() , getBotRightCorner().getX() - insetWidth,
               getBotRightCorner().getY() , stroke, stroke_width);
      	}
      super.draw(ri);
      }
   }
