/*
 * Holds one printed page of a worksheet, with its cells, drawings, text boxes, charts, page size
 * and margins, and paints them in a fixed layer order. A page built from worksheet data takes its
 * margins and its portrait or landscape size from that data. The public lists start empty and are
 * filled from outside. adjustWidth and fitSheetToPage grow the page to fit its content. fixOverlap
 * and fixBorders trim text and borders where a cell's text runs into a neighbour. Drawing casts
 * the render info to XlsxPageRenderInfo, and no cell is drawn whose right edge reaches that page
 * width.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxMargins;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class XlsxPage extends OnScreen {
	public int resolution;
	public XlsxHeaderFooter header;
	public XlsxHeaderFooter footer;
	public Margin margin;
	public float headerMargin;
	public float footerMargin;
	public Point currPosition;
	public ArrayList<Graphics> graphics;
	public ArrayList<Graphics> backgroundGraphics;
	public ArrayList<XlsxCell> cells;
	public ArrayList<XlsxCell> mergedCells;
	/**
	 * Returns a new list with the background graphics first and then the foreground ones, the same
	 * order draw paints them in; adding to or removing from it leaves the page's own lists
	 * unchanged.
	 */
	public ArrayList<Graphics> getAllGraphics(){
		ArrayList<Graphics> all = new ArrayList<Graphics>();
		all.addAll(backgroundGraphics);
		all.addAll(graphics);
		return all;
	}
	public ArrayList<XlsxTextBox> textBoxes;
	public ArrayList<XlsxChartRender> charts;
	/**
	 * Bounds in cell units, with x spanning columns and y spanning rows; containsCell treats each
	 * max as exclusive.
	 */
	public Range cellRange;
	public boolean hasBeenRendered;



	/**
	 * Builds an empty portrait page of 8.5 by 11 times resolution with the default margins;
	 * mergedCells, currPosition and cellRange stay null here.
	 */
	public XlsxPage(int resolution){
		cells = new ArrayList<XlsxCell>();
		graphics = new ArrayList<Graphics>();
		backgroundGraphics = new ArrayList<Graphics>();
		applyMargins((XlsxMargins)null);
		textBoxes = new ArrayList<XlsxTextBox>();
		charts = new ArrayList<XlsxChartRender>();
		this.resolution = resolution;
		width = 8.5f * resolution;
		height = 11.0f * resolution;
		hasBeenRendered=false;
	}
	public XlsxPage(XlsxWorksheetData dataToParseFrom, int resolution){
		this.resolution = resolution;
		this.cells = new ArrayList<XlsxCell>();
		this.graphics = new ArrayList<Graphics>();
		this.backgroundGraphics = new ArrayList<Graphics>();
		applyMargins(dataToParseFrom.pageMargins);
		this.textBoxes = new ArrayList<XlsxTextBox>();
		this.charts = new ArrayList<XlsxChartRender>();
		this.mergedCells = new ArrayList<XlsxCell>();
		// Margins must be applied first, because the starting write position is the top-left
		// corner inside them.
		this.currPosition = new Point(margin.getLeft(), margin.getTop());
		super.setPosition(new Point(0,0));
		setSizeFromPageSetup(dataToParseFrom);
		hasBeenRendered = false;
	}

	/**
	 * Paints in layers, each later layer on top: background graphics, header, footer, cell
	 * shading, cell text, foreground graphics, text boxes, charts, and last the neighbour borders
	 * from drawCellBorders so that no fill covers them.
	 */
	@Override
	public void draw(OfficePageRenderInfo RenderInfo){
		drawBackgroundGraphics(RenderInfo);
		drawHeader(RenderInfo);
		drawFooter(RenderInfo);
		drawShading(RenderInfo);
		drawCells(RenderInfo);
		drawGraphics(RenderInfo);
		drawTextBoxes(RenderInfo);
		drawCharts(RenderInfo);
		drawCellBorders(RenderInfo);
	}
	
	/**
	 * Sets width from the rightmost used column, then widens it to the charts, then to the
	 * foreground graphics; each of the last two steps adds the right margin to the largest right
	 * edge it finds, including when that edge is the current width.
	 */
	public void adjustWidth(XlsxWorksheet parentWorksheet){
		sizeWidthToContent(parentWorksheet);
		expandWidthToCharts();
		expandWidthToGraphics();
	}

	/**
	 * Grows height to the lowest cell and then to the lowest foreground graphic; each step adds
	 * the bottom margin only when something reaches past the current height.
	 */
	public void fitSheetToPage(){
		expandHeightToCells();
		expandHeightToGraphics();
	}
	/**
	 * With null, the default margin is used and headerMargin and footerMargin keep their default
	 * of 0; otherwise all six values come from the parsed margins.
	 */
	private void applyMargins(XlsxMargins marginsToApply){
		if(marginsToApply == null){
			setDefaultMargin();
		}
		else{
			this.headerMargin = marginsToApply.header;
			this.footerMargin = marginsToApply.footer;
			this.margin = new Margin(marginsToApply.left, marginsToApply.right, marginsToApply.top, marginsToApply.bottom);
		}
	}

	/**
	 * Trims the text of a non-self-contained cell that spills outside its own range into a
	 * neighbour with content on the same or a later row. The first spilling Word that touches the
	 * neighbour is cut at the neighbour's left edge, and non-Word pieces are removed. After such a
	 * cut, every later spilling piece on that line and on later lines is removed.
	 */
	public void fixOverlap(){
		boolean alreadyDeleted = false;
		for(XlsxCell cell: cells){
			alreadyDeleted = false;
			if(cell.selfContainedCell()){continue;}
			for(XlsxCell cell1: this.cells){
				if(cell1.equals(cell)){continue;}
				if(cell1.hasContent()){
					if((cell1.getRange().getyMin() >= cell.getRange().getyMin())){
						int lineNum = 0;
						// Reset for each neighbour so that a cut made against one neighbour does
						// not force removal while checking the next.
						alreadyDeleted = false;
						for(Line line: cell.getLines()){
							lineNum++;
							for(ListIterator<LineContent> iter = line.lineContent.listIterator(); iter.hasNext();){
								LineContent content = iter.next();
								// Moves y up by the piece's height, so the Range covers the piece
								// from y minus height down to y.
								Point currentPos = new Point(content.getPosition().getX(), content.getPosition().getY() - content.getHeight());
								Range currentRange = new Range(currentPos, content.getWidth(), content.getHeight());
								// A piece lying fully inside the cell's own range does not spill
								// and is always kept.
								if(Range.areRangesContained(currentRange, cell.getRange())){continue;}
									// Until a cut has happened, pieces clear of this neighbour are
									// kept; once a cut has happened, every spilling piece is
									// dropped.
									if(Range.areRangesSeparate(cell1.getRange(), currentRange) && !alreadyDeleted){continue;}
									// On the first line, a piece that fits within the cell's x
									// extent is kept even if it spills vertically.
									if(lineNum ==1  &&  Range.areRangesXContained(cell.getRange(), currentRange)){continue;}
									// Line breaks are never removed or cut.
									if(content instanceof NewLineCharacter){continue;}
									if(alreadyDeleted ||  !(content instanceof Word)) {
										iter.remove();
										alreadyDeleted = true;
									}
									else{ //content is a Word
										// Example: a word starting at x 100 next to a neighbour
										// starting at x 160 gives dist 60, which is passed to
										// cutOutLetters; the returned Word replaces the original
										// in the same slot.
										float dist = cell1.getRange().getxMin() - content.getRange().getxMin();
										iter.set((((Word)content).cutOutLetters(dist)));
										alreadyDeleted = true;
									}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Where a cell's spilling text overlaps, on the x axis, a bordered neighbour on the same or a
	 * later row, clears the edge between them. That edge is cleared twice: as the neighbour's left
	 * border, and as the right border of the cell that ends where the neighbour starts.
	 */
	public void fixBorders(){
		for(XlsxCell cell: cells){
			if(cell.selfContainedCell()){continue;}
			for(XlsxCell cell1: this.cells){
				if(cell1.equals(cell)){continue;}
				if(cell1.getBorders().hasBorders()){
					if(cell1.getRange().getyMin() >= cell.getRange().getyMin()){
						boolean alreadyDeleted = false;
						for(Line line: cell.getLines()){
							for(ListIterator<LineContent> iter = line.lineContent.listIterator(); iter.hasNext();){
								LineContent content = iter.next();
								Point currentPos = new Point(content.getPosition().getX(), content.getPosition().getY() - content.getHeight());
								Range currentRange = new Range(currentPos, content.getWidth(), content.getHeight());
								if(Range.areRangesContained(currentRange, cell.getRange())){continue;}
									if(Range.areRangesSeparate(cell1.getRange(), currentRange) && !alreadyDeleted){continue;}
									if(Range.doRangesXOverlap(cell1.getRange(), currentRange)){
										cell1.getBorders().leftBorder = null;
										XlsxCell leftCell = getCellToTheLeft(cell1);
										if(leftCell != null){
											leftCell.getBorders().rightBorder = null;
										}
									}
							}
						}
					}
				}
			}
		}
	}
	

	/**
	 * Returns the first cell in list order on the same row whose column plus column span equals
	 * the given cell's column, or null if there is none. Example: a cell at column 3 spanning 2 is
	 * the left neighbour of a cell at column 5.
	 */
	public XlsxCell getCellToTheLeft(XlsxCell cellToSearchAround ){
		for(XlsxCell cell: cells){
			if((cell.getColumnNumber() + cell.getColumnSpanned()) == cellToSearchAround.getColumnNumber() &&
			   (cell.getRowNumber() == cellToSearchAround.getRowNumber())){
				return cell;
			}
		}
		return null;
	}
	
	/**
	 * Searches upward the same way: a cell with the same starting column whose row plus row span
	 * equals the given row; a merged cell that starts in a column further left is not found.
	 */
	public XlsxCell getCellOnTop(XlsxCell cellToSearchAround){
		for(XlsxCell cell: cells){
			if((cell.getColumnNumber() == cellToSearchAround.getColumnNumber()) &&
			   (cell.getRowNumber() + cell.getRowSpanned()) == cellToSearchAround.getRowNumber()){
				return cell;
			}
		}
		return null;
	}
	
	/**
	 * Example: with x from 1 to 5, columns 1 through 4 are inside and column 5 is not; rows are
	 * checked the same way against y.
	 */
	public boolean containsCell(int rowOfCell, int colOfCell){
		if(colOfCell < cellRange.getxMin()){return false;}
		if(colOfCell > (cellRange.getxMax()-1)){return false;}
		if(rowOfCell < cellRange.getyMin()){return false;}
		if(rowOfCell > (cellRange.getyMax()-1)){return false;}
		return true;
	}

	/**
	 * Walks columns from cellRange's x max down to one above its x min and stops at the first one
	 * holding content, a fill or a border. The width becomes that column's rightmost edge plus the
	 * right margin. If no column qualifies, the current width is kept, and the result is never
	 * less than 8.5 times resolution.
	 */
	private void sizeWidthToContent(XlsxWorksheet parentWorksheet){
		Float minWidth = 8.5f * resolution;
		Float width = this.width;
		HashMap<Integer, ArrayList<XlsxCell>> cellsRelatedToColumns = groupCellsByColumn();
		int startCol = (int)cellRange.getxMin();
		for(int currCol = (int)cellRange.getxMax(); currCol > startCol; --currCol){
			ArrayList<XlsxCell> column = cellsRelatedToColumns.get(currCol);
			if(isColumnEmpty(column)){continue;}
			if(column == null){
				width = parentWorksheet.getPositionOfCell(currCol+1, 1, this).getX();
			}
			else{
				width = getRightmostCellEdge(column);
			}
			break;
		}
		if(width < minWidth){width = minWidth;}
		this.width = width;
		
	}
	/**
	 * The column has at least one cell here, because isColumnEmpty returned false for it. A cell
	 * that has a value can push the edge past the first cell's right edge, measured by its reach
	 * instead of its width.
	 */
	private Float getRightmostCellEdge(ArrayList<XlsxCell> column){
		XlsxCell firstCell = column.get(0);
		Float furthestReach = firstCell.getPosition().getX() + firstCell.getWidth();
		for(XlsxCell cell: column){
			if(null != cell.getXmlData()){
				if(null != cell.getXMLData().getValue()){
					if((cell.getPosition().getX() + cell.getReachOfCell()) > furthestReach){
						furthestReach = cell.getPosition().getX() + cell.getReachOfCell();
					}
				}
			}
		}
		furthestReach += margin.getRight();
		return furthestReach;
		
	}
	/**
	 * A null column counts as empty; any cell with content, a background color or a border object
	 * makes the column used.
	 */
	private boolean isColumnEmpty(ArrayList<XlsxCell> column){
		if(column == null){return true;}
		for(XlsxCell cell: column){
			if((cell.hasContent()) || (null != cell.getBckgrdColor()) || (null != cell.getXlsxCellBorder())){
				return false;
			}
		}
		return true;
	}
	/**
	 * Keyed by each cell's starting column, so a cell spanning several columns is listed only
	 * under its first column.
	 */
	private HashMap<Integer, ArrayList<XlsxCell>> groupCellsByColumn(){
		HashMap<Integer,ArrayList<XlsxCell>> cellsRelatedToColumns = new HashMap<Integer, ArrayList<XlsxCell>>();
		for(XlsxCell cell: cells){
			int columnNum = cell.getColumnNumber();
			if(cellsRelatedToColumns.containsKey(columnNum)){
				cellsRelatedToColumns.get(columnNum).add(cell);
			}
			else{
				ArrayList<XlsxCell> temp = new ArrayList<XlsxCell>();
				temp.add(cell);
				cellsRelatedToColumns.put(columnNum, temp);
			}
		}
		return cellsRelatedToColumns;
	}

	private void expandWidthToGraphics(){
		float maxX = width;
		for(Graphics graphic: graphics){
			Float temp = graphic.getPosition().getX() + graphic.getWidth();
			maxX = (temp > maxX)? temp: maxX;
		}
		this.width = maxX + margin.getRight();
	}

	private void expandHeightToGraphics(){

		boolean changed = false;
		float tempHeight = height;
		for(Graphics graphic: graphics){
			Float newBottom = graphic.getPosition().getY() + graphic.getHeight();
			if(newBottom > tempHeight){
				tempHeight = newBottom;
				changed= true;
			}
		}
		// The margin is added only when a graphic moved the bottom edge, so calling this again
		// without new graphics leaves the height unchanged.
		if(changed){
			this.height = tempHeight + margin.getBottom();
		}
	}

	private void expandWidthToCharts(){
		float maxX = width;
		for(XlsxChartRender chart: charts){
			Float temp = chart.getPosition().getX() + chart.getExtents().getX();
			maxX = (temp > maxX)? temp: maxX;
		}
		this.width = maxX + margin.getRight();
	}

	private void expandHeightToCells(){
		float maxY = height;
		boolean changed = false;
		for(XlsxCell cell: cells){
			if((cell.getPosition().getY() + cell.getDepthOfCell())> maxY){
				maxY = cell.getPosition().getY() + cell.getDepthOfCell();
				changed = true;
			}
		}
		if(changed){
		this.height = maxY + margin.getBottom();
		}
	}

	/**
	 * For each filled cell that has a current position and ends before the page width, redraws two
	 * neighbour borders as solid rectangles: the right border of the cell to its left and the
	 * bottom border of the cell above. draw calls this last, so these edges show over the cell
	 * fills.
	 */
	private void drawCellBorders(OfficePageRenderInfo RenderInfo){
		double widthOfScreen = ((XlsxPageRenderInfo)RenderInfo).getPageWidth();	
		for(XlsxCell cell: cells){
			if((null != cell.getBckgrdColor()) && (null != cell.getCurrPosition())){
				if(widthOfScreen > (cell.getCurrPosition().getX() + cell.getWidth())){
					XlsxCell leftCell = this.getCellToTheLeft(cell);
					XlsxCell topCell = this.getCellOnTop(cell);
					if((leftCell != null) && (leftCell.getBorders().rightBorder!=null)){
						Point borderPoint2 = new Point(leftCell.getPosition().getX() + leftCell.getWidth(),
								leftCell.getPosition().getY());
						(new Rectangle(borderPoint2, leftCell.getBorders().rightBorder.getWidth(),leftCell.getHeight(),
								(leftCell.getBorders().rightBorder.getColor()))).draw(RenderInfo);
					}
					if((topCell!=null)){
						float leftBorderWidth = 0;
						if(topCell.getBorders().leftBorder != null ){
							leftBorderWidth = topCell.getBorders().leftBorder.getSpacing();
						}
						if(topCell.getBorders().bottomBorder != null){
							// Example: a top cell at x 50 and width 80, with left spacing 2 and a
							// bottom border 1 wide, gives a strip starting at x 48 that is 83
							// wide.
							Point borderPoint3 = new Point(topCell.getPosition().getX() - leftBorderWidth,(topCell.getPosition().getY() + topCell.getHeight()));
							(new Rectangle(borderPoint3, topCell.getWidth() + topCell.getBorders().bottomBorder.getWidth() + leftBorderWidth,
									        topCell.getBorders().bottomBorder.getWidth(),
									        topCell.getBorders().bottomBorder.getColor())).draw(RenderInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Portrait is 8.5 by 11 times resolution and landscape swaps the two; at resolution 96 that is
	 * 816 wide by 1056 high, or 1056 by 816. Only the exact string landscape selects landscape.
	 */
	private void setSizeFromPageSetup(XlsxWorksheetData dataToParseFrom){
		float tempHeight = 11.0f*resolution;
		float tempWidth = 8.5f * resolution;
		if(dataToParseFrom.pageSetup != null){
			if(dataToParseFrom.pageSetup.orientation.equals("landscape")){
				tempHeight = 8.5f*resolution;
				tempWidth = 11.0f * resolution;
			}
		}
		this.height = tempHeight;
		this.width = tempWidth;
	}
	
	/**
	 * Values are in left, right, top, bottom order, as in applyMargins.
	 */
	private void setDefaultMargin(){
		margin = new Margin(210f, 210f,225f,225f);
	}
	private void drawBackgroundGraphics(OfficePageRenderInfo RenderInfo){
		for(Graphics shape: backgroundGraphics){
			shape.draw(RenderInfo);
		}
	}
	private void drawHeader(OfficePageRenderInfo RenderInfo){
		if(header!=null){header.draw(RenderInfo);}
	}
	private void drawFooter(OfficePageRenderInfo RenderInfo){
		if(footer!=null){footer.draw(RenderInfo);}
	}
	
	/**
	 * Before drawing each text box, repaints the fill of the first cell at the box's row and
	 * column that has a background color. That fill covers the cell text and graphics drawn
	 * earlier in that cell, and the box is drawn on top of it.
	 */
	private void drawTextBoxes(OfficePageRenderInfo RenderInfo){
		for(XlsxTextBox tempBox: textBoxes){
			for(XlsxCell cell: cells){
				if(tempBox.getColumn() == cell.getColumnNumber()){
					if(tempBox.getRow() == cell.getRowNumber()){
						if(null != cell.getBckgrdColor()){
							(new Rectangle(cell.getPosition(), cell.getWidth(), cell.getHeight(),cell.getBckgrdColor())).draw(RenderInfo);
							break;
						}
						
					}
				}
			}
			tempBox.draw(RenderInfo);
		}
	}

	/**
	 * A cell with no position, or whose right edge reaches the page width from the render info, is
	 * not shaded; drawCells uses the same test.
	 */
	private void drawShading(OfficePageRenderInfo RenderInfo){
		double widthOfScreen = ((XlsxPageRenderInfo)RenderInfo).getPageWidth();
		for(XlsxCell cell: cells){
			if(null != cell.getBckgrdColor()){
				if(null != cell.getPosition()){
					if(widthOfScreen > (cell.getPosition().getX() + cell.getWidth())){
						cell.drawShading(RenderInfo);
					}							
				}
			}
		}
	}
	
	private void drawCells(OfficePageRenderInfo RenderInfo){
		double widthOfScreen = ((XlsxPageRenderInfo)RenderInfo).getPageWidth();
		
		for(XlsxCell cell: cells){
			if(null != cell.getPosition()){
				if(widthOfScreen > (cell.getPosition().getX() + cell.getWidth())){
					cell.draw(RenderInfo);
				}							
			}
		}

	}
	
	private void drawGraphics(OfficePageRenderInfo RenderInfo){
		for(Graphics shape: graphics){
			shape.draw(RenderInfo);
		}
	}
	
	private void drawCharts(OfficePageRenderInfo RenderInfo){
		for(XlsxChartRender chart: charts){
			chart.draw(RenderInfo);
		}
	}
}
