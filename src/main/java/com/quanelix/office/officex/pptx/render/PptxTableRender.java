/*
 * Lays out and draws a PowerPoint table as a grid of cell renders. Construction takes the column
 * widths from the parsed table and copies its row heights. When a table style is set or
 * referenced, construction also resolves the whole-table borders and gives each cell a copy of the
 * whole-table part, overlaid with band, first and last row and column parts. Cells are built once,
 * lazily, in getCells, which styling, drawing, moving and row lookups all go through. Drawing
 * paints every cell and then the whole-table borders over them.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.pptx.parse.TableStyles.TablePartStyle;
import com.quanelix.office.officex.pptx.parse.TableStyles.TableStyle;
import com.quanelix.office.officex.pptx.parse.TableStyles.ThemeableLineStyle;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.pptx.parse.shapes.tables.PptxTable;
import com.quanelix.office.officex.pptx.parse.shapes.tables.PptxTableCellData;
import com.quanelix.office.officex.pptx.parse.shapes.tables.PptxTableRow;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

import java.util.ArrayList;
import java.util.Hashtable;

public class PptxTableRender extends OnScreen {
	/**
	 * Built on the first getCells call and reused after that; setCells replaces it.
	 */
	private ArrayList<PptxTableCellRender> cells;
	/**
	 * One entry per parsed row, in order. Cells sum these over their span, and updateTable may
	 * grow an entry.
	 */
	private ArrayList<Float> rowHeights;
	private ArrayList<Float> colWidths;
	private PptxTable xmlTable;
	public boolean floating;
	public boolean noRowHeights;
	public boolean wrapAroundText;
	/**
	 * Whole-table borders resolved from the table style; null when there is no style or the
	 * style's whole-table part has no border styles.
	 */
	Hashtable<String, LineProperties> borders;
	PptxSlide slide;
	/**
	 * Page info used to build cells; draw replaces it with the page being drawn.
	 */
	PptxPageRenderInfo pageInfo;

	/**
	 * Walks rows from top to bottom and, in each row, the parsed cells from left to right,
	 * skipping the entries a grid span covers: in a row whose first cell spans 2, the next render
	 * starts at cell index 2. Each render gets grid origin (index, row) and the running top-left
	 * point, which moves right by each cell's width and down by the parsed row height. A span
	 * below 1 still steps by 1, so the loop always advances.
	 */
	public ArrayList<PptxTableCellRender> getCells() throws InterruptedException {
		if (cells != null){
			return cells;
		}
		cells = new ArrayList<PptxTableCellRender>();
		Point tablePoint = new Point(getPosition().getX(), getPosition().getY());
		ArrayList<PptxTableRow> xmlRows = this.xmlTable.getTableRows();
		int rowCount = xmlRows.size();
		for (int i = 0; i < rowCount; i++){
			PptxTableRow xmlRow = xmlRows.get(i);
			tablePoint.setX(getPosition().getX());
			int size = xmlRow.getCells().size(); 
			for(int j = 0; j < size; j += Math.max(1, xmlRow.getCells().get(j).getGridSpan())){
				PptxTableCellData cell = xmlRow.getCells().get(j);
				//remember that cell is the parsed table cell element,
				//while textBody is a renderable object. Both objects are mapped
				//to one table cell render.
				PptxTableCellRender cellRender = new PptxTableCellRender(this,cell, pageInfo,new Point(j,i),tablePoint, slide);
				cells.add(cellRender);
				tablePoint.moveRight(cellRender.getWidth());
			}
			tablePoint.moveDown(xmlRow.getHeight());
		}
		return cells;
	}
	public void setCells(ArrayList<PptxTableCellRender> cells) {
		this.cells = cells;
	}
	public ArrayList<Float> getRowHeights() {
		return rowHeights;
	}
	public void setRowHeights(ArrayList<Float> rowHeights) {
		this.rowHeights = rowHeights;
	}
	public ArrayList<Float> getColWidths() {
		return colWidths;
	}
	public void setColWidths(ArrayList<Float> colWidths) {
		this.colWidths = colWidths;
	}
	public PptxTable getXmlTable() {
		return xmlTable;
	}
	public void setXmlTable(PptxTable xmlTable) {
		this.xmlTable = xmlTable;
	}

	/**
	 * Position, grid and page info are set before applyTableStyle because styling builds the cells
	 * from them. Row heights go into a new list, so updateTable changes this list and not the
	 * values the parsed rows return.
	 */
	public PptxTableRender(PptxPageRenderInfo pageInfo,PptxTable table, Point position, PptxSlide slide) throws InterruptedException {
		this.slide = slide;
		this.pageInfo = pageInfo;
		this.setPosition(position.copy());
		this.setXmlTable(table);
		setColWidths(table.getGridColumns());
		ArrayList<Float>rowHeights = new ArrayList<Float>();
		for (PptxTableRow row : table.getTableRows()){
			rowHeights.add(row.getHeight());
		}
		this.setRowHeights(rowHeights);

		this.applyTableStyle();
	}

	private void applyTableStyle() throws InterruptedException {
		//set the cell styles from the table style: whole table, bands, first/last row and column
		if (this.xmlTable.getProperties().getStyle() == null && this.xmlTable.getProperties().getStyleId() == null){
			return;
		}
		// Needs a resolved style: if neither the inline style nor the id lookup gives one, no cell
		// is styled and no whole-table borders are set.
		TableStyle style = resolveTableStyle();
		if (style != null){
			//apply general table style stuff.
			TablePartStyle partStyle = style.getPartStyle("wholeTbl");
			// Whole table borders are resolved here the same way the cell draws resolve them, on
			// copies of the shared theme line objects.
			if (partStyle.cellStyle.borderStyles != null){
				this.borders = new Hashtable<String, LineProperties>();
				for (String key : partStyle.cellStyle.borderStyles.keySet()){
					OfficeTheme theme = pageInfo.getTheme();
					ThemeableLineStyle lineStyle = partStyle.cellStyle.borderStyles.get(key);
					if (lineStyle.lineProperties != null){
						this.borders.put(key, lineStyle.lineProperties);
					}
					else if (0 < lineStyle.lineRefId && lineStyle.lineRefId <= theme.lineStyleList.size()){
						LineProperties lineDef = theme.lineStyleList.get(lineStyle.lineRefId - 1).copy();
						if (lineDef.fill instanceof SolidFill){
							SolidFill lineSolidFill = (SolidFill)lineDef.fill;
							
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
									Color themedColor = pageInfo.getThemeColor(lineSolidFill.getColor());
									lineSolidFill.setColor(themedColor);
								}
							}
							lineDef.fill = lineSolidFill;
						}
						this.borders.put(key, lineDef);
					}
				}
			}
			// Every cell starts from the whole table style, and the formatting flags' overlays
			// build on it. Later overlays win, so the order bands, first column, first row, last
			// column, last row sets which style shows.
			for (PptxTableCellRender cell : this.getCells()){
				cell.setStyleInfo(partStyle.copy());
			}
			if(this.xmlTable.getProperties().hasFormatting()){
				
				//band columns
				if (this.xmlTable.getProperties().bandColumns){
					TablePartStyle band1Style = style.getPartStyle("band1V");
					TablePartStyle band2Style = style.getPartStyle("band2V");
					// With a first column, the two band styles swap, so band1V falls on odd
					// columns, starting with column 1 just after the first column.
					if (this.xmlTable.getProperties().firstColumn){
						TablePartStyle tempStyle = band1Style;
						band1Style = band2Style;
						band2Style = tempStyle;
					}
					for (PptxTableCellRender cell : this.getCells()){
						if (cell.getOriginPosition().getX()%2 == 0){
							cell.overlayStyle(band1Style);
						}
						else {
							cell.overlayStyle(band2Style);
						}
					}
				}
				//band rows
				if (this.xmlTable.getProperties().bandRows){
					TablePartStyle band1Style = style.getPartStyle("band1H");
					TablePartStyle band2Style = style.getPartStyle("band2H");
					// With a first row, the row bands swap in the same way, so band1H starts at
					// row 1.
					if (this.xmlTable.getProperties().firstRow){
						TablePartStyle tempStyle = band1Style;
						band1Style = band2Style;
						band2Style = tempStyle;
					}
					
					for (PptxTableCellRender cell : this.getCells()){
						if (cell.getOriginPosition().getY()%2 == 0){
							cell.overlayStyle(band1Style);
						}
						else {
							cell.overlayStyle(band2Style);
						}
					}
				}
				
				//apply first column
				if (this.xmlTable.getProperties().firstColumn){
					TablePartStyle firstColStyle = style.getPartStyle("firstCol");
					for(PptxTableCellRender cell: this.getCells()){
						if (cell.getOriginPosition().getX() == 0){
							cell.overlayStyle(firstColStyle);
						}
					}
				}
				
				//apply first row
				if (this.xmlTable.getProperties().firstRow){
					TablePartStyle firstRow = style.getPartStyle("firstRow");
					for(PptxTableCellRender cell: this.getCells()){
						if (cell.getOriginPosition().getY() == 0){
							cell.overlayStyle(firstRow);
						}
					}
				}
				
				//apply last column
				if (this.xmlTable.getProperties().lastColumn){
					TablePartStyle lastColumn = style.getPartStyle("lastCol");
					// Compared against the grid's last index, so a cell gets the last column style
					// only when its origin column index equals that index.
					int lastColumnIndex = this.colWidths.size() -1;
					for(PptxTableCellRender cell: this.getCells()){
						if (cell.getOriginPosition().getX() == lastColumnIndex){
							cell.overlayStyle(lastColumn);
						}
					}
				}

				//apply last row
				if (this.xmlTable.getProperties().lastRow){
					TablePartStyle lastRow = style.getPartStyle("lastRow");
					// Likewise, the last row style applies only to cells whose origin row is the
					// last row index.
					int lastRowIndex = this.rowHeights.size() -1;
					for(PptxTableCellRender cell: this.getCells()){
						if (cell.getOriginPosition().getY() == lastRowIndex){
							cell.overlayStyle(lastRow);
						}
					}
				}
			}
		}
   }

	/**
	 * An inline style on the table wins over a style looked up by id in the presentation.
	 */
	private TableStyle resolveTableStyle(){
		if (this.xmlTable.getProperties().getStyle() != null){
			return this.xmlTable.getProperties().getStyle();
		}
		else{
			return this.pageInfo.getPresentation().getTableStyle(this.xmlTable.getProperties().getStyleId());
		}
	}

	
	@Override
	public void draw(OfficePageRenderInfo info) throws InterruptedException {
		//draw the cells...by specifying origin pt of the upper left pixel of the cell. 
		this.pageInfo = (PptxPageRenderInfo)info;
		for (PptxTableCellRender cellRender : this.getCells()){
			cellRender.draw(info);
		}
		
		// Drawn after all cells, so the whole-table borders lie over the cell fills and borders.
		drawBorders(info);
	}
	
	/**
	 * Draws the table's outer sides from its top-left position. A side with NoFill is skipped, and
	 * any fill other than solid keeps a default colour.
	 */
	public void drawBorders(OfficePageRenderInfo info) throws InterruptedException {
		if (this.borders != null){
			for(String type : this.borders.keySet()){
				Color color = new Color();
				LineProperties props = this.borders.get(type);
				if (props.fill instanceof SolidFill){
					SolidFill lineFill = ((SolidFill) props.fill);
					color = lineFill.getColor().getDisplayColor((PptxPageRenderInfo)info, slide);
				}
				else if (props.fill instanceof NoFill){
					continue;
				}
			
				if (type.equals("left")){
					Point destPt = pos.addCopy(this.getHeight(),props.width);
					new Line(pos, destPt, color, 0).draw(info);
				}
				else if (type.equals("right")){
					Point toPt = new Point(pos.getX() + this.getWidth(), pos.getY());
					Point destPt = toPt.addCopy(this.getHeight(), props.width);
					new Line(toPt, destPt, color, 0).draw(info);
				}
				else if (type.equals("top")){
					Point destPt = pos.addCopy(this.getWidth(),0);
					new Line(pos, destPt, color, props.width).draw(info);
				}
				else if (type.equals("bottom")){
					Point toPt = new Point(pos.getX(), pos.getY() + this.getHeight());
					Point destPt = toPt.addCopy(this.getWidth(), 0);
					new Line(toPt, destPt, color, props.width).draw(info);
				}
			}
		}
		
	}


	@Override
	public void move(Point newPos) throws InterruptedException {
		// newPos is an offset added to the current position, and the same argument is passed to
		// each cell's move.
		float newX = this.getPosition().getX() + newPos.getX();
		float newY = this.getPosition().getY() + newPos.getY();
		this.setPosition(new Point(newX, newY));
		for (PptxTableCellRender cell : this.getCells()){
			cell.move(newPos);
		}
	}


	/**
	 * Finds the row containing page coordinate y, counting down from the table's top. With top 10
	 * and rows of 20 and 30, y 35 gives row 1: 10 + 20 is not past 35, but 10 + 20 + 30 is. Here a
	 * y above 10 gives 0, and a y of 60 or more gives -1.
	 */
	public int getRowAtY(float y){
		float summedHeight = this.getPosition().getY();
		for (int i = 0; i < this.getRowHeights().size(); i++){
			if (summedHeight + this.getRowHeights().get(i) > y){
				return i;
			}
			summedHeight = summedHeight + this.getRowHeights().get(i);
		}
		return -1;
	}
	
	@Override
	public float getHeight(){
		float summedHeight = 0;
		for (Float height : this.getRowHeights()){
			summedHeight += height;
		}
		return summedHeight;
	}


	@Override
	public float getWidth(){
		float summedWidth = 0;
		for ( Float width : this.getColWidths()){
			summedWidth += width;
		}
		return summedWidth;
	}
	
	/**
	 * Returns each cell whose row span covers the index, so a cell spanning rows 1 to 3 appears
	 * for rows 1, 2 and 3.
	 */
	public ArrayList<PptxTableCellRender> getCellsInRow(int rowIndex) throws InterruptedException {
		ArrayList<PptxTableCellRender> rowCells = new ArrayList<PptxTableCellRender>();
		for(PptxTableCellRender cell: this.getCells()){
			if(cell.getOriginPosition().getY() <= rowIndex &&
				cell.getEndPosition().getY() >= rowIndex){
				rowCells.add(cell);
			}
		}
		return rowCells;
	}

}
