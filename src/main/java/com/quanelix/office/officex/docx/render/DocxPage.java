package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.section.DocxColumnData;
import com.quanelix.office.officex.docx.parse.section.DocxSection;
import com.quanelix.office.officex.docx.parse.section.DocxSectionData;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Border;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The <code>DocxPage</code> class contains all the elements inside a page of
 * the document. The page is divided into three sections, the Header, the Main
 * Text and the Footer. The header contents appears at the top of the page, the
 * footer contents appears at the bottom of the page, and the main contents
 * appears in between the header and footer.
 */
public class DocxPage extends DocxContainer {

	/**
	 * list of all graphics contained within a page. Used to check whether
	 * graphics can be drawn or not
	 */
	public ArrayList<Graphics> allGraphics = new ArrayList<Graphics>();

	/**
	 * The header content
	 */
	public DocxHeader header;
	/**
	 * The footer content
	 */
	public DocxFooter footer;

	/** Set when the page holds a NUMPAGES field, so drawing needs the total page count. */
	public boolean hasNumPagesField;

	/** Footnotes of the page, stacked upward from the bottom of the text area. */
	private ArrayList<DocxFootnote> footnotes = new ArrayList<DocxFootnote>();

	/** The footnotes' content heights plus 12 points of separator space, or 0 without footnotes. */
	public float getFootnotesHeight() {
		if (footnotes.isEmpty())
			return 0;
		float h = OfficeHelper.pointsToPixF(12, getRender().getResolution());
		for (DocxFootnote f : footnotes)
			h += f.calcContentHeight();
		return h;
	}

	/**
	 * Places the laid-out footnote at the bottom of the text area, moves the earlier footnotes up
	 * by its height, and raises the bottom margin barrier so body text stays above them.
	 */
	public void addFootnote(DocxFootnote footnote) throws InterruptedException {
		float before = getFootnotesHeight();
		float h = footnote.calcContentHeight();
		// bottom of the text area without any footnotes
		float areaBottom = getBottom() + before;
		for (DocxFootnote f : footnotes)
			f.move(new Point(0, -h));
		footnote.move(new Point(getMargins().getLeft(), areaBottom - h));
		footnotes.add(footnote);
		Barrier bottom = getBarrier(Barrier.Type.BOTTOMMARGIN);
		if (bottom != null) {
			Point p = bottom.getPosition();
			bottom.setPosition(new Point(p.getX(), p.getY() - (getFootnotesHeight() - before)));
		}
	}

	/** Draws the footnotes and a short separator rule above them. */
	private void drawFootnotes(OfficePageRenderInfo ri) throws InterruptedException {
		if (footnotes.isEmpty())
			return;
		float sepY = getBottom() + OfficeHelper.pointsToPixF(6, getRender().getResolution());
		Point start = new Point(getMargins().getLeft(), sepY);
		new Line(start, start.addCopy(OfficeHelper.pointsToPixF(144, getRender().getResolution()), 0),
				new Color(java.awt.Color.black)).draw(ri);
		for (DocxFootnote f : footnotes)
			f.draw(ri);
	}

	/**list of <code>DocxColumn</code> objects in the page*/
	public ArrayList<DocxColumn> columns = new ArrayList<DocxColumn>();
	/**number of columns in the page*/
	private int numColumn;
	/**
	 * Sets the header content
	 * 
	 * @param hr
	 *            The header content
	 */
	public void setHeader(DocxHeader hr) {
		header = hr;
	}

	/**
	 * Gets the header of the page.
	 * 
	 * @return header
	 */
	public DocxHeader getHeader() {
		return header;
	}

	/**
	 * Gets the number of columns in the page
	 * 
	 * @return numColumn
	 */
	public int getNumColumn() {
		return numColumn;
	}

	/**
	 * sets the number of columns in the page
	 * 
	 * @param numColumn
	 */
	public void setNumColumn(int numColumn) {
		this.numColumn = numColumn;
	}

	/**
	 * Tells whether dividers should be added between columns.
	 * 
	 * @return true if dividers are needed, otherwise false
	 */
	public boolean isDividers() {
		return dividers;
	}

	/**
	 * Sets whether dividers should be added between columns or not.
	 * 
	 * @param dividers
	 *            true if dividers are needed, otherwise false.
	 */
	public void setDividers(boolean dividers) {
		this.dividers = dividers;
	}

	/** specifies whether dividers should be drawn between columns or not */
	private boolean dividers = false;

	/**
	 * Sets the footer content
	 * 
	 * @param fr
	 *            The footer content
	 */
	public void setFooter(DocxFooter fr) {
		footer = fr;
	}

	/**
	 * Gets the footer of the page.
	 * 
	 * @return footer
	 */
	public DocxFooter getFooter() {
		return footer;
	}

	/**
	 * Checks whether the page has multiple columns or not.
	 * 
	 * @return true if the page has multiple column, otherwise false
	 */
	public boolean hasColumns() {
		// Both 0 and 1 count as a single column, because setup turns a column count of 0 into 1
		// only after reading it from the section.
		return !(getNumColumn() == 1 || this.getNumColumn() == 0);
	}

	/**
	 * overriding <code>getBottom()</code> method in <code>Container</code>
	 * class to determine the maximum bottom margin of the page. Gets the
	 * maximum of bottom margin and height of the footer and subtracts it from
	 * the total page height to calculate the bottom of the area that can be
	 * used to insert the contents.
	 */
	@Override
	public float getBottom() {
		float bottommargin = getMargins().getBottom();
		if (bottommargin < getFooter().getHeight()) {
			bottommargin = getFooter().getHeight();
		}
		// The content bottom is measured from the page height taken from the section, not from
		// getHeight, which goToNextColumn does not change but setWidth does affect width only.
		// Footnotes take room above the bottom margin.
		return renderPageHeight - bottommargin - getFootnotesHeight();
	}

	/**
	 * overriding <code>getTop()</code> method in <code>Container</code> class
	 * to determine the maximum top margin of the page. Returns the maximum of
	 * the original top margin and the height of the header.
	 */
	@Override
	public float getTop() {
		// This uses originalMargins, kept from the first setup, so a re-setup while adjusting does
		// not move the top of the content area.
		float topmargin = originalMargins.getTop();
		if (topmargin < getHeader().getHeight()) {
			topmargin = getHeader().getHeight();
		}
		return topmargin;
	}

	/** original page width */
	public float renderPageWidth;
	/** original page height */
	public float renderPageHeight;

	/**
	 * Starts with an empty header and footer, so getTop, getBottom and contentHeight can read
	 * their heights before any header or footer content is set.
	 */
	public DocxPage(DocxRender docxRender) throws InterruptedException {
		super(docxRender);
		setHeader(new DocxHeader());
		setFooter(new DocxFooter());
		setPosition(new Point(0, 0));
	}

	/**
	 * draws the contents of the document and header and footer contents of a
	 * page. The drawing sequence would be
	 * <p>
	 * 1. fill the background
	 * <p>
	 * 2. draw the graphics placed behind the text
	 * <p>
	 * 3. draw the header contents
	 * <p>
	 * 4. draw the main document contents
	 * <p>
	 * 5. draw the footer contents
	 */
	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException {
		// The cast is unchecked, so every caller must pass a DocxPageRenderInfo or this throws
		// ClassCastException.
		DocxPageRenderInfo info = (DocxPageRenderInfo) ri;
		// Order is paint order: the background first, then behind-text graphics, then the
		// container's own drawing, then the header contents and last the footer contents.
		drawBackground(info);
		drawTextBoxes(ri);
		drawGraphics(ri);
		super.draw(ri);
		drawBlockContents(ri);
		drawBorders(ri);
		drawFootnotes(ri);
	}

	/**draws the dividers between columns*/
	public void addColumnDividers() {
		if (hasColumns() && isDividers()) {
			// The loop walks the built columns list rather than numColumn, so it follows the
			// section's explicit column definitions when present.
			int cols = columns.size();// gets the number of columns for this page
			float height = contentHeight();

			// This stays 0, which makes every divider a vertical line.
			float horizDelta = 0;
			Color colorBlack = new Color(java.awt.Color.black);

			// loop through each column to deduce the dividers to be drawn
			for (int i = 0; i < cols; i++) {

				DocxColumn col = columns.get(i);
				Point startPt = col.getOffset().copy();

				// The divider sits halfway into the gap after the column; for example, a column at
				// x=100 with width 200 and a 40 gap gives a divider at x=320.
				startPt.moveRight(col.getWidth() + col.getAfterSpace() / 2f);

				// no divider after the last column

				if (i != cols - 1) {
					Line dividerLine = new Line(startPt, startPt.addCopy(horizDelta, height), colorBlack);
					// These flags are cleared so the divider is placed by page coordinates and not
					// anchored to a paragraph.
					dividerLine.paraAnchX = false;
					dividerLine.paraAnchY = false;
					getGraphics().add(dividerLine);
				}

			}
		}

	}

	/**
	 * This method sets up the columns for the page and adds margins to the
	 * page. the contents of the page are set based on the columns.
	 * 
	 * @param section
	 */
	public void setup(DocxSection section) {

		// checks if adjusting page or not basing on barriers

		// if existing barriers then its adjusting current page
		adjusting = adjustingPage();

		placeLineContentPositions();
		// Clearing columnData here drops the previous section's column definitions; it is refilled
		// below only when the new section has any.
		deletePreviousColumns();

		// set number of columns for the page
		setNumColumn(section.sectPr.colNum);
		// check if the columns exist
		if (!(section.sectPr.cols == null || section.sectPr.cols.isEmpty())) {
			columnData = section.sectPr.cols;
			hasSectionColumns = true;
		} else {
			hasSectionColumns = false;
		}
		currentColumn = 1; // default column
		columnSpace = section.sectPr.colSpace;

		// Height and width must be set before addMargins and createColumns, which both size
		// barriers and columns from them.
		setHeight(section.sectPr.pgSz.getY()); // page height

		setWidth(section.sectPr.pgSz.getX()); // page width

		renderPageWidth = section.sectPr.pgSz.getX();
		renderPageHeight = section.sectPr.pgSz.getY();

		// set page margins defaults
		setMargins(new Margin());
		// overrides defaults with page margins for the current section
		setupMargins(section.sectPr);

		// if page borders exist get border data
		if (section.sectPr.pgBorders != null)
			applyPageBorders(section.sectPr.pgBorders);
		// This fallback runs after the margins are read but before createColumns, so the division
		// there never uses 0 columns.
		if (getNumColumn() == 0) {
			setNumColumn(1);
		}
		if (!adjusting) {
			// originalMargins holds the same Margin object, not a copy, so later changes made
			// through getMargins also show through originalMargins.
			originalMargins = margins;
		}

		// add margins to page
		addMargins(margins);

		// set up columns in page
		createColumns(section);

	}

	/**
	 * Moves to the next column on the page. The left and right margin
	 * barriers are replaced by barriers that reach from far outside the page
	 * up to the start and from the end of the new column.
	 */
	public void goToNextColumn() {
		// The column index is kept on the renderer and is 1-based, so num - 1 indexes the list;
		// going past the last column throws IndexOutOfBoundsException.
		this.getRender().currColumnNumber++;
		int num = getRender().currColumnNumber;

		DocxColumn column = columns.get(num - 1);

		float colX = column.getOffset().getX();
		// This narrows the page width to the column, so the right barrier below starts at column
		// width plus colX, which is the column's right edge.
		setWidth(column.getWidth());
		getMargins().setLeft(0);
		getMargins().setRight(0);
		ArrayList<Barrier> barriers = new ArrayList<Barrier>();

		// The left barrier covers from x=-10000 up to about colX (-10000 + 9999.9 + colX), so
		// content cannot start left of the column.
		Barrier left = new Barrier(new Point(-10000, 0), 9999.9f + colX, getHeight());
		left.type = Barrier.Type.LEFTMARGIN;

		Barrier right = new Barrier(new Point(getWidth() + colX, 0), 9999.9f, getHeight());
		right.type = Barrier.Type.RIGHTMARGIN;

		barriers.add(left);
		barriers.add(right);

		// Only the side-margin barriers are replaced; the top, bottom and graphic barriers are
		// kept.
		for (Barrier barrier : getBarriers()) {

			if (barrier.type != Barrier.Type.LEFTMARGIN && barrier.type != Barrier.Type.RIGHTMARGIN) {
				barriers.add(barrier);
			}
		}

		setBarriers(barriers);

		getCurrPosition().setX(column.getOffset().getX());
		getCurrPosition().setY(column.getOffset().getY());

	}

	/**currently column on page*/
	int currentColumn;
	/**true if page is adjusting else false*/
	boolean adjusting = false;
	/**width between columns*/
	float columnSpace;
	/**original page margins*/
	public Margin originalMargins;

	/**
	 * 
	 * @return true if the page already has barriers on it.
	 *         Otherwise return false.
	 */
	public boolean adjustingPage() {
		// setup calls this after the margin barriers of an earlier setup could still be present,
		// so any barrier at all, margins included, counts as adjusting.
		return getBarriers().size() != 0;
	}

	/**
	 * Add a barrier to the graphic and the
	 * surrounding area. This may seem a bit offensive, however
	 * , we have to add some space to provide adequate clearance from
	 * the image.
	 * @param gx The {@link Graphics}
	 */
	public void addBarriersToColumns(Graphics gx) {

		// When the graphic overlaps no column, the barrier spans the whole page width from x=0.
		ArrayList<DocxColumn> cs = columnsSpanned(gx);

		float xpos = 0;
		float modifiedWidth = 0;
		if (cs.size() == 0) {
			// no column spanned, so the barrier is over the whole page
			modifiedWidth = this.getWidth();
		} else {
			// The barrier starts at the first spanned column and sums the spanned widths; the gaps
			// between those columns are not added.
			xpos = cs.get(0).getOffset().getX();

			for (DocxColumn column : cs) {
				modifiedWidth = modifiedWidth + column.getWidth();
			}
		}
		// A 12-unit clearance is added above and below the graphic; for example, a graphic at
		// y=100 with height 50 gets a barrier from y=88 with height 74.
		final float modifiedHeightandYPos = 12;
		Point pt = new Point(xpos, gx.getPosition().getY() - modifiedHeightandYPos);
		Barrier barrier = new Barrier(pt, modifiedWidth, gx.getHeight() + (2 * modifiedHeightandYPos));
		barrier.type = Barrier.Type.GRAPHIC;

		gx.setBarrier(barrier);

	}

	/**
	 * This method removes the margin barriers from the page's barrier list
	 * and keeps all the other barriers
	 */
	private void placeLineContentPositions() {

		ArrayList<Barrier> al = new ArrayList<Barrier>();
		for (Barrier barrier : getBarriers()) {

			// Graphic and other barriers survive, so a page being set up again keeps the space
			// reserved by already placed content.
			if (barrier.type != Barrier.Type.BOTTOMMARGIN && barrier.type != Barrier.Type.RIGHTMARGIN
					&& barrier.type != Barrier.Type.TOPMARGIN && barrier.type != Barrier.Type.LEFTMARGIN) {
				al.add(barrier);
			}
		}

		setBarriers(al);
	}

	/**
	 * removes all the columns from the <code>columns</code> list and also
	 * empties the <code>ColumnData</code> array list
	 */
	public void deletePreviousColumns() {
		this.columns.clear();
		this.columnData.clear();
	}

	/**
	 * This method sets the width, offset, height and margin of a column based
	 * on the <code>SectionData</code> information.
	 * 
	 * @param section
	 *            .
	 */
	public void createColumns(DocxSection section) {
		float colWidth;
		Point offset;
		float height;
		float top;

		// sets dividers between columns
		setDividers(section.sectPr.sep);

		// get width of each column i.e divide the total page width between the
		// left and right margins
		// with the space between columns and the column width.
		colWidth = (getWidth() - (this.margins.getLeft() + this.margins.getRight()) - ((getNumColumn() - 1) * columnSpace))
				/ getNumColumn();
		float left = getMargins().getLeft();
		if (!adjusting) {
			// height of the column is the content height of the page i.e
			// excluding the header and footer areas.
			height = contentHeight();
			top = getTop();
		} else {

			// While adjusting, the columns start at the renderer's current page position, and
			// their height is reduced by how far that position lies below the content top.
			top = this.getRender().currPage.currPosition.getY();
			height = contentHeight() - (top - getTop());
		}
		// Equal-width columns are used only when the section has no explicit column list;
		// otherwise each width and its following gap come from the section data.
		if (!hasSectionColumns) {
			// if # columns == 1, width of the column would be the content width
			// of the page i.e total width between the left and right margins.
			for (int i = 0; i < getNumColumn(); i++) {
				offset = new Point(left, top);
				DocxColumn col = new DocxColumn(colWidth, offset, height, i + 1, isDividers(), columnSpace);

				// checks if this is the last column
				if (i == getNumColumn() - 1) {
					col.setLastSection(true);
				}
				columns.add(col);
				left = left + colWidth + columnSpace;
			}
		} else if (hasSectionColumns) {
			float cw;
			for (int i = 0; i < columnData.size(); i++) {
				DocxColumnData cd = columnData.get(i);

				cw = cd.width; // column width
				offset = new Point(left, top);

				DocxColumn col = new DocxColumn(cw, offset, height, i + 1, isDividers(), cd.spaceAfter);

				// checks if this is the last column
				if (i == columnData.size() - 1) {
					col.setLastSection(true);
				}
				columns.add(col);
				left = left + cw + cd.spaceAfter;
			}
			// The column count is overwritten with the number of explicit definitions, which can
			// differ from the section's colNum.
			setNumColumn(columnData.size());
		}
	}

	/**
	 * The column definitions of the current section.
	 */
	private ArrayList<DocxColumnData> columnData = new ArrayList<DocxColumnData>();
	/**Tells if the section has columns or not*/
	private boolean hasSectionColumns;

	
	
	/**
	 * This method sets the page margins for the current section
	 */
	public void setupMargins(DocxSectionData docxSectionData) {

		// Storing the page margins into a hash table based on top, bottom, left
		// and right margins
		Hashtable ht = docxSectionData.getPgMar();
		// Unknown keys are ignored, and values are unboxed as Float, so a value of another type
		// throws ClassCastException.
		Iterator<String> iter = ht.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			if (key.equals("top")) {
				margins.setTop((Float) ht.get(key));
			} else if (key.equals("bottom")) {
				margins.setBottom((Float) ht.get(key));
			} else if (key.equals("left")) {
				margins.setLeft((Float) ht.get(key));
			} else if (key.equals("right")) {
				margins.setRight((Float) ht.get(key));
			}
		}

	}

	/**
	 * adds margin barriers for each side of the page. this is done by setting
	 * the position of the barrier and the size of the barrier for each
	 * barrier/side of a page.
	 * 
	 * @param margins
	 */
	public void addMargins(Margin margins) {
		// Each side barrier reaches far beyond the page edge, so nothing can be placed outside the
		// margin area; the bottom barrier is 1000000 tall for the same reason.
		Barrier leftMargin = new Barrier(new Point(-10000, 0), 9999.9f + margins.getLeft(), getHeight());
		leftMargin.type = Barrier.Type.LEFTMARGIN;
		Barrier rightMargin = new Barrier(new Point(getWidth() - margins.getRight(), 0), 10000, getHeight());
		rightMargin.type = Barrier.Type.RIGHTMARGIN;

		Barrier topMargin = new Barrier(new Point(0, 0), getWidth(), margins.getTop());
		topMargin.type = Barrier.Type.TOPMARGIN;

		Barrier bottomMargin = new Barrier(new Point(0, getHeight() - margins.getBottom()), getWidth(), 1000000);
		bottomMargin.type = Barrier.Type.BOTTOMMARGIN;

		getBarriers().add(leftMargin);
		getBarriers().add(rightMargin);
		getBarriers().add(topMargin);
		getBarriers().add(bottomMargin);
	}

	/**
	 * Checks the intersection between <code>columns</code> and
	 * the graphic and collects the columns whose horizontal range
	 * overlaps the graphic.
	 * 
	 * @param gx
	 *            , the Graphics to be checked for.
	 * @return an array list which contains all the columns having the graphic
	 *         inside it.
	 */
	public ArrayList<DocxColumn> columnsSpanned(Graphics gx) {
		ArrayList<DocxColumn> span = new ArrayList<DocxColumn>();

		for (int i = 0; i < columns.size(); i++) {

			DocxColumn column = columns.get(i);

			// The range has zero height, so only horizontal overlap is tested.
			Range range = new Range(column.getOffset(), column.getWidth(), 0);

			if (Range.doRangesXOverlap(range, new Range(gx.getPosition(), gx.getWidth(), gx.getHeight()))) {
				span.add(column);
			}
		}
		return span;

	}

	/**
	 * Gets all Graphics form the header, footer and page contents.
	 * 
	 * @return contents, list of various <code>Graphics</code> items.
	 * 
	 */
	public ArrayList<Graphics> getAllGraphics() {
		ArrayList<Graphics> contents = new ArrayList<Graphics>();

		for (BlockLevelContent blc : getHeader().getContent()) {
			if (blc instanceof Paragraph) {
				contents.addAll(getGraphicInPara((Paragraph) blc));
			} else if (blc instanceof DocxTable) {
				contents.addAll(getAllGraphicsInTable((DocxTable) blc));
			}
		}

		for (BlockLevelContent blc : getFooter().getContent()) {

			if (blc instanceof Paragraph) {
				contents.addAll(getGraphicInPara((Paragraph) blc));
			} else if (blc instanceof DocxTable) {
				contents.addAll(getAllGraphicsInTable((DocxTable) blc));
			}
		}
		for (BlockLevelContent blc : getBlc()) {

			if (blc instanceof Paragraph) {
				contents.addAll(getGraphicInPara((Paragraph) blc));
			} else if (blc instanceof DocxTable) {
				contents.addAll(getAllGraphicsInTable((DocxTable) blc));
			}
		}

		// loop each textbox and add all graphics
		for (DocxTextBox textBox : getTextBoxes()) {
			contents.addAll(textBox.getGraphics());
			for (BlockLevelContent blc : textBox.getBlc()) {

				if (blc instanceof Paragraph) {
					contents.addAll(getGraphicInPara((Paragraph) blc));
				} else if (blc instanceof DocxTable) {
					contents.addAll(getAllGraphicsInTable((DocxTable) blc));
				}
			}
		}

		// add the page's own graphics that are not collected yet
		for (Graphics gx : getGraphics()) {
			// This skips graphics already gathered from the paragraphs, tables and text boxes
			// above, so none is returned twice.
			if (!contents.contains(gx)) {
				contents.add(gx);
			}
		}

		return contents;
	}

	/**
	 * Get height of the content displayed in a page. Finds the maximum of top
	 * margin and header height and the maximum of bottom margin and footer
	 * height and uses these information to get the content height
	 * 
	 * @return the height of the page without those top and bottom areas
	 */
	public float contentHeight() {

		float page_height;
		float maxTopMargin;

		float minFooter;
		float maxBottomMargin;

		float top = getMargins().getTop();
		float bottom = getMargins().getBottom();

		if (top < getHeader().getHeight()) {
			maxTopMargin = getHeader().getHeight();
		} else {

			maxTopMargin = top;
		}

		if (bottom < getFooter().getHeight()) {
			maxBottomMargin = getFooter().getHeight();
		} else {
			maxBottomMargin = bottom;
		}
		// carve up page to find content height
		page_height = getHeight() - (maxTopMargin + maxBottomMargin);
		return page_height;
	}

	/**
	 * Draws the borders of the page; called from draw.
	 * 
	 * @param ri
	 *            An <code>OfficePageRenderInfo</code> object.
	 */
	public void drawBorders(OfficePageRenderInfo ri) throws InterruptedException {
		if (getBorders() != null) {
			ArrayList<Shape> borderShapes = new ArrayList<Shape>();
			// The list is new, so this clear has no effect.
			borderShapes.clear();

			Float leftSpacing;
			Float lw;
			if (getBorders().leftBorder != null) {
				leftSpacing = getBorders().leftBorder.getSpacing();
				lw = getBorders().leftBorder.getWidth();
			} else {
				leftSpacing = 0f;
				lw = 0f;
			}
			Float rw;
			if (getBorders().rightBorder != null) {
				rw = getBorders().rightBorder.getWidth();
			} else {
				rw = 0f;
			}
			Float bw;
			if (getBorders().bottomBorder != null) {
				bw = getBorders().bottomBorder.getWidth();
			} else {
				bw = 0f;
			}
			Float tw;
			if (getBorders().topBorder != null) {
				tw = getBorders().topBorder.getWidth();
			} else {
				tw = 0f;
			}
			float width;
			float height;
			Float thickness;
			Point pt1;

			// The frame origin takes its x from the left margin and its y from the top margin.
			Point origin = new Point(getMargins().getLeft(), getMargins().getTop());

			width = getWidth() - (getMargins().getLeft() + getMargins().getRight());
			height = getHeight() - (getMargins().getBottom() + getMargins().getTop());

			if (getBorders().topBorder != null) {
				pt1 = new Point(origin.getX() - leftSpacing, origin.getY());
				thickness = tw;
				Rectangle rect = new Rectangle(pt1, width + leftSpacing, thickness, getBorders().topBorder.getColor());
				borderShapes.add(rect);

			}
			if (getBorders().rightBorder != null) {
				pt1 = new Point(origin.getX() + width, origin.getY());
				thickness = rw;
				Rectangle rect = new Rectangle(pt1, thickness, height, getBorders().rightBorder.getColor());
				borderShapes.add(rect);

			}
			if (getBorders().leftBorder != null) {
				pt1 = new Point(origin.getX() - leftSpacing, origin.getY());
				thickness = lw;
				Rectangle rect = new Rectangle(pt1, thickness, height, getBorders().leftBorder.getColor());
				borderShapes.add(rect);

			}

			if (getBorders().bottomBorder != null) {
				// The bottom edge is lengthened by its own thickness so it also covers the
				// lower-right corner.
				pt1 = new Point(origin.getX() - leftSpacing, origin.getY() + height);

				thickness = bw;

				Rectangle rect = new Rectangle(pt1, width + thickness + leftSpacing, thickness, getBorders().bottomBorder
						.getColor());
				borderShapes.add(rect);

			}
			for (Shape shape : borderShapes) {
				shape.draw(ri);
			}
		}

	}

	/**
	 * updates the top, left, bottom and right borders of a page
	 * 
	 * @param pageBorders
	 *            The array of BorderData objects.
	 */
	private void applyPageBorders(DocxBorderData[] pageBorders) {

		// The borders start from the default page setup; a location other than top, left, bottom
		// or right is ignored, and a later entry for the same side replaces an earlier one.
		this.setBorders(Borders.defaultPageSetup());
		for (int i = 0; i < pageBorders.length; i++) {
			DocxBorderData bd = pageBorders[i];

			Border brd = new Border(bd);
			if (bd.location.equals("top")) {
				this.getBorders().topBorder = brd;
			} else if (bd.location.equals("left")) {
				this.getBorders().leftBorder = brd;
			} else if (bd.location.equals("bottom")) {
				this.getBorders().bottomBorder = brd;
			} else if (bd.location.equals("right")) {
				this.getBorders().rightBorder = brd;
			}

		}

	}

	/**
	 * draws the header contents of the page. Iterate over the header's
	 * <code>getContent()</code> and call draw() on each of the item.
	 * 
	 * @param ri
	 *            An <code>OfficePageRenderInfo</code> object.
	 */
	private void drawGraphics(OfficePageRenderInfo ri) throws InterruptedException {

		for (BlockLevelContent blc : getHeader().getContent()) {
			blc.draw(ri);
		}

	}

	/**
	 * draws the footer contents of the page. Iterate over the footer's
	 * <code>getContent()</code> and call <code>draw()</code> on each of the
	 * item.
	 * 
	 * @param ri
	 *            An <code>OfficePageRenderInfo</code> object.
	 */
	private void drawBlockContents(OfficePageRenderInfo ri) throws InterruptedException {

		for (BlockLevelContent blc : getFooter().getContent()) {
			blc.draw(ri);
		}

	}

	/**
	 * fill the page with background color
	 * 
	 * @param info
	 *            An <code>OfficePageRenderInfo</code> object.
	 */
	private void drawBackground(DocxPageRenderInfo info) throws InterruptedException {
		if (info.getBackgroundColor() != null) {
			Rectangle bk = new Rectangle(new Point(0, 0), getWidth(), getHeight(), info.getBackgroundColor());
			bk.draw(info);
		}

	}

	/**
	 * draws the graphics of the page that are placed behind the text
	 * 
	 * @param info
	 *            An <code>OfficePageRenderInfo</code> object.
	 */
	private void drawTextBoxes(OfficePageRenderInfo info) throws InterruptedException {
		for (Graphics gx : collectBehindTextGraphics()) {
			gx.draw(info);
		}

	}

	/**
	 * Collects the graphics of the page that are placed behind the text.
	 * Pictures with a z value are ordered by that value.
	 * @return al Array List of the behind-text graphical objects
	 * 
	 */
	private ArrayList<Graphics> collectBehindTextGraphics() {
		ArrayList<Graphics> al = new ArrayList<Graphics>();
		for (Graphics gx : allGraphics) {
			if (gx.isBehindText()) {
				if (gx instanceof DocxPicture) {
					if ( ((DocxPicture) gx).getzValueBehindText() != null) {
						int i = 0;
						for (Graphics placed : al) {
							// Insertion keeps the pictures ordered by ascending z value, and a new
							// picture goes in front of any picture with an equal z value. Graphics
							// without a z value are appended in their original order.
							if (placed instanceof DocxPicture && ((DocxPicture) placed).getzValueBehindText() != null && ((DocxPicture) placed).getzValueBehindText().intValue() >= ((DocxPicture) gx).getzValueBehindText().intValue()) {
								break;
							}
							i++;
						}
						al.add(i, gx);
					} else {
						al.add(gx);
					}

				} else {
					al.add(gx);
				}
			}

		}
		return al;
	}
}
