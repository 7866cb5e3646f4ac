/*
 * Draws a block arrow as one eight-point polygon inside the shape's bounding box, pointing in the
 * direction the constructor picks. draw dispatches to the matching drawX method, then Shape.draw
 * runs. Each drawX method derives a head length along the arrow's axis and a shaft inset across
 * it, from the adjustment list or from fixed fractions of the box. It builds the outline and hands
 * it to OfficeGraphics.addPoly with fill, outline and weight taken from the shape properties.
 * headLength and headWidth are shared by the four methods and recomputed on every call, so they
 * hold only the last draw's values.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class DirectionalArrow extends Shape
{
  /**
   * At most one of these four flags is set, by the constructor; when none is set, draw only runs
   * the base class drawing.
   */
  boolean pointsLeft;
  boolean pointsRight;
  boolean pointsUp;
  boolean pointsDown;
  /**
   * Both lengths use the same units as getPosition and getBotRightCorner. headLength runs along
   * the axis from the left or top edge to the base of the head; headWidth is how far the shaft is
   * inset from each side edge.
   */
  float headLength;
  float headWidth;

  /**
   * ptsWhere must match "up", "down", "left" or "right" exactly, case included. Any other string
   * leaves every flag false, and a null throws NullPointerException from equals.
   */
  public DirectionalArrow(ShapeProperties sp, String ptsWhere)
  {
    super(sp);
    if(ptsWhere.equals("up"))
    {
      pointsUp = true;
    }
    else if(ptsWhere.equals("down"))
    {
      pointsDown = true;
    }
    else if(ptsWhere.equals("left"))
    {
      pointsLeft = true;
    }
    else if(ptsWhere.equals("right"))
    {
      pointsRight = true;
    }
  }

  public void draw(OfficePageRenderInfo r) throws InterruptedException
  {
    if(pointsLeft)
      drawLeft(r);
    else if(pointsRight)
      drawRight(r);
    else if(pointsUp)
      drawUp(r);
    else if(pointsDown)
      drawDown(r);
    super.draw(r);

  }

  public void drawLeft(OfficePageRenderInfo rinfo)
  {
    // Adjustment values are fractions of 21600, so the first one scales the box width: 5400 on a
    // 200 wide box gives a head length of 50. A missing or null value falls back to a quarter of
    // the width, measured from the left tip.
    if(sp.adj.size()>0&&sp.adj.get(0)!=null)
    {
      headLength = sp.adj.get(0).floatValue();
      headLength = headLength*(getBotRightCorner().getX()-getPosition().getX())/21600f;
    }
    else
    {
      headLength = (getBotRightCorner().getX()-getPosition().getX())/4f;
    }
    // The second adjustment scales the height. With a 100 high box and no value the inset is 25,
    // so the shaft runs from 25 to 75 below the top.
    if(sp.adj.size()>1&&sp.adj.get(1)!=null)
    {
      headWidth = sp.adj.get(1).floatValue();
      headWidth = headWidth*(getBotRightCorner().getY()-getPosition().getY())/21600f;
    }
    else
    {
      headWidth = (getBotRightCorner().getY()-getPosition().getY())/4f;
    }

    int Xpoints[] = new int[8];
    int Ypoints[] = new int[8];
    Xpoints[0] = (int)getPosition().getX();
    // The cast binds to the sum before the unsigned shift, so this halves the summed integer top
    // and bottom. For non-negative sums that is the vertical midpoint, where the tip sits.
    Ypoints[0] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
    Xpoints[1] = (int)(getPosition().getX()+headLength);
    Ypoints[1] = (int)getPosition().getY();
    Xpoints[2] = (int)(getPosition().getX()+headLength);
    Ypoints[2] = (int)(getPosition().getY()+headWidth);
    Xpoints[3] = (int)getBotRightCorner().getX();
    Ypoints[3] = (int)(getPosition().getY()+headWidth);
    Xpoints[4] = (int)getBotRightCorner().getX();
    Ypoints[4] = (int)(getBotRightCorner().getY()-headWidth);
    Xpoints[5] = (int)(getPosition().getX()+headLength);
    Ypoints[5] = (int)(getBotRightCorner().getY()-headWidth);
    Xpoints[6] = (int)(getPosition().getX()+headLength);
    Ypoints[6] = (int)getBotRightCorner().getY();
    Xpoints[7] = (int)getPosition().getX();
    // The last point repeats the first, closing the outline. It runs from the tip to the top of
    // the head, down to the shaft, along it to the right edge, down that edge, back along the
    // shaft's lower side, down to the head's lower corner and back to the tip.
    Ypoints[7] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = sp.fillColor.getJavaColor();
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    // Fill defaults to white, outline to black and weight to 1 when the properties leave them
    // unset; a disabled fill or stroke is passed to addPoly as null.
    float W = 1;
    if(sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    OfficeGraphics.addPoly(rinfo,Xpoints, Ypoints,8, sp.isFilled()?fillC:null, sp.isStroked()?outlineC:null, W);
  }

  public void drawRight(OfficePageRenderInfo rinfo)
  {
    if(sp.adj.size()>0&&sp.adj.get(0)!=null)
    {
      headLength = sp.adj.get(0).floatValue();
      headLength = headLength*(getBotRightCorner().getX()-getPosition().getX())/21600f;
    }
    else
    {
      // Here headLength is measured from the left edge to the head's base. The default of three
      // quarters leaves the last quarter of the width for the head, mirroring drawLeft.
      headLength = (getBotRightCorner().getX()-getPosition().getX())*3f/4f;
    }
    if(sp.adj.size()>1&&sp.adj.get(1)!=null)
    {
      headWidth = sp.adj.get(1).floatValue();
      headWidth = headWidth*(getBotRightCorner().getY()-getPosition().getY())/21600f;
    }
    else
    {
      headWidth = (getBotRightCorner().getY()-getPosition().getY())/4f;
    }

    int Xpoints[] = new int[8];
    int Ypoints[] = new int[8];
    // The outline starts at the shaft's upper left and runs to the head base, up to the top edge
    // and out to the tip at the right middle. It continues down to the bottom edge, back in to the
    // shaft and along it to the left edge, ending where it began.
    Xpoints[0] = (int)getPosition().getX();
    Ypoints[0] = (int)(getPosition().getY()+headWidth);
    Xpoints[1] = (int)(getPosition().getX()+headLength);
    Ypoints[1] = (int)(getPosition().getY()+headWidth);
    Xpoints[2] = (int)(getPosition().getX()+headLength);
    Ypoints[2] = (int)getPosition().getY();
    Xpoints[3] = (int)getBotRightCorner().getX();
    Ypoints[3] = (int)(getPosition().getY()+getBotRightCorner().getY())>>>1;
    Xpoints[4] = (int)(getPosition().getX()+headLength);
    Ypoints[4] = (int)getBotRightCorner().getY();
    Xpoints[5] = (int)(getPosition().getX()+headLength);
    Ypoints[5] = (int)(getBotRightCorner().getY()-headWidth);
    Xpoints[6] = (int)getPosition().getX();
    Ypoints[6] = (int)(getBotRightCorner().getY()-headWidth);
    Xpoints[7] = (int)getPosition().getX();
    Ypoints[7] = (int)(getPosition().getY()+headWidth);

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = sp.fillColor.getJavaColor();
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    float W = 1;
    if(sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    OfficeGraphics.addPoly(rinfo,Xpoints, Ypoints,8, sp.isFilled()?fillC:null, sp.isStroked()?outlineC:null, W);
  }

  public void drawUp(OfficePageRenderInfo rinfo)
  {
    // For vertical arrows the axes swap: the first adjustment scales the height and the second
    // scales the width.
    if(sp.adj.size()>0&&sp.adj.get(0)!=null)
    {
      headLength = sp.adj.get(0).floatValue();
      headLength = headLength*(getBotRightCorner().getY()-getPosition().getY())/21600f;
    }
    else
    {
      headLength = (getBotRightCorner().getY()-getPosition().getY())/4f;
    }
    if(sp.adj.size()>1&&sp.adj.get(1)!=null)
    {
      headWidth = sp.adj.get(1).floatValue();
      headWidth = headWidth*(getBotRightCorner().getX()-getPosition().getX())/21600f;
    }
    else
    {
      headWidth = (getBotRightCorner().getX()-getPosition().getX())/4f;
    }

    int Xpoints[] = new int[8];
    int Ypoints[] = new int[8];
    Xpoints[0] = (int)getPosition().getX();
    Ypoints[0] = (int)(getPosition().getY()+headLength);
    // The tip sits at the horizontal midpoint of the top edge; points 0 and 2 are the head's outer
    // corners at full width, headLength below the top.
    Xpoints[1] = (int)(getPosition().getX()+getBotRightCorner().getX())>>>1;
    Ypoints[1] = (int)getPosition().getY();
    Xpoints[2] = (int)getBotRightCorner().getX();
    Ypoints[2] = (int)(getPosition().getY()+headLength);
    Xpoints[3] = (int)(getBotRightCorner().getX()-headWidth);
    Ypoints[3] = (int)(getPosition().getY()+headLength);
    Xpoints[4] = (int)(getBotRightCorner().getX()-headWidth);
    Ypoints[4] = (int)getBotRightCorner().getY();
    Xpoints[5] = (int)(getPosition().getX()+headWidth);
    Ypoints[5] = (int)getBotRightCorner().getY();
    Xpoints[6] = (int)(getPosition().getX()+headWidth);
    Ypoints[6] = (int)(getPosition().getY()+headLength);
    Xpoints[7] = (int)getPosition().getX();
    Ypoints[7] = (int)(getPosition().getY()+headLength);

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = sp.fillColor.getJavaColor();
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    float W = 1;
    if(sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    OfficeGraphics.addPoly(rinfo,Xpoints, Ypoints,8, sp.isFilled()?fillC:null, sp.isStroked()?outlineC:null, W);
  }

  public void drawDown(OfficePageRenderInfo rinfo)
  {
    if(sp.adj.size()>0&&sp.adj.get(0)!=null)
    {
      headLength = sp.adj.get(0).floatValue();
      headLength = headLength*(getBotRightCorner().getY()-getPosition().getY())/21600f;
    }
    else
    {
      // As in drawRight, the default of three quarters of the height marks where the shaft ends
      // and the head begins. That leaves the lower quarter for the head, whose tip is at the
      // bottom middle.
      headLength = (getBotRightCorner().getY()-getPosition().getY())*3f/4f;
    }
    if(sp.adj.size()>1&&sp.adj.get(1)!=null)
    {
      headWidth = sp.adj.get(1).floatValue();
      headWidth = headWidth*(getBotRightCorner().getX()-getPosition().getX())/21600f;
    }
    else
    {
      headWidth = (getBotRightCorner().getX()-getPosition().getX())/4f;
    }

    int Xpoints[] = new int[8];
    int Ypoints[] = new int[8];
    // The outline starts and ends at the shaft's lower left corner. The shaft runs up to the top
    // edge, then the head spans the full width at headLength and narrows to the tip.
    Xpoints[0] = (int)(getPosition().getX()+headWidth);
    Ypoints[0] = (int)(getPosition().getY()+headLength);
    Xpoints[1] = (int)(getPosition().getX()+headWidth);
    Ypoints[1] = (int)getPosition().getY();
    Xpoints[2] = (int)(getBotRightCorner().getX()-headWidth);
    Ypoints[2] = (int)getPosition().getY();
    Xpoints[3] = (int)(getBotRightCorner().getX()-headWidth);
    Ypoints[3] = (int)(getPosition().getY()+headLength);
    Xpoints[4] = (int)getBotRightCorner().getX();
    Ypoints[4] = (int)(getPosition().getY()+headLength);
    Xpoints[5] = (int)(getPosition().getX()+getBotRightCorner().getX())>>>1;
    Ypoints[5] = (int)getBotRightCorner().getY();
    Xpoints[6] = (int)getPosition().getX();
    Ypoints[6] = (int)(getPosition().getY()+headLength);
    Xpoints[7] = (int)(getPosition().getX()+headWidth);
    Ypoints[7] = (int)(getPosition().getY()+headLength);

    Color fillC = Color.white;
    if(sp.fillColor != null)
      fillC = sp.fillColor.getJavaColor();
    Color outlineC = Color.black;
    if(sp.strokeColor != null)
      outlineC = sp.strokeColor.getJavaColor();
    float W = 1;
    if(sp.strokeWeight != null)
      W = sp.strokeWeight.floatValue();

    OfficeGraphics.addPoly(rinfo,Xpoints, Ypoints,8, sp.isFilled()?fillC:null, sp.isStroked()?outlineC:null, W);
  }
}
