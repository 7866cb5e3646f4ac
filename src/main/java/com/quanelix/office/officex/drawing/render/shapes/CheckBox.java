/*
 * Draws a square form check box: an outlined square plus, when checked, either a cross through
 * both diagonals or a two-stroke check mark. The document-data constructor sizes the box from the
 * data and uses the cross. The boolean constructor uses the automatic size, a check mark and
 * 4-unit strokes. draw builds a separate Rectangle and Line shapes for each part and draws them at
 * once.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxCheckBoxData;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

public class CheckBox extends Shape 
{
	private boolean checked;
	private String markType;
	private boolean bold = false;
	private CheckBox()
	{
		
	}
	
	/**
	 * An explicit checked value wins; when it is null the default state is used.
	 */
	private void setChecked(DocxCheckBoxData data)
	{
		if(data.checked==null)
			checked = data.def;
		else
			checked = data.checked;
	}
	
	private void applySize(DocxCheckBoxData data, int dpi)
	{
		float size = 0.0f;
		// The automatic size is 40 units at 300 dpi, scaled linearly, so 150 dpi gives 20;
		// otherwise data.size is used as given.
		if (data.sizeAuto==true)
		{
			size = 40f*(dpi/300f);
		}
		else
		{
			size = (data.size);
		}
		this.setHeight(size);
		this.setWidth(size);
	}
	
	public CheckBox(DocxCheckBoxData data, int dpi)
	{
		this.applySize(data, dpi);
		this.setChecked(data);
		this.markType = "cross";
	}
	
	public CheckBox(boolean data, int dpi)
	{
		float size = 40f*(dpi/300f);
		this.setHeight(size);
		this.setWidth(size);
		this.markType = "checkMark";
		this.checked = data;
		this.bold = true;
	}
	
	@Override
	public void draw(OfficePageRenderInfo inRI) throws InterruptedException
	{
		// The border gets its own properties, stroked black with no fill, so the frame does not
		// use the check box's own sp.
		ShapeProperties rectSP = new ShapeProperties();
		rectSP.width = this.getWidth();
		rectSP.height = this.getHeight();
		rectSP.strokeColor = new Color(java.awt.Color.black);
		rectSP.setStroked(true);
		rectSP.fillColor = null;
		rectSP.setFilled(false);
		if(this.bold==true)
			rectSP.strokeWeight = 4f;
		Rectangle rect = new Rectangle(rectSP);
		rect.setPosition(this.getPosition());
		rect.draw(inRI);

		if (checked)
		{
			// markType = "cross"
			if (markType.equals("cross"))
			{
				Line crossLine1 = new Line(this.getPosition(), this.getPosition().addCopy(this.getWidth(), this.getHeight()),
						rect.sp.strokeColor);
				Line crossLine2 = new Line(this.getPosition().addCopy(0, this.getHeight()),
						this.getPosition().addCopy(this.getWidth(), 0), rect.sp.strokeColor);
				if(this.bold==true)
					crossLine1.sp.strokeWeight = crossLine2.sp.strokeWeight = 4f;
				crossLine1.draw(inRI);
				crossLine2.draw(inRI);
			}
			// markType = "checkMark"
			else if (markType.equals("checkMark"))
			{
				// For a 40 square at the origin the mark runs from (0,20) to (10,40), then from
				// (10,40) up to (40,0).
				Point start1 = new Point(this.getPosition().getX(), this.getPosition().getY() + .5f * this.getHeight());

				Line line1 = new Line(start1, start1.addCopy(.25 * this.getWidth(), .5 * this.getHeight()),
						rect.sp.strokeColor);

				Point start2 = new Point((this.getPosition().getX() + .25 * this.getWidth()),
						(this.getPosition().getY() + this.getHeight()));

				Line line2 = new Line(start2, start2.addCopy(.75f * this.getWidth(), -this.getHeight()),
						rect.sp.strokeColor);
				if(this.bold==true)
					line1.sp.strokeWeight = line2.sp.strokeWeight = 4f;
				line1.draw(inRI);
				line2.draw(inRI);
			}
		}

		super.draw(inRI);
	}
}
