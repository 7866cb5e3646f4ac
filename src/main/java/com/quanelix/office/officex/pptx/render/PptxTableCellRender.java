/*
 * Renders one PowerPoint table cell, which may span several grid columns and rows, as a filled
 * rectangle, its text body and its border lines. The owning table render creates each cell with
 * its grid origin and top-left point, and the cell sizes itself by summing the table's column
 * widths and row heights over its span. The table then sets and overlays part styles on it. Fill
 * and border colours come from the cell's own properties first and from the merged style second,
 * and gradient and pattern fills are reduced to one colour.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.pptx.parse.TableStyles.TablePartStyle;
import com.quanelix.office.officex.pptx.parse.TableStyles.ThemeableLineStyle;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.pptx.parse.shapes.tables.PptxTableCellData;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

import java.util.Hashtable;

/**
 * Marry cells of a table with text.
 */
public class PptxTableCellRender extends OnScreen{
	
	/**
	 * Owning table: the cell reads its column widths and row heights to size itself, and
	 * updateTable may grow its row heights.
	 */
	private PptxTableRender table;
	private Point originPosition;
	/**
	 * Last covered column and row, both inclusive, equal to the origin plus the span minus one;
	 * vMerge moves the row down by one.
	 */
	private Point endPosition;
	private boolean exactHeight;
	private PptxTableCellData xmlCell;
	/**
	 * Null when the parsed cell has no text body, which draw, move and toString check for.
	 */
	private PptxTextBodyRender textBody;
	private Color shadingColor;
	private PptxSlide slide;
	
	@Override
	public Range getRange() {
		return new Range(getPosition(), getWidth(), getHeight());
	}
	
	public PptxTableCellData getXmlCell() {
		return xmlCell;
	}

	public void setXmlCell(PptxTableCellData xmlCell) {
		this.xmlCell = xmlCell;
	}
	
	/**
	 * This cell's merged table style, which setStyleInfo replaces with a copy, so overlays change
	 * this cell's copy and not the table style's part.
	 */
	private TablePartStyle styleInfo = new TablePartStyle();

	public TablePartStyle getStyleInfo() {
		return this.styleInfo;
	}

	public void setStyleInfo(TablePartStyle styleInfo) {
		this.styleInfo = styleInfo.copy();
	}

	/**
	 * Merges the text part and the cell part separately. A part missing here takes a copy of the
	 * incoming part, and a part already present has the incoming one overlaid on it. A null style
	 * or null parts change nothing. Call order matters: the table applies bands before first and
	 * last row and column.
	 */
	public void overlayStyle(TablePartStyle style){
		if (style != null){
			if (style.textStyle != null){
				if (styleInfo.textStyle != null){
					styleInfo.textStyle.overlay(style.textStyle);
				}
				else {
					styleInfo.textStyle = style.textStyle.copy();
				}
			}
			if (style.cellStyle != null){
				if (styleInfo.cellStyle != null){
					styleInfo.cellStyle.overlay(style.cellStyle);
				}
				else {
					styleInfo.cellStyle = style.cellStyle.copy();
				}
			}
		}
	}

	public Point getOriginPosition() {
		return originPosition;
	}
	public Point getEndPosition() {
		return endPosition;
	}
	public PptxTableRender getTable() {
		return table;
	}
	public void setTable(PptxTableRender table) {
		this.table = table;
	}
	public Margin getMargins(){
		return this.textBody.margins;
	}

	public Color getShadingColor() {
		return shadingColor;
	}
	public void setShadingColor(Color shadingColor) {
		this.shadingColor = shadingColor;
	}

	public boolean isExactHeight() {
		return exactHeight;
	}
	public void setExactHeight(boolean exactHeight) {
		this.exactHeight = exactHeight;
	}

	/**
	 * Width sums the column widths over the span, clamped to existing columns: with widths 100, 50
	 * and 80, origin column 1 and grid span 2, the end column is 2 and the width is 130. A span of
	 * 3 gives end column 3, which is clamped to 2, so the width is still 130. Height is summed
	 * over the row heights in the same way.
	 */
	PptxTableCellRender(PptxTableRender table,PptxTableCellData cell, PptxPageRenderInfo pageInfo,
			Point origin, Point pos, PptxSlide slide) throws InterruptedException {
		this.slide = slide;
		this.setTable(table);
		this.setXmlCell(cell);
		this.originPosition = origin;
		this.endPosition = new Point(
				origin.getX() + cell.getGridSpan() - 1,
				origin.getY() + cell.getRowSpan() - 1);
		this.setPosition(pos);
		width = 0;
		int lastCol = Math.min((int)this.getEndPosition().getX(), this.getTable().getColWidths().size() - 1);
		for (int i = Math.max(0, (int)this.getOriginPosition().getX()); i <= lastCol; i++){
			width += this.getTable().getColWidths().get(i);
		}

		height = 0;
		int lastRow = Math.min((int)this.getEndPosition().getY(), this.getTable().getRowHeights().size() - 1);
		for (int i = Math.max(0, (int)this.getOriginPosition().getY()); i <= lastRow; i++){
			height += this.getTable().getRowHeights().get(i);
		}
		
		if (cell.getTextBody() != null){
			this.textBody = new PptxTextBodyRender(cell.getTextBody(), pageInfo,
					this.getPosition(), new Point(this.getWidth(), this.getHeight()));
		}
		
		if (this.textBody != null){
			this.textBody.move(pos);
		}
	}
	
	@Override
	public void draw(OfficePageRenderInfo info) throws InterruptedException {
		// Fill is painted first so that text and then borders draw over it.
		this.drawFill(info);
		if (textBody !=null){
			textBody.draw(info);
		}
		this.drawBorders(info);
	}
	
	/**
	 * Paints the background as one flat rectangle. The cell's own fill wins, and the style's
	 * background fill is used only when the cell has none. Null, picture and no fill draw nothing.
	 */
	private void drawFill(OfficePageRenderInfo info) throws InterruptedException {

		PptxPageRenderInfo pptxInfo = (PptxPageRenderInfo)info;
		Fill fill = this.xmlCell.getProperties().getFill();

		if (fill == null && this.styleInfo != null && this.styleInfo.cellStyle != null
				&& styleInfo.cellStyle.backgroundFill != null){
			fill = this.styleInfo.cellStyle.backgroundFill.copy();
		}
		
		
		if (fill == null || fill instanceof BlipFill || fill instanceof NoFill){
			return;
		}
		
		// Starts with a default colour, which a solid fill with a null colour keeps.
		Rectangle rect = new Rectangle(pos.copy(), this.getWidth(), this.getHeight(), new Color());
		
		if (fill instanceof SolidFill){
			SolidFill solidFill = (SolidFill) fill ;
			if (solidFill.getColor() != null){
				rect.setFill(solidFill.getColor().getDisplayColor(pptxInfo, slide));
			}
		}
		else if(fill instanceof GradientFill){
			GradientFill gradFill = (GradientFill)fill;
			// Gradients become their average colour, with white passed as the fallback argument.
			Color avgColor = gradFill.averageColor(pptxInfo, new Color(java.awt.Color.white), slide);
			rect.setFill(avgColor);
		}
		else if (fill instanceof PatternFill){
			PatternFill patternFill = (PatternFill)fill;
			// A pattern becomes the mean of its foreground and background, or whichever one
			// exists: (200, 100, 0) and (100, 100, 100) give (150, 100, 50). With neither, the
			// channels stay 0.
			float red = 0;
			float green = 0;
			float blue = 0;
			if (patternFill.foreground != null){
				Color foreground = patternFill.foreground.getDisplayColor(pptxInfo, slide);
				if(patternFill.background != null){
					Color background = patternFill.background.getDisplayColor(pptxInfo, slide);
					red = (foreground.getRed() + background.getRed())/2.0F;
					green = (foreground.getGreen() + background.getGreen())/2.0F;
					blue = (foreground.getBlue() + background.getBlue())/2.0F;
				}
				else{
					red =  (foreground.getRed() );
					green = (foreground.getGreen() );
					blue = (foreground.getBlue() );
				}
			}
			else if(patternFill.background != null){
				Color background = patternFill.background.getDisplayColor(pptxInfo, slide);
				red = (background.getRed() );
				green = (background.getGreen() );
				blue = (background.getBlue() );
			}
			Color patternAvg = new Color((int)red, (int)green,(int) blue);
			rect.setFill(patternAvg);
		}
		rect.draw(pptxInfo);
	}
	/**
	 * Draws each side and diagonal as one line. Keys not set on the cell are filled from the
	 * merged cell style, either from inline line properties or from a 1-based reference into the
	 * theme's line style list. Reference 2 picks list entry 1, while 0 or a value past the list
	 * size adds nothing for that key.
	 */
	public void drawBorders(OfficePageRenderInfo info) throws InterruptedException {
		PptxPageRenderInfo pptxInfo = (PptxPageRenderInfo)info;
		Hashtable<String, LineProperties>borders = this.xmlCell.getProperties().getBorders();
		if (this.styleInfo.cellStyle != null){
			for (String key : this.styleInfo.cellStyle.borderStyles.keySet()){
				// Borders set on the cell itself are never replaced by style borders.
				if(!borders.containsKey(key)){
					ThemeableLineStyle lineStyle = this.styleInfo.cellStyle.borderStyles.get(key);
					OfficeTheme theme = pptxInfo.getTheme();
					if (lineStyle.lineProperties != null){
						borders.put(key, lineStyle.lineProperties);
					}
					else if (0 < lineStyle.lineRefId && lineStyle.lineRefId <= theme.lineStyleList.size()){
						LineProperties lineDef = theme.lineStyleList.get(lineStyle.lineRefId - 1).copy();
						if (lineDef.fill instanceof SolidFill){
							SolidFill lineSolidFill = (SolidFill)lineDef.fill;
							
							// phClr takes the colour given with the line reference, or white when
							// none is given. Other scheme names resolve through the page theme.
							// The colour is set on a copy of the theme line, so the theme itself
							// and other cells keep their own colours.
							if(lineSolidFill.getColor().getSchemeName() != null){
								if (lineSolidFill.getColor().getSchemeName().equals("phClr")){
									if (lineStyle.lineRefColor != null){
										lineSolidFill.setColor(lineStyle.lineRefColor);
									}
									else {
										lineSolidFill.setColor(new Color(java.awt.Color.white));
									}
								}
								else{
									Color themedColor = pptxInfo.getThemeColor(lineSolidFill.getColor());
									lineSolidFill.setColor(themedColor);
								}
							}
							lineDef.fill = lineSolidFill;
						}
						borders.put(key, lineDef);
					}
				}
			}
		}
		for (String key : borders.keySet()){
			// Uses a copy of each line's properties, and skips lines with no fill or NoFill.
			LineProperties properties = borders.get(key).copy();
			if (properties.fill == null || properties.fill instanceof NoFill){
				continue;
			}
			
			// Black remains for a pattern with neither colour; a pattern with both colours gets
			// the integer mean of each channel.
			Color lineColor = new Color(java.awt.Color.black);

			if (properties.fill instanceof SolidFill){
				lineColor = ((SolidFill) properties.fill).getColor().getDisplayColor(pptxInfo, this.slide);				
			}
			else if(properties.fill instanceof GradientFill){
				GradientFill gradFill = (GradientFill)properties.fill;
				lineColor = gradFill.averageColor(pptxInfo, new Color(java.awt.Color.black), this.slide);
			}
			else if (properties.fill instanceof PatternFill){
				PatternFill patternFill = (PatternFill)properties.fill;
				Color foreground = null;
				Color background = null;
				if (patternFill.foreground != null){
					foreground = patternFill.foreground.getDisplayColor(pptxInfo, this.slide);
				}
				if(patternFill.background != null){
					background = patternFill.background.getDisplayColor(pptxInfo, this.slide);
				}
				
				if (foreground != null){
					if(background!=null){
						lineColor.setRed((foreground.getRed() + background.getRed())/2);
						lineColor.setGreen((foreground.getGreen() + background.getGreen())/2);
						lineColor.setBlue((foreground.getBlue() + background.getBlue())/2);
					}
					else {
						lineColor = foreground;
					}
				}
				else if(background!=null){
					lineColor = background;
				}
			}
			float lineWidth = properties.width;

			Point pt1 = new Point();
			float width = 0, height = 0;
			// Each lnX name and its plain side name give the same edge. Points are relative to the
			// cell's top-left and are shifted by its position further down.
			if (key.equals("lnL") ||  key.equals("left")){
				pt1 = new Point(0, 0);
				width = 0;
				height = this.getHeight();
				
				}
			else if (key.equals("lnR") ||  key.equals("right")){
				pt1 = new Point(this.getWidth(), 0);
				width = 0;
				height = this.getHeight();			
			}
			else if (key.equals("lnT") ||  key.equals("top")){
				pt1 = new Point(0, 0);
				width = this.getWidth();
				height = 0;
			}
			else if (key.equals("lnB") ||  key.equals("bottom")){
				pt1 = new Point(0, this.getHeight());
				width = this.getWidth();
				height = 0;
			}
			else if (key.equals("lnTlToBr")){
				pt1 = new Point(0, 0);
				width = this.getWidth();
				height = this.getHeight();
			}
			else if (key.equals("lnBlToTr")){
				// The bottom left to top right diagonal rises by the cell height to the top right
				// corner.
				pt1 = new Point(0, this.getHeight());
				width = this.getWidth();
				height = -this.getHeight();
			}
			
			pt1.move(this.getPosition());
			// The end point adds the width and height offsets to the start, so side lines have
			// zero extent on one axis.
			Point pt2 = new Point(pt1.getX() + width, pt1.getY() + height);
			Line line = new Line(pt1,pt2, lineColor,lineWidth);
			line.draw(pptxInfo);

		}
	}


	@Override
	public void move(Point newPos) throws InterruptedException {
		super.move(newPos);
		if (textBody != null){
			textBody.move(newPos);
		}
	}


	/**
	 * For a cell without exact height, adds to the last row it spans any amount by which its
	 * height exceeds the summed heights of its rows. With two spanned rows of 40 and a cell height
	 * of 100, the second row becomes 60. An end row outside the row list changes nothing.
	 */
	public void updateTable(){
		if(!this.isExactHeight()){
			float actualHeight = 0;
			int rowCount = this.getTable().getRowHeights().size();
			int lastRow = Math.min((int)this.getEndPosition().getY(), rowCount - 1);
			for (int i = Math.max(0, (int)this.getOriginPosition().getY()); i <= lastRow; i++){
				actualHeight += this.getTable().getRowHeights().get(i);
			}
			
			int rowIndexToBeChanged = (int)this.getEndPosition().getY();
			if (this.getHeight() > actualHeight && rowIndexToBeChanged >= 0 && rowIndexToBeChanged < rowCount){
				float newHeight = this.getTable().getRowHeights().get(rowIndexToBeChanged) + (this.getHeight() - actualHeight);
				this.getTable().getRowHeights().set(rowIndexToBeChanged, newHeight);
			}
		}
	}
	/**
	 * Extends the span down one row for a vertical merge; the width, height and text body set up
	 * in the constructor are not recomputed.
	 */
	public void vMerge(){
		this.getEndPosition().setY( this.getEndPosition().getY() +1);
	}
	
	@Override
	public String toString(){
		String text = "[ ("+ originPosition.toString() + ") ";
		if (textBody != null){
			text = text + textBody.toString();
		}
		text = text + "]";
		return text;
	}
}
