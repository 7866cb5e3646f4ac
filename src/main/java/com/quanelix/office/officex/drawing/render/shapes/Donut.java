/*
 * Draws a ring as two ellipses, the outer one filling the shape's box. The inner one is inset by
 * the ring thickness horizontally and by a height-scaled thickness vertically, and is filled white
 * over the outer fill. Both use the shape's outline, then Shape.draw runs.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Donut extends Shape
{
  float ringThickness;

  public Donut(ShapeProperties sp)
  {
    super(sp);
  }

  public void draw(OfficePageRenderInfo rinfo) throws InterruptedException
  {
    // The first adjustment is a fraction of 21600 of the box width; without it, the thickness
    // defaults to a quarter of the height.
    if(sp.adj.size()>0&&sp.adj.get(0)!=null)
    {
      ringThickness = sp.adj.get(0).floatValue();
      ringThickness = (ringThickness
          *(getBotRightCorner().getX()-getPosition().getX())
          /21600f);
    }
    else
    {
      ringThickness = (getBotRightCorner().getY()-getPosition().getY())/4f;
    }
    //vertical ring thickness, scaled by the height/width ratio
    int offsetY = (int)(ringThickness*(Math.abs(getBotRightCorner().getY()-getPosition().getY())/2f)
        /(Math.abs(getBotRightCorner().getX()-getPosition().getX())/2f));

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = sp.fillColor.getJavaColor();
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    // The stroke weight is read only when stroking is on; otherwise it stays 1.
    float W = 1;
    if(sp.isStroked()&&sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    OfficeGraphics.addEllipse(rinfo, getPosition().getX(),getPosition().getY(),
        sp.width.floatValue(),sp.height.floatValue(),
        (sp.isFilled()?fillC:null),(sp.isStroked()?outlineC:null),W);

    OfficeGraphics.addEllipse(rinfo,getPosition().getX()+ringThickness,
        (getPosition().getY()+(float)offsetY),
        (sp.width.floatValue()-2*ringThickness),
        (sp.height.floatValue()-2*offsetY),
        (sp.isFilled()?Color.white:null),(sp.isStroked()?outlineC:null),W);
    super.draw(rinfo);
  }

}
