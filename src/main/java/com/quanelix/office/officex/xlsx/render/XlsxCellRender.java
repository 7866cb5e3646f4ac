/*
 * Describes one rendered cell, which may span several rows and columns: its geometry, its style
 * indices and the alignment, fill, font and borders resolved from the stylesheet. The main
 * constructor takes sub-ranges of rows and columns, takes the style indices from the first row and
 * column, and sums the row heights and column widths into the cell's size. A merge manager decides
 * whether the cell is skipped inside a merged area. If so, the fill and font are not applied and
 * border sides away from the merged area's outer edge are removed. draw paints only the fill;
 * border lines are built separately by generateXlsxBorders for the caller to draw.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.VirtualMap;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.xlsx.parse.XlsxAlignment;
import com.quanelix.office.officex.xlsx.parse.XlsxCellData;
import com.quanelix.office.officex.xlsx.parse.XlsxCol;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;
import com.quanelix.office.officex.xlsx.parse.XlsxRow;

import java.util.ArrayList;

/**
 * A Class representing a rendered Cell and all its styles
 * 
 */
public class XlsxCellRender extends OnScreen
{
	public XlsxCellData cellData;
	public XlsxAlignment align;
	public Borders borders;
	public Color fill;
	public XlsxFontRender font;

	public double widthChars;
	public XlsxNumFmt cfOverrideNumFmt;

	private XlsxCellRender()
	{
		
	}
	/**
	 * Default padding is 8 horizontal and 0 vertical, with no indents. cellStyle becomes 0 when
	 * there is no cell data or the data has no style.
	 */
	private XlsxCellRender(Point position, Integer colstyle, Integer rowstyle, XlsxCellData data) throws InterruptedException
	{
		setPosition(position);
		this.horizPadding = 8.0f;
		this.vertPadding = 0.0f;
		this.leftIndent = 0.0;
		this.rightIndent = 0.0;
		
		this.colStyle = colstyle;
		this.rowStyle = rowstyle;
		this.cellData = data;		
		this.cellStyle = this.cellData != null && this.cellData.style != null ? this.cellData.style.intValue() : 0;
		this.widthChars = 0;
	}
	public double leftIndent;

	public double rightIndent;

	public Integer colStyle;
	public Integer rowStyle;
	public Integer cellStyle;

	public float vertPadding;
	public float horizPadding;

	/**
	 * The style indices come from get(0) of each range, so both ranges must be non-empty.
	 * Alignment is resolved for every cell, skipped or not.
	 */
	public XlsxCellRender(VirtualMap<XlsxRow>.SubVirtualMap rows, VirtualMap<XlsxCol>.SubVirtualMap cols,
			XlsxCellData cellData, XlsxStyleSheetRender stylesheet, Point position, XlsxMergedCellManager mergeManager) throws InterruptedException
	{
		this(position, cols.get(0).style,rows.get(0).style,cellData);
		this.align = stylesheet.generateAlignment(this);
		// A cell skipped inside a merged area gets no fill or font, so only the non-skipped cell
		// paints them.
		if(!mergeManager.skipCell())
		{
			if(stylesheet.applyFill(this))
			{
				this.fill = stylesheet.getFill(this);
			}
			if(stylesheet.applyFont(this))
			{
				this.font = stylesheet.getFont(this);
			}
		}
		if (stylesheet.applyBorder(this))
		{
			// If the stylesheet returns no borders, this.borders stays null and the merge trimming
			// below is not run.
			Borders styleBorders = stylesheet.getBorders(this);
			if(styleBorders != null)
			{
				this.borders = styleBorders.copy();
			}
			// For a skipped merge cell, only sides on the outer edge of the merged area keep their
			// border, so inner grid lines are not drawn. A cell without borders has none to keep.
			if(styleBorders != null && mergeManager.skipCell())
			{
				styleBorders = stylesheet.getBorders(this).copy();
				if(mergeManager.topEdge())
				{
					this.borders.topBorder = styleBorders.topBorder;
				}
				else
				{
					this.borders.topBorder = null;
				}
				if(mergeManager.bottomEdge())
				{
					this.borders.bottomBorder = styleBorders.bottomBorder;
				}
				else
				{
					this.borders.bottomBorder = null;
				}
				if(mergeManager.leftEdge())
				{
					this.borders.leftBorder = styleBorders.leftBorder;
				}
				else
				{
					this.borders.leftBorder = null;
				}
				if(mergeManager.rightEdge())
				{
					this.borders.rightBorder = styleBorders.rightBorder;
				}
				else
				{
					this.borders.rightBorder = null;
				}
			}
		}

		// Height is the sum of all row heights, and width is the sum of all column widths. For
		// example, rows of 15 and 20 give a height of 35. widthChars sums the columns' widths in
		// characters in the same way.
		for(XlsxRow row : rows)
		{
			this.height  += row.height;
		}
		for(XlsxCol col : cols)
		{
			this.width += col.getWidth();
			this.widthChars += col.widthChars;
		}
	}

	/**
	 * Geometry, paddings, indents and style indices are copied field by field. Alignment, borders,
	 * fill and font are resolved again from the given stylesheet for this cell, and unlike the
	 * main constructor no merge-edge trimming is applied. The new cell shares this cell's pos
	 * object rather than a new Point.
	 */
	public XlsxCellRender copy(XlsxStyleSheetRender stylesheet)
	{
		XlsxCellRender toReturn = new XlsxCellRender();
		
		toReturn.width = this.width;
		toReturn.widthChars = this.widthChars;
		toReturn.height = this.height;
		toReturn.pos = this.pos;
		toReturn.cellData = cellData;
		toReturn.align = stylesheet.generateAlignment(this);
		if (stylesheet.applyBorder(this))
		{
			toReturn.borders = stylesheet.getBorders(this);
		}
		if(stylesheet.applyFill(this))
		{
			toReturn.fill = stylesheet.getFill(this);
		}
		if(stylesheet.applyFont(this))
		{
			toReturn.font = stylesheet.getFont(this);
		}
		toReturn.vertPadding = this.vertPadding;
		toReturn.horizPadding = this.horizPadding;
		toReturn.leftIndent = this.leftIndent;
		toReturn.rightIndent = this.rightIndent;
		toReturn.colStyle = this.colStyle;
		toReturn.rowStyle = this.rowStyle;
		toReturn.cellStyle = this.cellStyle;
		return toReturn;
	}
	/**
	 * Draws an unfilled red outline, 3 wide, over the cell's bounds.
	 */
	public void debugDraw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		Rectangle rectangle = new Rectangle(getPosition(),this.getWidth(), getHeight(), new Color(255,255,255));	
		rectangle.sp.setFilled(false);
		rectangle.sp.setStroked(true);
		rectangle.sp.strokeColor = new Color(255,0,0);
		rectangle.sp.strokeWeight = 3f;
		rectangle.draw(renderInfo);
	}
	/**
	 * Only the fill of a differential format is applied; a null format fill leaves the current
	 * fill in place.
	 */
	public void applyDiffStyle(XlsxDifferentialFormat format)
	{
		if(format.fill != null)
		{
			this.fill = format.fill;
		}
	}
	@Override
	public void draw(OfficePageRenderInfo renderInfo) throws InterruptedException
	{
		// Only the background fill is painted here; a cell with no fill draws nothing, and its
		// borders come from generateXlsxBorders.
		if(this.fill != null)
		{
			Rectangle rectangle = new Rectangle(getPosition(),getWidth(), getHeight(), this.fill);
			rectangle.draw(renderInfo);
		}
	}

	/**
	 * A border in the format replaces the cell's whole Borders, not side by side. Each present
	 * side becomes a line along that edge of the cell's rectangle; for example, with pos (0, 0),
	 * width 40 and height 10, the bottom line runs from (0, 10) to (40, 10). The list is empty
	 * when neither source has borders.
	 */
	public ArrayList<Line> generateXlsxBorders(XlsxDifferentialFormat format)
	{
		ArrayList<Line> toReturn = new ArrayList<Line>();
		Borders border = format.border != null ? format.border : this.borders;
		if(border != null)
		{		
			if(border.leftBorder != null)
			{
				toReturn.add(new Line(this.pos.addCopy(0, 0), this.pos.addCopy(0, this.height),border.leftBorder.color,border.leftBorder.width));
			}
			if(border.rightBorder != null)
			{
				toReturn.add(new Line(this.pos.addCopy(this.width, 0), this.pos.addCopy(this.width, this.height),border.rightBorder.color,border.rightBorder.width));
			}
			if(border.topBorder != null)
			{
				toReturn.add(new Line(this.pos.copy(), this.pos.addCopy(this.width, 0),border.topBorder.color,border.topBorder.width));
			}
			if(border.bottomBorder != null)
			{
				toReturn.add(new Line(this.pos.addCopy(0, this.height), this.pos.addCopy(this.width, this.height),border.bottomBorder.color,border.bottomBorder.width));
			}
		}
		return toReturn;
	}

	@Override
	public void move(Point position) throws InterruptedException
	{
		super.move(position);
	}

	@Override
	public String toString()
	{
		return this.cellData.reference + " at position " + getPosition().toString();
	}

}
