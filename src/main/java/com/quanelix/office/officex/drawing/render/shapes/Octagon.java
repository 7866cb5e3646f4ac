/*
 * Draws an octagon by cutting equal corners off the bounding box and passing nine points, the last
 * repeating the first, to addPoly. setup runs first in draw and sizes the cut from the shorter box
 * side. It uses adj[0] scaled from a 21600 range, or else that side divided by 2 + sqrt 2.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

public class Octagon extends Shape {
  /**
   * Distance cut back from each corner along both adjoining edges.
   */
  float cornerCut;

  public Octagon(ShapeProperties sp) {
    super(sp);
  }

  public void setup() {
    if (sp.adj.size() > 0 && sp.adj.get( 0) != null) {
      cornerCut = sp.adj.get(0).floatValue();
      // Using the shorter side keeps the default cuts within it, since two cuts of side/(2 + sqrt
      // 2) take about 59 percent of that side.
      if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
        cornerCut = cornerCut * (getBotRightCorner().getX() - getPosition().getX()) / 21600f;
      }
      else {
        cornerCut = cornerCut * (getBotRightCorner().getY() - getPosition().getY()) / 21600f;
      }
    }
    else {
      if (Math.abs(getBotRightCorner().getX() - getPosition().getX()) <= Math.abs(getBotRightCorner().getY() - getPosition().getY())) {
        // On a 100-wide square the cut is about 29.3, leaving a 41.4 straight edge. That matches
        // each diagonal edge, 29.3 times sqrt 2, so the default gives a regular octagon on a
        // square.
        cornerCut = (getBotRightCorner().getX() - getPosition().getX()) / (2f + (float)Math.sqrt(2d));
      }
      else {
        cornerCut = (getBotRightCorner().getY() - getPosition().getY()) / (2f + (float)Math.sqrt(2d));
      }
    }
  }

  @Override
  public void draw(OfficePageRenderInfo info) throws InterruptedException {
    setup();

    int x[] = new int[9];
    int y[] = new int[9];

    //top left
		x[0] = (int)(getPosition().getX() + cornerCut);
		y[0] = (int)(getPosition().getY()); // UL top
		//top right
		x[1] = (int)(getBotRightCorner().getX() - cornerCut);
		y[1] = (int)(getPosition().getY()); // UR top
		//right top
		x[2] = (int)(getBotRightCorner().getX());
		y[2] = (int)(getPosition().getY() + cornerCut); // UR right
		//right bottom
		x[3] = (int)(getBotRightCorner().getX());
		y[3] = (int)(getBotRightCorner().getY() - cornerCut); //LR right
		//bottom right
		x[4] = (int)(getBotRightCorner().getX() - cornerCut);
		y[4] = (int)(getBotRightCorner().getY()); // LR bottom
		//bottom left
		x[5] = (int)(getPosition().getX() + cornerCut);
		y[5] = (int)(getBotRightCorner().getY()); // LL bottom
		//left bottom
		x[6] = (int)(getPosition().getX());
		y[6] = (int)(getBotRightCorner().getY() - cornerCut); // LL left
		//left top
		x[7] = (int)(getPosition().getX());
		y[7] = (int)(getPosition().getY() + cornerCut); // UL left

		//top left connector
		x[8] = (int)(getPosition().getX() + cornerCut);
		y[8] = (int)(getPosition().getY());

    //draw
    OfficeGraphics.addPoly(info, x, y, 9, sp);

    super.draw(info);
  }
}
