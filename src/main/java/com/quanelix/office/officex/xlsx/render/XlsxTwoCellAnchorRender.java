/*
 * Positions, sizes and paints one spreadsheet drawing anchor that holds a picture, a text box, a
 * group shape or a chart. The constructor picks which of these to prepare from the parsed anchor.
 * It also widens the sheet's last used row, last used column and furthest media offset so that the
 * anchor falls inside the printed area. A caller then runs setTopLeftPosition with the start
 * cell's origin, calculateExtents with the end cell's origin, and finally draw, since each step
 * reads the positions the one before it stored. The comparators order anchors by their cell span.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.TextBodyRender;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.JFChart;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;

import java.util.Comparator;

public class XlsxTwoCellAnchorRender extends XlsxDrawingAnchorRender {
	public XlsxTwoCellAnchor anchor;
	
	/**
	 * Builds the anchor's cell span from its start and end rows and columns; the comparators use
	 * it as their sort key.
	 */
	private XlsxIntRange getCellRange() {
		return new XlsxIntRange(anchor.stRow, anchor.endRow, anchor.stCol, anchor.endCol);
	}

	/**
	 * Only the first matching content kind is prepared, checked in this order: picture, visible
	 * shape with a text body, group shape, graphic frame with a chart target. Positions start as
	 * zero points and are filled in by setTopLeftPosition and calculateExtents.
	 */
	public XlsxTwoCellAnchorRender(XlsxTwoCellAnchor anchor, XlsxWorksheetRender sheetRender) throws InterruptedException {
		this.anchor = anchor;
		this.sheetTopLeft = new Point(sheetRender.sheetData.pageMargins.left, sheetRender.sheetData.pageMargins.top);
		if (this.anchor.picture != null) {
			this.picture = new Picture(new Point(), new Point(), this.anchor.picture.embedTarget);
			if (this.anchor.picture.srcRect != null) {
				this.picture.setCropInfo(new CroppingInfo(this.anchor.picture.srcRect));
			}
			if (this.anchor.picture.getOffset() != null) {
				// Keeps the largest picture offset seen on each axis across all anchors of the
				// sheet.
				sheetRender.sheetData.lastMediaX = Math.max(sheetRender.sheetData.lastMediaX, this.anchor.picture.getOffset().getX());
				sheetRender.sheetData.lastMediaY = Math.max(sheetRender.sheetData.lastMediaY, this.anchor.picture.getOffset().getY());
			}
		} else if (this.anchor.shape != null && !this.anchor.shape.hidden && this.anchor.shape.textBody != null) {
			this.textboxPos = new Point();
		} else if (anchor.groupShape != null) {
			this.groupShape = new XlsxGroupShapeRender(anchor.groupShape, sheetRender);
		} else if (this.anchor.graphicFrame != null && this.anchor.graphicFrame.chartTarget != null) {
			this.chartPos = new OfficeHelper.Pair<Point, Point>(new Point(), new Point());
		}
		
		if (this.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.TWO_CELL) {
			// The end column counts toward the used area only when the anchor reaches into it. An
			// anchor ending at offset 0 of column 5 stops on that column's left edge, so column 5
			// is not counted.
			if (this.anchor.endColOffset > 0) {
				sheetRender.sheetData.lastDataCol = Math.max(sheetRender.sheetData.lastDataCol, this.anchor.endCol);
			}
			if (this.anchor.endRowOffset > 0) {
				sheetRender.sheetData.lastDataRow = Math.max(sheetRender.sheetData.lastDataRow, this.anchor.endRow);
			}
		} else if (this.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.ONE_CELL){
			// A one-cell anchor has no meaningful end cell, so its start column and row widen the
			// used area instead; index 0 never changes the maximum.
			if (this.anchor.stCol > 0) {
				sheetRender.sheetData.lastDataCol = Math.max(sheetRender.sheetData.lastDataCol, this.anchor.stCol);
			}
			if (this.anchor.stRow > 0) {
				sheetRender.sheetData.lastDataRow = Math.max(sheetRender.sheetData.lastDataRow, this.anchor.stRow);
			}
		}
	}

	/**
	 * The cell origin is the start cell's top-left plus the anchor's start offsets. ABSOLUTE
	 * content ignores it and maps its own sheet offset onto the page: offset (1000,500) with
	 * sheetTopLeft (200,100) and margins (50,50) gives (850,450). TWO_CELL sizes are left for
	 * calculateExtents.
	 */
	public void setTopLeftPosition(Point sheetTopLeft, Point origin) throws InterruptedException {
		Point cellOrigin = origin.addCopy(this.anchor.stColOffset, this.anchor.stRowOffset);
		if (this.picture != null) {
			switch (this.anchor.twoCellType) {
			case ABSOLUTE:
				picture.setPosition(this.anchor.picture.getOffset().subCopy(sheetTopLeft).addCopy(this.sheetTopLeft));
				Point extents = this.anchor.picture.getExtents();
				picture.setWidth(extents.getX());
				picture.setHeight(extents.getY());
				break;
			case ONE_CELL :
				picture.setPosition(cellOrigin);
				// A one-cell picture's size comes from the anchor's own extents combined through
				// OfficeHelper.layer with the picture's extents.
				Point anchorExtent = OfficeHelper.layer(this.anchor.oneCellExtents, this.anchor.picture.getExtents());
				picture.setWidth(anchorExtent.getX());
				picture.setHeight(anchorExtent.getY());
				break;
			case TWO_CELL :
				picture.setPosition(cellOrigin);
				break;
			}
		}
		
		if (this.textboxPos != null) {
			switch (this.anchor.twoCellType) {
			case ABSOLUTE:
				this.textboxPos = this.anchor.shape.getOffset().subCopy(sheetTopLeft).addCopy(this.sheetTopLeft);
				this.textboxExtents =  this.anchor.shape.getExtents().copy();
				break;
			case ONE_CELL :
				this.textboxPos = cellOrigin.copy();
				this.textboxExtents = this.anchor.shape.getExtents().copy();
				break;
			case TWO_CELL :
				this.textboxPos = cellOrigin.copy();
				break;
			}
		}
		
		if (this.groupShape != null) {
			switch (this.anchor.twoCellType) {
			case ABSOLUTE:
				// Absolute group shapes receive their already mapped page position with a zero
				// second origin; cell-anchored groups receive the cell origin plus the page
				// margins.
				this.groupShape.setTopLeftPosition(this.anchor.groupShape.getOffset().subCopy(sheetTopLeft).addCopy(this.sheetTopLeft), new Point());
				break;
			case ONE_CELL :
			case TWO_CELL :
				this.groupShape.setTopLeftPosition(cellOrigin, this.sheetTopLeft);
				break;
			}
		}
		
		if (this.chart != null) {
			switch (this.anchor.twoCellType) {
			case ABSOLUTE:
				this.chartPos.left = this.anchor.graphicFrame.getOffset().subCopy(sheetTopLeft).addCopy(this.sheetTopLeft);
				break;
			case ONE_CELL :
				this.chartPos.left = cellOrigin.copy();
				// For charts, chartPos.left holds the top-left corner and chartPos.right holds the
				// size.
				this.chartPos.right = this.anchor.graphicFrame.getExtents();
				break;
			case TWO_CELL :
				this.chartPos.left = cellOrigin.copy();
				break;
			}
		}
	}
	
	/**
	 * Must run after setTopLeftPosition, because each size is measured from the stored top-left.
	 * Example: a picture at (100,40) with an end cell origin of (300,120) and end offsets (10,5)
	 * gets width 210 and height 85.
	 */
	public void calculateExtents(Point origin) throws InterruptedException {
		Point cellOrigin = origin.addCopy(this.anchor.endColOffset, this.anchor.endRowOffset);
		if (this.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.TWO_CELL) {
			if (this.picture != null) {
				Point anchorExtent = cellOrigin.subCopy(this.picture.getPosition());
				picture.setWidth(anchorExtent.getX());
				picture.setHeight(anchorExtent.getY());
			}
			
			if (this.textboxPos != null) {
				this.textboxExtents = OfficeHelper.layer(cellOrigin.subCopy(this.textboxPos));
			}
			
			if (this.chart != null) {
				// A two-cell chart fills the cell span; the frame's own extents (0 from Excel, the
				// span itself from other writers) do not add to it.
				this.chartPos.right = cellOrigin.subCopy(this.chartPos.left);
			}
		}else if (this.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.ONE_CELL){
			// A one-cell anchor only takes its size from the end cell when both endCol and endRow
			// are nonzero; otherwise the size set in setTopLeftPosition stays.
			if (this.picture != null && this.anchor.endCol != 0 && this.anchor.endRow != 0) {
				Point anchorExtent = cellOrigin.subCopy(this.picture.getPosition());
				picture.setWidth(anchorExtent.getX());
				picture.setHeight(anchorExtent.getY());
			}
			
			if (this.chart != null && this.anchor.endCol != 0 && this.anchor.endRow != 0) {
				this.chartPos.right = OfficeHelper.layer(new Point(), cellOrigin.subCopy(this.chartPos.left),
						this.anchor.graphicFrame.getExtents() != null ? cellOrigin.subCopy(this.chartPos.left).addCopy(this.anchor.graphicFrame.getExtents()) : null);
			}
		} else {
			if (this.chart != null) {
				this.chartPos.right = OfficeHelper.layer(new Point(), cellOrigin.subCopy(this.chartPos.left),
						this.anchor.graphicFrame.getExtents() != null ? cellOrigin.subCopy(this.chartPos.left).addCopy(this.anchor.graphicFrame.getExtents()) : null);
			}
		}
	}
	
	/**
	 * Returns the raw sheet offset of the anchor's content, checked in the order picture, shape,
	 * group shape, graphic frame; returns null when none is present.
	 */
	public Point getAbsoluteOffset() {
		if (this.anchor.picture != null) {
			return this.anchor.picture.getOffset();
		} else if (this.anchor.shape != null) {
			return this.anchor.shape.getOffset();
		} else if (this.groupShape != null) {
			return this.anchor.groupShape.getOffset();
		} else if (this.anchor.graphicFrame != null) {
			return this.anchor.graphicFrame.getOffset();
		} 
		
		return null;
	}
	
	/**
	 * Same lookup order as getAbsoluteOffset, but returns the content's extents.
	 */
	public Point getAbsoluteExtents() {
		if (this.anchor.picture != null) {
			return this.anchor.picture.getExtents();
		} else if (this.anchor.shape != null) {
			return this.anchor.shape.getExtents();
		} else if (this.groupShape != null) {
			return this.anchor.groupShape.getExtents();
		} else if (this.anchor.graphicFrame != null) {
			return this.anchor.graphicFrame.getExtents();
		} 
		
		return null;
	}

	/**
	 * Sorts by the span's top-left, comparing X first and falling back to Y when the X values are
	 * equal; the difference is cast to int to form the result.
	 */
	public static Comparator<XlsxTwoCellAnchorRender> ascendingComparator() {
		return Comparator.comparing(XlsxTwoCellAnchorRender::getCellRange, (o1, o2) -> {
			if (o1.getTopLeft().getX() == o2.getTopLeft().getX()) {
				return (int)(o1.getTopLeft().getY() - o2.getTopLeft().getY());
			} else {
				return (int)(o1.getTopLeft().getX() - o2.getTopLeft().getX());
			}
		});
	}

	/**
	 * Same keys as ascendingComparator with the operands swapped, so larger top-left coordinates
	 * come first.
	 */
	public static Comparator<XlsxTwoCellAnchorRender> descendingComparator() {
		return Comparator.comparing(XlsxTwoCellAnchorRender::getCellRange, (o1, o2) -> {
			if (o2.getTopLeft().getX() == o1.getTopLeft().getX()) {
				return (int)(o2.getTopLeft().getY() - o1.getTopLeft().getY());
			} else {
				return (int)(o2.getTopLeft().getX() - o1.getTopLeft().getX());
			}
		});
	}

	/**
	 * Paint order matters: white areas are laid under the picture and the group shape first, then
	 * the picture, the text box fill, outline and text, the group shape and the chart, so later
	 * items cover earlier ones.
	 */
	public void draw(OfficePageRenderInfo pageRenderInfo) throws InterruptedException {
		if (this.picture != null) {
			new Rectangle(this.picture.getPosition(), this.picture.getWidth(), this.picture.getHeight(),
					new Color(255,255,255)).draw(pageRenderInfo);
		}
		
		if (this.groupShape != null) {
			this.groupShape.whitewashArea(pageRenderInfo);
		}
		
		if (this.picture != null) {
			this.picture.draw(pageRenderInfo);
		} 
		
		if (this.textboxPos != null && this.textboxExtents != null) {
			Fill backgroundFill = this.anchor.shape.getFill();
			if (backgroundFill instanceof SolidFill) {
				Color backgroundColor = ((SolidFill)backgroundFill).getColor();
				// A scheme colour is looked up in the sheet theme through the page colour map, and
				// the fill's own colour transforms are then applied to the result.
				if (backgroundColor.getSchemeName() != null) {
					backgroundColor = ((XlsxPageRenderInfo)pageRenderInfo).styles.theme.getColor(backgroundColor.getSchemeName(), pageRenderInfo.colorMap)
							.getTransformedColor()
							.applyTransforms(backgroundColor.getColorTransforms());
				}
				Rectangle textboxGraphics = new Rectangle(this.textboxPos, this.textboxExtents, backgroundColor);
				textboxGraphics.draw(pageRenderInfo);
			}
			
			LineProperties textboxLineProps = this.anchor.shape.getOutline();
			if (textboxLineProps != null) {
				Color outlineColor = new Color();
				// The outline is drawn only for a solid fill, as an unfilled rectangle stroked
				// with the line width.
				if (textboxLineProps.fill instanceof SolidFill) {
					outlineColor = ((SolidFill)textboxLineProps.fill).getColor();
					if (outlineColor.getSchemeName() != null) {
						outlineColor = ((XlsxPageRenderInfo)pageRenderInfo).styles.theme.getColor(outlineColor.getSchemeName(), pageRenderInfo.colorMap)
								.applyTransforms(outlineColor.getColorTransforms());
					}
					Rectangle textboxGraphics = new Rectangle(this.textboxPos, this.textboxExtents, outlineColor);
					textboxGraphics.sp.setFilled(false);
					textboxGraphics.sp.setStroked(true);
					textboxGraphics.sp.strokeColor = outlineColor;
					textboxGraphics.sp.strokeWeight = textboxLineProps.width;
					textboxGraphics.draw(pageRenderInfo);
				}
			}
			new TextBodyRender(this.anchor.shape.textBody, (((XlsxPageRenderInfo)pageRenderInfo).styles.theme), 
					this.textboxPos, this.textboxExtents, pageRenderInfo.colorMap, pageRenderInfo.getResolution()).draw(pageRenderInfo);
		} 
		
		if (this.groupShape != null) {
			this.groupShape.draw(pageRenderInfo);
		} 
		
		if (this.chart != null) {
			// Uses the theme stored under "DEFAULT" unless the chart names an override theme.
			OfficeTheme theme = ((XlsxPageRenderInfo)pageRenderInfo).themes.get("DEFAULT");
			if (this.chart.chartThemeOverride != null) {
				theme = ((XlsxPageRenderInfo)pageRenderInfo).themes.get(this.chart.chartThemeOverride);
			}
			// The first plot picks the renderer: pie, donut and area charts go to ChartRender,
			// which takes size then position, and all other plots go to JFChart, which takes
			// position then size.
			GenericPlot basePlot = this.chart.plots.get(0);
			if ((basePlot instanceof PiePlot) || (basePlot instanceof DonutPlot) || (basePlot instanceof AreaPlot)) {
				(new ChartRender(this.chart, this.chartPos.right, this.chartPos.left, 
						theme, pageRenderInfo.colorMap, pageRenderInfo.getResolution())).draw(pageRenderInfo);
			}else {
				(new JFChart(this.chart, this.chartPos.left, this.chartPos.right,
						theme, pageRenderInfo.colorMap, pageRenderInfo.getResolution())).draw(pageRenderInfo);
			}
		}
	}
}
