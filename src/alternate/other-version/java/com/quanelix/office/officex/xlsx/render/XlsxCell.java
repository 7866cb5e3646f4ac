package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxBorder;
import com.quanelix.office.officex.xlsx.parse.XlsxCellInfo;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;
import com.quanelix.office.officex.xlsx.parse.XlsxFill;

import java.util.ArrayList;

/**
 * XlsxCell is one cell in which text from a .xlsx file may be drawn. It can
 * have associated border and fill information. Content is laid out relative to
 * the cell's position.
 */

public class XlsxCell extends OnScreen {

	public static int DEFAULT_HORIZONTAL_PADDING = 8;
	public static int DEFAULT_VERTICAL_PADDING = 8;
	public static String DEFAULT_VERTICAL_ORIENTATION = "bottom";
	public static String DEFAULT_HORIZONTAL_ORIENTATION = "left";
	public static int DEFAULT_LEFT_INDENT = 0;
	public static int DEFAULT_RIGHT_INDENT = 0;
	private XlsxWorksheet sheet;
	private Line currLine;
	private LineContent currLineContent;
	private OfficeFont currFont;
	private Color currFontColor;
	private Point currPosition;
	private ArrayList<Line> lines;
	private int rowNumber;
	private int columnNumber;
	private float vertPadding;
	private float horPadding;
	private XlsxCellInfo xmlData;
	private XlsxCellAlignment xlsxCellAlignment;
	private XlsxCellBorder xlsxCellBorder;
	private String numProperty; // number property id
	private float leftIndent;
	private float rightIndent;
	private Color bckgrdColor;
	private boolean wrapText;
	private int columnSpanned;
	private int rowSpanned;
	private boolean merged;
	private ArrayList<XlsxCell> cellsInMerge; // cells belonging to this cell's merged range

	public Line getCurrLine() {
		return currLine;
	}

	public void setCurrLine(Line currLine) {
		this.currLine = currLine;
	}

	public XlsxCellInfo getXmlData() {
		return xmlData;
	}

	public void setXmlData(XlsxCellInfo xmlData) {
		this.xmlData = xmlData;
	}

	public String getNumProperty() {
		return numProperty;
	}

	public void setNumProperty(String numProperty) {
		this.numProperty = numProperty;
	}

	public Color getBckgrdColor() {
		return bckgrdColor;
	}

	public void setBckgrdColor(Color bckgrdColor) {
		this.bckgrdColor = bckgrdColor;
	}

	public int getColumnSpanned() {
		return columnSpanned;
	}

	public void setColumnSpanned(int columnSpanned) {
		this.columnSpanned = columnSpanned;
	}

	public int getRowSpanned() {
		return rowSpanned;
	}

	public void setRowsSpanned(int rowSpanned) {
		this.rowSpanned = rowSpanned;
	}

	public ArrayList<XlsxCell> getCellsInMerge() {
		return cellsInMerge;
	}

	public void setCellsInMerge(ArrayList<XlsxCell> cellsInMerge) {
		this.cellsInMerge = cellsInMerge;
	}

	public void setLines(ArrayList<Line> lines) {
		this.lines = lines;
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public Point getCurrPosition() {
		return currPosition;
	}

	public void setCurrPosition(Point currPosition) {
		this.currPosition = currPosition;
	}

	public LineContent getCurrLineContent() {
		return currLineContent;
	}

	public void setCurrLineContent(LineContent currLineContent) {
		this.currLineContent = currLineContent;
	}

	public OfficeFont getCurrFont() {
		return currFont;
	}

	public void setCurrFont(OfficeFont currFont) {
		this.currFont = currFont;
	}

	public Color getCurrFontColor() {
		return currFontColor;
	}

	public void setCurrFontColor(Color currFontColor) {
		this.currFontColor = currFontColor;
	}

	public XlsxCellInfo getXMLData() {
		return xmlData;
	}

	public float getHorPadding() {
		return horPadding;
	}

	public void setHorPadding(float horPadding) {
		this.horPadding = horPadding;
	}

	public float getVertPadding() {
		return vertPadding;
	}

	public void setVertPadding(float vertPadding) {
		this.vertPadding = vertPadding;
	}

	public XlsxCellAlignment getXlsxCellAlignment() {
		return xlsxCellAlignment;
	}

	public void setXlsxCellAlignment(XlsxCellAlignment xlsxCellAlignment) {
		this.xlsxCellAlignment = xlsxCellAlignment;
	}

	public String getHorizontalAlignment() {
		return getXlsxCellAlignment().horizontal;
	}

	public void setHorizontalAlignment(String s) {
		getXlsxCellAlignment().horizontal = s;
	}

	public String getVerticalAlignment() {
		return getXlsxCellAlignment().vertical;
	}

	public void setVerticalAlignment(String s) {
		getXlsxCellAlignment().vertical = s;
	}

	public String getNumberingProp() {
		return numProperty;
	}

	public void setNumberingProp(String numProperty) {
		this.numProperty = numProperty;
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	public ArrayList<XlsxCell> getMergedCells() {
		return cellsInMerge;
	}

	public boolean isMerged() {
		return merged;
	}

	public void setMerged(boolean merged) {
		this.merged = merged;
	}

	public boolean hasContent() {
		if (!lines.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public float getLeftIndent() {
		return leftIndent;
	}

	public void setLeftIndent(float leftIndent) {
		this.leftIndent = leftIndent;
	}

	public float getRightIndent() {
		return rightIndent;
	}

	public void setRightIndent(float rightIndent) {
		this.rightIndent = rightIndent;
	}

	public XlsxWorksheet getSheet() {
		return sheet;
	}

	public void setSheet(XlsxWorksheet sheet) {
		this.sheet = sheet;
	}

	public XlsxCellBorder getXlsxCellBorder() {
		return xlsxCellBorder;
	}

	void initBorder(XlsxBorder border) {
		xlsxCellBorder = new XlsxCellBorder(this, border);
	}
	
	private void resetBorder() {
		xlsxCellBorder = new XlsxCellBorder(this);
	}

	/**
	 * Starts with alignment and an empty border so getters used before setProperties or initBorder
	 * never return null; position, indents and single-cell spans are also set here.
	 */
	public XlsxCell(int columnNumber, int rowNumber, XlsxWorksheet sheet) {
		this.setSheet(sheet);
		setXlsxCellAlignment(new XlsxCellAlignment(this));
		resetBorder();
		this.setPosition(new Point(0, 0));
		setLeftIndent(DEFAULT_LEFT_INDENT);
		setRightIndent(DEFAULT_RIGHT_INDENT);
		setColumnSpanned(1);
		setRowsSpanned(1);
		this.setRowNumber(rowNumber);
		this.setColumnNumber(columnNumber);
		this.setLines(new ArrayList<Line>());
		this.setBorders(new Borders());
	}

	/**
	 * Resets layout state for new cell data: the pen goes back to (0,0), a fresh current line
	 * opens there, and row and column are taken from the cell reference, overriding the
	 * constructor arguments.
	 */
	public void setProperties(XlsxCellInfo cellXML) {

		setCurrPosition(new Point(0, 0));
		setPosition(new Point(0, 0));
		// Must come after the current position is reset, because the new line takes its position
		// from it.
		startNewLine();

		setLeftIndent(DEFAULT_LEFT_INDENT);
		setRightIndent(DEFAULT_RIGHT_INDENT);
		setCellsInMerge(new ArrayList<XlsxCell>());
		setXmlData(cellXML);
		// xmlData must be set on the line above, or this dereference fails.
		this.setRowNumber(xmlData.getRef().row);
		this.setColumnNumber(xmlData.getRef().col);

		setVerticalAlignment(DEFAULT_VERTICAL_ORIENTATION);
		setHorizontalAlignment(DEFAULT_HORIZONTAL_ORIENTATION);
		setColumnSpanned(1);
		setRowsSpanned(1);
		setHorPadding(DEFAULT_HORIZONTAL_PADDING);
		setVertPadding(DEFAULT_VERTICAL_PADDING);
		setCurrFontColor(new Color(java.awt.Color.BLACK));
	}

	/**
	 * Borders are drawn before the text so glyphs sit on top of border lines; shading is not drawn
	 * here and is done separately by drawShading.
	 */
	@Override
	public void draw(OfficePageRenderInfo rInfo) {
		xlsxCellBorder.draw(rInfo);
		drawLines(rInfo);
	}

	/**
	 * Lines keep their own positions, so they must be moved along with the cell or text would stay
	 * behind.
	 */
	@Override
	public void move(Point pos) {
		super.move(pos);
		moveLines(pos);
	}

	public void align() {
		getXlsxCellAlignment().align();
	}

	/**
	 * Returns false only when the cell is unmerged and has no fill other than white, no laid-out
	 * lines and no borders. The local flags are true when that part is absent, despite their
	 * names.
	 */
	public boolean hasInformation() {
		Color white = new Color(java.awt.Color.WHITE);
		boolean hasBkgrd = false;
		boolean hasLines = false;
		boolean hasBorders = false;
		if (this.getBckgrdColor() == null
				|| (this.getBckgrdColor() != null && this.getBckgrdColor()
						.equals(white)))
			hasBkgrd = true;

		if (this.getLines() == null || this.getLines().size() == 0)
			hasLines = true;

		if (this.getBorders() == null
				|| (this.getBorders() != null && !this.getBorders()
						.hasBorders()))
			hasBorders = true;

		if (hasBkgrd && hasLines && hasBorders && !isMerged()) {
			return false;
		}
		return true;

	}

	public void drawShading(OfficePageRenderInfo rInfo) {
		if (this.getBckgrdColor() != null) {
			com.quanelix.office.officex.drawing.render.shapes.Rectangle shade = new com.quanelix.office.officex.drawing.render.shapes.Rectangle(
					getPosition(), getWidth(), getHeight(), bckgrdColor);
			shade.draw(rInfo);
		}
	}

	/**
	 * fits LineContent into lines, by trying to add it to the current Line of the
	 * cell. If text wrapping is on and it doesn't fit, it fits the line, and
	 * begins a new one. If the content doesn't fit into an empty line, it is
	 * split into two words and the remainder continues on the next line.
	 * 
	 * @param lineContent
	 *            the LineContent to fit into the cell
	 */
	public void fitLineContent(LineContent lineContent) {
		boolean setPos;
		LineContent style = lineContent;

		do {
			setPos = false;
			float totalLineContentLength;
			boolean exceedWidth;
			boolean fitOnItsOwn;

			// Each attempt places the content at the current pen position, so a retry after
			// fitLine lands at the start of the new line.
			style.setPosition(getCurrPosition().copy());
			totalLineContentLength = style.getWidth();
			// The usable width takes padding on both sides and the right indent. For example, a
			// width of 100 with padding 8 and right indent 0 leaves 84, so content at x=70 that is
			// 20 wide overflows.
			exceedWidth = getCurrPosition().getX() + totalLineContentLength > getWidth()
					- 2 * getHorPadding() - getRightIndent();

			if (exceedWidth && isWrapText())
				setPos = true;
			else
				setPos = false;

			// Only an overflowing word on an empty line is split, because starting a new line
			// would not help it. An overflowing space on an empty line is placed there as it is.
			fitOnItsOwn = getCurrLine().isEmpty() && setPos && 
					style instanceof Word && ((Word) style).getCharacters().size() > 1;
			if (getCurrLine().isEmpty() && setPos && style instanceof SpaceCharacter)
				setPos = false;

			if (fitOnItsOwn) {
				// The split width is the space the overflow test above leaves on this line.
				float lineSpaceWithoutPadding = getWidth() - 2
						* getHorPadding() - getRightIndent() - getCurrPosition().getX();
				java.util.ArrayList<Word> splittedWords = ((Word) style)
						.splitIntoTwoWords(lineSpaceWithoutPadding);
				Word firstWord = splittedWords.get(0);
				Word newWord = splittedWords.get(1);
				firstWord.setPosition(getCurrPosition().copy());
				setCurrLineContent((LineContent) firstWord);
				// The first part is fitted recursively and then the line is closed, so the
				// remainder always starts on a new line.
				fitLineContent((LineContent) firstWord);
				fitLine();
				newWord.setPosition(getCurrPosition().copy());
				setCurrLineContent((LineContent) newWord);
				style = newWord;

			} else if (isWrapText() && setPos && !getCurrLine().isEmpty()) {
				fitLine();
			} else {
				// This is the only exit: content that fits, other overflowing content on an empty
				// line, or any content when wrapping is off, goes onto the current line and the pen
				// moves right by its width.
				getCurrLine().addLineContent(style);
				getCurrPosition().moveRight(totalLineContentLength);
				break;
			}

		} while (true);
	}

	/**
	 * Puts every item of the current line on a shared baseline, which is the line top plus its
	 * ascending height. Word characters are laid out left to right from the word's x; graphics are
	 * lifted by their height so they rest on the baseline.
	 */
	private void positionLineContents() {
		Line line = currLine;
		float vertBasePos = line.getPosition().getY() + line.getAscendingHeight();

		for (LineContent lineContent : line.getLineContent()) {

			float oldX = lineContent.getPosition().getX();
			lineContent.setPosition(new Point(oldX, vertBasePos));

			if (lineContent instanceof Word) {
				for (com.quanelix.office.officex.layout.Character character : ((Word) lineContent)
						.getCharacters()) {
					character.setPosition(new Point(oldX, vertBasePos));
					oldX += character.getWidth();
				}
			}

			if (lineContent instanceof Graphics) {
				lineContent.setPosition(new Point(lineContent.getPosition()
						.getX(), vertBasePos - lineContent.getHeight()));
			}
		}
	}

	/**
	 * Closes the current line. positionLineContents must run before a new line replaces currLine.
	 * The pen then moves down by the line height, goes back to the left indent, and a new line
	 * opens there.
	 */
	public void fitLine() {
		positionLineContents();
		this.getLines().add(this.getCurrLine());
		getCurrPosition().moveDown(this.getCurrLine().getHeight());
		this.getCurrPosition().setX(getContentStartX());

		startNewLine();
	}

	public float getLineHeight() {
		float h = 0;
		for (int i = 0; i < lines.size(); i++) {
			h += lines.get(i).getHeight();
		}
		return h;
	}

	/**
	 * Text characters add to a pending word and are not placed yet. A space or newline first fits
	 * the pending word and then itself, and clears the pending content. A newline also closes the
	 * line. A text character that arrives while the pending content is not a Word is dropped.
	 */
	public void addChar(com.quanelix.office.officex.layout.Character c) {
		if (c instanceof TextCharacter) {
			if (getCurrLineContent() == null) {
				// LineContent doesn't exist, create word
				Word w = new Word();
				w.addCharacter(c);
				setCurrLineContent((LineContent) w);
			} else {
				// word exists, attach
				if (getCurrLineContent() instanceof Word) {
					((Word) getCurrLineContent()).addCharacter(c);
				}
			}
		} else if (c instanceof SpaceCharacter) {
			if (getCurrLineContent() == null) {
				// no previous LineContent, don't have to fit LineContent into
				// the line
				// because there was no LineContent
				setCurrLineContent(c);
				fitLineContent(c);
			} else {
				// there is an active LineContent, it needs to be fit into the
				// line
				// once it has been fitted it will be discarded with new content
				// replacing it
				fitLineContent(getCurrLineContent());
				setCurrLineContent(c);
				fitLineContent(c);
			}
			setCurrLineContent(null);

		} else if (c instanceof NewLineCharacter) {
			// as newLine, the fitting protocol is the same as with
			// a space, then finally it will fit lines

			if (getCurrLineContent() == null) {
				// no previous LineContent, don't have to fit LineContent into
				// the line
				// because there was no LineContent
				setCurrLineContent(c);
				fitLineContent(c);
				fitLine();
			} else {
				// there is an active LineContent, it needs to be fit into the
				// line
				// once it has been fitted it will be discarded with new content
				// replacing it
				fitLineContent(getCurrLineContent());
				setCurrLineContent(c);
				fitLineContent(c);
				setCurrLineContent(null);
				this.fitLine();
			}
			setCurrLineContent(null);

		}

	}

	/**
	 * True only when the summed line heights fit within the cell height and no line is wider than
	 * the cell; either limit may be met exactly.
	 */
	public boolean selfContainedCell() {
		float maxLineX = 0f; // longest line of the cell in x direction
		float totalLineY = 0f; // sum of lines' heights

		for (Line l : lines) {
			if (l.getWidth() > maxLineX)
				maxLineX = l.getWidth();
			totalLineY += l.getHeight();
		}

		if (totalLineY > this.getHeight()) {
			// content is taller than the cell
			return false;
		}
		
		if (maxLineX > this.getWidth()) {
			// a line of the content is wider than the cell
			return false;
		}

		return true;
	}

	private void startNewLine() {
		this.setCurrLine(new Line());
		this.getCurrLine().setPosition(
				new Point(this.getCurrPosition().getX(), this.getCurrPosition()
						.getY()));
	}

	private float getContentStartX() {
		// the x coordinate from where new content is inserted into the containing line
		// of this cell.
		return getLeftIndent();
	}

	/**
	 * The foreground colour takes priority over the background colour. Within the chosen colour
	 * the order is ARGB, then theme, then indexed. Theme 0 and 1 map straight to white and black.
	 * The tint is applied last to whatever colour was found, including one set earlier.
	 */
	public void addFill(XlsxFill fill) {
		XlsxColor xlsxColor = null;
		if (fill.fgColor != null) {
			xlsxColor = fill.fgColor;
		} else if (fill.bgColor != null) {
			xlsxColor = fill.bgColor;
		}
		if (xlsxColor != null) {
			if (xlsxColor.argbColor != null) {
				bckgrdColor = xlsxColor.argbColor.copy();
			} else if (xlsxColor.theme != null
					&& (sheet.theme.themeColors.size()) >= xlsxColor.theme) {
				if (xlsxColor.theme == 0) {
					bckgrdColor = new Color(255, 255, 255);
				} else if (xlsxColor.theme == 1) {
					bckgrdColor = new Color(0, 0, 0);
				} else {
					if (getSheet().theme.getThemeByIndex(xlsxColor.theme)
							.getColor() != null) {
						bckgrdColor = getSheet().theme.getThemeByIndex(
								xlsxColor.theme).getColor().copy();
					}

				}
			} else if (xlsxColor.indexColor != null) {
				java.awt.Color javaColor = sheet.indexedColors
						.findColorAt(xlsxColor.indexColor);
				bckgrdColor = new Color(javaColor);
			}
			if (bckgrdColor != null && xlsxColor.tint != null) {
				bckgrdColor.applyTintXlsx(xlsxColor.tint);
			}
		}
	}

	/**
	 * Returns the cell width, or the span from the cell's left edge to the right edge of the
	 * furthest content if that is wider. Newline markers are ignored.
	 */
	public float getReachOfCell() {
		float lineWidth, lineStartWidth;
		lineStartWidth = this.getPosition().getX();
		float cellWidth = this.getWidth();
		float farthestPosition = lineStartWidth;

		for (Line line : this.getLines()) {
			for (LineContent lc : line.getLineContent()) {
				if (!(lc instanceof NewLineCharacter)) {
					if (lc.getRange().getxMax() > farthestPosition)
						farthestPosition = lc.getRange().getxMax();
				}
			}
		}

		lineWidth = farthestPosition - lineStartWidth;
		if (lineWidth > cellWidth)
			cellWidth = lineWidth;

		return cellWidth;
	}

	/**
	 * Like getReachOfCell but vertical, and newline characters are included here.
	 */
	public float getDepthOfCell() {
		float lineHeight, lineStartHeight;
		lineStartHeight = this.getPosition().getY();
		float cellHeight = this.getHeight();
		float farthestHeight = lineStartHeight;

		for (Line line : this.getLines()) {
			for (LineContent lc : line.getLineContent()) {
				if (lc.getRange().getyMax() > farthestHeight)
					farthestHeight = lc.getRange().getyMax();
			}
		}

		lineHeight = farthestHeight - lineStartHeight;
		if (lineHeight > cellHeight)
			cellHeight = lineHeight;

		return cellHeight;
	}

	@Override
	public String toString() {
		String info = "";
		for (Line line : this.getLines()) {
			info = info + line.toString();
		}
		return info;
	}

	private void drawLines(OfficePageRenderInfo rInfo) {
		for (Line l : getLines()) {
			l.draw(rInfo);
		}
	}

	private void moveLines(Point p) {
		for (Line l : getLines()) {
			l.move(p);
		}
	}

	public void setColorForAllText(Color color) {
		for (Line line : this.getLines()) {
			for (LineContent lc : line.lineContent) {
				if (lc instanceof Word) {
					for (com.quanelix.office.officex.layout.Character character : ((Word) lc).getCharacters()) {
						character.setColor(color);
					}
				}
			}
		}
	}
	

}
