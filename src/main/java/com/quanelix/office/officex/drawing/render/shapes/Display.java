/*
 * Draws a shape with a pointed left end and a rounded right end by layering an unstroked
 * rectangle, an unstroked triangle and a half-ellipse. It then draws the straight outline edges as
 * separate lines. setup must run first, because depth, a sixth of the box width, sizes every
 * piece; draw calls it on each pass.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Display extends Shape
{
  float depth;//x offset of the pointed left end and width of the right arc

  public Display(ShapeProperties sp)
  {
    super(sp);
  }

  public void setup()
  {
    depth = (getBotRightCorner().getX()-getPosition().getX())/6f;
  }

  public void draw(OfficePageRenderInfo rinfo) throws InterruptedException
  {
    setup();
    int Xpoints[] = new int[3];
    int Ypoints[] = new int[3];
    // Half of depth, rounded to the nearest integer, is the half-width of the right arc, so the
    // top and bottom edges stop at the arc's centre line. With a width of 120, depth is 20 and
    // smRad is 10.
    int smRad = (int)(depth/2f+.5);

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = (sp.fillColor.getJavaColor());
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    float W = 1;
    if(sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    // The body rectangle reaches 2 units left into the triangle and 1 unit past the arc's centre,
    // so it overlaps both neighbouring pieces.
    OfficeGraphics.addRect(rinfo,getPosition().getX()+depth-2f,getPosition().getY(),getBotRightCorner().getX()-getPosition().getX()-depth-smRad+3f,getBotRightCorner().getY()-getPosition().getY(), (sp.isFilled()?fillC:null),null,0);

    Xpoints[0] = (int)(getPosition().getX()+depth);
    Ypoints[0] = (int)getPosition().getY();
    Xpoints[1] = (int)getPosition().getX();
    Ypoints[1] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
    Xpoints[2] = (int)(getPosition().getX()+depth);
    Ypoints[2] = (int)getBotRightCorner().getY();

    OfficeGraphics.addPoly(rinfo, Xpoints, Ypoints,3, (sp.isFilled()?fillC:null), null,0);

    // The arc's box is depth wide at the right edge; starting at 90 degrees and sweeping -180
    // draws its right half, clockwise from top to bottom.
    OfficeGraphics.addArc(rinfo, getBotRightCorner().getX()-depth,
        getPosition().getY(), depth,
        getBotRightCorner().getY()-getPosition().getY(),90,-180,
        (sp.isFilled()?fillC:null), (sp.isStroked()?outlineC:null), W);

    if(sp.isStroked())
    {
      OfficeGraphics.addLine(rinfo, Xpoints[0],Ypoints[0],getBotRightCorner().getX()-smRad,Ypoints[0],outlineC,W);
      OfficeGraphics.addLine(rinfo, Xpoints[0], Ypoints[2], getBotRightCorner().getX()-smRad, Ypoints[2],outlineC,W);
      OfficeGraphics.addLine(rinfo, Xpoints[0], Ypoints[0], Xpoints[1], Ypoints[1],outlineC,W);
      OfficeGraphics.addLine(rinfo, Xpoints[1], Ypoints[1], Xpoints[2], Ypoints[2],outlineC,W);
    }

    super.draw(rinfo);
  }
}
