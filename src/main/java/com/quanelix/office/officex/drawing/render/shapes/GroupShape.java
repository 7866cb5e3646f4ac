/*
 * Holds child shapes in insertion order. Moving the group moves the base shape and then each child
 * with the same point. Drawing draws each child in list order without running the base class draw
 * for the group itself.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

/**
 * Group shape.
 */
public class GroupShape extends Shape {

	/** Arraylist of shapes. */
	public ArrayList<Shape> shapes;

	/** Constructor. */
	public GroupShape(ShapeProperties sp) {
		super(sp);
		shapes = new ArrayList<Shape>();
	}

	/** Add a shape to the group. */
	public void addShape(Shape s) {
		shapes.add(s);
	}

	/** {@inheritDoc} */
	@Override
	public void move(Point pt) throws InterruptedException {
		super.move(pt);
		// Every child receives the same pt the group was given.
		for (int i = 0; i < shapes.size(); i++) {
			Shape s = shapes.get(i);
			s.move(pt);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void draw(OfficePageRenderInfo rinfo) throws InterruptedException {
		for (int i = 0; i < shapes.size(); i++) {
			Shape s = shapes.get(i);
			s.draw(rinfo);
		}
	}
}
