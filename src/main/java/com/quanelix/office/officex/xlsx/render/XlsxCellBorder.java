/*
 * Draws a cell's border as up to four straight lines along the edges of the parent cell's
 * rectangle. Each side present in the Borders object becomes one line with that side's color and
 * width. A side left null is skipped.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.xlsx.parse.XlsxBorder;

public class XlsxCellBorder
{
	XlsxCellRender parentCell;
	Borders borders;

	/**
	 * The XlsxBorder argument is ignored and borders starts empty, so nothing is drawn unless
	 * setBorders is called first.
	 */
	public XlsxCellBorder(XlsxCellRender parentCell, XlsxBorder border)
	{
		super();
		this.setParentCell(parentCell);
		setBorders(new Borders());
	}

	public Borders getBorders()
	{
		return this.borders;
	}
	
	public void setBorders(Borders borders)
	{
		this.borders = borders;
	}

	/**
	 * @param parentCell
	 *            the parentCell to set
	 */
	public void setParentCell(XlsxCellRender parentCell)
	{
		this.parentCell = parentCell;
	}

	/**
	 * Starts with an empty Borders, so draw paints nothing until setBorders supplies sides.
	 */
	public XlsxCellBorder(XlsxCellRender parentCell)
	{
		this.setParentCell(parentCell);
		setBorders(new Borders());
	}

	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		drawBorders(renderInfo);		
	}

	/**
	 * Each line runs along one edge of the parent cell. For example, a cell at (10, 20) with width
	 * 50 and height 15 gets a left line from (10, 20) to (10, 35), a right line from (60, 20) to
	 * (60, 35), a top line from (10, 20) to (60, 20) and a bottom line from (10, 35) to (60, 35).
	 */
	public void drawBorders(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		Point startPoint = new Point();
		// The size and position are read once, before any side is drawn, and every line is derived
		// from them.
		float height = parentCell.getHeight();
		float width = parentCell.getWidth();
		
		Point position = parentCell.getPosition();
		if (borders.leftBorder != null)
		{
			startPoint = new Point(position.getX(), position.getY());
			Line line = new Line(
					startPoint, startPoint.addCopy(0f, height),
					borders.leftBorder.getColor(), borders.leftBorder
							.getWidth());
			line.draw(renderInfo);
		}
		if (borders.rightBorder != null)
		{
			startPoint = new Point(position.getX() + width, position.getY());
			Line line = new Line(
					startPoint, startPoint.addCopy(0, height),
					borders.rightBorder.getColor(), borders.rightBorder
							.getWidth());
			line.draw(renderInfo);
		}
		if (borders.topBorder != null)
		{
			startPoint = new Point(position.getX(), position.getY());
			Line line = new Line(
					startPoint, startPoint.addCopy(width, 0f),
					borders.topBorder.getColor(), borders.topBorder.getWidth());
			line.draw(renderInfo);
		}
		if (borders.bottomBorder != null)
		{
			startPoint = new Point(position.getX(), position.getY() + height);
			Line line = new Line(
					startPoint, startPoint.addCopy(width, 0),
					borders.bottomBorder.getColor(), borders.bottomBorder
							.getWidth());
			line.draw(renderInfo);
		}
	}
}
