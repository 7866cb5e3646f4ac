/*
 * Draws the collate symbol: two triangles meeting at the centre of the bounds, one hanging from
 * the top edge and one standing on the bottom edge, like an hourglass. All vertices are truncated
 * to int before going to OfficeGraphics.addPoly. Fill and stroke are each passed as null when
 * switched off.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.awt.Color;

public class Collate extends Shape {

	public Collate(ShapeProperties shapeProperties) {
		super(shapeProperties);
	}


	@Override
	public void draw(OfficePageRenderInfo docRenderInfo) {
		int[] x = new int[3];
		int[] y = new int[3];
		Color fillColor = (this.sp.fillColor != null ? this.sp.fillColor.getJavaColor() : Color.white);
		Color strokeColor = (this.sp.strokeColor != null ? this.sp.strokeColor.getJavaColor() : Color.black);
		// Default stroke weight here is 0 when none is set.
		float strokeWeight = (this.sp.strokeWeight != null ? this.sp.strokeWeight.floatValue() : 0);

		// The coordinate sum is truncated to int and halved by an unsigned shift. For a
		// non-negative sum this is floor division by 2, e.g. 10.6 + 101.2 = 111.8 becomes 111 and
		// then 55.
		int midX = ((int) (getPosition().getX() + getBotRightCorner().getX()) >>> 1);
		int midY = ((int) (getPosition().getY() + getBotRightCorner().getY()) >>> 1);

		x[0] = (int) getPosition().getX();
		y[0] = (int) getPosition().getY();

		x[1] = (int) getBotRightCorner().getX();
		y[1] = (int) getPosition().getY();

		x[2] = midX;
		y[2] = midY;

		// The vertex arrays are refilled in place for the second triangle, so this call uses their
		// current contents and the count of 3.
		OfficeGraphics.addPoly(docRenderInfo, x, y, 3, this.sp.isFilled() ? fillColor : null, this.sp.isStroked() ? strokeColor : null, strokeWeight);

		// Bottom triangle shares the centre apex with the top one.
		x[0] = (int) getPosition().getX();
		y[0] =  (int) getBotRightCorner().getY();

		x[1] = (int) getBotRightCorner().getX();
		y[1] = (int) getBotRightCorner().getY();

		x[2] = midX;
		y[2] = midY;

		OfficeGraphics.addPoly(docRenderInfo, x, y, 3, this.sp.isFilled() ? fillColor : null, this.sp.isStroked() ? strokeColor : null, strokeWeight);

		super.draw(docRenderInfo);
	}

}
