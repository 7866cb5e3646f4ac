/*
 * Prepares a bent connector for drawing. setup reorders the two corner points by rotation, picks
 * an arrow type from the arrow flags, and turns the first adjust value into a bend offset along
 * the longer side of the box. It also swaps a white fill for black. The arrowType and adjustment
 * fields are only set by setup.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class BentConnector extends Shape {
  public boolean startArrow;
  public boolean endArrow;
  /**
   * Arrow style code that setup derives from startArrow and endArrow.
   */
  int arrowType;
  /**
   * Bend offset in pixels along the longer side, set by setup.
   */
  float adjustment;

   public BentConnector(ShapeProperties sp) {
    super(sp);
  }

  /*****************************************************************************
   * Initialize coordinates and arrow style.
   ******************************************************************************/
  public void setup() { 
    // A rotation of -1 is treated as no rotation, so the switch below takes no case.
    if ((sp.rotation) == -1) {
      sp.rotation = 0.0F;
    };

    // Only the integer part of the rotation is matched, and only 90, 180 and 270 move a corner.
    // For 90, corners (10,20) and (110,70) become (110,20) and (10,70).
    switch (sp.rotation.intValue()) {
    case 180:
      // rotation of 180 degrees -- swap x and y values
      float tmpx = getPosition().getX();
      float tmpy = getPosition().getY();
      getPosition().setX(getBotRightCorner().getX());
      getPosition().setY(getBotRightCorner().getY());
      getBotRightCorner().setX(tmpx);
      getBotRightCorner().setY(tmpy);
      break;
    case 90:
      // 90 degree rotation -- swap x values
      tmpx = getPosition().getX();
      getPosition().setX(getBotRightCorner().getX());
      getBotRightCorner().setX(tmpx);
      break;
    case 270:
      // 270 degree rotation -- swap y values
      tmpy = getPosition().getY();
      getPosition().setY(getBotRightCorner().getY());
      getBotRightCorner().setY(tmpy);
      break;
    // otherwise no rotation and no need to adjust origin point
    }

    arrowType = 0;

    if (startArrow) {
      arrowType = 1;
    }
    // The end flag decides the final value: 3 with an end arrow, 4 without.
    if (endArrow) {
      arrowType = 3;
    } else {
      arrowType = 4;
    }
    // check if adjustment value was specified
    if (sp.adj.size() > 0 && sp.adj.get(0) != null) {
      // The adjust value is in 1/21600 units of the longer side, measured after the corner swap,
      // so it can be negative. For example, 10800 on a 200-wide, 100-high box gives 100.
      adjustment = sp.adj.get(0);
      // scale the value by the longer side
      if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) 
          >= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
             adjustment = adjustment * (getBotRightCorner().getX() - getPosition().getX()) / 21600;
      } else {
             adjustment = adjustment * (getBotRightCorner().getY() - getPosition().getY()) / 21600;
      }
    }

    else {
             if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) 
                 >= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
       	            // Without an adjust value the bend sits halfway along the longer side, for
       	            // example 100 on a 200-wide box.
       	            adjustment = (getBotRightCorner().getX() - getPosition().getX()) / 2;
             } else {
                    adjustment = (getBotRightCorner().getY() - getPosition().getY()) / 2;
             }
    }
      
    // a white fill is replaced by black
    if (sp.fillColor.getJavaColor().equals(Color.WHITE)) {
      // Only an exact white matches; a near-white fill is kept as it is.
      sp.fillColor = new com.quanelix.office.officex.helper.Color(Color.black);
    }
  }

  public void draw(OfficePageRenderInfo oi) {
  }
}
