/*
 * Lays out and draws the text of spreadsheet cells one row at a time, and lets a text cell's
 * content spill over the empty cells next to it. Callers pass each cell to nextCell and finish
 * each row with nextRow. Cells without text only add their width to cellsWidth, and to
 * centerSpanWidth while every cell is centerContinuous, so pending text is drawn over the combined
 * width when the next text cell or the row end arrives. drawCell builds lines with
 * buildNumberBuilder or buildTextBuilder, which feed words, spaces and line breaks through
 * CellTextBuilder. fitLinesToCell then trims those lines, alignLines positions them, and each line
 * is drawn under a clip.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.InvisibleCharacter;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.SuperscriptCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.XlsxAlignment;
import com.quanelix.office.officex.xlsx.parse.XlsxFontData;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;
import com.quanelix.office.officex.xlsx.parse.XlsxRun;
import com.quanelix.office.officex.xlsx.parse.XlsxStringItem;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

import java.awt.font.TextAttribute;
import java.util.ArrayList;

public class XlsxCellTextRender extends OnScreen {
	private XlsxPageRenderInfo renderInfo;
	private XlsxNumberProcessor numberProcessor;
	private XlsxCellRender cellRender;
	private XlsxDifferentialFormat differentialFormat;
	/**
	 * Width the pending text may use: its own cell plus the plain cells collected around it.
	 * Wrapped text and numbers restart it at their own cell's width.
	 */
	private double cellsWidth;
	/**
	 * True only while every cell since the last reset is centerContinuous; beginPlainCell ANDs
	 * each plain cell in, and beginFormattedCell overwrites it.
	 */
	private boolean centerContinuous;
	/**
	 * Set once a plain cell joins the pending text; alignLines then lets the clip reach left to
	 * the leftmost line start.
	 */
	private boolean hasPlainCell;
	/**
	 * Summed width of a centerContinuous span. resetCell leaves it alone; only nextRow and the
	 * flush in nextCell clear it.
	 */
	private double centerSpanWidth;
	/**
	 * Total height of the laid-out lines, filled in by fitLinesToCell and used for vertical
	 * centering.
	 */
	private double usedHeight;
	private int resolution;
	private boolean wrapText;
	/**
	 * True while a text cell waits to be drawn, so later plain cells can still widen it.
	 */
	private boolean hasFormattedCell;
	/**
	 * Number-format color, set only while the number text is built, so colorFor prefers it over
	 * the font colors.
	 */
	private Color overrideColor;

	public XlsxCellTextRender(XlsxPageRenderInfo renderInfo,
			XlsxNumberProcessor numberProcessor) {
		this.renderInfo = renderInfo;
		this.numberProcessor = numberProcessor;
		usedHeight = 0.0;
		centerSpanWidth = 0.0;
		cellsWidth = 0.0;
		wrapText = false;
		hasFormattedCell = false;
		centerContinuous = true;
		hasPlainCell = false;
		// centerContinuous starts true so that the AND in beginPlainCell stays true only if every
		// plain cell is centerContinuous.
		resolution = this.renderInfo.getResolution();
	}

	public String getCellText(XlsxCellRender cellRender) {
		if (cellRender.cellData != null) {
			// For shared-string cells the value is an index into the shared string table. Other
			// types return the raw value, and a null cellData gives "".
			if (cellRender.cellData.type.equals("s")) {
				return renderInfo.sharedStrings.strs.get(
						Integer.parseInt(cellRender.cellData.value)).toString();
			} else {
				return cellRender.cellData.value;
			}
		} else {
			return "";
		}
	} 

	/**
	 * Handles one cell of the row. A new text cell first draws any pending text, so spill-over
	 * stops at the next text. Numbers and forced text are drawn at once. Other text stays pending
	 * unless it wraps, and cells without text only add width.
	 */
	public void nextCell(XlsxCellRender render,
			XlsxDifferentialFormat differentialFormat, boolean forceText)
			throws InterruptedException {
		if (render.cellData != null && render.cellData.containsText()) {
			if (hasFormattedCell) {
				drawCell();
				centerSpanWidth = 0.0;
				resetCell();
			}
			if (render.cellData.isNumber() || forceText) {
				// Numbers never use neighbouring cells, so width collected from earlier plain
				// cells is dropped.
				cellsWidth = 0.0;
				beginFormattedCell(render, differentialFormat, forceText);
				drawCell();
				resetCell();
			} else if (!hasFormattedCell) {
				// Left-aligned text only extends to the right, so width from plain cells before it
				// is dropped; other alignments keep that width in cellsWidth.
				if (render.align.horizontal.equals("left")) {
					resetCell();
				}
				beginFormattedCell(render, differentialFormat, forceText);
				// Wrapped text stays inside its own cell, so it does not wait for the cells that
				// follow.
				if (wrapText) {
					drawCell();
					resetCell();
				}
			}
		} else {
			beginPlainCell(render);
		}
	}

	/**
	 * Draws text still pending at the row end and clears every per-row value, including the
	 * centered span.
	 */
	public void nextRow() throws InterruptedException {
		if (hasFormattedCell) {
			drawCell();
		}
		centerSpanWidth = 0.0;
		resetCell();
	}

	private void beginFormattedCell(XlsxCellRender render,
			XlsxDifferentialFormat differentialFormat, boolean forceText) {
		// Works on the result of render.copy; later steps change this object, for example
		// fitLinesToCell sets its vertical alignment to top.
		cellRender = render.copy(renderInfo.styles);
		wrapText = cellRender.align.wrapText;
		if (!forceText && cellRender.cellData.isNumber()) {// number can not be
															// wrapped
			wrapText = false;
		}
		if (wrapText) {
			cellsWidth = 0.0;
		}
		// Example: two plain cells of width 60 before a right-aligned text cell of width 80 give
		// 200; with wrap text the same cell gives 80.
		cellsWidth += cellRender.getWidth();
		this.differentialFormat = differentialFormat.copy();
		centerContinuous = cellRender.align.horizontal.equals("centerContinuous");
		if (centerContinuous) {
			centerSpanWidth += cellsWidth;
		}
		hasFormattedCell = true;
	}

	private void beginPlainCell(XlsxCellRender cellRender) {
		cellsWidth += cellRender.getWidth();
		centerContinuous &= cellRender.align.horizontal.equals("centerContinuous");
		if (centerContinuous) {
			centerSpanWidth += cellRender.getWidth();
		}
		hasPlainCell = true;
	}

	private void resetCell() {
		cellRender = null;
		usedHeight = 0.0;
		cellsWidth = 0.0;
		wrapText = false;
		hasFormattedCell = false;
		centerContinuous = true;
		hasPlainCell = false;
	}

	private void drawCell() throws InterruptedException {
		CellTextBuilder textBuilder = new CellTextBuilder();
		// A "n" cell with a null value and a "s" cell with no width keep the empty builder, so
		// nothing is drawn. For "b", "1" gives TRUE and any other value gives FALSE. Every other
		// type is drawn as its raw value.
		switch (cellRender.cellData.type) {
		case "n":
			if (cellRender.cellData.value != null) {
				textBuilder = buildNumberBuilder();
			}
			break;
		case "s":
			if (cellsWidth > 0) {
				XlsxStringItem sharedString = renderInfo.sharedStrings.strs
						.get(Integer.parseInt(cellRender.cellData.value));
				textBuilder = buildTextBuilder(sharedString,
						differentialFormat, renderInfo.styles);
			}
			break;
		case "b":
			String boolText = cellRender.cellData.value.equals("1") ? "TRUE"
					: "FALSE";
			textBuilder = buildTextBuilder(new XlsxStringItem(boolText),
					differentialFormat, renderInfo.styles);
			break;
		case "str":
		case "inlineStr":
		default:
			XlsxStringItem text = new XlsxStringItem(cellRender.cellData.value);
			textBuilder = buildTextBuilder(text, differentialFormat,
					renderInfo.styles);
			break;
		}
		if (textBuilder.lines.size() > 0) {
			fitLinesToCell(textBuilder);
			OfficeHelper.Pair<Double, Double> clipArea = alignLines(textBuilder, cellRender);
			for (Line line : textBuilder.lines) {
				// Text is clipped from clipArea.left, with clipArea.right as the width, over the
				// cell's own height. Numbers are drawn unclipped because fitLinesToCell has
				// already cut them to fit.
				if (!cellRender.cellData.isNumber()) {
					renderInfo.getGraphics().setClip(clipArea.left.intValue(),
							(int) cellRender.getPosition().getY(),
							clipArea.right.intValue(),
							(int) cellRender.getHeight());
					line.draw(renderInfo);
					renderInfo.getGraphics().setClip(null);
				} else {
					line.draw(renderInfo);
				}
			}
		}
	} 

	/**
	 * widthChars is the cell width in characters. With a General format the number is converted
	 * again with one character less each pass, until the first line fits cellsWidth or the width
	 * reaches 1. For example, 10 becomes 9, then 8, and so on. A non-General format makes a single
	 * pass, because didNumFmtWork starts true.
	 */
	private CellTextBuilder buildNumberBuilder() throws InterruptedException {
		double remainingWidth = cellRender.widthChars;
		double number = Double.parseDouble(cellRender.cellData.value);
		XlsxNumFmt numFmt = cellRender.cfOverrideNumFmt == null ? renderInfo.styles
				.getCustomNumFmt(cellRender) : cellRender.cfOverrideNumFmt;
		CellTextBuilder textBuilder;
		if (remainingWidth > 1.0) {
			boolean didNumFmtWork = !numFmt.isGeneral();
			do {
				if (renderInfo.styles.applyNumFmt(cellRender)) {
					OfficeHelper.ColoredCell coloredNumber = numberProcessor
							.convertGeneral(number, numFmt, remainingWidth);
					overrideColor = coloredNumber.color;
					XlsxStringItem text = new XlsxStringItem(
							coloredNumber.number);
					textBuilder = buildTextBuilder(text, differentialFormat,
							renderInfo.styles);
					overrideColor = null;
				} else {
					XlsxStringItem text = new XlsxStringItem(
							cellRender.cellData.value);
					textBuilder = buildTextBuilder(text, differentialFormat,
							renderInfo.styles);
				}
				// An empty result still returns one empty line with its descent, so drawCell goes
				// on to fit and align it, and lineDescents stays the same size as lines.
				if (textBuilder.lines.size() <= 0) {
					Line line = new Line();
					textBuilder.lines.add(line);
					textBuilder.lineDescents.add(textBuilder.lineDescent);
					return textBuilder;
				}
				float maxWidth = textBuilder.lines.get(0).getWidthFixed();
				textBuilder.lines.get(0).setWidth(maxWidth);
				if (numFmt.isGeneral()) {
					didNumFmtWork = maxWidth <= cellsWidth;
					remainingWidth--;
				}
			} while (!didNumFmtWork && remainingWidth > 1.0);
		} else {
			// A cell one character wide or narrower gets no text at all.
			textBuilder = new CellTextBuilder();
		}
		return textBuilder;
	} 

	private CellTextBuilder buildTextBuilder(XlsxStringItem text,
			XlsxDifferentialFormat differentialFormat,
			XlsxStyleSheetRender styles) throws InterruptedException {
		CellTextBuilder textBuilder = new CellTextBuilder();
		if (cellRender.align.indent > 0) {
			// Each indent level adds three space widths of the normal style font; for example,
			// indent 2 gives six spaces.
			textBuilder.indentWidth = renderInfo.styles
					.normalStyleFont().metrics().charWidth(' ') * (cellRender.align.indent * 3);
		}
		for (XlsxRun run : text.runs) {
			if (run.text == null || run.text.isEmpty()) {
				continue;
			}
			XlsxFontRender runFont = fontFor(run.rPr, styles);
			Color runColor = colorFor(runFont, styles);
			textBuilder.lineDescent = Math.max(textBuilder.lineDescent,
					runFont.metrics().getDescent());
			int cCount = 0;
			// The loop runs one step past the last character, so the word being built is flushed
			// at the end of each run.
			for (int i = 0; i <= run.text.length(); i++) {
				if (i == run.text.length()) {
					if (textBuilder.lineConReady()) {
						textBuilder.addContentToLine();
					}
					continue;
				}
				char character = run.text.charAt(i);
				// A CR or LF ends the current word, adds a newline marker, and starts a new line.
				// The descent then restarts from this run's font.
				if (character == '\r' || character == '\n') {
					if (textBuilder.lineConReady()) {
						textBuilder.addContentToLine();
					}
					textBuilder.addContentToLine(new NewLineCharacter(
							textBuilder.cursor, runFont));
					textBuilder.currentContent = null;
					textBuilder.addLineToLines();
					textBuilder.lineDescent = runFont.metrics().getDescent();
				} else if (character == ' ') {
					if (textBuilder.lineConReady()) {
						textBuilder.addContentToLine();
					}
					textBuilder.addContentToLine(new SpaceCharacter(
							textBuilder.cursor, runFont));
					textBuilder.currentContent = null;
				} else if (character == 27) {
					textBuilder.prepareLineCon();
					++i;
					char invisibleChar = run.text.charAt(i);
					((Word) textBuilder.currentContent)
							.addCharacter(new InvisibleCharacter(invisibleChar,
									textBuilder.currentContent.getPosition()
											.addCopy(
													textBuilder.currentContent
															.getWidth(), 0),
									runFont, runColor));
				} else {
					// Wingdings characters are mapped through OfficeHelper.mapDing, and bold is
					// turned off on the run font.
					if (runFont.javaFont.getName().equalsIgnoreCase("wingdings")) {
						runFont.bold = false;
						character = OfficeHelper.mapDing(character);
					}
					textBuilder.prepareLineCon();
					// Characters are placed at the word's start plus its current width and raised
					// by the font's maximum descent. A non-null superscript attribute selects
					// SuperscriptCharacter.
					if (runFont.javaFont.getAttributes().containsKey(
							TextAttribute.SUPERSCRIPT)
							&& runFont.javaFont.getAttributes().get(
									TextAttribute.SUPERSCRIPT) != null) {
						((Word) textBuilder.currentContent)
								.addCharacter(new SuperscriptCharacter(
										character, textBuilder.currentContent
												.getPosition().addCopy(
														textBuilder.currentContent
																.getWidth(),
														-runFont.metrics().getMaxDescent()),
										runFont, runColor));
					} else {
						((Word) textBuilder.currentContent)
								.addCharacter(new TextCharacter(character,
										textBuilder.currentContent.getPosition()
												.addCopy(
														textBuilder.currentContent
																.getWidth(),
														-runFont.metrics().getMaxDescent()),
										runFont, runColor));
					}
				}

			}
		}
		// Adds the last line only if it holds content.
		if (textBuilder.lineReady()) {
			textBuilder.addLineToLines();
		}
		return textBuilder;
	} 

	/**
	 * Fixes each line's size and adds up usedHeight. A number line wider than cellsWidth loses
	 * characters from its end until the remaining width drops below cellsWidth plus horizPadding
	 * plus 3. Then lines are removed from the bottom while they overflow the cell height, always
	 * keeping at least one. Example: three lines of height 15 in a cell 20 high leave one line and
	 * a usedHeight of 15.
	 */
	private void fitLinesToCell(CellTextBuilder textBuilder)
			throws InterruptedException {
		for (int i = 0; i < textBuilder.lines.size(); ++i) {
			Line line = textBuilder.lines.get(i);
			line.setWidth(line.getWidthFixed());
			line.setHeight(line.getContentsHeight());
			usedHeight += line.getHeight();
			if (cellRender.cellData.isNumber() && line.getWidthFixed() > cellsWidth) {
				int j = line.numberOfCharsInLine() - 1;
				int dchar = -1;
				for (double removeWidth = 0.0D; line.getWidthFixed() - removeWidth >= cellsWidth
						+ cellRender.horizPadding + 3.0D;) {
					removeWidth += line.widthOfCharAt(j);
					j += dchar;
				}
				textBuilder.lines.set(i, line.textSubstring(0, j));
			}
		}
		while (usedHeight > cellRender.getHeight() && textBuilder.lines.size() > 1) {
			usedHeight -= textBuilder.lines.get(textBuilder.lines.size() - 1).getHeight();
			textBuilder.lines.remove(textBuilder.lines.size() - 1);
			usedHeight = Math.max(0.0, usedHeight);
			// Once any line is dropped, top alignment keeps the first lines in view.
			cellRender.align.vertical = "top";
		}
	}

	/**
	 * Builds one start point per line from the horizontal and vertical alignment, moves each line
	 * to its point, and returns the clip as a left x and a width. Horizontal values not handled
	 * here leave x as Point::new made it.
	 */
	private OfficeHelper.Pair<Double, Double> alignLines(CellTextBuilder textBuilder,
			XlsxCellRender cellRender) throws InterruptedException {
		XlsxAlignment align = cellRender.align;
		ArrayList<Point> points = new ArrayList<>();
		int lineQuantity = textBuilder.lines.size();
		points = OfficeHelper.fillArrayList(lineQuantity, Point::new);
		double indentOffset = renderInfo.styles.normalStyleFont().metrics()
				.charWidth(' ')
				* align.indent * 3;
		if (align.horizontal.equals("left") || align.horizontal.equals("justify")) {
			for (Point point : points) {
				point.setX(cellRender.getPosition().getX() + indentOffset
						+ cellRender.horizPadding / 2.0f);
			}
		}
		if (align.horizontal.equals("right")) {
			for (int i = 0; i < lineQuantity; ++i) {
				double pointX;
				if (cellRender.getWidth() <= textBuilder.lines.get(i)
						.getWidthFixed() + indentOffset) {
					// Text as wide as the cell or wider starts at the left edge. Otherwise, for
					// example, a cell at x 100 and width 80 with a line of 30 and padding 4 gives
					// 100 + 80 - 30 - 2 = 148.
					pointX = cellRender.getPosition().getX() + cellRender.horizPadding / 2.0f;
				} else {
					pointX = cellRender.getPosition().getX() + cellRender.getWidth()
							- indentOffset
							- textBuilder.lines.get(i).getWidthFixed() - cellRender.horizPadding / 2.0f;
				}
				points.get(i).setX(pointX);
			}
		}
		if (align.horizontal.equals("center")) {
			for (int i = 0; i < lineQuantity; ++i) {
				// Centers on the cell's own width, so long text spreads evenly to both sides.
				points.get(i).setX(cellRender.getPosition().getX()
						+ (cellRender.getWidth() / 2 - textBuilder.lines.get(i)
								.getWidthFixed() / 2));
			}
		}
		if (align.horizontal.equals("centerContinuous")) {
			for (int i = 0; i < lineQuantity; ++i) {
				// Centers on the whole centerContinuous span instead of the single cell.
				points.get(i).setX(cellRender.getPosition().getX()
						+ (centerSpanWidth / 2 - textBuilder.lines.get(i).getWidthFixed() / 2));
			}
		}
		if(align.vertical.equals("top")){
			for(int i =0;i<lineQuantity;++i){
				// Top alignment offsets each line by the cell's top plus that line's own height.
				points.get(i).addRel(0,
						cellRender.getPosition().getY() + textBuilder.lines.get(i).getHeight()
						);
			}
			
		}
		// Bottom alignment works upward from the last line. The last baseline is the cell bottom
		// minus its descent and vertPadding; each earlier line sits its height plus padding above
		// the next. Example: y 200, height 40, descent 3 and padding 2 give 235; a line of 15
		// above it gets 218.
		if (align.vertical.equals("bottom")) {
			for (int i = 0; i < lineQuantity; ++i) {
				textBuilder.lines.get(i).setPosition(
						new Point(textBuilder.lines.get(i).getPosition().getX(), 0.0f));
			}
			for (int i = lineQuantity-1; i >=0; --i) {
				if (i == lineQuantity - 1) {
					points.get(i).setY(
							cellRender.getPosition().getY()
									+ cellRender.getHeight()
									- textBuilder.lineDescents.get(i)
									- cellRender.vertPadding);
				} else {
					points.get(i).setY(
							points.get(i + 1).getY()
									- textBuilder.lines.get(i)
											.getHeight()
									- cellRender.vertPadding);
				}
			}
		} else if (align.vertical.equals("center")) {
			for (int i = 0; i < lineQuantity; ++i) {
				// Puts the middle of the text block, measured as usedHeight plus this line's
				// descent, at the cell's vertical middle, then adds the line's height.
				points.get(i).addRel(
						0.0,
						cellRender.getPosition().getY()
								+ cellRender.getHeight()
								/ 2.0f
								- (usedHeight + textBuilder.lineDescents.get(i).doubleValue())
								/ 2.0
								+ textBuilder.lines.get(i).getHeight());
			}
		}
		OfficeHelper.Pair<Double, Double> clipArea = new OfficeHelper.Pair<Double, Double>();
		clipArea.left = (double)cellRender.getPosition().getX();
		clipArea.right = Double.MIN_VALUE;
		
		for(int i =0;i<lineQuantity;++i){
			textBuilder.lines.get(i).move(points.get(i));
			// Only text next to plain cells may start left of its cell, so only then does the clip
			// reach the leftmost line start.
			if(hasPlainCell){
				clipArea.left = Math.min(clipArea.left, points.get(i).getX());
			}
		}
		clipArea.right = cellsWidth;
		if(hasPlainCell && clipArea.left < 0d){
			// When the clip starts left of zero, its width grows by that overhang. For example,
			// left -20 and cellsWidth 100 give a width of 120.
			clipArea.right = Math.abs(clipArea.left)+cellsWidth;
		}
		return clipArea;
	}

	/**
	 * Font precedence: differential format font, then the run's properties, then the cell font,
	 * then the normal style font.
	 */
	private XlsxFontRender fontFor(XlsxFontData rPr, XlsxStyleSheetRender styles) {
		if (differentialFormat.font != null) {
			return differentialFormat.font;
		} else if (rPr != null) {
			return new XlsxFontRender(rPr, styles, resolution);
		} else if (cellRender.font != null) {
			return cellRender.font;
		} else {
			return styles.normalStyleFont();
		}
	}

	/**
	 * Color precedence: differential format color, then number-format color, then run font, then
	 * cell font, then normal style.
	 */
	private Color colorFor(XlsxFontRender fontRender, XlsxStyleSheetRender styles) {
		if (differentialFormat.font != null && differentialFormat.font.color != null) {
			return differentialFormat.font.color;
		} else if (overrideColor != null) {
			return overrideColor;
		} else if (fontRender != null && fontRender.color != null) {
			return fontRender.color;
		} else if (cellRender.font != null && cellRender.font.color != null) {
			return cellRender.font.color;
		} else {
			return styles.normalStyleFont().color;
		}
	}

	@Override
	public String toString() {
		return (cellRender != null && cellRender.cellData != null ? cellRender.cellData
				.toString() : "nullLoc");
	}

	/**
	 * Collects laid-out lines while cursor tracks where the next content goes. currentContent is
	 * the word in progress, and lines and lineDescents are kept in step, one descent per line.
	 */
	protected class CellTextBuilder {
		ArrayList<Line> lines = new ArrayList<>();
		ArrayList<Double> lineDescents = new ArrayList<>();
		private double lineDescent;
		private Line currentLine;
		private LineContent currentContent;
		private Point cursor;
		public int indentWidth;

		protected CellTextBuilder() throws InterruptedException {
			cursor = new Point();
			currentLine = new Line();
			currentLine.setPosition(cursor);
			currentContent = null;
		}

		protected boolean lineConReady() {
			return currentContent != null;
		}

		protected boolean lineReady() {
			return currentLine.getLineContent().size() != 0;
		}

		protected void prepareLineCon() throws InterruptedException {
			if (!lineConReady()) {
				currentContent = new Word();
				// The word starts at a copy of the cursor, so moving the cursor afterwards does
				// not shift it.
				currentContent.setPosition(cursor.copy());
			}
		}

		protected void addContentToLine(LineContent content) throws InterruptedException {
			currentContent = content;
			addContentToLine();
		}

		/**
		 * Spaces are always appended without a width check. Other content loops until it is
		 * placed. The line counts as full only when wrapping and the line plus the content is
		 * wider than cellsWidth minus indentWidth minus twice horizPadding. Example: a width of
		 * 100 with padding 4 gives a limit of 92, so a line of 70 plus a word of 30 moves to a new
		 * line.
		 */
		protected void addContentToLine() throws InterruptedException {
			boolean isAdded = false;
			if (currentContent instanceof SpaceCharacter) {
				currentLine.addLineContent(currentContent);
				cursor.moveRight(currentContent.getWidth());
				return;
			}
			while (!isAdded) {
				// Lets a long layout stop when the rendering thread is interrupted.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				boolean splitWord = false;
				boolean lineFull = false;
				if (currentContent.getWidth() != 0) {
					lineFull = currentLine.getWidthPlusSpaces()
							+ currentContent.getWidth() > cellsWidth
							- indentWidth - (2f * cellRender.horizPadding) && wrapText;
				}
				if (currentLine.isEmpty() && lineFull) {
					splitWord = (currentContent instanceof Word 
							&& ((Word) currentContent).getCharacters().size() > 1)
							|| currentContent instanceof SpaceCharacter;
				}
				// A multi-character word too wide for an empty line is split at the limit. The
				// left part ends this line, and the right part loops again on a new line.
				if (splitWord) {
					OfficeHelper.Pair<LineContent, LineContent> splits = ((Word) currentContent)
							.newSplitInTwoWords(cellsWidth - indentWidth - (2f * cellRender.horizPadding));
					currentContent = splits.left;
					addContentToLine();
					addLineToLines();
					currentContent = splits.right;
					currentContent.setPosition(cursor);
					// addLineToLines clears lineDescent, so the closed line's descent is carried
					// into the new line.
					lineDescent = lineDescents.get(lineDescents.size() - 1);
					continue;
				} else if (wrapText && lineFull) {
					// A single character that does not fit even on an empty line is dropped rather
					// than moved to a new line.
					boolean dontAdd = false;
					if (lineFull && currentContent instanceof Word && currentLine.isEmpty()) {
						dontAdd = ((Word) currentContent).getCharacters().size() <= 1;
					}
					if(dontAdd){
						isAdded = true;
						continue;
					}
					
					addLineToLines();
					currentContent.setPosition(cursor.copy());
					lineDescent = lineDescents.get(lineDescents.size() - 1);
				} else {
					currentLine.addLineContent(currentContent);
					cursor.moveRight(currentContent.getWidth());
					isAdded = true;
				}
			}
			currentContent = null;
		} 

		/**
		 * Records the line with its descent, then moves the cursor down by the line height and
		 * back left by its width, so the next line starts under this one.
		 */
		protected void addLineToLines() throws InterruptedException {
			lines.add(currentLine);
			lineDescents.add(lineDescent);
			lineDescent = 0;
			cursor.moveDown(currentLine.getHeight());
			cursor.moveLeft(currentLine.getWidthPlusSpaces());
			currentLine = new Line();
			currentLine.setPosition(cursor.copy());
		}
	}
}
