/*
 * Draws a rectangle whose bottom edge follows a sampled cubic curve, as one polygon passed to
 * OfficeGraphics.addPoly with the shape properties, then runs Shape.draw. The wave is sampled
 * every 20 units across the shape's width field. Points appended after the wave close the outline
 * over the top.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

//draws a rectangle with a wavy bottom edge
public class Document extends Shape
{
  float waveHeight;
  float waveDepth;

  public Document(ShapeProperties sp)
  {
    super(sp);
  }

  public Document(Point p,float h,
      float w,ShapeProperties sp) throws InterruptedException
  {
    super(sp);
    setWidth(w);
    setHeight(h);
    setPosition(p);
  }

  public void draw(OfficePageRenderInfo rinfo) throws InterruptedException
  {
    // These are a fifth and a sixteenth of the box height; with a height of 160 they are 32 and
    // 10.
    waveHeight = (getBotRightCorner().getY()-getPosition().getY())/5f;
    waveDepth = (getBotRightCorner().getY()-getPosition().getY())/16f;
    // Indices up to n plus 3 are written, so n, the width divided by 20, must stay at 996 or
    // below.
    int px[] = new int[1000];
    int py[] = new int[1000];
    float dx = 20f;
    float width = this.width;
    //use a cubic equation for the path of the wave
    double q = (8.0*(waveHeight-waveDepth))/width/width/width;
    double r = (-15.0*(waveHeight-waveDepth))/width/width;
    double s = (6.0*(waveHeight-waveDepth))/width;
    double t = waveDepth;

    int n = (int)(width/dx);
    //set the first and last control points
    px[0] = (int)getPosition().getX();
    py[0] = (int)(getBotRightCorner().getY()-waveDepth);
    px[n] = (int)getBotRightCorner().getX();
    py[n] = (int)(getBotRightCorner().getY()-waveHeight);

    // tempY is the curve's value at a quarter of the width. Subtracting it puts that sample
    // exactly on the bottom edge, and every other sample is offset relative to it.
    int tempY = (int)(q*width*width*width/64d+r*width*width/16d+
        s*width/4d+t);
    for(int i = 0;i<=n;i++)
    {
      px[i] = (int)(getPosition().getX()+i*dx);
      py[i] = (int)(getBotRightCorner().getY()-tempY+((int)(q*i*dx*i*dx*i*dx
          +r*i*dx*i*dx+s*i*dx+t)));
    }
    //wrap around and create border points
    px[n] = (int)getBotRightCorner().getX();
    px[n+1] = (int)getBotRightCorner().getX();
    py[n+1] = (int)getPosition().getY();
    px[n+2] = (int)getPosition().getX();
    py[n+2] = (int)getPosition().getY();
    px[n+3] = (int)getPosition().getX();
    py[n+3] = (int)(getBotRightCorner().getY()-waveDepth);
    OfficeGraphics.addPoly(rinfo,px,py,n+3,sp);
    super.draw(rinfo);
  }
}
