/*
 * Renders a square check box whose state comes either from parsed document check-box data or from
 * a plain boolean. draw builds a stroke-only black Rectangle over the box each time. If checked,
 * it adds two Line shapes: a corner-to-corner cross for the data constructor, or a two-stroke
 * check mark for the boolean constructor.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxCheckBoxData;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

public class CheckBox extends Shape {
	boolean checked;
	String mark;

	/**
	 * An explicit checked value wins; without one the data's default state is used.
	 */
	private void loadChecked(DocxCheckBoxData data)
	{
		if (data.checked == null)
			this.checked = data.def;
		else
			this.checked = data.checked;
	}

	private void applySize(DocxCheckBoxData data, int resolution)
	{
		// Auto size is 40 units at resolution 300 and scales linearly, so resolution 600 gives 80;
		// otherwise the data's own size is used as-is, and height and width are both set to it.
		float size = 0;
		if (data.sizeAuto)
			size = 40 * (resolution / 300f);
		else
			size = data.size;
		this.setHeight(size);
		this.setWidth(size);
	}

	/**
	 * Size is applied before the state is read; the data form always draws a cross.
	 */
	public CheckBox(DocxCheckBoxData data, int resolution)
	{
		applySize(data, resolution);
		loadChecked(data);
		mark = "cross";
	}

	/**
	 * Boolean form always uses the auto size and draws a check mark.
	 */
	public CheckBox(boolean checked, int resolution)
	{
		float size = 40 * (resolution / 300f);
		this.setHeight(size);
		this.setWidth(size);
		mark = "checkMark";
		this.checked = checked;
	}

	@Override
	public void draw(OfficePageRenderInfo docRenderInfo) {
		// Fresh black, unfilled properties on every draw, so the box outline never depends on
		// other shape properties.
		ShapeProperties sp = new ShapeProperties();
		sp.width = this.getWidth();
		sp.height = this.getHeight();
		sp.strokeColor = new Color(java.awt.Color.black);
		sp.setStroked(true);
		sp.fillColor = null;
		sp.setFilled(false);
		Rectangle rect = new Rectangle(sp);
		rect.setPosition(this.getPosition());
		rect.draw(docRenderInfo);
		if (checked) {
			// Cross: one diagonal from top-left to bottom-right and one from bottom-left to
			// top-right.
			if (mark.equals("cross")) // draw x in the rectangle
			{
				Line crossLine1 = new Line(getPosition(), getPosition().addCopy(getWidth(), getHeight()), rect.sp.strokeColor);
				Line crossLine2 = new Line(getPosition().addCopy(0, getHeight()), getPosition().addCopy(getWidth(), 0), rect.sp.strokeColor);
				crossLine1.draw(docRenderInfo);
				crossLine2.draw(docRenderInfo);
			} else if (mark.equals("checkMark")) // draw check mark in the
													// rectangle.
			{
				// Check mark for a 40-unit box at (0,0): the short stroke runs from (0,20) to
				// (10,40), and the long stroke from (10,40) up to (40,0).
				Point origin = new Point(this.getPosition().getX(), this.getPosition().getY() + 0.5f * this.getHeight());
				Line shortLine = new Line(origin, origin.addCopy(0.25 * this.getWidth(), 0.5 * this.getHeight()), rect.sp.strokeColor);
				origin = new Point(this.getPosition().getX() + 0.25 * this.getWidth(), this.getPosition().getY() + this.getHeight());
				Line longLine = new Line(origin, origin.addCopy(0.75f * this.getWidth(), -this.getHeight()), rect.sp.strokeColor);
				shortLine.draw(docRenderInfo);
				longLine.draw(docRenderInfo);
			}
		}
		// Base drawing runs after the box and mark.
		super.draw(docRenderInfo);
	}

}
