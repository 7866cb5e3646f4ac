/*
 * Lays out one worksheet as printable pages. Each page is a rectangular cell range in pageRanges,
 * with a matching height in pageHeights and width in pageWidths, and createPages turns those into
 * XlsxPage objects stacked vertically. The constructor widens the data extent to cover merged
 * cells, calculateRowAndColumnDefaults fills in column widths, row defaults and margins,
 * calcPageCount builds the ranges and sets pageCount, and createPages reads that count. Without
 * fit-to-page, a page breaks when its content height passes the default page height, but never
 * while a drawing anchor is open. Overflowing text and drawings widen the ranges, and pages wider
 * than xrend.maxColumnRendered columns are split sideways.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.xlsx.parse.XlsxAlignment;
import com.quanelix.office.officex.xlsx.parse.XlsxCellData;
import com.quanelix.office.officex.xlsx.parse.XlsxCol;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;
import com.quanelix.office.officex.xlsx.parse.XlsxMargins;
import com.quanelix.office.officex.xlsx.parse.XlsxRow;
import com.quanelix.office.officex.xlsx.parse.XlsxRun;
import com.quanelix.office.officex.xlsx.parse.XlsxStringItem;
import com.quanelix.office.officex.xlsx.parse.XlsxStyleSheet;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class XlsxWorksheetRender extends XlsxSheetRender   {

	public XlsxRender xrend;
	/**
	 * Same object as the superclass sheetData, held under the worksheet type so worksheet-only
	 * fields are reachable without casts.
	 */
	public XlsxWorksheetData sheetData;

	/**
	 * One range per page in column/row coordinates; a bottom-right X or Y of Integer.MIN_VALUE
	 * marks a page whose end is not yet known, and finishPageRanges fills it in.
	 */
	protected ArrayList<XlsxIntRange> pageRanges;
	protected XlsxStyleSheet styleSheet;
	protected Locale locale;
	/**
	 * Indices into this list are the keys of the status and bottom maps built in layoutPageRanges.
	 */
	public ArrayList<XlsxDrawingAnchorRender> anchorDrawings;
	public XlsxVmlDrawingRender vmlDrawing;
	/**
	 * Parallel to pageRanges: entry i is page i's height including vertical margins, raised to
	 * defaultPageHeight when smaller.
	 */
	public ArrayList<Double> pageHeights;
	/**
	 * Parallel to pageRanges: entry i is page i's width including horizontal margins, raised to
	 * defaultPageWidth when smaller.
	 */
	public ArrayList<Double> pageWidths;
	protected boolean pageWidthGrown;
	protected boolean pageHeightGrown;

	/**
	 * Creates the empty collections; reached only through the public constructor's this() call.
	 */
	private XlsxWorksheetRender() {
		hasBeenSetup = false;
		pageWidthGrown = pageHeightGrown = false;
		anchorDrawings = new ArrayList<>();
		pageRanges = new ArrayList<>();
		pageHeights = new ArrayList<>();
		pageWidths = new ArrayList<>();
	}

	/**
	 * Keeps the shared render context and resolution, then pushes lastDataCol and lastDataRow out
	 * to the bottom-right corner of every merged range, so a merge ending past the last filled
	 * cell still lands on a page; a merge ending at column 12 raises a lastDataCol of 8 to 12.
	 */
	public XlsxWorksheetRender( XlsxWorksheetData theSheetData, int sheetIndex, double defaultPageWidth, double defaultPageHeight, XlsxRender xrend) {
		this();
		this.xrend = xrend;
		sheetIndexRef = sheetIndex;
		numberProcessor = new XlsxNumberProcessor( this.xrend.locale );
		super.resolution = this.xrend.getResolution();
		super.sheetData = theSheetData;
		this.sheetData = (XlsxWorksheetData) super.sheetData;
		styleSheet = this.xrend.parsedDocument.styleSheet;
		if (!this.sheetData.mergeCells.isEmpty() ) {
			// The widening below takes a maximum, so its result does not depend on this sort
			// order.
			this.sheetData.mergeCells.sort(XlsxIntRange.descendingComparator() );
			for (Iterator<XlsxIntRange> it = this.sheetData.mergeCells.iterator(); it.hasNext() ; ) {
				XlsxIntRange range = it.next();
				this.sheetData.lastDataCol = (int) Math.max(range.getBottomRight().getX(), this.sheetData.lastDataCol );
				this.sheetData.lastDataRow = (int) Math.max(range.getBottomRight().getY(), this.sheetData.lastDataRow );
			}
		}
		// Conditional formatting rules are sorted once here, and only when any exist.
		if (!this.sheetData.confmts.rulesIsEmpty() ) {
			this.sheetData.confmts.sort();
		}
		setStartingPageDimensions(defaultPageWidth, defaultPageHeight );
	}	
	
	/**
	 * Returns one XlsxPage per counted page, each placed below the pages before it. A pageCount of
	 * zero returns an empty list before any header/footer renderer is built.
	 */
	public ArrayList<XlsxPage> createPages() throws InterruptedException {

		if (pageCount == 0)  {
			return new ArrayList<XlsxPage>();
		}
		
		ArrayList<XlsxPage> returnList = new ArrayList<XlsxPage>(pageCount);

		// The header/footer renderer is built once per sheet and given the page count, but only
		// when the sheet has a header/footer that can be rendered.
		if (sheetData.headerFooter != null && sheetData.headerFooter.canBeRendered() ) {
			hfRender = new XlsxHeaderFooterRender( sheetData.headerFooter, hfDrawing, pageCount, resolution );
		}
		
		
		for(int p=0; p < pageCount; p++) {
			// Checked once per page so a long sheet can be cancelled; pages already built are
			// dropped with the exception.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}

			XlsxPage curPage = new XlsxPage(this, p);
			Point contentTopLeft = new Point(0,0);
			Point pageTopLeft = new Point(0,0);
			// Offsets are summed over every earlier page. contentTopLeft.y adds each page's height
			// less its vertical margins, so two earlier pages of 800 with 100 of margins each give
			// 1400. pageTopLeft.y adds the full heights (1600), and its x grows by each earlier
			// page's left margin.
			for(XlsxPage existingPage : returnList) {
				contentTopLeft.addRel(0f, existingPage.getHeight() - existingPage.margin.verticalMarginTotal() );
				pageTopLeft.addRel(existingPage.margin.left, existingPage.getHeight() );
			}
			curPage.contentTopLeft = contentTopLeft;
			curPage.pageTopLeft = pageTopLeft;
			returnList.add(curPage);
		}

		return returnList;
	}
	
	/**
	 * Sizes every explicit column and the default column from the widest digit of the normal
	 * style's font. It also sets the default row and, when the sheet had none, default margins.
	 * calcPageCount and layoutPageRanges read pageMargins without a null check, so this must run
	 * first.
	 */
	public void calculateRowAndColumnDefaults() throws InterruptedException {

		FontMetrics stdMetrics = xrend.styleRender.fonts[styleSheet.normalStyle.fontId].metrics();

		//NUMERICS
		int[] numerics = new int[10];
		numerics[0] = stdMetrics.charWidth('0');
		numerics[1] = stdMetrics.charWidth('1');
		numerics[2] = stdMetrics.charWidth('2');
		numerics[3] = stdMetrics.charWidth('3');
		numerics[4] = stdMetrics.charWidth('4');
		numerics[5] = stdMetrics.charWidth('5');
		numerics[6] = stdMetrics.charWidth('6');
		numerics[7] = stdMetrics.charWidth('7');
		numerics[8] = stdMetrics.charWidth('8');
		numerics[9] = stdMetrics.charWidth('9');

		// After sorting, the last element is taken as the widest digit width, and column widths
		// are computed in that unit.
		OfficeHelper.sort(numerics, 0, numerics.length-1);
		int largestDigitPixelWidth = numerics[numerics.length-1];

		// An explicit default width in characters overrides the base column width.
		double defaultColumnWidth = sheetData.baseColWidth;
		if (sheetData.defaultColCharacters != null) {
			defaultColumnWidth = sheetData.defaultColCharacters;
		}
		XlsxCol defaultCol = new XlsxCol(largestDigitPixelWidth, defaultColumnWidth);
		sheetData.cols.setDefaultVal(defaultCol );
		// Each defined column is resized from the default column's width and the same digit width.
		sheetData.cols.forEach( (col) -> col.calculateWidth(defaultCol.getWidth(), largestDigitPixelWidth  ) );

		sheetData.rows.setDefaultVal(  new XlsxRow( sheetData.defaultRowHeight ) ); 

		if (sheetData.pageMargins == null) {
			sheetData.pageMargins = XlsxMargins.getDefaults( resolution );
		}
		return;

	}

	/**
	 * Despite the name, scans the given row's columns from lastColWContent down to 1 and returns
	 * the rightmost column whose cell contains text. When none does, it returns lastColWContent
	 * unchanged, so callers must still check that a cell exists there.
	 */
	private int findLastTextRow(int row, int lastColWContent) {
		for (int c=lastColWContent; c >= 1; c-- ) {
			if (sheetData.cells.containsKey(row, c) ) {
				XlsxCellData cell = sheetData.cells.get(row, c);
				if (cell.containsText() ) {
					return	c; 
				}

			}
		}
		return lastColWContent;
	}
	
	/**
	 * Splits each run's text on newlines and concatenates the pieces, so text that spans two runs
	 * comes back as two entries. Runs with null text add nothing, and String.split drops trailing
	 * empty pieces.
	 */
	private ArrayList<String> getCellLines(int row, int col) {
		XlsxStringItem item = getCellStringItem(row, col);
		ArrayList<String> returnLines = new ArrayList<>();
		for (XlsxRun run : item.runs ) {
			if (run.text == null) continue;
			String[] parts = run.text.split("\n");
			returnLines.addAll( Arrays.asList(parts ) );
		}
		return returnLines;
	}

	/**
	 * Resolves a cell to its rich string. Type "str" wraps the cell value directly, type "s"
	 * parses the value as an index into the shared strings, and any other type yields an empty
	 * item. A shared-string value that is not an integer throws NumberFormatException.
	 */
	private XlsxStringItem getCellStringItem(int row, int col) {
		XlsxStringItem item = new XlsxStringItem("");
		String type = sheetData.cells.get(row, col).type;
		if (type.equals("str") ) {
			item = new XlsxStringItem( sheetData.cells.get(row, col).value );
		}
		else if (type.equals("s") ){
			item = xrend.parsedDocument.sharedStringsData.strs.get(  Integer.parseInt(   sheetData.cells.get(row, col).value )   );
		}
		return item;
		
	}
	
	/**
	 * Builds pageRanges, pageHeights and pageWidths, then sets pageCount to the number of ranges.
	 * A print area seeds the first range when it is present and enabled for this sheet in
	 * xrend.printAreaSheetArray. Fit-to-page slices that range into equal row bands; otherwise
	 * layoutPageRanges paginates by height.
	 */
	public void calcPageCount() {

		int startCol = 1, lastColWContents = sheetData.lastDataCol, startRow = 1, lastRowWContents = sheetData.lastDataRow;

		//Check if there's a print area defined
		if ( (xrend.printAreaSheetArray[sheetIndexRef] ) && (sheetData.printArea != null ) ) {
			startCol = (int) sheetData.printArea.getTopLeft().getX();
			lastColWContents = (int) sheetData.printArea.getBottomRight().getX();
			startRow = (int) sheetData.printArea.getTopLeft().getY();
			lastRowWContents = (int) sheetData.printArea.getBottomRight().getY();
			pageRanges.add( sheetData.printArea.clone() );
		}

		//If there's no actual data, there are no pages to render
		if ( (sheetData.lastRow < 0) && (sheetData.lastCol < 0) ) {
			pageCount = 0;
			return;
		}
		
		if (sheetData.fitToPage) {
			// These bounds matter only when no print area range was seeded, since a seeded range
			// is used as it stands below.
			if (sheetData.dimension != null ) {
				startCol = 1;
				lastColWContents = OfficeHelper.layer( new Integer[] { (int) sheetData.dimension.getBottomRight().getX(), sheetData.lastDataCol } );
				startRow = 1;
				lastRowWContents = OfficeHelper.layer( new Integer[] { (int) sheetData.dimension.getBottomRight().getY(), sheetData.lastDataRow } );
			}
			
			if (pageRanges.isEmpty() ) {
				//sets the initial range to start the shared processing
				pageRanges.add( new XlsxIntRange(new Point(startCol, startRow), new Point(lastColWContents , lastRowWContents)));
			}
			
			// The range is split into yPageNumber bands only when a print area is in use for this
			// sheet; otherwise it becomes one page.
			int numPages = 1;
			if (sheetData.pageSetup.yPageNumber != 0 && xrend.printAreaSheetArray[sheetIndexRef] ) {
				numPages = sheetData.pageSetup.yPageNumber;
			}

			int startC = (int) pageRanges.get(0).getTopLeft().getX();
			int endC = (int) pageRanges.get(0).getBottomRight().getX();
			int startR = (int) pageRanges.get(0).getTopLeft().getY();
			int fullRowSpan = (int) pageRanges.get(0).getBottomRight().getY() - startR;
			// Bands are ceil(span / numPages) rows tall, and each starts one row after the
			// previous band ends. Rows 1 to 101 on three pages give a span of 100 and bands of 34,
			// covering rows 1-35, 36-69 and 70-103, so the last band can run past the data.
			int rangeRowSpan = (int)Math.ceil( (double)fullRowSpan/numPages );
			
			pageRanges.clear();
			pageRanges.add(  new XlsxIntRange(new Point(startC, startR), new Point(endC, startR + rangeRowSpan) ) );
			for(int p=2; p <= numPages; p++) {
				pageRanges.add(  new XlsxIntRange(new Point(startC, pageRanges.get(p-2).getBottomRight().getY() +1), new Point(endC, startR + rangeRowSpan*p) ) );
			}

			
			//add page dimensions
			for (Iterator<XlsxIntRange> it = pageRanges.iterator(); it.hasNext() ; ) {
				XlsxIntRange range = it.next();
				
				double pageHeight = 0;
				double pageWidth = 0;
				// Hidden rows and columns add nothing, and each size includes the margins.
				for (int r=(int)range.getTopLeft().getY(); r <= range.getBottomRight().getY(); r++) {
					XlsxRow row = sheetData.rows.get(r);
					if (row.hidden) continue;
					pageHeight += row.height;
				}
				pageHeight = Math.max(pageHeight + sheetData.pageMargins.verticalMarginTotal(), defaultPageHeight );
				pageHeights.add(pageHeight);

				for (int c=(int)range.getTopLeft().getX(); c <= range.getBottomRight().getX(); c++) {
					XlsxCol col = sheetData.cols.get(c);
					if (col.hidden) continue;
					pageWidth += col.getWidth();
				}
				pageWidth = Math.max(pageWidth + sheetData.pageMargins.horizontalMarginTotal(), defaultPageWidth );
				pageWidths.add(pageWidth);
			}
		}
		else {
			layoutPageRanges();
		}

		pageCount = pageRanges.size();
		return;
	}

	/**
	 * Walks the rows top to bottom, adding visible row heights. A page closes when the running
	 * height passes the default content height and no drawing anchor is open, and every page keeps
	 * the same starting column. Column ends grow for drawings and overflowing text, and wide pages
	 * are split into extra column ranges. After the last row, default-height rows are appended to
	 * the final page until every anchor is complete.
	 */
	private void layoutPageRanges() {


			int startCol, lastColWContents, startRow, lastRowWContents;
			
			// With no print area, each end is the last row or column that fits on one default
			// page, or lastRow/lastCol when all of them fit. Each end is then raised to
			// lastDataRow or lastDataCol so no data is cut off.
			if (pageRanges.isEmpty() ) {
				//There's no print area defined, so the dimensions we were able to find will be a starting point

				//First, see how many rows we can get onto the default page height
				lastRowWContents = sheetData.lastRow;
				float defaultPageContentHeight = defaultPageHeight - sheetData.pageMargins.verticalMarginTotal() ;
				double currentContentHeight = 0;
				for (int r=0; r < sheetData.rows.size(); r++) {
					XlsxRow row = sheetData.rows.get(r);
					if (row.hidden) continue;
					currentContentHeight += row.height;
					// On the first overflow the previous row is the last that fits, and setting r
					// to the size ends the loop.
					if (currentContentHeight > defaultPageContentHeight) { 
						lastRowWContents = r - 1;
						r = sheetData.rows.size();
					}
				}
				
				//Now, see how many cols we can get onto the default page width
				lastColWContents = sheetData.lastCol;
				float defaultPageContentWidth = defaultPageWidth - sheetData.pageMargins.horizontalMarginTotal() ;
				double currentContentWidth = 0;
				// Unlike the row scan, hidden columns are counted here.
				for (int c=0; c < sheetData.lastCol; c++) {
					currentContentWidth += sheetData.cols.get(c).getWidth();
					if (currentContentWidth > defaultPageContentWidth) { 
						lastColWContents = c - 1;
						c = sheetData.lastCol;
					}
				}
				startCol = 1;
				startRow = 1;
				lastColWContents = Math.max(lastColWContents, sheetData.lastDataCol);
				lastRowWContents = Math.max(lastRowWContents, sheetData.lastDataRow);
			}
			else {
				startCol = (int) pageRanges.get(0).getTopLeft().getX();
				lastColWContents = (int) pageRanges.get(0).getBottomRight().getX();
				startRow = (int) pageRanges.get(0).getTopLeft().getY();
				lastRowWContents = (int) pageRanges.get(0).getBottomRight().getY();
			}

			int pageRangeStart = startRow;
			
			pageRanges.clear();
			// Each new page starts as a range whose bottom-right is Integer.MIN_VALUE on both
			// axes, meaning its end is still open.
			pageRanges.add( new XlsxIntRange(new Point(startCol, pageRangeStart), new Point(Integer.MIN_VALUE, Integer.MIN_VALUE  ) ) );

			int rowIndex = pageRangeStart;
			double pageContentHeight = defaultPageHeight - sheetData.pageMargins.verticalMarginTotal() ;
			double currentContentHeight = 0;
			int maxColList = 0;
			// pageFillHeight is the height of all closed pages, so pageFillHeight plus
			// currentContentHeight gives the sheet position used to track one-cell and absolute
			// anchors.
			double pageFillHeight = 0;
			
			// Each anchor index moves from NOT_STARTED to OPEN to COMPLETE. anchorBottoms uses
			// Double.MIN_VALUE as a not-yet-measured marker, compared with ==.
			HashMap<Integer, OfficeHelper.Indicator> anchorStatus = new HashMap<Integer, OfficeHelper.Indicator>(anchorDrawings.size() );
			HashMap<Integer, Double> anchorBottoms = new HashMap<>(anchorDrawings.size() );
			for (int a = 0; a < anchorDrawings.size() ; a++) {
				anchorStatus.put(a, OfficeHelper.Indicator.NOT_STARTED);
				anchorBottoms.put(a, Double.MIN_VALUE);
			}
			
			boolean allAnchorsClosed = true;
			// The bound is re-read on each pass, so anchors that end lower extend the walk.
			for(; rowIndex < lastRowWContents; rowIndex++ ) {
				XlsxRow row = sheetData.rows.get(rowIndex);
				if (row.hidden) continue;
				ArrayList<Integer> anchors = collectAnchorsForRow( anchorStatus, anchorBottoms, rowIndex, pageFillHeight, currentContentHeight, row.height);
				Point anchorEndPoint = findAnchorEndPoint(anchors, lastColWContents, lastRowWContents );
				// Anchors that begin on this row can push the page's column and row ends outward,
				// never inward.
				lastColWContents = Math.max( (int) anchorEndPoint.getX(), lastColWContents);
				lastRowWContents = Math.max( (int) anchorEndPoint.getY(), lastRowWContents);
				
				maxColList = Math.max( (int) anchorEndPoint.getX(), maxColList );

				// This is ANDed into the value computed at the end of the previous row, so a page
				// cannot break on a row where an anchor was open before or after this row's
				// update.
				for(OfficeHelper.Indicator status : anchorStatus.values() ) {
					allAnchorsClosed = allAnchorsClosed && (status != OfficeHelper.Indicator.OPEN);
				}

				currentContentHeight += row.height;
				boolean breakOnHeight = (currentContentHeight > pageContentHeight);
				int colEndNext = widenForText(rowIndex, lastColWContents );
				lastColWContents = colEndNext;
				maxColList = Math.max( colEndNext, maxColList);
				
				// The overflowing row moves to the next page: the page being closed ends at
				// rowIndex - 1, and the new page starts with that row's height.
				if ( breakOnHeight &&  (allAnchorsClosed) ) {
					// When an open anchor let a page run past the limit, the height actually used
					// is kept. Content of 700 and 820 used before this row adds 820.
					pageFillHeight += Math.max(pageContentHeight, currentContentHeight - row.height);
					// Column splitting runs before finishPageRanges so the extra column ranges are
					// closed with the same end row and height.
					splitRangesByColumn(maxColList);
					finishPageRanges(rowIndex - 1, colEndNext, currentContentHeight - row.height );
					// maxColList restarts because each page works out its own column splits.
					maxColList = 0;
					currentContentHeight = row.height;
					pageRanges.add( new XlsxIntRange(new Point(startCol, rowIndex), new Point(Integer.MIN_VALUE, Integer.MIN_VALUE  ) ) );
				}
				allAnchorsClosed = true;
				for(OfficeHelper.Indicator anchorState : anchorStatus.values() ) {
					allAnchorsClosed = allAnchorsClosed && (anchorState != OfficeHelper.Indicator.OPEN);
				}
			}

			// The row at lastRowWContents is handled after the loop and ends the last page.
			XlsxRow finalRow = sheetData.rows.get(rowIndex);
			ArrayList<Integer> endAnchors = collectAnchorsForRow( anchorStatus, anchorBottoms, rowIndex, pageFillHeight, currentContentHeight, finalRow.height);
			Point anchorEndPoint = findAnchorEndPoint(endAnchors, lastColWContents, lastRowWContents );
			lastColWContents = Math.max( (int) anchorEndPoint.getX(), lastColWContents);
			lastRowWContents = Math.max( (int) anchorEndPoint.getY(), lastRowWContents);

			// Here an anchor that never started also counts as unfinished, so the extension below
			// runs until every anchor reaches COMPLETE.
			allAnchorsClosed = true;
			for(OfficeHelper.Indicator anchorState : anchorStatus.values() ) {
				allAnchorsClosed = allAnchorsClosed && (anchorState == OfficeHelper.Indicator.COMPLETE);
			}

			int colEndLast = widenForText(rowIndex, lastColWContents);
			splitRangesByColumn(Math.max(colEndLast, maxColList));

			//Finish out the current page
			finishPageRanges(rowIndex, colEndLast, currentContentHeight);

		//use the drawings to extend the last row until every anchor is complete
		while ( !allAnchorsClosed) {

			// Each extra row has the default height and extends only the last range. The height
			// and width already stored for that range are overwritten, not appended.
			rowIndex++;
			currentContentHeight += sheetData.defaultRowHeight;
			ArrayList<Integer> lateAnchors = collectAnchorsForRow( anchorStatus, anchorBottoms, rowIndex, pageFillHeight, currentContentHeight, sheetData.defaultRowHeight);
			pageHeights.set(pageHeights.size() -1, Math.max(defaultPageHeight, currentContentHeight + sheetData.pageMargins.verticalMarginTotal() ));
			pageRanges.get( pageRanges.size()  - 1 ).getBottomRight().setY(rowIndex);
			//a drawing that starts below the cells widens the page to its end column
			XlsxIntRange lastRange = pageRanges.get( pageRanges.size()  - 1 );
			lastRange.getBottomRight().setX( findAnchorEndPoint(lateAnchors, (int) lastRange.getBottomRight().getX(), rowIndex).getX() );
			pageWidths.set(pageWidths.size() -1, Math.max(defaultPageWidth, getRangeWidth(lastRange) + sheetData.pageMargins.horizontalMarginTotal() ));

			allAnchorsClosed = true;
			for(OfficeHelper.Indicator anchorState : anchorStatus.values() ) {
				allAnchorsClosed = allAnchorsClosed && (anchorState == OfficeHelper.Indicator.COMPLETE );
			}
			
		}
		
		return;
	}

	/**
	 * Advances each anchor's state for one row and returns the indices that became OPEN on it. The
	 * state is read once at the start, so an anchor moves at most one step per call, and one that
	 * opens on a row can only complete on a later call. Two-cell anchors follow stRow and endRow.
	 * One-cell anchors open at stRow and complete once the running height passes their measured
	 * top plus their height. Any other type opens and closes by absolute offset and height.
	 */
	private ArrayList<Integer> collectAnchorsForRow(
			HashMap<Integer, OfficeHelper.Indicator> anchorStatus, HashMap<Integer, Double> anchorBottoms, int rowIndex, double pageFillHeight, 
			double currentContentHeight, double currentRowHeight) {
		ArrayList<Integer> returnList = new ArrayList<>(anchorStatus.size() );
		for (int a = 0; a < anchorDrawings.size(); a++ ) {

			OfficeHelper.Indicator aStatus = anchorStatus.get( a );
			if (aStatus == OfficeHelper.Indicator.COMPLETE ) continue;
			// An absolute anchor has no rows to wait for, so it never holds the page open.
			if (!(anchorDrawings.get(a) instanceof XlsxTwoCellAnchorRender)) {
				anchorStatus.replace(a, OfficeHelper.Indicator.COMPLETE );
				continue;
			}
			XlsxTwoCellAnchorRender anchor = (XlsxTwoCellAnchorRender) anchorDrawings.get(a);

			if (anchor.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.TWO_CELL) {
				if (aStatus == OfficeHelper.Indicator.NOT_STARTED )  {
					if (anchor.anchor.stRow <= rowIndex) {
						returnList.add(a);
						anchorStatus.replace(a, OfficeHelper.Indicator.OPEN );
					}
				}
				if (aStatus == OfficeHelper.Indicator.OPEN ) {
					if (anchor.anchor.endRow <= rowIndex)  {
						anchorStatus.replace(a, OfficeHelper.Indicator.COMPLETE );
					}
				}
			}
			else if (anchor.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.ONE_CELL) {
				if (aStatus == OfficeHelper.Indicator.NOT_STARTED )  {
					if (anchor.anchor.stRow <= rowIndex) {
						returnList.add(a);
						anchorStatus.replace(a, OfficeHelper.Indicator.OPEN );
					}
				}
				if (aStatus == OfficeHelper.Indicator.OPEN )  {
					// The top is measured on the call after the anchor opens, as pageFillHeight +
					// currentContentHeight + stRowOffset. With no fill, 300 of content, an offset
					// of 10 and a height of 200, the anchor completes on the first row where fill,
					// content and row height together exceed 510.
					if (anchorBottoms.get(a) == Double.MIN_VALUE) {
						anchorBottoms.replace(a, pageFillHeight + currentContentHeight + anchor.anchor.stRowOffset);
					}
				}
				if (aStatus == OfficeHelper.Indicator.OPEN )  {
					if (((pageFillHeight + currentContentHeight + currentRowHeight ) >  anchorBottoms.get(a) + anchor.getAbsoluteExtents().getY() ) ) {
						anchorStatus.replace(a, OfficeHelper.Indicator.COMPLETE );
					}
				}
			}
			else {
				// These anchors open once the bottom of this row passes their absolute top, and
				// complete once the content above this row reaches their absolute bottom.
				if (aStatus == OfficeHelper.Indicator.NOT_STARTED )  {
					if (((pageFillHeight + currentContentHeight + currentRowHeight ) >  anchor.getAbsoluteOffset().getY() ) ) {
						returnList.add(a);
						anchorStatus.replace(a, OfficeHelper.Indicator.OPEN );
					}
				}
				if (aStatus == OfficeHelper.Indicator.OPEN ) {
					if (anchor.getAbsoluteOffset().getY() + anchor.getAbsoluteExtents().getY() <= pageFillHeight + currentContentHeight  ) {
						anchorStatus.replace(a, OfficeHelper.Indicator.COMPLETE );
					}
				}
			}
		}
		return returnList;
	}

	/**
	 * Sums visible column widths across the range inclusively; columns 3 to 5 are fetched as
	 * getAll(3, 3).
	 */
	private double getRangeWidth(XlsxIntRange xlsxIntRange) {
		int startC = (int)xlsxIntRange.getTopLeft().getX();
		int endC = (int)xlsxIntRange.getBottomRight().getX();
		
		double totalWidth = 0;
		List<XlsxCol> colList = sheetData.cols.getAll(startC, endC-startC+1 );
		for(XlsxCol col : colList) {
			if (col.hidden) continue;
			totalWidth += col.getWidth(); 
		}
		return totalWidth;
	}

	/**
	 * Returns the end column needed so the rightmost text in the row can spill right onto the
	 * page. Only non-numeric text that does not wrap is measured, and centred text counts half its
	 * width because it spreads to both sides. When the spill passes currentColRangeEnd,
	 * sheetData.lastDataCol is raised and returned, which also affects later rows.
	 */
	private int widenForText(int rowIndex, int currentColRangeEnd) {
		int returnCol = currentColRangeEnd;
		int colWithText = findLastTextRow(rowIndex, currentColRangeEnd );
		// No text was found and no cell sits at the end column, so there is nothing to measure.
		if (!sheetData.cells.containsKey(rowIndex, colWithText) ) {
			return returnCol;
		}
		XlsxCellData cell = sheetData.cells.get(rowIndex, colWithText );
		boolean textInCell = cell.containsText() && !cell.type.equals("n") ;
		XlsxAlignment alignment = xrend.styleRender.alignmentForPageWidening( sheetData.cols.get(colWithText).style, sheetData.rows.get(rowIndex).style, cell.style );
		boolean wraps = alignment.wrapText;
		boolean isCentered = alignment.horizontal.equalsIgnoreCase("center");
		
		if ((textInCell) && (!wraps) ) {
			int chars = 0;
			// At most 1024 characters are measured in total across all runs and lines, which
			// bounds the cost of very long strings.
			int LINE_LIMIT = 1024;
			double maxLineWidth = 0;
			double currentLineWidth = 0;

			XlsxStringItem item = getCellStringItem(rowIndex, colWithText );

			XlsxFontRender baseFont = xrend.styleRender.getFont( sheetData.cols.get(colWithText).style, sheetData.rows.get(rowIndex).style, cell.style );
			for(XlsxRun run : item.runs ) {
				if( (run.text == null) || (run.text.isEmpty()) ) continue;
				if (chars >= LINE_LIMIT ) continue;
				FontMetrics textMetrics;
				if (run.rPr != null) {
					XlsxFontRender runFontRender = new XlsxFontRender(run.rPr, xrend.styleRender, resolution);
					textMetrics = runFontRender.metrics();
				}
				else {
					textMetrics = baseFont.metrics();
				}
				// Every line of the whole cell is measured with this run's font, and the widest
				// result over all runs is kept.
				ArrayList<String> lines = getCellLines(rowIndex, colWithText);
				for (String line : lines ) {
					currentLineWidth = 0;
					if (chars >= LINE_LIMIT ) continue;
					for (char c : line.toCharArray() ) {
						if (chars < LINE_LIMIT ) {
							chars ++;
							currentLineWidth += textMetrics.charWidth(c);		
						}
					}
					maxLineWidth = Math.max(maxLineWidth, currentLineWidth);
				}
			}					

			if (isCentered) {
				maxLineWidth = maxLineWidth / 2.0; 
			}
			// Columns to the right are added until they cover the text. With 64-wide columns and a
			// 150-wide line, 64 and then 128 fall short and 192 covers it, so span is 2.
			double spannedWidth = sheetData.cols.get(colWithText).getWidth();
			int span = 0;
			while (spannedWidth < maxLineWidth )  {
				span ++;
				spannedWidth += sheetData.cols.get(colWithText + span ).getWidth();	
			}
			if (colWithText + span > currentColRangeEnd) {
				sheetData.lastDataCol = Math.max(sheetData.lastDataCol, colWithText + span);
				returnCol = sheetData.lastDataCol;
			}
		}
		return returnCol;
	}

	/**
	 * Returns the furthest column and row the given anchors reach, never less than the ends passed
	 * in. Two-cell and one-cell anchors give their end cell directly. Other two-cell renders
	 * convert their absolute end position into cells: they sum columns 1 to lastCol and rows 1 to
	 * lastRow, then add one more at a time until the sum reaches the end. Entries that are not
	 * XlsxTwoCellAnchorRender are ignored.
	 */
	private Point findAnchorEndPoint(ArrayList<Integer> anchorList, int lastColWContents, int lastRowWContents ) {

		if (anchorList.isEmpty() ) {
			return new Point(lastColWContents, lastRowWContents);
		}

		int lastCol = lastColWContents;
		int lastRow = lastRowWContents;
		
		for (Integer a : anchorList ) {
			XlsxDrawingAnchorRender renderAnchor = anchorDrawings.get(a);
			if (renderAnchor instanceof XlsxTwoCellAnchorRender) {
				XlsxTwoCellAnchorRender anchor = (XlsxTwoCellAnchorRender) renderAnchor;
				if (anchor.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.TWO_CELL || anchor.anchor.twoCellType == XlsxTwoCellAnchor.AnchorType.ONE_CELL )  {
					lastCol = Math.max(lastCol, anchor.anchor.endCol );
					lastRow = Math.max(lastRow, anchor.anchor.endRow );
				}
				else {
					double anchorEndX = (anchor.getAbsoluteOffset().getX() + anchor.getAbsoluteExtents().getX());
					double anchorEndY = ((anchor.getAbsoluteOffset().getY() + anchor.getAbsoluteExtents().getY()));

					double colWidth = 0;

					List<XlsxCol> colList = sheetData.cols.getAll(1, lastCol);
					for(XlsxCol col : colList) {
						colWidth += col.getWidth(); 
					}

					double rowHeight = 0;
					List<XlsxRow> rowList = sheetData.rows.getAll(1, lastRow);
					for(XlsxRow row : rowList) {
						rowHeight += row.height; 
					}
					while (anchorEndX > colWidth ) {
						lastCol = lastCol + 1;
						colWidth += sheetData.cols.get(lastCol).getWidth();
					}
					while (anchorEndY > rowHeight ) {
						lastRow = lastRow + 1;
						rowHeight += sheetData.rows.get(lastRow).height;
					}

				}
			}
		}
		return new Point(lastCol, lastRow);
	}

	/**
	 * When a page needs more than xrend.maxColumnRendered columns, the current page's open column
	 * end is capped at that limit. Then ceil(maxColList / limit) - 1 more ranges are added beside
	 * it, on the same starting row with open row ends. A limit of 10 and 25 columns gives a
	 * pageQty of 3 and added ranges over columns 10 to 20 and 20 to 25.
	 */
	private void splitRangesByColumn(int maxColList) {
		if ( ((maxColList - (xrend.maxColumnRendered ))  > 0)) {
			if ( pageRanges.get(pageRanges.size() -1 ).getBottomRight().getX() ==  Integer.MIN_VALUE) {
				pageRanges.get(pageRanges.size() -1 ).getBottomRight().setX( (float) xrend.maxColumnRendered );
			}
			int pageQty = (int) Math.ceil((double) maxColList / xrend.maxColumnRendered);
			float ulR = pageRanges.get(pageRanges.size() -1 ).getTopLeft().getY();
			for(int h=1; h < pageQty; h++) {
				int ulC = xrend.maxColumnRendered * h ;
				int brC = Math.min( xrend.maxColumnRendered * (h+1) , maxColList );
				XlsxIntRange page = new XlsxIntRange( new Point(ulC, ulR), new Point(brC, Integer.MIN_VALUE )	);
				pageRanges.add(page);
			}

		}
	}
	
	/**
	 * Closes every range still holding an Integer.MIN_VALUE end, using the given row and column,
	 * and appends its page height and width, so pageHeights and pageWidths stay in step with
	 * pageRanges. Ranges closed together share the same content height. Each range is counted
	 * once, since its markers are replaced.
	 */
	private void finishPageRanges(int rowEndPage, int colEndPage, double currentContentHeight) {
		
		for (Iterator<XlsxIntRange> it = pageRanges.iterator(); it.hasNext() ; ) {
			XlsxIntRange range = it.next();
			boolean containsEndTags = false;
			if (range.getBottomRight().getY() == Integer.MIN_VALUE ) {
				containsEndTags = true;
				range.getBottomRight().setY(rowEndPage);
			}
			if (range.getBottomRight().getX() == Integer.MIN_VALUE ) {
				containsEndTags = true;
				range.getBottomRight().setX(colEndPage);
			}
			if (containsEndTags ) {
				pageHeights.add(Math.max(defaultPageHeight, currentContentHeight + sheetData.pageMargins.verticalMarginTotal() ));
				pageWidths.add(Math.max(defaultPageWidth, getRangeWidth(range) + sheetData.pageMargins.horizontalMarginTotal()  ));
			}
		}


	}
	
}
