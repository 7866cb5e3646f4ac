package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.OfficeGraphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

/**   
 * A rectangle shape.
 * @see Shape
 * @see com.quanelix.office.officex.drawing.render.ShapeFactory
 */
public class Rectangle extends Shape {

	// True when the shape has no width, so that it stands for a line.
	private boolean widthRelativeToLine = false;

	public boolean isWidthRelativeToLine() {
		return widthRelativeToLine;
	}

	/** Creates a Rectangle shape
	 * @param sp A ShapeProperties object
	 */
	public Rectangle (ShapeProperties sp) {
		super (sp);
		applyVerticalAnchor();
	}

	/**  Creates a rectangle of the desired color
	 * @param pos The Position (upper left) of the rectangle
	 * @param width The width of the rectangle
	 * @param height The height of the rectangle
	 * @param c The color to use
	 */
	public Rectangle (Point pos, float width, float height, Color c) {
		// The size is set in the properties as well as on the shape, because drawing reads the
		// properties while layout reads the shape.
		sp.width = width;
		sp.height = height;
		setWidth (width);
		setHeight (height);
		setPosition (pos);
		// Fill and stroke use the same colour, so the border never shows as a separate outline.
		sp.setFilled (true);
		sp.setStroked (true);
		sp.fillColor = c;
		sp.strokeColor = c;
	}

	/**  Creates a rectangle of the desired color
	 * @param pos The Position (upper left) of the rectangle
	 * @param size The size of the rectangle
	 * @param color The color to use
	 */
	public Rectangle (Point pos, Point size, Color color) {
		// The size point is read as width in x and height in y.
		sp.width = size.getX();
		sp.height = size.getY();
		setWidth (sp.width);
		setHeight (sp.height);
		setPosition (pos);
		sp.setFilled (true);
		sp.setStroked (true);
		sp.fillColor = color;
		sp.strokeColor = color;
	}

	/** Draws a rectangle into the rendering context.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) {
		OfficeGraphics.addRect (pri, getPosition(), sp);
		super.draw (pri);
	}

	// A shape without any width implies a line.
	private void applyVerticalAnchor() {
		// sp.width must be set before construction; a null width throws here.
		if (sp.width.floatValue() == 0) {
			widthRelativeToLine = true;
		}
	}
}
