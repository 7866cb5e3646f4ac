/*
 * Holds one region's block-level content (paragraphs and tables), its free graphics, its text
 * boxes and its layout barriers, and passes draw and move calls on to them in a fixed order.
 * Layout code fills the content list through addBLC and keeps the paragraph, line and line content
 * it is working on in the curr* fields. The alignment methods then shift the current line's
 * content between graphic barriers and the margins, or shift whole paragraphs vertically.
 * invalidBarriers applies the current paragraph's indents to the margin barriers, and the calc*
 * methods measure the content from the positions it already holds.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.docx.render.DocxCell;
import com.quanelix.office.officex.docx.render.DocxPageRenderInfo;
import com.quanelix.office.officex.docx.render.DocxParagraph;
import com.quanelix.office.officex.docx.render.DocxTable;
import com.quanelix.office.officex.docx.render.DocxTextBox;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.Barrier.Type;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.layout.Paragraph;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Stack;

/**
 * An Office Container is an object that contains renderable objects. It can
 * render and move both itself and the objects it contains: block level
 * content (paragraphs, tables), graphics and text boxes.
 */
public abstract class OfficeContainer extends OnScreen implements Drawable {

	/**
	 * Public and also reachable through getGraphics; the constructor replaces this list with a
	 * fresh one.
	 */
	public ArrayList<Graphics> graphics = new ArrayList<>();

	private ArrayList<DocxTextBox> textBoxes;

	/**
	 * Also replaced by the constructor, so the list built here is never the one in use afterwards.
	 */
	private ArrayList<OfficeContainer> parents = new ArrayList<>();

	/**
	 * Regions such as margins, header, footer and graphics, told apart by Barrier.Type; it is null
	 * until the constructor sets it.
	 */
	private ArrayList<Barrier> barriers;

	/**
	 * Drawing, moving, getParagraphs and getLastParagraph all follow the order of this list.
	 */
	private ArrayList<BlockLevelContent> blc;

	public Color background;

	public Point currPosition = new Point(0, 0);

	/**
	 * The curr* fields are read by the alignment and contains*Margin methods, so they must be set
	 * before those methods run.
	 */
	public Paragraph currParagraph;

	public Line currLine;

	public LineContent currLineContent;

	/**
	 * Read by the vertical-top, right and center alignment methods; it must be set before they
	 * run.
	 */
	public Margin margins;

	public void addBLC(BlockLevelContent add) {
		getBlc().add(add);
	}

	/**
	 * Adds the current paragraph to the container.
	 */
	public void addParagraphToContainer() {
		// Appends whatever currParagraph holds at call time, so calling this twice adds the same
		// paragraph twice.
		this.addBLC(currParagraph);
	}

	/**
	 * @return the graphics
	 */
	public ArrayList<Graphics> getGraphics() {
		return graphics;
	}

	/**
	 * @param graphics
	 *            the graphics to set
	 */
	public void setGraphics(ArrayList<Graphics> graphics) {
		this.graphics = graphics;
	}

	/**
	 * @return the textBoxes
	 */
	public ArrayList<DocxTextBox> getTextBoxes() {
		return textBoxes;
	}

	/**
	 * @param textBoxes
	 *            the textBoxes to set
	 */
	public void setTextBoxes(ArrayList<DocxTextBox> textBoxes) {
		this.textBoxes = textBoxes;
	}

	/**
	 * @return the parents
	 */
	public ArrayList<OfficeContainer> getParents() {
		return parents;
	}

	/**
	 * @param parents
	 *            the parents to set
	 */
	public void setParents(ArrayList<OfficeContainer> parents) {
		this.parents = parents;
	}

	/**
	 * @return the barriers
	 */
	public ArrayList<Barrier> getBarriers() {
		return barriers;
	}

	/**
	 * @param barriers
	 *            the barriers to set
	 */
	public void setBarriers(ArrayList<Barrier> barriers) {
		this.barriers = barriers;
	}

	/**
	 * @return the blc
	 */
	public ArrayList<BlockLevelContent> getBlc() {
		return blc;
	}

	/**
	 * @param blc
	 *            the blc to set
	 */
	public void setBlc(ArrayList<BlockLevelContent> blc) {
		this.blc = blc;
	}

	/**
	 * @return the background
	 */
	public Color getBackground() {
		return background;
	}

	/**
	 * @param background
	 *            the background to set
	 */
	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * @return the currPosition
	 */
	public Point getCurrPosition() {
		return currPosition;
	}

	/**
	 * @param currPosition
	 *            the currPosition to set
	 */
	public void setCurrPosition(Point currPosition) {
		this.currPosition = currPosition;
	}

	/**
	 * @return the currParagraph
	 */
	public Paragraph getCurrParagraph() {
		return currParagraph;
	}

	/**
	 * @param currParagraph
	 *            the currParagraph to set
	 */
	public void setCurrParagraph(Paragraph currParagraph) {
		this.currParagraph = currParagraph;
	}

	/**
	 * @return the currLine
	 */
	public Line getCurrLine() {
		return currLine;
	}

	/**
	 * @param currLine
	 *            the currLine to set
	 */
	public void setCurrLine(Line currLine) {
		this.currLine = currLine;
	}

	/**
	 * @return the currLineContent
	 */
	public LineContent getCurrLineContent() {
		return currLineContent;
	}

	/**
	 * @param currLineContent
	 *            the currLineContent to set
	 */
	public void setCurrLineContent(LineContent currLineContent) {
		this.currLineContent = currLineContent;
	}

	/**
	 * @return the margins
	 */
	public Margin getMargins() {
		return margins;
	}

	/**
	 * @param margins
	 *            the margins to set
	 */
	public void setMargins(Margin margins) {
		this.margins = margins;
	}
	
	
	public void addGraphic(Graphics g) {
		this.graphics.add(g);
	}

	/**
	 * Replaces every list with a fresh empty one, so blc, barriers and textBoxes are non-null once
	 * construction finishes.
	 */
	public OfficeContainer() throws InterruptedException {
		setPosition(new Point(0, 0));
		setCurrPosition(new Point(0, 0));
		setBlc(new ArrayList<BlockLevelContent>());
		setGraphics(new ArrayList<Graphics>());
		setBarriers(new ArrayList<Barrier>());
		setParents(new ArrayList<OfficeContainer>());
		setTextBoxes(new ArrayList<DocxTextBox>());
	}

	/**
	 * Content is painted in this order, so graphics land over paragraphs and tables, and text
	 * boxes land over both.
	 */
	@Override
	public void draw(OfficePageRenderInfo renderInfo)
			throws InterruptedException {
		super.draw(renderInfo);
		this.drawBlockContents(renderInfo);
		this.drawGraphics(renderInfo);
		this.drawTextBoxes(renderInfo);

	}

	/**
	 * Graphics are moved per axis by moveGraphics, while paragraphs, tables and every text box
	 * take the full offset.
	 */
	@Override
	public void move(Point p) throws InterruptedException {
		super.move(p);
		this.moveBlockContents(p);
		this.moveGraphics(p);
		for (DocxTextBox t : this.textBoxes) {
			t.move(p);
		}
	}

	/**
	 * Rotates the paragraphs in this container.
	 * 
	 * @throws InterruptedException 
	 */
	public void rotate() throws InterruptedException {
		// Only paragraphs are rotated; a table matches its branch but nothing is done with it.
		for (BlockLevelContent b : blc) {
			if (b instanceof Paragraph) {
				Paragraph p = (Paragraph) b;
				p.rotate();
			} else if (b instanceof DocxTable) {

			}
		}
	}

	/**
	 * Aligns text vertically based off of an alignment string. Given
	 * "center"/"middle", it will vertically center the text. Else, it
	 * performs no vertical alignment.
	 * 
	 * @param align
	 * @throws InterruptedException 
	 */
	public void alignTextVertically(String align) throws InterruptedException {
		// align must be non-null; values other than "center" and "middle" do nothing, so the top
		// and bottom methods are not reached from here.
		if (align.equals("center") || align.equals("middle"))
			this.alignCenterVertically();
	}

	/**
	 * Content height runs from the first paragraph's top to the last one's bottom. Example: first
	 * at y=10, last at y=50 with height 20 gives 60; in a container 100 high the shift is
	 * (100-60)/2 = 20. Content is only ever moved down.
	 */
	protected void alignCenterVertically() throws InterruptedException {
		float topMarginalY = 0.0f;
		float bottomMarginalY = 0.0f;
		float contentHeight = 0.0f;
		if (this.getParagraphs().size() > 0) {
			Paragraph first = this.getParagraphs().get(0);
			Paragraph last = this.getParagraphs().get(getParagraphs().size() - 1);

			topMarginalY = first.getPosition().getY();
			bottomMarginalY = last.getPosition().getY();
			contentHeight = bottomMarginalY + last.getHeight() - topMarginalY;
		}

		float shift = (this.getHeight() - contentHeight) / 2;
		if (shift > 0) {
			for (Paragraph o : getParagraphs()) {
				o.move(new Point(0, shift));
			}
		}

	}

	/**
	 * First pushes every paragraph down by the first line's ascending height, then measures and
	 * moves by the whole free space. Example: height 100 and content 60 give a shift of 40.
	 */
	protected void alignBottomVertically() throws InterruptedException {
		float topMarginalY = 0.0f;
		float bottomMarginalY = 0.0f;
		float contentHeight = 0.0f;
		if (this.getParagraphs().size() > 0) {
			if (getParagraphs().get(0).lines.size() > 0) {
				float ascendingHeight = getParagraphs().get(0).lines.get(0)
						.getAscendingHeight();
				for (Paragraph o : getParagraphs()) {
					o.move(new Point(0, ascendingHeight));
				}

			}
			Paragraph first = this.getParagraphs().get(0);
			Paragraph last = this.getParagraphs().get(getParagraphs().size() - 1);

			topMarginalY = first.getPosition().getY();
			bottomMarginalY = last.getPosition().getY();
			contentHeight = bottomMarginalY + last.getHeight() - topMarginalY;
		}

		float shift = this.getHeight() - contentHeight;
		if (shift > 0) {
			for (Paragraph o : getParagraphs()) {
				o.move(new Point(0, shift));
			}
		}

	}

	/**
	 * Shifts the paragraphs down by the first line's height minus its
	 * descending height, plus the top margin.
	 * 
	 * @throws InterruptedException
	 */
	protected void alignTopVertically() throws InterruptedException {
		// With no paragraphs or an empty first paragraph, the shift is just the top margin.
		// Example: line height 14, descending height 3 and top margin 5 give a shift of 16.
		float ascendingHeight = 0.0f;
		float descendingHeight = 0.0f;
		if (getParagraphs().isEmpty() == false && getParagraphs().get(0).lines.isEmpty() == false) {
			ascendingHeight = getParagraphs().get(0).lines.get(0)
					.getHeight();
			descendingHeight = getParagraphs().get(0).lines.get(0)
					.getDescendingHeight();
		}

		float shift = (ascendingHeight - descendingHeight)
				+ this.getMargins().getTop();

		for (Paragraph o : getParagraphs()) {
			o.move(new Point(0, shift));
		}
	}

	/**
	 * aligns text horizontally. Alignment types are given within the
	 * paragraph's definition.
	 * @throws InterruptedException 
	 */
	public void alignTextHorizontally() throws InterruptedException {

		// Bidi paragraphs only act on "center". Others map "center" and "ctr" to centering and
		// "right", "end" and "r" to right alignment; any other value leaves the line as it is.
		String alignment = currParagraph.alignment;

		if (this.getCurrParagraph().isBidi()) {
			switch (alignment) {
			case "center":
				this.alignCenterHorizontalBidi();
				break;
			case "end":
				break;
			case "right":
				break;
			case "left":
				break;
			case "r":
				break;
			case "l":
				break;
			case "just":
				break;
			}

		} else {
			switch (alignment) {
			case "center":
				this.alignCenterHorizontal();
				break;
			case "ctr":
				this.alignCenterHorizontal();
				break;
			case "right":
				this.alignRightHorizontal();
				break;
			case "end":
				this.alignRightHorizontal();
				break;
			case "left":
				break;
			case "r":
				this.alignRightHorizontal();
				break;
			case "l":
				break;
			case "just":
				break;

			}
		}

	}

	public void alignRightHorizontal() throws InterruptedException {

		// Splits the current line into segments that end at each graphic barrier's left edge, then
		// right-aligns each segment against that edge.
		ArrayList<Barrier> allBarriers = getBarriersInLine(currLine);
		ArrayList<LineContent> output = new ArrayList<LineContent>();
		Barrier prevBarrier = null;
		for (Barrier b : allBarriers) {
			float leftPos = 0.0f;
			if (prevBarrier == null)
				leftPos = currLine.getPosition().getX();
			else
				leftPos = prevBarrier.getRange().getxMax();

			float rightPos = b.getRange().getxMin();

			ArrayList<LineContent> alc = currLine.getLCInXRange(leftPos,
					rightPos);

			float lastCharXPos = Line.getXPosOfLastCharacter(alc);

			// Example: a segment ending at x=200 whose last character sits at 170 moves right by
			// 30.
			float shiftAmt = rightPos - lastCharXPos;

			Point toShift = new Point(shiftAmt, 0);
			Line.shiftTextOver(alc, toShift);

			for (LineContent s : alc) {
				output.add(s);
			}

			prevBarrier = b;

		}

		// The final segment runs from the last barrier's right edge, or from the left margin if
		// there are no barriers, to the width minus the right margin.
		float leftPos = 0.0f;
		if (allBarriers.isEmpty())
			leftPos = this.getMargins().getLeft();
		else
			leftPos = prevBarrier.getRange().getxMax();

		float rightPos = this.getWidth() - this.getMargins().getRight();

		ArrayList<LineContent> alc = currLine
				.getLCInXRange(leftPos, rightPos);

		// Unlike the segment loop, the last character here is found across the whole line content,
		// not only within alc.
		float lastCharXPos = Line.getXPosOfLastCharacter(currLine
				.lineContent);

		// Example: width 600, right margin 50 and last character at 500 give a shift of 50.
		float shiftAmt = getWidth() - getMargins().getRight() - lastCharXPos;

		Point toShift = new Point(shiftAmt, 0);
		Line.shiftTextOver(alc, toShift);

		for (LineContent s : alc) {
			output.add(s);
		}

		// The line is rebuilt only from the content returned for the segments, in segment order.
		getCurrLine().setLineContent(output);

	}

	/**
	 * Returns the barriers whose range, adjusted by the current paragraph's
	 * indents for the left and right margins, overlaps the given range.
	 * 
	 */
	public ArrayList<Barrier> invalidBarriers(Range r) {

		// Each barrier's box is rebuilt as a Range, and margin boxes are widened or narrowed by
		// the current paragraph's indents before the overlap test.
		ListIterator<Barrier> itb = getBarriers().listIterator();
		ArrayList<Barrier> output = new ArrayList<>();
		while (itb.hasNext()) {
			Barrier b = itb.next();
			Range x1 = new Range(b.getPosition(), b.getWidth(), b.getHeight());

			/**
			 * Indents only modify the left and right margin barriers; the
			 * other barriers are left as they are.
			 */
			if (b.type == Barrier.Type.LEFTMARGIN) {
				if (this.currParagraph != null
						&& this.currParagraph.getIndent() != null) {
					if (this.currParagraph.getIndent().getLeft() != null)
						x1.setxMax(x1.getxMax()
								+ this.currParagraph.getIndent().getLeft());
					// An empty line list means the first line is being laid out, so hanging and
					// first-line indents apply only then. Example: margin xMax 72, left indent 36,
					// hanging 18 gives 90.
					if (this.currParagraph.lines.size() == 0) {
						if (this.currParagraph.getIndent().getHanging() != null)
							x1.setxMax(x1.getxMax()
									- this.currParagraph.getIndent()
											.getHanging());
						if (this.currParagraph.getIndent().getFirstLine() != null)
							x1.setxMax(x1.getxMax()
									+ this.currParagraph.getIndent()
											.getFirstLine());

					}

				}

			} else if (b.type == Barrier.Type.RIGHTMARGIN) {
				if (this.currParagraph != null
						&& this.currParagraph.getIndent() != null) {
					if (this.currParagraph.getIndent().getRight() != null) {
						// Moving the right margin's left edge inward by the right indent narrows
						// the space left for text.
						x1.setxMin(x1.getxMin()
								- this.currParagraph.getIndent().getRight());

					}
				}

			}

			if (Range.areRangesSeparate(x1, r) == false)
				output.add(b);
		}
		return output;
	}

	/**
	 * calculates content height. Just a function that gets the 1st y position
	 * here of all the blc and gets the max y position. The difference must be
	 * the content height.
	 */
	public float calcContentHeight() {
		// The large starting value marks "nothing positioned yet"; if it survives the loop, the
		// method returns 0. Content whose position is null is skipped.
		float minY = 30000000;
		float maxY = 0;
		for (BlockLevelContent b : this.getBlc()) {
			if (b.getPosition() != null) {
				if (b instanceof Paragraph) {
					Paragraph d = (Paragraph) b;
					if (d.getPosition().getY() < minY) {
						minY = d.getPosition().getY();
					}
					if (d.getPosition().getY() + d.getHeight() > maxY) {

						maxY = d.getPosition().getY() + d.getHeight();
					}
				} else {
					if (b.getPosition().getY() < minY) {
						minY = b.getPosition().getY();
					}
					if (b.getPosition().getY() + b.getHeight() > maxY) {

						maxY = b.getPosition().getY() + b.getHeight();
					}

				}

			}
		}

		float diff = maxY - minY;
		if (minY == 30000000)
			return 0.0f;
		return diff;

	}
	
	
	public void fixedCalcAndSetWidth() {
		
		// Takes the extent of every line of every positioned paragraph; tables and other content
		// are ignored. Example: lines at x=72 width 400 and x=90 width 300 give 472-72 = 400, and
		// with no lines the width is 0.
		double maxX = Double.MIN_VALUE;
		double minX = Double.MAX_VALUE;
		
		for (BlockLevelContent b: this.getBlc()) {
			if (b.getPosition()!=null) {
				if (b instanceof Paragraph) {
					Paragraph p = (Paragraph) b;
					for (Line l : p.lines) {
						if (l.getPosition().getX() < minX) {
							minX = l.getPosition().getX();
						}
						if (l.getPosition().getX() + l.getWidth() > maxX) {
							maxX = l.getPosition().getX() + l.getWidth();
						}
					}
				}
			}
		}
		
		this.setWidth(minX == Double.MAX_VALUE ? 0 : (float) (maxX - minX));
		
	}


	/**
	 * calculates content width.
	 */
	public float calcContentWidth() {
		// Paragraphs are measured by their first line only, and other content by its own box; the
		// first line must exist.
		float minX = Float.MAX_VALUE;
		float maxX = 0;
		for (BlockLevelContent b : this.getBlc()) {
			if (b.getPosition() != null) {
				if (b instanceof Paragraph) {
					Paragraph d = (Paragraph) b;
					Line e = d.lines.get(0);
					if (e.getPosition().getX() < minX) {
						minX = e.getPosition().getX();
					}
					if (e.getPosition().getX() + e.getWidth() > maxX) {

						maxX = e.getPosition().getX() + e.getWidth();
					}
				} else {
					if (b.getPosition().getX() < minX) {
						minX = b.getPosition().getX();
					}
					if (b.getPosition().getX() + b.getWidth() > maxX) {

						maxX = b.getPosition().getX() + b.getWidth();
					}

				}
			}
		}
		if (minX == Float.MAX_VALUE)
			return 0.0f;
		return maxX - minX;

	}

	/**
	 * Builds a new list on each call, holding only top-level paragraphs; paragraphs inside tables
	 * are not included.
	 */
	public ArrayList<Paragraph> getParagraphs() {
		ArrayList<Paragraph> output = new ArrayList<>();
		for (BlockLevelContent b : this.getBlc()) {
			if (b instanceof Paragraph)
				output.add((Paragraph) b);
		}

		return output;
	}

	/**
	 * Returns the first barrier of the given type in list order, or null if there is none.
	 */
	public Barrier getBarrier(Type type) {
		for (Barrier b : this.barriers) {
			if (b.type == type)
				return b;
		}
		return null;
	}

	/**
	 * The last paragraph in content order must be a DocxParagraph, or the cast throws; it returns
	 * null when there are no paragraphs.
	 */
	public DocxParagraph getLastParagraph() {
		Paragraph p = null;
		for (BlockLevelContent b : this.getBlc()) {
			if (b instanceof Paragraph) {
				p = (Paragraph) b;
			}
		}
		return (DocxParagraph) p;

	}

	public ArrayList<Barrier> getBarriersInLine(Line l) {

		Point lpos = l.getPosition();
		float lheight = l.getHeight();
		float lwidth = l.getWidth();

		// A negative width is turned into a positive span by moving x left by that amount, so the
		// overlap test sees a normal range.
		if (lwidth < 0) {
			lwidth *= -1;
			lpos.setX(lpos.getX() - lwidth);
		}

		Range lineRange = new Range(lpos, lwidth, lheight);

		ArrayList<Barrier> array = new ArrayList<Barrier>();

		// Only GRAPHIC barriers are returned, in list order; the alignment methods treat
		// consecutive entries as neighbouring segments.
		for (Barrier b : this.barriers) {
			if (Range.areRangesSeparate(b.getRange(), lineRange) == false) {
				if (b.type == Type.GRAPHIC) {
					array.add(b);
				}
			}
		}

		return array;

	}

	/**
	 * Walks nested tables depth-first with an explicit stack, so graphics are collected in reverse
	 * push order rather than cell order.
	 */
	public ArrayList<Graphics> getAllGraphicsInTable(DocxTable table) {

		ArrayList<Graphics> g = new ArrayList<>();

		Stack<BlockLevelContent> stack = new Stack<BlockLevelContent>();
		for (DocxCell c : table.getCells()) {
			for (BlockLevelContent b : c.getBLC())
				stack.push(b);
		}

		while (!stack.isEmpty()) {
			BlockLevelContent cLevel = stack.pop();
			if (cLevel instanceof Paragraph) {
				Paragraph p = (Paragraph) cLevel;
				g.addAll(getGraphicInPara(p));
			} else if (cLevel instanceof DocxTable) {
				DocxTable ta = (DocxTable) cLevel;
				for (DocxCell c : ta.getCells()) {
					for (BlockLevelContent b : c.getBLC())
						stack.push(b);
				}
			}
		}
		return g;

	}

	/**
	 * Paragraph-level graphics come first, then each line's graphics in line order.
	 */
	public ArrayList<Graphics> getGraphicInPara(Paragraph para) {

		ArrayList<Graphics> g = new ArrayList<>();

		for (Graphics gr : para.getGraphics()) {
			g.add(gr);
		}

		for (Line line : para.getLines()) {

			for (Graphics gr : line.getGraphics()) {
				g.add(gr);
			}

		}
		return g;

	}

	public boolean containsLowerMargin(ArrayList<Barrier> barriers) {
		return Barrier.containsType(barriers, Type.BOTTOMMARGIN)
				|| Barrier.containsType(barriers, Type.FOOTER);
	}

	public boolean containsUpperMargin(ArrayList<Barrier> barriers) {
		return Barrier.containsType(barriers, Type.TOPMARGIN)
				|| Barrier.containsType(barriers, Type.HEADER);
	}

	/**
	 * Bidi paragraphs swap start and end, so the end margin is the left one; currParagraph must be
	 * set.
	 */
	public boolean containsEndMargin(ArrayList<Barrier> barriers) {
		if (currParagraph.isBidi()) {
			return Barrier.containsType(barriers, Type.LEFTMARGIN);
		}
		return Barrier.containsType(barriers, Type.RIGHTMARGIN);
	}

	public boolean containsStartMargin(ArrayList<Barrier> barriers) {

		if (currParagraph.isBidi()) {
			return Barrier.containsType(barriers, Type.RIGHTMARGIN);
		}
		return Barrier.containsType(barriers, Type.LEFTMARGIN);
	}

	/**
	 * Aligns the line's text to the center horizontally.
	 * 
	 * @throws InterruptedException 
	 */
	protected void alignCenterHorizontal() throws InterruptedException {
		// Each segment is moved by half the gap between the barrier's left edge and its last
		// character. Example: edge 200 and last character 160 give a shift of 20. Content is
		// shifted in place and the line is not rebuilt.
		ArrayList<Barrier> barriers = this.getBarriersInLine(currLine);
		Barrier prevBarrier = null;

		for (Barrier b : barriers) {
			float leftPos = 0.0f;
			if (prevBarrier == null) {
				leftPos = getCurrLine().getPosition().getX();
			} else {
				leftPos = prevBarrier.getRange().getxMax();
			}

			float rightPos = b.getRange().getxMin();
			ArrayList<LineContent> alc = getCurrLine().getLCInXRange(leftPos,
					rightPos);

			float lastCharXPos = Line.getXPosOfLastCharacter(alc);
			float shiftAmt = (rightPos - lastCharXPos) / 2;
			Point toShift = new Point(shiftAmt, 0);
			Line.shiftTextOver(alc, toShift);
			prevBarrier = b;
		}
		{
			// With no barriers the final segment starts at x=0, not at the left margin.
			float leftPos = 0.0f;
			if (barriers.isEmpty()) {
				leftPos = 0.0f;
			} else {
				leftPos = prevBarrier.getRange().getxMax();
			}

			float rightPos = this.getWidth() - this.getMargins().getRight();

			ArrayList<LineContent> alc = currLine.getLCInXRange(leftPos,
					rightPos);

			float lastCharXPos = Line.getXPosOfLastCharacter(currLine
					.lineContent);

			float shiftAmt = (getWidth() - getMargins().getRight() - lastCharXPos) / 2;

			Point toShift = new Point(shiftAmt, 0.0f);
			Line.shiftTextOver(alc, toShift);
		}

	}

	/**
	 * Aligns the line's text to the center horizontally for bidi paragraphs.
	 * 
	 * @throws InterruptedException 
	 */
	protected void alignCenterHorizontalBidi() throws InterruptedException {
		// Mirrors the centering for right-to-left text: the first segment is bounded by the line's
		// right edge, and ranges are passed right position first.
		ArrayList<Barrier> barriers = this.getBarriersInLine(currLine);
		Barrier prevBarrier = null;

		for (Barrier b : barriers) {
			float rightPos = 0.0f;
			if (prevBarrier == null) {
				rightPos = getCurrLine().getPosition().getX()
						+ getCurrLine().getWidth();
			} else {
				rightPos = prevBarrier.getRange().getxMax();
			}

			float leftPos = b.getRange().getxMin();
			ArrayList<LineContent> alc = getCurrLine().getLCInXRange(rightPos,
					leftPos);

			float lastCharXPos = Line.getXPosOfLastCharacterBidi(alc);
			float shiftAmt = (rightPos - lastCharXPos) / 2;
			Point toShift = new Point(shiftAmt, 0);
			Line.shiftTextOver(alc, toShift);
			prevBarrier = b;
		}
		{
			// The final segment starts at the left margin when there are no barriers, and its
			// shift is half the distance from that edge to the last bidi character.
			float leftPos = 0.0f;
			if (barriers.isEmpty()) {
				leftPos = getMargins().getLeft();
			} else {
				leftPos = prevBarrier.getRange().getxMax();
			}

			float rightPos = this.getWidth() - this.getMargins().getRight();

			ArrayList<LineContent> alc = currLine.getLCInXRange(leftPos,
					rightPos);

			float lastCharXPos = Line.getXPosOfLastCharacterBidi(alc);

			float shiftAmt = (leftPos - lastCharXPos) / 2;

			Point toShift = new Point(shiftAmt, 0.0f);
			Line.shiftTextOver(alc, toShift);
		}

	}

	// Draws graphics not anchored to a paragraph; for docx pages, graphics
	// behind the text are skipped.
	private void drawGraphics(OfficePageRenderInfo renderInfo)
			throws InterruptedException {
		for (Graphics gfx : this.getGraphics()) {
			if (gfx.getParaAnchX() == false && gfx.getParaAnchY() == false
					&& (!(renderInfo instanceof DocxPageRenderInfo) || !gfx.behindText)) {
				gfx.draw(renderInfo);
			} 

		}
	}

	/**
	 * Each axis is handled on its own, so a graphic anchored to its paragraph horizontally still
	 * moves vertically when it is not anchored on that axis.
	 */
	private void moveGraphics(Point p) throws InterruptedException {
		for (Graphics g : this.getGraphics()) {
			if (g.getParaAnchX() == false) {
				g.move(new Point(p.getX(), 0));

			}
			if (g.getParaAnchY() == false) {
				g.move(new Point(0, p.getY()));
			}
		}
	}

	/**
	 * Only paragraphs and tables are drawn; any other kind of block content is passed over, and
	 * moveBlockContents does the same.
	 */
	private void drawBlockContents(OfficePageRenderInfo renderInfo)
			throws InterruptedException {
		for (BlockLevelContent b : this.getBlc()) {
			if (b instanceof Paragraph) {
				Paragraph p = (Paragraph) b;
				p.draw(renderInfo);
			}

			else if (b instanceof DocxTable) {
				DocxTable table = (DocxTable) b;
				table.draw(renderInfo);
			}
		}

	}

	private void moveBlockContents(Point p) throws InterruptedException {
		for (BlockLevelContent blc : this.getBlc()) {
			if (blc instanceof Paragraph) {
				Paragraph para = ((Paragraph) blc);
				para.move(p);
			} else if (blc instanceof DocxTable) {
				DocxTable table = (DocxTable) blc;
				table.move(p);
			}
		}
	}

	private void drawTextBoxes(OfficePageRenderInfo renderInfo)
			throws InterruptedException {
		for (DocxTextBox gfx : this.textBoxes) {
			gfx.draw(renderInfo);

		}
	}

	@Override
	public String toString() {
		// Joins each block's text with no separator.
		String o = "";
		for (BlockLevelContent b : getBlc()) {
			o += b.toString();
		}
		return o;
	}

}
