/*
 * Holds child shapes and forwards move and draw to them. Moving shifts the group and then each
 * child by the same delta; drawing draws the children in list order without calling the inherited
 * draw.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class GroupShape extends Shape {
    /**
     * The list is public and mutable. addShape appends without checking for duplicates, so a shape
     * added twice is moved and drawn twice.
     */
    public ArrayList<Shape> shapes = new ArrayList<Shape>();

    public GroupShape(ShapeProperties sp) {
        super(sp);
    }

    @Override
    public void move(Point delta) {
        super.move(delta);
        for (Shape shape : shapes) {
            shape.move(delta);
        }
    }

    @Override
    public void draw(OfficePageRenderInfo officeRenderInfo) {
        for (Shape shape : shapes) {
            shape.draw(officeRenderInfo);
        }
    }

    public void addShape(Shape shape) {
        shapes.add(shape);
    }
}
