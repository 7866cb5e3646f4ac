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
 * Base for page areas that hold block content, graphics and text boxes, and that track the current
 * paragraph, line and position while layout is in progress.
 */
public abstract class OfficeContainer extends OnScreen implements Drawable
{
	/* data */
	/** Graphics in this container */
	private ArrayList<Graphics> graphics = new ArrayList<Graphics>();

	/** Text boxes in this container */
	private ArrayList<DocxTextBox> textBoxes;

	/** Parent containers of this container */
	private ArrayList<OfficeContainer> parents = new ArrayList<OfficeContainer>();

	/** These are the margins or positions on the page where content cannot be placed */
	private ArrayList<Barrier> barriers;

	/** Block level content in this container */
	private ArrayList<BlockLevelContent> blockContents;

	/** Background color of the section */
	public Color background;

	/** Current position of the contents */
	public Point currPosition = new Point(0, 0);

	/** Current paragraph of the contents */
	public Paragraph currParagraph;

	/** Current line content of the contents */
	public LineContent currLineContent;

	/** Current line of the contents */
	public Line currLine;

	/** margin boundries */
	public Margin margins;

	/**
	 * 
	 * @param blc
	 */
	public void addBLC(BlockLevelContent blc)
	{
		this.getBlc().add(blc);
	}

	/* method */
	/** Adds current paragraph to this container */
	public void addParagraphToContainer()
	{
		this.addBLC(this.currParagraph);
	}

	/**
	 * Gets the value of graphics
	 * 
	 * @return the graphics
	 */
	public ArrayList<Graphics> getGraphics()
	{
		return this.graphics;
	}

	/**
	 * Sets the value of the graphics parameter
	 * 
	 * @param graphics
	 *            the graphics to set
	 */
	public void setGraphics(ArrayList<Graphics> graphics)
	{
		this.graphics = graphics;
	}

	/**
	 * Gets the value of textBoxes
	 * 
	 * @return the textBoxes
	 */
	public ArrayList<DocxTextBox> getTextBoxes()
	{
		return this.textBoxes;
	}

	/**
	 * Sets the value of the textBoxes parameter
	 * 
	 * @param textBoxes
	 *            the textBoxes to set
	 */
	public void setTextBoxes(ArrayList<DocxTextBox> textBoxes)
	{
		this.textBoxes = textBoxes;
	}

	/**
	 * Gets the value of parents
	 * 
	 * @return the parents
	 */
	public ArrayList<OfficeContainer> getParents()
	{
		return parents;
	}

	/**
	 * Sets the value of the parents parameter
	 * 
	 * @param parents
	 *            the parents to set
	 */
	public void setParents(ArrayList<OfficeContainer> parents)
	{
		this.parents = parents;
	}

	/**
	 * Gets the value of barriers
	 * 
	 * @return the barriers
	 */
	public ArrayList<Barrier> getBarriers()
	{
		return barriers;
	}

	/**
	 * Sets the value of the barriers parameter
	 * 
	 * @param barriers
	 *            the barriers to set
	 */
	public void setBarriers(ArrayList<Barrier> barriers)
	{
		this.barriers = barriers;
	}

	/**
	 * Gets the value of blc
	 * 
	 * @return the blc
	 */
	public ArrayList<BlockLevelContent> getBlc()
	{
		return blockContents;
	}

	/**
	 * Sets the value of the blc parameter
	 * 
	 * @param blc
	 *            the blc to set
	 */
	public void setBlc(ArrayList<BlockLevelContent> blc)
	{
		this.blockContents = blc;
	}

	/**
	 * Gets the value of background
	 * 
	 * @return the background
	 */
	public Color getBackground()
	{
		return background;
	}

	/**
	 * Sets the value of the background parameter
	 * 
	 * @param background
	 *            the background to set
	 */
	public void setBackground(Color background)
	{
		this.background = background;
	}

	/**
	 * Gets the value of currPosition
	 * 
	 * @return the currPosition
	 */
	public Point getCurrPosition()
	{
		return currPosition;
	}

	/**
	 * Sets the value of the currPosition parameter
	 * 
	 * @param currPosition
	 *            the currPosition to set
	 */
	public void setCurrPosition(Point currPosition)
	{
		this.currPosition = currPosition;
	}

	/**
	 * Gets the value of currParagraph
	 * 
	 * @return the currParagraph
	 */
	public Paragraph getCurrParagraph()
	{
		return currParagraph;
	}

	/**
	 * Sets the value of the currParagraph parameter
	 * 
	 * @param currParagraph
	 *            the currParagraph to set
	 */
	public void setCurrParagraph(Paragraph currParagraph)
	{
		this.currParagraph = currParagraph;
	}

	/**
	 * Gets the value of currLine
	 * 
	 * @return the currLine
	 */
	public Line getCurrLine()
	{
		return currLine;
	}

	/**
	 * Sets the value of the currLine parameter
	 * 
	 * @param currLine
	 *            the currLine to set
	 */
	public void setCurrLine(Line currLine)
	{
		this.currLine = currLine;
	}

	/**
	 * Gets the value of currLineContent
	 * 
	 * @return the currLineContent
	 */
	public LineContent getCurrLineContent()
	{
		return currLineContent;
	}

	/**
	 * Sets the value of the currLineContent parameter
	 * 
	 * @param currLineContent
	 *            the currLineContent to set
	 */
	public void setCurrLineContent(LineContent currLineContent)
	{
		this.currLineContent = currLineContent;
	}

	/**
	 * Gets the value of margins
	 * 
	 * @return the margins
	 */
	public Margin getMargins()
	{
		return margins;
	}

	/**
	 * Sets the value of the margins parameter
	 * 
	 * @param margins
	 *            the margins to set
	 */
	public void setMargins(Margin margins)
	{
		this.margins = margins;
	}

	/* constructor */
	/**
	 * Constructs a new OfficeContainer with default values for each data value. Current paragraph, line and line
	 * content will be null. Current Position will be (0,0)
	 */
	public OfficeContainer()
	{
		/* default constructor */
		this.setPosition(new Point(0, 0));
		this.setCurrPosition(new Point(0, 0));
		this.setBlc(new ArrayList<BlockLevelContent>());
		this.setGraphics(new ArrayList<Graphics>());
		this.setBarriers(new ArrayList<Barrier>());
		this.setParents(new ArrayList<OfficeContainer>());
		this.setTextBoxes(new ArrayList<DocxTextBox>());
	}

	/* methods */
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanelix.office.officex.layout.OnScreen#draw(com.quanelix.office.officex.OfficePageRenderInfo)
	 */
	@Override
	public void draw(OfficePageRenderInfo info)
	{
		// Drawing order sets stacking: block content first, then graphics on top of it, then text
		// boxes on top of both.
		super.draw(info);
		drawBlockContents(info);
		drawGraphics(info);
		drawTextBoxes(info);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quanelix.office.officex.layout.OnScreen#move(com.quanelix.office.officex.helper.Point)
	 */
	@Override
	public void move(Point point)
	{
		super.move(point);
		moveBlockContents(point);
		moveGraphics(point);
		for(DocxTextBox tb : this.textBoxes)
		{
			tb.move(point);
		}
	}

	/**
	 * Rotates the content in this object depending on the text direction
	 */
	public void rotate()
	{
		for(BlockLevelContent bc : this.blockContents)
		{
			if(bc instanceof Paragraph)
			{
				Paragraph p = (Paragraph) bc;
				p.rotate();
			}
			else if(bc instanceof DocxTable)
			{
			}

		}
	}

	/* methods */
	/**
	 * Allows the paragraphs of this section to be aligned vertically; only center (or middle) alignment is applied
	 * 
	 * @param alignment
	 *        alignment type
	 */
	public void alignTextVertically(String alignment)
	{
		// Only center or middle alignment has an effect; any other value leaves the paragraphs
		// where they are. alignment must not be null.
		if(alignment.equals("center") || alignment.equals("middle"))
			alignCenterVertically();
	}

	/**
	 * Alignes the text up in the center of the page
	 */
	protected void alignCenterVertically()
	{
		float contentTop = 0;
		float contentHeight = 0;
		if(this.getParagraphs().size() > 0)
		{
			Paragraph first = this.getParagraphs().get(0);
			Paragraph last = this.getParagraphs().get(this.getParagraphs().size() - 1);
			contentTop = first.getPosition().getY();
			// The content span runs from the top of the first paragraph to the bottom of the last
			// one.
			contentHeight = last.getPosition().getY() + last.getHeight() - contentTop;
		}
		// The shift is half the spare height, for example (600 - 200) / 2 = 200. When the content
		// is as tall as the container or taller, nothing is moved.
		float shiftDistance = (this.getHeight() - contentHeight) / 2;

		if(shiftDistance > 0)
		{
			for(Paragraph p : this.getParagraphs())
				p.move(new Point(0, shiftDistance));
		}
	}

	/**
	 * alignes the text up to the bottom of the page
	 */
	protected void alignBottomVertically()
	{
		float contentTop = 0;
		float contentHeight = 0;
		if(this.getParagraphs().size() > 0)
		{
			if(this.getParagraphs().get(0).lines.size() > 0)
			{
				// Paragraphs are first moved down by the first line's ascent, before the content
				// span is measured.
				float topLineHeight = this.getParagraphs().get(0).lines.get(0).getAscendingHeight();

				for(Paragraph p : this.getParagraphs())
					p.move(new Point(0, topLineHeight));
			}
			Paragraph first = this.getParagraphs().get(0);
			Paragraph last = this.getParagraphs().get(this.getParagraphs().size() - 1);
			contentTop = first.getPosition().getY();
			contentHeight = last.getPosition().getY() + last.getHeight() - contentTop;
		}
		// The content is pushed down so its bottom meets the container's bottom, but only when it
		// fits.
		float shiftDistance = this.getHeight() - contentHeight;

		if(shiftDistance > 0)
		{
			for(Paragraph p : this.getParagraphs())
				p.move(new Point(0, shiftDistance));
		}
	}

	/**
	 * aligns the text up to the top of the page
	 */
	protected void alignTopVertically()
	{
		float topHeight = 0;
		float descend = 0;
		if(!this.getParagraphs().isEmpty() && !this.getParagraphs().get(0).lines.isEmpty())
		{
			topHeight = this.getParagraphs().get(0).lines.get(0).getHeight();
			descend = this.getParagraphs().get(0).lines.get(0).getDescendingHeight();
		}

		// The shift is the first line's height minus its descent, plus the top margin. This
		// applies even when there is no line, and getMargins must not be null.
		float shiftDistance = topHeight - descend + this.getMargins().getTop();

		for(Paragraph p : this.getParagraphs())
			p.move(new Point(0, shiftDistance));
	}

	/**
	 * Allows the paragraphs of this section to be aligned horizontally to the left, right, start, end or center of the
	 * line
	 */
	public void alignTextHorizontally()
	{
		String alignment = this.currParagraph.alignment;
		// Right-to-left paragraphs are never realigned here. The alignment string must not be
		// null.
		if(this.getCurrParagraph().getrToL() == false)
		{
			if(alignment.equals("center") || alignment.equals("ctr"))
				this.alignCenterHorizontal();
			else if(alignment.equals("end") || alignment.equals("right") || alignment.equals("r"))
				this.alignRightHorizontal();
		}
	}

	/**
	 * Alignes the text within the current line to the right of the screen content or the nearest wrap-around
	 */
	public void alignRightHorizontal()
	{
		// get all barriers in line
		/*
		 * aligning will only move the text (lineContent) and not the barriers. The space between objects will fluctuate,
		 * sometimes being larger while other times being smaller. Shifting either the object will create collisions with
		 * the wrap-around content.
		 */
		ArrayList<Barrier> bars = this.getBarriersInLine(this.currLine);
		// Collects the shifted content for each range. It replaces the line's content at the end,
		// so any content outside every range is dropped.
		ArrayList<LineContent> newLC = new ArrayList<LineContent>();

		Barrier prevB = null;
		Barrier currB = null;
		float xStart = 0;
		float xEnd = 0;
		// find all complete ranges
		for(Barrier b : bars)
		{
			currB = b;
			// record left point
			if(prevB == null)
				xStart = this.currLine.getPosition().getX();
			else
				xStart = prevB.getRange().getxMax();
			// Each range runs from the end of the previous graphic barrier, or from the line
			// start, up to the start of the next barrier.
			xEnd = currB.getRange().getxMin();

			// get line content between xStart-xEnd and move
			ArrayList<LineContent> lcInRange = this.currLine.getLCInXRange(xStart, xEnd);

			float lastChar = Line.getXPosOfLastCharacter(lcInRange);

			// The text in this range is moved right so its last character sits against the
			// barrier.
			float shiftDist = xEnd - lastChar;

			Line.shiftTextOver(lcInRange, new Point(shiftDist, 0));

			for(LineContent lc : lcInRange)
				newLC.add(lc);

			prevB = currB;
		}

		// add aligned content to original line in shift range
		xStart = 0;
		xEnd = 0;
		if(bars.isEmpty())
			xStart = this.getMargins().getLeft();
		else
			xStart = prevB.getRange().getxMax();

		xEnd = this.getWidth() - this.getMargins().getRight();

		ArrayList<LineContent> lcInRange = this.currLine.getLCInXRange(xStart, xEnd);

		// The last character is measured across the whole line, not only the last range.
		float lastChar = Line.getXPosOfLastCharacter(this.currLine.lineContent);

		float shiftDist = this.getWidth() - this.getMargins().getRight() - lastChar;

		Line.shiftTextOver(lcInRange, new Point(shiftDist, 0));

		for(LineContent lc : lcInRange)
			newLC.add(lc);

		// set aligned line
		this.getCurrLine().setLineContent(newLC);
	}

	/**
	 * generates barriers that would be rejected from the given range in the paragraph
	 * 
	 * @param range
	 *        Range in which the barriers cannot be in
	 * @return An arraylist of all the barriers that would be rejected by the given range
	 */
	public ArrayList<Barrier> invalidBarriers(Range range)
	{
		ListIterator<Barrier> iter = this.getBarriers().listIterator();
		ArrayList<Barrier> invalidBarriers = new ArrayList<Barrier>();
		Range invalidRange = null;
		while(iter.hasNext())
		{
			Barrier b = iter.next();
			// The barrier's box is widened by the paragraph indent before the overlap test.
			invalidRange = new Range(b.getPosition(), b.getWidth(), b.getHeight());

			// add any extra spaces from the paragraph indentation
			if(b.type == Barrier.Type.LEFTMARGIN)
			{
				if(this.currParagraph != null && this.currParagraph.getIndent() != null)
				{
					if(this.currParagraph.getIndent().getLeft() != null)
						invalidRange.setxMax(invalidRange.getxMax() + this.currParagraph.getIndent().getLeft());
					// hanging is either added to left or first line
					if(this.currParagraph.lines.size() == 0)
					{
						if(this.currParagraph.getIndent().getHanging() != null)
							invalidRange.setxMax(invalidRange.getxMax() - this.currParagraph.getIndent().getHanging());
						if(this.currParagraph.getIndent().getFirstLine() != null)
							invalidRange.setxMax(invalidRange.getxMax() + this.currParagraph.getIndent().getFirstLine());
					}
				}
			}
			// add dimensions of right indentation
			else if(b.type == Barrier.Type.RIGHTMARGIN && this.currParagraph != null && this.currParagraph.getIndent() != null)
			{
				if(this.currParagraph.getIndent().getRight() != null)
					invalidRange.setxMin(invalidRange.getxMin() - this.currParagraph.getIndent().getRight());
			}

			// test if the barriers are in the potential line position
			if(!Range.areRangesSeparate(invalidRange, range))
			{
				// the lines are currently conflicting
				invalidBarriers.add(b);
			}
		}

		return invalidBarriers;
	}

	/**
	 * Returns the height of this container depending on the content added to it.
	 * 
	 * @return
	 */
	public float calcContentHeight()
	{
		// 30000000 stands in for "no content seen"; if it is still there after the loop, the
		// method returns 0.
		float contentTop = 30000000;
		float contentBottom = 0;
		for(BlockLevelContent content : this.getBlc())
		{
			if(content.getPosition() != null)
			{
				// Content with no position is left out of the height.
				if(content instanceof Paragraph)
				{

					Paragraph p = (Paragraph) content;
					if(p.getPosition().getY() < contentTop)
						contentTop = p.getPosition().getY();
					if(p.getPosition().getY() + p.getHeight() > contentBottom)
						contentBottom = p.getPosition().getY() + p.getHeight();
				}
				else
				{
					if(content.getPosition().getY() < contentTop)
						contentTop = content.getPosition().getY();
					if(content.getPosition().getY() + content.getHeight() > contentBottom)
						contentBottom = content.getPosition().getY() + content.getHeight();
				}
			}
		}
		float contentHeight = contentBottom - contentTop;

		// check if hasn't been initialized
		if(contentTop == 30000000)
			return 0;

		return contentHeight;
	}

	public float calcContentWidth()
	{
		float contentRight = 0;
		float contentLeft = Float.MAX_VALUE;
		for(BlockLevelContent content : this.getBlc())
		{
			if(content.getPosition() != null)
			{
				if(content instanceof Paragraph)
				{
					Paragraph p = (Paragraph) content;
					// A paragraph's width is taken from its first line, so a paragraph with no
					// lines fails here.
					Line l = p.lines.get(0);
					if(l.getPosition().getX() < contentLeft)
						contentLeft = l.getPosition().getX();
					if(l.getPosition().getX() + l.getWidth() > contentRight)
						contentRight = l.getPosition().getX() + l.getWidth();
				}
				else
				{
					if(content.getPosition().getX() < contentLeft)
						contentLeft = content.getPosition().getX();
					if(content.getPosition().getX() + content.getWidth() > contentRight)
						contentRight = content.getPosition().getX() + content.getWidth();
				}
			}
		}
		float contentWidth = contentRight - contentLeft;

		// check if hasn't been initialized
		if(contentLeft == Float.MAX_VALUE)
			return 0;

		return contentWidth;
	}

	/**
	 * gets all the paragraphs present in this object
	 * 
	 * @return ArrayList of paragrpahs in this object
	 */
	public ArrayList<Paragraph> getParagraphs()
	{
		ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
		for(BlockLevelContent content : this.getBlc())
		{
			if(content instanceof Paragraph)
				paragraphs.add((Paragraph) content);
		}

		return paragraphs;
	}

	/**
	 * gets the barrier from the barriers arrayList with the barrier type
	 * 
	 * @param type
	 * @return
	 */
	public Barrier getBarrier(Barrier.Type type)
	{
		for(Barrier b : this.barriers)
		{
			if(b.type == type)
				return b;
		}
		return null;
	}

	/**
	 * gets the last paragraph in a section
	 * 
	 * @return last paragraph in the section
	 */
	public DocxParagraph getLastParagraph()
	{
		Paragraph lastParagraph = null;
		for(BlockLevelContent content : this.getBlc())
		{
			if(content instanceof Paragraph)
			{
				lastParagraph = (Paragraph) content;
			}
		}
		// The cast needs the last paragraph to be a DocxParagraph. When there are no paragraphs
		// the method returns null.
		return (DocxParagraph) lastParagraph;
	}

	public ArrayList<Barrier> getBarriersInLine(Line line)
	{
		Point lineTop = line.getPosition();
		float lineHeight = line.getHeight();
		float lineWidth = line.getWidth();
		Range lineRange = new Range(lineTop, lineWidth, lineHeight);
		ArrayList<Barrier> foundBarriers = new ArrayList<Barrier>();
		for(Barrier b : this.barriers)
		{
			if(!Range.areRangesSeparate(b.getRange(), lineRange))
			{
				// Only graphic barriers are returned; margins and other types that overlap the
				// line are ignored.
				if(b.type == Barrier.Type.GRAPHIC)
					foundBarriers.add(b);
			}
		}

		return foundBarriers;
	}

	public ArrayList<Graphics> getAllGraphicsInTable(DocxTable t)
	{
		ArrayList<Graphics> gInTable = new ArrayList<Graphics>();

		// A stack is used in place of recursion so that nested tables are walked to any depth; the
		// result comes out in no fixed order.
		Stack<BlockLevelContent> bStack = new Stack<BlockLevelContent>();

		// get all cells from table
		for(DocxCell cell : t.getCells())
		{
			for(BlockLevelContent blc : cell.getBLC())
				bStack.push(blc);
		}

		// parse the stack until clear
		while(!bStack.isEmpty())
		{
			BlockLevelContent currNode = bStack.pop();

			// if its a table, add its block level contents
			if(currNode instanceof Paragraph)
			{
				gInTable.addAll(this.getGraphicInPara((Paragraph) currNode));
			}
			else if(currNode instanceof DocxTable)
			{
				for(DocxCell cell : ((DocxTable) currNode).getCells())
				{
					for(BlockLevelContent blc : cell.getBLC())
						bStack.push(blc);
				}
			}
		}

		return gInTable;
	}

	public ArrayList<Graphics> getGraphicInPara(Paragraph p)
	{
		ArrayList<Graphics> g = new ArrayList<Graphics>();

		// add all graphics in paragraph
		for(Graphics gInPara : p.getGraphics())
		{
			g.add(gInPara);
		}

		// graphics in lines have to be added after all graphics on paragraph
		for(Line line : p.getLines())
		{
			for(Graphics gInLine : line.getGraphics())
			{
				g.add(gInLine);
			}
		}

		return g;
	}

	/**
	 * tests the margin ranges given by the List of barriers to determine if the given ranges contain a lower margin
	 * 
	 * @param bars
	 *        List of barriers with margin ranges
	 * @return true if margin given is contained in bars
	 */
	public boolean containsLowerMargin(ArrayList<Barrier> bars)
	{
		return Barrier.containsType(bars, Barrier.Type.BOTTOMMARGIN) || Barrier.containsType(bars, Barrier.Type.FOOTER);
	}

	/**
	 * tests the margin ranges given by the List of barriers to determine if the given ranges contain an upper margin
	 * 
	 * @param bars
	 *        List of barriers with margin ranges
	 * @return true if margin given is contained in bars
	 */
	public boolean containsUpperMargin(ArrayList<Barrier> bars)
	{
		return Barrier.containsType(bars, Barrier.Type.TOPMARGIN) || Barrier.containsType(bars, Barrier.Type.HEADER);
	}

	/**
	 * tests the margin ranges given by the List of barriers to determine if the given ranges contain a margin with the
	 * given main direction (i.e. left margin in left to right documents)
	 * 
	 * @param bars
	 *        List of barriers with margin ranges
	 * @return true if margin given is contained in bars
	 */
	public boolean containsEndMargin(ArrayList<Barrier> bars)
	{
		// finds the direction of the margin
		if(this.currParagraph.getrToL())
			return Barrier.containsType(bars, Barrier.Type.LEFTMARGIN);
		else
			return Barrier.containsType(bars, Barrier.Type.RIGHTMARGIN);
	}

	/**
	 * tests the margin ranges given by the List of barriers to determine if the given ranges contain a margin with the
	 * oposite direction (i.e. right margin in left to right documents)
	 * 
	 * @param bars
	 *        List of barriers with margin ranges
	 * @return true if margin given is contained in bars
	 */
	public boolean containsStartMargin(ArrayList<Barrier> bars)
	{
		// finds the direction of the margin
		if(this.currParagraph.getrToL())
			return Barrier.containsType(bars, Barrier.Type.RIGHTMARGIN);
		else
			return Barrier.containsType(bars, Barrier.Type.LEFTMARGIN);
	}

	/**
	 * Alignes the text within the current line to the center of the screen content or the nearest wrap-around
	 */
	protected void alignCenterHorizontal()
	{
		// get all barriers in line
		ArrayList<Barrier> bars = this.getBarriersInLine(this.currLine);
		ArrayList<LineContent> newLC = new ArrayList<LineContent>();

		Barrier prevB = null;
		Barrier currB = null;
		float xStart = 0;
		float xEnd = 0;
		// find all complete ranges
		if(bars != null)
		{
			for(Barrier b : bars)
			{
				currB = b;
				// record left point
				if(prevB == null)
					xStart = this.currLine.getPosition().getX();
				else
					xStart = prevB.getRange().getxMax();
				xEnd = currB.getRange().getxMin();

				// get line content between xStart-xEnd and move
				ArrayList<LineContent> lcInRange = this.currLine.getLCInXRange(xStart, xEnd);

				float lastChar = Line.getXPosOfLastCharacter(lcInRange);

				// Half the free space in the range is used, which centers the text between the
				// range start and the barrier.
				float shiftDist = (xEnd - lastChar) * 0.5f;

				Line.shiftTextOver(lcInRange, new Point(shiftDist, 0));

				for(LineContent lc : lcInRange)
					newLC.add(lc);

				prevB = currB;
			}

			// shift content in the remaining range
			xStart = 0;
			xEnd = 0;
			// Unlike right alignment, the last range starts at 0 here instead of at the left
			// margin.
			if(bars.isEmpty())
				xStart = 0;
			else
				xStart = prevB.getRange().getxMax();

			xEnd = this.getWidth() - this.getMargins().getRight();

			ArrayList<LineContent> lcInRange = this.currLine.getLCInXRange(xStart, xEnd);

			float lastChar = Line.getXPosOfLastCharacter(this.currLine.lineContent);

			float shiftDist = (this.getWidth() - this.getMargins().getRight() - lastChar) * 0.5f;

			// The shifted content is not written back to the line with setLineContent; only the
			// shift itself takes effect.
			Line.shiftTextOver(lcInRange, new Point(shiftDist, 0));
		}
	}

	// graphics
	/* methods */
	private void drawGraphics(OfficePageRenderInfo info)
	{
		for(Graphics g : this.getGraphics())
		{
			// Graphics anchored to a paragraph on either axis are left out here.
			if(!g.getParaAnchX() && !g.getParaAnchY())
			{
				// only do something if it isn't a paragraph anchored object
				if(info instanceof DocxPageRenderInfo)
				{
					// objects behind text are not drawn here
					if(!g.isBehindText())
					{
						g.draw(info);
					}
				}
				else
				{
					// if no behind text test exists, then all objects need to be drawn
					g.draw(info);
				}
			}
		}
	}

	/**
	 * 
	 * @param point
	 */
	private void moveGraphics(Point point)
	{
		for(Graphics g : this.getGraphics())
		{
			// Each axis moves only if the graphic is not anchored to a paragraph on that axis.
			if(!g.getParaAnchX())
				g.move(new Point(point.getX(), 0));
			if(!g.getParaAnchY())
				g.move(new Point(0, point.getY()));
		}
	}

	/**
	 * 
	 * @param info
	 */
	private void drawBlockContents(OfficePageRenderInfo info)
	{
		for(BlockLevelContent blc : this.getBlc())
		{
			// use instanceof to detect object
			if(blc instanceof Paragraph)
			{
				((Paragraph) blc).draw(info);
			}
			else if(blc instanceof DocxTable)
			{
				((DocxTable) blc).draw(info);
			}
		}
	}

	/**
	 * 
	 * @param point
	 */
	private void moveBlockContents(Point point)
	{
		for(BlockLevelContent blc : this.getBlc())
		{
			if(blc instanceof Paragraph)
			{
				((Paragraph) blc).move(point);
			}
			else if(blc instanceof DocxTable)
			{
				((DocxTable) blc).move(point);
			}
		}
	}

	/**
	 * Draw text boxes.
     *
	 * @param info the page render info
	 */
	private void drawTextBoxes(OfficePageRenderInfo info)
	{
		for(DocxTextBox tb : this.textBoxes)
		{
			tb.draw(info);
		}
	}

	/* methods */
	@Override
	public String toString()
	{
		String s = "";
		for(BlockLevelContent blc : this.getBlc())
		{
			s += blc.toString();
		}
		return s;
	}

}
