/*
 * Lays out a parsed Word document onto pages. renderDocument walks each section, either starting a
 * new page or continuing on the current one, then walks its block-level content (paragraphs and
 * tables). Each run part (text, breaks, drawings, charts, shapes, fields, tabs, footnotes) is
 * turned into characters or graphics in the current container. State is shared through mutable
 * cursor fields: currPage, currContainer with the containerDepth stack (page, table cell, frame,
 * text box), the current run and run part, and activeStyle, which rebuildStyle recomputes. Nested
 * containers are pushed before their content is walked and popped afterwards, with the saved style
 * and block list restored. Each new page builds its header, footer and columns, then carries over
 * the unfinished line of the previous page.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.numbering.DocxActiveNum;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphProperties;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxBreakContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxComplexFieldContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxDrawingContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxFootnoteRefMark;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxFootnoteReference;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxGroupShapeContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxInstructionContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxPTabContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxRunContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxSimpleFieldContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTabContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxTextContent;
import com.quanelix.office.officex.docx.parse.run.runContent.ShapeContent;
import com.quanelix.office.officex.docx.parse.section.DocxSection;
import com.quanelix.office.officex.docx.parse.section.DocxSectionData;
import com.quanelix.office.officex.docx.parse.table.DocxTbl;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.parse.charts.GenericPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.AreaPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.DonutPlot;
import com.quanelix.office.officex.drawing.parse.charts.types.PiePlot;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.charts.JFChart;
import com.quanelix.office.officex.drawing.render.shapes.CheckBox;
import com.quanelix.office.officex.drawing.render.shapes.PictureFrame;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.Character;
import com.quanelix.office.officex.layout.FieldWord;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.SuperscriptCharacter;
import com.quanelix.office.officex.layout.TabCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.rastermaster.SnowDoc;

import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Extends OfficeRender. Both constructors fill its resolution, font cache and bits-per-pixel, and
 * renderDocument sets its numberOfPages.
 */
public class DocxRender extends OfficeRender {

	public DocxDocument parsedDocument;
	public ArrayList<DocxPage> pagesRendered;
	/**
	 * Page being filled. setupNextPage replaces it and appends it to pagesRendered, so the page
	 * numbered n sits at index n - 1 of that list.
	 */
	public DocxPage currPage;
	/**
	 * Container that receives characters and graphics. It is normally the top of containerDepth;
	 * renderFootnote instead swaps it directly to a footnote and back without pushing.
	 */
	public DocxContainer currContainer;
	/**
	 * Stack of nested containers with the page at the bottom. setupNextPage clears it and pushes
	 * the new page, and each cell, frame and text box is pushed on entry and popped on exit.
	 */
	public ArrayList<DocxContainer> containerDepth = new ArrayList<DocxContainer>();
	/**
	 * Run being processed. createCharacter and addSuperscriptChar read its runData fonts and
	 * hyperlink flag, so it must be set before any character is created; addNewLineChar replaces
	 * it with a synthetic run.
	 */
	public DocxRun currXMLRun;
	/**
	 * Run part being dispatched. handleBreak, createCharacter and renderFootnote cast or test it,
	 * so they depend on renderParagraph setting it first.
	 */
	public DocxRunContent currXMLRunPart;
	public DocxSection currXMLSec;
	/**
	 * Blocks currently being rendered, outermost first. Each paragraph or table is pushed before
	 * its style is rebuilt and popped once it is rendered.
	 */
	public Stack<DocxBLC> currXMLBlcs = new Stack<DocxBLC>();
	/**
	 * Block list and index at the current nesting level, used by isLastSectBlc to look ahead.
	 * Nested rendering overwrites both, so callers restore them after every recursive step.
	 */
	public ArrayList<DocxBLC> currLvlBlc;
	public int currLvlBlcIndex;
	private OfficeTheme activeTheme;
	/**
	 * Trimmed instruction of the current complex field. It is cleared when the field's end
	 * character arrives.
	 */
	private String currInstruction = "";
	public String defaultFont;
	public DocxActiveStyle activeStyle;
	public boolean writingHeader;
	private boolean writingFooter;
	/**
	 * inField is true between a field's begin and end characters. fieldResultVisible is false when
	 * the instruction is one the renderer computes itself, so the stored result text is replaced.
	 */
	private boolean inField = false;
	private boolean fieldResultVisible = true;
	private boolean useEvenOddHeaders = false;
	/**
	 * Three states: null outside a form field, false between its begin and separate characters,
	 * and true in its result after separate. writeText uses the true state to apply form shading.
	 */
	private Boolean formFieldActive = null;
	/**
	 * currPageNumber counts every page from 1 across the document. pageInSection restarts when
	 * each section begins and is increased only when a new page is started.
	 */
	public int currPageNumber = 0;
	private int pageInSection = 0;
	/**
	 * Compared against the page's column count to choose between moving to the next column and
	 * starting a new page. It is set to 1 when a page has no columns.
	 */
	public int currColumnNumber;
	/**
	 * Incremented before each section is laid out, so it is 1-based. Header and footer inheritance
	 * scans from index sectionIndex - 1, which is the current section, back to the first section.
	 */
	private int sectionIndex = 0;
	/**
	 * Number shown for the next footnote reference, starting at 1 and increased after each
	 * footnote is placed.
	 */
	private int footnoteNumber = 1;
	public Locale locale;
	/**
	 * Section properties that the current footer and header came from. They start as the active
	 * section and change when a reference is inherited from an earlier section.
	 */
	private DocxSectionData footerSection;
	private DocxSectionData headerSection;
	/**
	 * Starts empty in both constructors and is keyed by integer.
	 */
	public Map<Integer, DocxActiveNum> activeNums;

	/**
	 * Takes the theme file name from the target of the first relationship whose type ends in
	 * "/theme", otherwise from a fixed default name. If the theme map lacks that name, the first
	 * theme in the map's iteration order is used. An empty map leaves activeTheme null, which
	 * setupDefaultFont allows for.
	 */
	public void setupAndGetTheme() {
		String headerName = "theme1.xml";
		for(String key: parsedDocument.docRels.keySet()){
			OfficeRelData relationship = parsedDocument.docRels.get(key);
			if (relationship.type.endsWith("/theme")){
				// Keeps only the last path segment, e.g. "theme/theme1.xml" becomes "theme1.xml",
				// to match the theme map's keys.
				headerName = relationship.target.substring(relationship.target.lastIndexOf('/') + 1);
				break;
			}
		}
		if (parsedDocument.themes.size() > 0) {
			if (parsedDocument.themes.containsKey(headerName)){
				activeTheme = parsedDocument.themes.get(headerName);
			}
			else {
				ArrayList<OfficeTheme> themeList = new ArrayList<OfficeTheme>();
				themeList.addAll(parsedDocument.themes.values());
				activeTheme = themeList.get(0);
			}
		}
	}
	
	public OfficeTheme getActiveTheme(){
		return activeTheme;
	}

	/**
	 * Performs the same setup as the Locale constructor but leaves locale null, so
	 * writeSaveDateField falls back to en-US.
	 */
	public DocxRender(DocxDocument parsedDocument, int col) {
		this.parsedDocument = parsedDocument;
		setupAndGetTheme();
		activeStyle = new DocxActiveStyle(this.parsedDocument);
		this.activeNums = new HashMap<>();
		setResolution(this.parsedDocument.resolution);
		setCachedFonts(new Hashtable<>());
		setBitsPerPixel(this.parsedDocument.bitsPerPixel);
		this.pagesRendered = new ArrayList<DocxPage>();
		currPageNumber = 0;
		currColumnNumber = 0;
		useEvenOddHeaders = this.parsedDocument.evenAndOddHeaders;
	}

	public DocxRender(DocxDocument parsedDocument, Locale locale) {
		this.parsedDocument = parsedDocument;
		setupAndGetTheme();
		activeStyle = new DocxActiveStyle(this.parsedDocument);
		this.activeNums = new HashMap<>();
		setResolution(this.parsedDocument.resolution);
		setCachedFonts(new Hashtable<>());
		setBitsPerPixel(this.parsedDocument.bitsPerPixel);
		this.pagesRendered = new ArrayList<DocxPage>();
		this.currPageNumber = 0;
		this.currColumnNumber = 0;
		this.useEvenOddHeaders = this.parsedDocument.evenAndOddHeaders;
		this.locale = locale;
	}

	/**
	 * The default font is chosen before any section is laid out. numberOfPages is read only after
	 * every section is done, so it counts all rendered pages.
	 */
	@Override
	public void renderDocument() throws java.lang.InterruptedException {
		setupDefaultFont();
		renderSections();
		numberOfPages = pagesRendered.size();
	}
	
	@Override
	public OfficeTheme getTheme(int i) {
		return activeTheme;
	}


	/**
	 * Finalises the old page's width, then builds a new page and makes it the sole entry of
	 * containerDepth. The style is rebuilt, the header and footer are laid out, columns are set
	 * up, and finally the previous page's unfinished line is carried onto the new page.
	 */
	public void setupNextPage() throws java.lang.InterruptedException {
		if (currPage != null)
			currPage.setWidth(currPage.renderPageWidth);
		currPageNumber++;
		pageInSection++;
		currColumnNumber = 0;
		currPage = new DocxPage(this);
		currPage.setup(currXMLSec);
		currPage.setPageNumber(currPageNumber);
		currContainer = currPage;
		containerDepth.clear();
		containerDepth.add(currPage);
		pagesRendered.add(currPage);
		rebuildStyle();
		setupHeader();
		// Laying out the footer moves the cursor. The position reached after the header is saved
		// and restored, so body text starts below the header instead of at the footer.
		Point tmpPosition = currContainer.currPosition.copy();
		setupFooter();
		currContainer.currPosition = tmpPosition;
		setupColumns();
		// Runs last so the carried-over text is placed after the header, footer and columns have
		// set up the body area.
		carryOverPreviousPage();
	}

	/**
	 * For each section: count it, reset the in-section page counter, rebuild the style for the
	 * section's properties, start or continue a page, then lay out the section's blocks.
	 */
	private void renderSections() throws java.lang.InterruptedException {
		for (int i = 0; i < parsedDocument.getSections().size(); i++) {
			sectionIndex++;
			pageInSection = 0;
			currXMLSec = parsedDocument.getSections().get(i);
			rebuildStyle();
			setupSectionPage();
			iterateThroughBLC(currXMLSec.content);
		}
		// The last page is not followed by another setupNextPage call, so its width is set here.
		if (currPage != null)
			currPage.setWidth(currPage.renderPageWidth);
	}

	/**
	 * True when the current block is the last one at its level. It is also true when the next
	 * block is a paragraph that has properties and no runs, or one whose single run begins with a
	 * break. Example: with three blocks at index 2, size 3 equals index + 1, so the result is
	 * true.
	 */
	public boolean isLastSectBlc() {
		boolean isLastBLC = false;
		if (currLvlBlc.size() == currLvlBlcIndex + 1)
			isLastBLC = true;
		else if (currLvlBlc.size() > currLvlBlcIndex + 1 && currLvlBlc.get(currLvlBlcIndex + 1) instanceof DocxPar) {
			DocxPar nextPar = (DocxPar) currLvlBlc.get(currLvlBlcIndex + 1);
			if (null != nextPar.properties && 0 == nextPar.runs.size()) {
				isLastBLC = true;
			} else if (1 == nextPar.runs.size()) {
				DocxRun run = nextPar.runs.get(0);
				if (!run.runParts.isEmpty() && run.runParts.get(0) instanceof DocxBreakContent)
					isLastBLC = true;
			}
		}
		return isLastBLC;
	}

	/**
	 * Renders paragraphs directly. For tables it builds the layout, renders each cell's content
	 * inside the cell container, moves the cells, and places the table with page and column
	 * splitting. Other block types are skipped but stay pushed on currXMLBlcs.
	 */
	public void iterateThroughBLC(ArrayList<DocxBLC> blcs) throws java.lang.InterruptedException {
		currLvlBlc = blcs;
		for (int i = 0; i < blcs.size(); i++) {
			currLvlBlcIndex = i;
			DocxBLC blc = blcs.get(i);
			currXMLBlcs.add(blc);
			rebuildStyle();
			if (blc instanceof DocxPar) {
				DocxPar par = (DocxPar) blc;
				rebuildStyle();
				renderParagraph(par);
				// renderParagraph can recurse into this method for footnotes, frames and text
				// boxes, which overwrites the level list and index, so both are restored here.
				currLvlBlc = blcs;
				currLvlBlcIndex = i;
				currXMLBlcs.pop();
			} else if (blc instanceof DocxTbl) {
				DocxTbl xmlTbl = (DocxTbl) blc;
				// Passes the active table properties to the parsed table before the layout object
				// reads them.
				xmlTbl.setTblData(activeStyle.tblPr);
				// Tables start at the right edge of the left-margin barrier, not at the cursor's
				// previous x.
				currContainer.currPosition.setX(currContainer.getBarrier(Barrier.Type.LEFTMARGIN).getRange()
						.getxMax());

				DocxTable table = new DocxTable(xmlTbl, activeStyle.tableStyles, this, currContainer);
				// Each cell is pushed as the current container, filled with its paragraphs and
				// nested tables, then popped. aCell.updateTable runs only after the pop.
				for(DocxCell aCell: table.getCells()){
					enterCell(aCell);

					if(aCell.getCellData() != null && aCell.getCellData().getContent() != null){
						currLvlBlc = aCell.getCellData().getContent();

						for(DocxBLC cellBlc : aCell.getCellData().getContent()){
							// indexOf gives the position of the block in the cell list, so
							// isLastSectBlc can look ahead within the cell.
							currLvlBlcIndex = aCell.getCellData().getContent().indexOf(cellBlc);
							if (cellBlc instanceof DocxPar) {
								currXMLBlcs.add(cellBlc);
								renderParagraph((DocxPar)cellBlc);
								currLvlBlc = aCell.getCellData().getContent();
								currLvlBlcIndex = aCell.getCellData().getContent().indexOf(cellBlc);
								currXMLBlcs.pop();
							} else if (cellBlc instanceof DocxTbl) {
								// A nested table is wrapped in a one-item list so the same table
								// path runs recursively inside this cell. That call replaces
								// currLvlBlc, which is why the cell list is restored afterwards.
								ArrayList<DocxBLC> blcList = new ArrayList<DocxBLC>();
								blcList.add((DocxTbl)cellBlc);
								iterateThroughBLC(blcList);
								currLvlBlc = aCell.getCellData().getContent();
							}
						}
						// Restores the outer table's own index once all of the cell's blocks are
						// done.
						currLvlBlcIndex = i;
					}

					currLvlBlc = blcs;
					// Pops the cell, so the next cell is entered from the enclosing container
					// again.
					containerDepth.remove(containerDepth.size() - 1);
					currContainer = containerDepth.get(containerDepth.size() - 1);
					aCell.updateTable();
				}
				table.moveCells();

				// Tables without row heights get their heights computed here, before placement
				// uses the table height.
				if(table.isNoRowHeights()){
					table.setupHeightlessTable();
				}

				placeTable(table);
				currXMLBlcs.pop();
			}
		}
	}

	/**
	 * Prepares the cell and gives it every container on the stack (page first) as a parent, then
	 * pushes it. The parents are added before the push, so the cell is not its own parent.
	 */
	private void enterCell(DocxCell aCell) {
		aCell.setUp();
		currContainer = aCell;
		for (DocxContainer container : containerDepth) {
			currContainer.addParents(container);
		}
		containerDepth.add(aCell);
	}

	/**
	 * Moves the table by the difference between its calculated and current positions. Example: at
	 * (10, 20) with placement (50, 80), it moves by (40, 60). It is then fitted into the current
	 * container.
	 */
	private void placeTable(DocxTable table) throws java.lang.InterruptedException {
		Point placement = table.calcPosition();
		table.move(new Point(placement.getX() - table.getPosition().getX(), placement.getY()
				- table.getPosition().getY()));
		fitTable(table, currContainer);
	}

	/**
	 * The first section, and any section whose type is "default", "evenPage" or "oddPage", starts
	 * a new page. Every other type value continues on the current page. The type must not be null
	 * because equals is called on it.
	 */
	private void setupSectionPage() throws java.lang.InterruptedException {
		String type = activeStyle.sectPr.type;
		if (currPageNumber == 0 || type.equals("default") || type.equals("evenPage") || type.equals("oddPage"))
			setupNextPage();
		else
			continueOnPage();
	}


	/**
	 * Re-applies the new section's page setup only when the cursor is on the page itself. It then
	 * flushes the pending word, line and paragraph so the new section begins on a fresh paragraph.
	 */
	private void continueOnPage() throws java.lang.InterruptedException {
		if (currContainer instanceof DocxPage) {
			currPage.setup(currXMLSec);
			if (currPage.hasColumns()) {
				currColumnNumber = 0;
				currPage.goToNextColumn();
			} else
				currColumnNumber = 1;
		}
		currContainer.fitLineContent(currContainer.currLineContent);
		currContainer.fitLine();
		currContainer.fitParagraph();
	}

	/**
	 * Opens a frame first when the paragraph has frame properties with a nonzero width. It then
	 * creates the layout paragraph with numbering info and dispatches every run part by type. It
	 * ends with a paragraph-mark newline, unless the last run part was a typed break, and finally
	 * closes any frame it opened.
	 */
	private void renderParagraph(DocxPar par) throws java.lang.InterruptedException {
		boolean breakWasContinuation = false;
		boolean addedFrame = false;
		DocxActiveStyle tmpActiveStyle = null;
		ArrayList<DocxBLC> tmpBlc = null;
		rebuildStyle();
		DocxParagraphProperties pp = activeStyle.pPr;

		// The frame's text box resets the style, so a copy of the style and the current block list
		// are kept and restored when the paragraph ends.
		if (pp != null && pp.getFrameProperties() != null && pp.getFrameProperties().getSize().getX() != 0) {
			tmpActiveStyle = activeStyle.copy();
			tmpBlc = currLvlBlc;
			renderFrame(pp.getFrameProperties());
			addedFrame = true;
			this.rebuildStyle();
		}
		currContainer.createParagraphAndAddNumInfo(pp, par, activeStyle);
		for (int i = 0; i < par.runs.size(); i++) {
			currXMLRun = par.runs.get(i);
			rebuildStyle();
			for (int j = 0; j < currXMLRun.runParts.size(); j++) {
				// Reset for every run part, so only a typed break that is the paragraph's very
				// last part suppresses the newline. For example, a paragraph ending in a page
				// break gets no newline character.
				breakWasContinuation = false;
				currXMLRunPart = currXMLRun.runParts.get(j);
				if (currXMLRunPart instanceof DocxTextContent)
					writeText(((DocxTextContent) currXMLRunPart).getText());
				else if (currXMLRunPart instanceof DocxDrawingContent){
					DocxDrawingContent drawingContent = (DocxDrawingContent)currXMLRunPart;
					if (!drawingContent.hidden) {
						if(drawingContent.getPic() != null){
							renderDrawing(drawingContent);
						} else if(drawingContent.chartTarget != null) {
							renderChart(drawingContent);
						}
					}
				} else if (currXMLRunPart instanceof DocxBreakContent) {
					if (((DocxBreakContent) currXMLRunPart).getBreakType() != null)
						breakWasContinuation = true;
					handleBreak();
				} else if (currXMLRunPart instanceof DocxGroupShapeContent)
					renderGroupShape(((DocxGroupShapeContent) currXMLRunPart));
				else if (currXMLRunPart instanceof ShapeContent)
					renderShape((ShapeContent) currXMLRunPart);
				else if (currXMLRunPart instanceof DocxSimpleFieldContent)
					renderSimpleField(((DocxSimpleFieldContent) currXMLRunPart));
				else if (currXMLRunPart instanceof DocxComplexFieldContent)
					renderComplexField(((DocxComplexFieldContent) currXMLRunPart));
				else if (currXMLRunPart instanceof DocxInstructionContent)
					parseInstruction(((DocxInstructionContent) currXMLRunPart));
				else if (currXMLRunPart instanceof DocxPTabContent || currXMLRunPart instanceof DocxTabContent)
					addTab();
				else if (currXMLRunPart instanceof DocxFootnoteReference)
					renderFootnote();
				else if(currXMLRunPart instanceof DocxFootnoteRefMark && currContainer instanceof DocxFootnote){
					writeFootnoteMarker();
				}
			}
			// In a bidi paragraph, records how many items the line holds right after the numbering
			// run.
			if (currContainer.currParagraph.isBidi() && currXMLRun.isNumberingRun)
				currContainer.currLine.setLastLtrBidiStart(currContainer.currLine.lineContent.size());
		}
		if (breakWasContinuation == false)
			addNewLineChar(par);

		if (addedFrame) {
			// The framed paragraph was laid out at the frame's origin. It is shifted by the frame
			// container's position, and a text box is grown to fit content taller than its shape.
			BlockLevelContent tmpBLC = currContainer.getBlc().get(currContainer.getBlc().size() - 1);
			if (tmpBLC instanceof Paragraph)
				((Paragraph) tmpBLC).move(currContainer.getPosition());

			if(currContainer instanceof DocxTextBox) {
				float contentHeight = currContainer.calcContentHeight();
				if (contentHeight > ((DocxTextBox) currContainer).shape.getHeight()) {
					((DocxTextBox) currContainer).shape.setHeight(contentHeight);
					((DocxTextBox) currContainer).shape.barrier.setHeight(contentHeight);
				}
			}

			addedFrame = false;
			// Pops the frame and restores the run, block list and style that were saved before it
			// was entered.
			containerDepth.remove(containerDepth.size() - 1);
			currContainer = containerDepth.get(containerDepth.size() - 1);
			currXMLRun = null;
			currLvlBlc = tmpBlc;
			activeStyle = tmpActiveStyle;
		}
	}
	
	/**
	 * Delimiters end the word in progress: the pending word is fitted, then the delimiter, and the
	 * pending content is cleared. Newlines fit the pending word and then the newline. Any other
	 * character joins the current word. bidiLatinFlag is switched temporarily so RTL words are
	 * fitted right to left and pure-Latin words in a bidi paragraph left to right, and then
	 * restored.
	 */
	public void addChar(Character c) throws java.lang.InterruptedException {
		if (c.isDelimiter()) {
			if(currContainer.bidiLatinFlag && (activeStyle.rPr.rtl != null && activeStyle.rPr.rtl || currContainer.currLineContent != null && currContainer.currLineContent instanceof Word 
					&& ((Word)currContainer.currLineContent).containsRtlChars())){
				currContainer.bidiLatinFlag = false;
				currContainer.fitLineContent(currContainer.currLineContent);
				currContainer.bidiLatinFlag = true;
			} 
			else if(!currContainer.bidiLatinFlag && currContainer.currParagraph != null && currContainer.currParagraph.isBidi() && currContainer.currLineContent != null			//Handling pure latin words for bidi text
					&& currContainer.currLineContent instanceof Word && !((Word)currContainer.currLineContent).containsRtlChars()){
				currContainer.bidiLatinFlag = true;
				currContainer.fitLineContent(currContainer.currLineContent);
				currContainer.bidiLatinFlag = false;
			} else {
				currContainer.fitLineContent(currContainer.currLineContent);
			}
			// Tab width depends on where the tab starts, so the tab takes the cursor position in
			// both bidi and non-bidi text.
			if (c instanceof TabCharacter) 
				c.setPosition(currContainer.currPosition);							//Tab runs in same direction for bidi and non-bidi
			currContainer.fitLineContent(c);
			currContainer.currLineContent = null;
		} else if (c.isNewLineCharacter()) {
			if(currContainer.currParagraph != null && currContainer.currParagraph.isBidi()										//Handling pure latin words for bidi text
						&& currContainer.currLine != null && currContainer.currLine.lineContent.size() > 0 && currContainer.currLineContent instanceof Word
						&& !((Word)currContainer.currLineContent).containsRtlChars())
						currContainer.bidiLatinFlag = true;
			currContainer.fitLineContent(currContainer.currLineContent);
			currContainer.bidiLatinFlag = false;
			currContainer.fitLineContent(c);
		} else {
			currContainer.addCharacter(c);
		}
	}
	
	/**
	 * Carriage return, space, en space and tab are created through createCharacter. Other
	 * characters use a copy of the run properties with superscript alignment and a size of 10 when
	 * none is set. Copying keeps activeStyle.rPr unchanged. If the font cannot display the
	 * character, a symbol translation may apply and the font is swapped for a Unicode fallback
	 * family that keeps the size, weight, underline and strike.
	 */
	public void addSuperscriptChar(char c) throws java.lang.InterruptedException {
		Character tmpChar;
		if (c == '\r' || c == ' ' || c == '\u2002' || c == '\t'){
			tmpChar = createCharacter(c);
		} else {
			SuperscriptCharacter suptChar;
			DocxRunData tmpRPr = activeStyle.rPr.copy();
			if(tmpRPr.getSz() == null){
				tmpRPr.setSz(10f);
			}
			tmpRPr.vertAlign = "superscript";
			OfficeFont font = FontHelper.createFontFromDocxRun(this, tmpRPr,
					c > 127 || (tmpRPr.rtl != null && tmpRPr.rtl) || tmpRPr.isCs(), currXMLRun.isHyperlink);
			if (!font.javaFont.canDisplay(c)) {
				String[] symbolFonts = new String[] {currXMLRun.runData.fontAscii, currXMLRun.runData.fontAsciiTheme, 
					currXMLRun.runData.fontCs, currXMLRun.runData.fontCsTheme, currXMLRun.runData.fontEastAsia, currXMLRun.runData.fontEastAsiaTheme, 
					currXMLRun.runData.fontHAnsi, currXMLRun.runData.fontHAnsiTheme};
				if(OfficeHelper.qualifyTranslateSymbol(symbolFonts))
					c = OfficeHelper.translateSymbol(font.javaFont.getName(), c);
				Map attrs = font.javaFont.getAttributes();
				attrs.replace(java.awt.font.TextAttribute.FAMILY, "Arial Unicode MS");
				Font unicodeFont = new Font(attrs);
				String unicodeFontName = "Arial Unicode MS";
				font = new OfficeFont(unicodeFont, unicodeFontName, font.underline, font.fontsize, font.bold, font.strike);
			}
			suptChar = new SuperscriptCharacter(c, currContainer.getCurrPosition(), font, getCharColor());
			tmpChar = suptChar;
		}
		// Ordinary characters go straight into the current word. Delimiters and newlines go
		// through addChar so the pending word is fitted first.
		if(!tmpChar.isDelimiter() && !tmpChar.isNewLineCharacter()){
			currContainer.addCharacter(tmpChar);
		} else 
			addChar(tmpChar);
		
	}


	/**
	 * Builds a synthetic run holding "\n" whose properties are the last run's properties overlaid
	 * with the paragraph mark's run properties. rebuildStyle then gives the newline that font, so
	 * the line's height follows the paragraph mark. Note that this replaces currXMLRun.
	 */
	private void addNewLineChar(DocxPar par) throws java.lang.InterruptedException {
		currXMLRun = new DocxRun();
		currXMLRun.runParts.add(new DocxTextContent("\n"));
		currXMLRun.runData = new DocxRunData();
		if (par != null) {
			if (par.runs != null && par.runs.size() > 0 && par.runs.get(par.runs.size() - 1).runData != null)
				currXMLRun.runData = par.runs.get(par.runs.size() - 1).runData.copy();
			if (par.properties != null && par.properties.getrPr() != null)
				currXMLRun.runData = currXMLRun.runData.overlapProperties(par.properties.getrPr().copy());
		}
		rebuildStyle();

		OfficeFont font = FontHelper.createFont(this, activeStyle.rPr, false);

		// The position is copied, so later cursor movement does not move this newline character.
		NewLineCharacter newCharacter = new NewLineCharacter(currContainer.currPosition.copy(), font,
				activeStyle.rPr.getColor(), FontHelper.getFontMetrics(font.javaFont));
		addChar(newCharacter);
	}

	/**
	 * Inline pictures join the current line and the page's graphics. Anchored pictures get a
	 * wrapping barrier and are added to the container, and also to the page's graphics unless the
	 * container is a table cell.
	 */
	private void renderDrawing(DocxDrawingContent drawingContent) throws java.lang.InterruptedException {
		String fileName = getPicFileName(drawingContent.getPic());

		if (drawingContent.isInline()) {
			DocxPicture drawing = new DocxPicture(drawingContent, currContainer.currPosition, fileName, this);
			currPage.getGraphics().add(drawing);
			currContainer.addGraphicToLine(drawing);
		} else {
			DocxPicture drawing = new DocxPicture(drawingContent, fileName, this);
			addGraphicBarrier(drawing);
			if (!(currContainer instanceof DocxCell)) {
				currPage.getGraphics().add(drawing);
			}
			currContainer.addGraphicToContainer(drawing);
		}
	}

	/**
	 * A top-and-bottom wrap on a page with columns adds barriers to the columns. Any other wrap
	 * type, on the graphic or on a shape's properties, builds a barrier from the graphic. Whatever
	 * barrier the graphic holds afterwards is added to the current container.
	 */
	private void addGraphicBarrier(Graphics drawing) {
		if (drawing.wrapType != null && drawing.wrapType.equals("TopAndBottom") && currPage.hasColumns())
			currPage.addBarriersToColumns(drawing);
		else if (drawing.wrapType != null
				|| (drawing instanceof Shape && ((Shape) drawing).sp != null && ((Shape) drawing).sp.wrapType != null))
			drawing.createBarrierFromGraphic(getResolution());
		if (drawing.barrier != null)
			currContainer.getBarriers().add(drawing.barrier);
	}

	/**
	 * Uses the last path segment of the embed target, or a fixed default name when there is none,
	 * e.g. "media/image3.png" becomes "image3.png".
	 */
	private String getPicFileName(Pic pic) {
		String fileName = "image1.jpeg";
		if (pic.embedTarget != null) {
			fileName = pic.embedTarget;
		}
		if (fileName.contains("/")) {
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	/**
	 * Applies the same file-name rule as getPicFileName, but to the shape properties' embed
	 * target.
	 */
	public String getPictureFrameUrl(ShapeContent shapeContent) {
		String fileName = "image1.jpeg";
		ShapeProperties shp = shapeContent.shpProps;
		if (shp.embedTarget != null) {
			fileName = shp.embedTarget;
		}
		if (fileName.contains("/")) {
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		}
		return fileName;
	}

	/**
	 * Gives a shape without a position the origin and updates its size, then widens a
	 * line-relative rectangle. A text box's content is rendered before the shape is placed, so a
	 * fit-to-text height is known. Inline shapes join the line; anchored ones are positioned
	 * against the container, page and column, then receive a wrapping barrier.
	 */
	private void renderShape(ShapeContent content) throws java.lang.InterruptedException {
		Shape shape = content.getShape();
		if(shape != null){
				if(shape.getPosition() == null)
					shape.setPosition(new Point(0,0));
				shape.updateSize(this);
				if (shape instanceof Rectangle)
					adjustRectangle((Rectangle) shape);
				renderTextBoxShape(shape);
				if (shape.isInLine()) {
					currContainer.addGraphicToLine(shape);
				} else{
					shape.setPosition(currContainer, currPage, this.getResolution(), this.currColumnNumber);
					currContainer.addGraphicToContainer(shape);
					addGraphicBarrier(shape);
				}
		}
		
		// Runs outside the null check; a null shape fails the instanceof test, so only real
		// picture frames get their image key and are added to the page graphics.
		if(shape instanceof PictureFrame){
			((PictureFrame)shape).setGraphicContentKey(this.getPictureFrameUrl(content));
			currPage.getGraphics().add((PictureFrame)shape);
		}
	}

	/**
	 * A rectangle relative to the line spans the container width minus its left and right margins,
	 * e.g. 816 - 96 - 96 = 624, and is drawn stroked. A rectangle with a horizontal-rule alignment
	 * is also stroked but keeps its width.
	 */
	private void adjustRectangle(Rectangle rect) {
		if (rect.isWidthRelativeToLine()) {
			float w = currContainer.getWidth() - currContainer.margins.getLeft() - currContainer.margins.getRight();
			rect.setWidth(w);
			rect.sp.width = w;
			rect.sp.setStroked(true);
		} else if (rect.sp != null && rect.sp.hrAlign != null) {
			rect.sp.setStroked(true);
		}
	}

	/**
	 * The group shape is positioned like an anchored shape but attached to the current paragraph
	 * rather than the line.
	 */
	private void renderGroupShape(DocxGroupShapeContent groupShape) throws java.lang.InterruptedException {
		DocxGroupShape shape = new DocxGroupShape(groupShape, this);
		shape.setPosition(currContainer, currPage, getResolution(), currColumnNumber);
		currContainer.getCurrParagraph().addGraphic(shape);
	}
	
	/**
	 * The chart key is the target's file name without its extension, e.g. "charts/chart2.xml"
	 * becomes "chart2". Pie, donut and area plots use ChartRender and all others use JFChart.
	 * Either one is added to the page graphics only when inline, and to the current line in every
	 * case.
	 */
	private void renderChart(DocxDrawingContent drawing) throws java.lang.InterruptedException {
		String chartFilePath = drawing.chartTarget;
		String chartFileName = chartFilePath.substring(chartFilePath.lastIndexOf("/") + 1, chartFilePath.lastIndexOf("."));
		Chart chart = parsedDocument.charts.get(chartFileName);
		GenericPlot plot = chart.plots.get(0);
		if(plot instanceof PiePlot || plot instanceof DonutPlot || plot instanceof AreaPlot){
			ChartRender chartRender = new ChartRender(chart, drawing.getExtent(), currContainer.getCurrPosition(), activeTheme, 
					parsedDocument.schemeMap, getResolution());
			chartRender.setParaAnchX(false);
			chartRender.setParaAnchY(false);
			chartRender.setInLine(drawing.isInline());
			if(chartRender.isInLine())
				currPage.getGraphics().add(chartRender);
			currContainer.addGraphicToLine(chartRender);
		} else{		
			JFChart jfChart = new JFChart(chart, currContainer.getCurrPosition(), drawing.getExtent(), activeTheme, 
					parsedDocument.schemeMap, getResolution());
			jfChart.setParaAnchX(false);
			jfChart.setParaAnchY(false);
			jfChart.setInLine(drawing.isInline());
			if(jfChart.isInLine())
				currPage.getGraphics().add(jfChart);
			currContainer.addGraphicToLine(jfChart);
		}
	}

	/**
	 * Hides the stored result for NUMPAGES, for any instruction containing PAGE but not PAGEREF,
	 * and for the exact date format. writeFieldText generates those values itself.
	 */
	private void parseInstruction(DocxInstructionContent instructionContent) throws java.lang.InterruptedException {
		currInstruction = instructionContent.instruction.trim();
		if (currInstruction.equals("NUMPAGES") || (currInstruction.contains("PAGE") && !currInstruction.contains("PAGEREF"))
				|| currInstruction.equals("DATE \\@ \"M/d/yy\"")) {
			fieldResultVisible = false;
		} else {
			fieldResultVisible = true;
		}
	}

	/**
	 * Right and center tabs start collecting the following content into tabAlignedContent, so it
	 * can be aligned against the tab stop.
	 */
	private void addTab() throws java.lang.InterruptedException {
		TabCharacter c = (TabCharacter) createCharacter('\t');
		addChar(c);
		if (c.getType().equals("right") || c.getType().equals("center")) {
			currContainer.tabAligning = true;
			currContainer.tabAlignedContent = new ArrayList<>();
		}
	}



	private void writeText(String text) throws java.lang.InterruptedException {
		// When the document shades form fields, text after a form field's separate character gets
		// a gray highlight unless one is already set. This changes activeStyle.rPr directly, so it
		// lasts until the style is rebuilt.
		if(parsedDocument.ShadeFormData && formFieldActive != null && formFieldActive && activeStyle.rPr.highlight == null) {
				activeStyle.rPr.highlight = "gray-25%";
		}
		if (text != null) {
			if (inField && !fieldResultVisible)
				writeFieldText(text);
			else {
				// Both caps and small caps are rendered as plain upper case.
				if (activeStyle.rPr.caps || activeStyle.rPr.smallCaps)
					text = text.toUpperCase();
				if (currContainer.currParagraph.isBidi()){
					writeRtlText(text);
				} else {
					for (int i = 0; i < text.length(); i++) {
						Character c = createCharacter(text.charAt(i));
						addChar(c);
					}
				}
			}
		}
	}
	
	/**
	 * For text containing RTL characters, RTL characters, spaces, brackets and the final character
	 * are written one at a time. Each other Latin stretch, up to the next RTL character, space or
	 * bracket, is written last character first. The exception is a stretch that begins the string
	 * and continues a Latin word already on the line: it is written in order with bidiLatinFlag
	 * set. Example with R as an RTL letter: "R ab" writes R, then space, then b, then a. Text with
	 * no RTL characters is written in order with the flag set.
	 */
	private void writeRtlText(String text) throws java.lang.InterruptedException{
		if(OfficeHelper.containsRtl(text)){
			for(int current = 0; current < text.length(); current++){					//Handle both RTL and latin string
				char tmpchar = text.charAt(current);
				if(OfficeHelper.charIsRtl(tmpchar) || current == text.length() - 1		//Write RTL chars and any latin chars at the end of the string
							|| tmpchar == ' ' || OfficeHelper.isBracket(tmpchar)){		//right to left
					addChar(createCharacter(tmpchar));
				} else{
					int end = text.length() - 1;
					for(int i = current + 1; i < text.length(); i++){
						char chkchar = text.charAt(i);								//Write each word individually depending on characters it contains
						if(OfficeHelper.charIsRtl(chkchar) || chkchar == ' '
								|| OfficeHelper.isBracket(chkchar)){
							end = i - 1;
							break;
						}
					}
					boolean pureLatin = false;				//Continue a latin word already started on the current line left to right
					if(current == 0 && currContainer.currLineContent != null && currContainer.currLineContent instanceof Word){
						ArrayList<Character> chars = ((Word) currContainer.currLineContent).getCharacters();
						if(chars.size() > 0 && !OfficeHelper.charIsRtl(chars.get(chars.size() - 1).getChar()))
							pureLatin = true;
					}
					if(pureLatin){
							currContainer.bidiLatinFlag = true;
							for(int i = current; i <= end; i++){
								addChar(createCharacter(text.charAt(i)));
							}
							currContainer.bidiLatinFlag = false;
					} else {
							for(int i = end; i >= current; i--){
								addChar(createCharacter(text.charAt(i)));
							}
					}
					// Skips past the stretch just written; the loop's increment then moves to the
					// character after it.
					current = end;
				}
			}
		} else{				//Write fully latin substrings that do not contain any RTL characters
			currContainer.bidiLatinFlag = true;
			for(int current = 0; current < text.length(); current++){
				addChar(createCharacter(text.charAt(current)));
			}
			currContainer.bidiLatinFlag = false;
		}
	}

	/**
	 * Only the NUMPAGES branch uses the stored result text. The PAGE and date branches generate
	 * their own text.
	 */
	private void writeFieldText(String text) throws java.lang.InterruptedException {
		if (currInstruction.startsWith("NUMPAGES")) {
			writeNumPagesField(text);
		} else if (currInstruction.contains("PAGE") && !currInstruction.contains("PAGEREF")) {
			writeSectionPageNumber();
		} else if (currInstruction.contains("DATE \\@ \"M/d/yy\"")) {
			writeDateField();
		}
	}

	/**
	 * NUMPAGES writes the current page number into a field word and flags the page. PAGE writes
	 * the document page number in the section's roman format. SAVEDATE writes the document's
	 * last-modified time.
	 */
	private void renderSimpleField(DocxSimpleFieldContent simpleFieldContent) throws java.lang.InterruptedException {
		if (simpleFieldContent.instruction != null) {
			if (simpleFieldContent.instruction.contains("NUMPAGES")) {
				writeNumPagesField(String.valueOf(currPageNumber));
			} else if (simpleFieldContent.instruction.contains("PAGE") && !simpleFieldContent.instruction.contains("PAGEREF")) {
				writePageNumberField();
			} else if (simpleFieldContent.instruction.contains("SAVEDATE")) {
				writeSaveDateField();
			}
		}
	}

	/**
	 * Uses the document-wide page number. Only lowerRoman and upperRoman change the text; every
	 * other format stays decimal.
	 */
	private void writePageNumberField() throws java.lang.InterruptedException {
		String pageNumberText = String.valueOf(currPageNumber);

		if (activeStyle.sectPr.pgNumFmt != null) {
			if (activeStyle.sectPr.pgNumFmt.equals("lowerRoman")) 
				pageNumberText = OfficeHelper.convertToRoman(currPageNumber).toLowerCase();
			else if (activeStyle.sectPr.pgNumFmt.equals("upperRoman")) 
				pageNumberText = OfficeHelper.convertToRoman(currPageNumber);
		}
		
		for (int i = 0; i < pageNumberText.length(); i++) {
			Character c = createCharacter(pageNumberText.charAt(i));
			addChar(c);
		}
	}

	private void writeSaveDateField() throws java.lang.InterruptedException {
		// Replacing T and Z with spaces lets an ISO timestamp such as yyyy-MM-ddTHH:mm:ssZ match
		// the pattern. The trailing space is ignored by parse, and the value is read as UTC.
		String lastDate = String.valueOf(parsedDocument.LastModifiedDateTime);
		lastDate = lastDate.replaceAll("[TZ]", " ");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = null;
		try {
			date = df.parse(lastDate);
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		// Formats as month/day/year with a 24-hour time and an am/pm marker, in the default time
		// zone. When no locale was given, en-US is used and stored back into the field.
		String pattern = "MM/dd/yyyy HH:mm:ss aa";
		if (locale == null)
			locale = new Locale("en", "US");
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
		String formattedDate = dateFormat.format(date);
		for (int i = 0; i < formattedDate.length(); i++) {
			Character c = createCharacter(formattedDate.charAt(i));
			addChar(c);
		}
	}

	/**
	 * Fits any pending content, then starts a NUMPAGES field word so the digits are collected into
	 * it rather than into the previous word. The page is flagged as holding such a field.
	 */
	private void writeNumPagesField(String text) throws java.lang.InterruptedException {
		if (currContainer.currLineContent != null)
			currContainer.fitLineContent(currContainer.currLineContent);
		currContainer.setCurrLineContent(new FieldWord("NUMPAGES"));
		for (int i = 0; i < text.length(); i++) {
			Character c = createCharacter(text.charAt(i));
			addChar(c);
		}
		currPage.hasNumPagesField = true;
	}

	/**
	 * Complex PAGE fields use the page number within the section, with the same roman formats as
	 * writePageNumberField.
	 */
	private void writeSectionPageNumber() throws java.lang.InterruptedException {
		String pInS = String.valueOf(pageInSection);
		if (activeStyle.sectPr.pgNumFmt != null) {
			if (activeStyle.sectPr.pgNumFmt.equals("lowerRoman")) 
				pInS = OfficeHelper.convertToRoman(pageInSection).toLowerCase();  
			else if (activeStyle.sectPr.pgNumFmt.equals("upperRoman")) 
				pInS = OfficeHelper.convertToRoman(pageInSection);
		}
		for (int i = 0; i < pInS.length(); i++) {
			Character c = createCharacter(pInS.charAt(i));
			addChar(c);
		}
	}
	
	/**
	 * Formats the date from SnowDoc.getDate as M/d/yy in the default time zone.
	 */
	private void writeDateField() throws java.lang.InterruptedException {
		SimpleDateFormat df = new SimpleDateFormat("M/d/yy");
		Date date = SnowDoc.getDate();
		String formattedDate = df.format(date);
		for (int i = 0; i < formattedDate.length(); i++) {
			Character c = createCharacter(formattedDate.charAt(i));
			addChar(c);
		}
	}

	/**
	 * begin enters a field and opens a form field when form data is present. separate moves an
	 * open form field into its result. end clears the instruction and all field state. After that,
	 * a checkbox or dropdown attached to the field character is drawn.
	 */
	private void renderComplexField(DocxComplexFieldContent complexFieldContent) throws java.lang.InterruptedException {

		if (complexFieldContent.fieldCharType.equals("begin")) {
			inField = true;
			if(complexFieldContent.ffData)
				formFieldActive = false;
		} else if(complexFieldContent.fieldCharType.equals("separate") && (formFieldActive != null && !formFieldActive)){
			if (formFieldActive != null && !formFieldActive)
				formFieldActive = true;
		}	
		else if (complexFieldContent.fieldCharType.equals("end")) {
			currInstruction = "";
			inField = false;
			fieldResultVisible = true;
			formFieldActive = null;
		}
		
		if (complexFieldContent.checkBox != null) {
			CheckBox c = new CheckBox(complexFieldContent.checkBox, getResolution());
			currContainer.addGraphicToLine(c);

		} else if (complexFieldContent.ddList != null) {
			// The dropdown shows the entry at its result index, written as ordinary characters.
			String value = complexFieldContent.ddList.listValues.get(complexFieldContent.ddList.result);
			for (int i = 0; i < value.length(); i++) {
				Character c = createCharacter(value.charAt(i));
				addChar(c);
			}
		}
	}

	/**
	 * Only shapes that have a text box with content are rendered. The content is aligned
	 * vertically after layout.
	 */
	private void renderTextBoxShape(Shape shape) throws java.lang.InterruptedException {
		if (shape.hasTextBox() && shape.getContent() != null) {
			renderTextBox(shape);
			shape.alignVertically();
		}
	}
	
	/**
	 * Writes the reference number in superscript, then renders the footnote text into a
	 * DocxFootnote by swapping currContainer without pushing it. The content is fetched before
	 * rendering because rendering replaces currXMLRunPart. The footnote is added to the page and
	 * the number advances.
	 */
	private void renderFootnote() throws java.lang.InterruptedException{
		String fNoteNumber = "" + footnoteNumber;
		for (int i = 0; i < fNoteNumber.length(); i++) {
			addSuperscriptChar(fNoteNumber.charAt(i));
		}
		
		DocxFootnote footnote = new DocxFootnote(this);
		DocxContainer tmpCont;
		tmpCont = currContainer;
		currContainer = footnote;
		
		ArrayList<DocxBLC> content = parsedDocument.footnotes.get(((DocxFootnoteReference)currXMLRunPart).id);
		iterateThroughBLC(content);
		currContainer = tmpCont;
		
		// The first footnote on a page reserves an extra 12 points. If the page bottom minus the
		// footnote height lies above the current line's bottom, a new page is started. Example:
		// bottom 1000 and height 150 give a limit of 850, so a line ending at 870 forces a new
		// page.
		float footnoteHeight = footnote.calcContentHeight();
		if(currPage.getFootnotesHeight() == 0)
			footnoteHeight += OfficeHelper.pointsToPixF(12, this.getResolution());
		if(currPage.currLine != null && currPage.getBottom() - footnoteHeight < currPage.currLine.getPosition().getY() + currPage.currLine.getHeight()){		//Move to the next page if the footnote does not fit below the current line
			Margin tmpMargins = currPage.getMargins().copy();
			setupNextPage();
			Margin newPageMargins = currPage.getMargins();
			// The footnote is laid out again only when the new page's left or right margin
			// differs, since only the width affects its layout.
			if(newPageMargins.getLeft() != tmpMargins.getLeft() || newPageMargins.getRight() != tmpMargins.getRight()){
				footnote = new DocxFootnote(this);
				tmpCont = currContainer;
				currContainer = footnote;
				iterateThroughBLC(content);
				currContainer = tmpCont;
			}
		}
		currPage.addFootnote(footnote);
		footnoteNumber++;
	}
	
	/**
	 * Inside a footnote, the reference mark repeats the same number because footnoteNumber is
	 * increased only after the footnote is placed.
	 */
	private void writeFootnoteMarker() throws java.lang.InterruptedException {
		String fNoteNumber = "" + footnoteNumber;
		for (int i = 0; i < fNoteNumber.length(); i++) {
			addSuperscriptChar(fNoteNumber.charAt(i));
		}
	}

	/**
	 * Picks the font for the run, falling back to a Unicode family with optional symbol
	 * translation when the font cannot display the character. It then builds a newline, space,
	 * tab, superscript or text character and applies the highlight or shading fill.
	 */
	private Character createCharacter(char charValue) throws java.lang.InterruptedException {
		boolean complexScript = false;
		// Complex-script font when the char is above 127, or the run is RTL or
		// marked cs.
		if (charValue > 127 || (activeStyle.rPr.rtl != null && activeStyle.rPr.rtl) || activeStyle.rPr.isCs()){
			complexScript = true;
		}
		
		OfficeFont font = FontHelper.createFontFromDocxRun(this, activeStyle.rPr, complexScript, currXMLRun.isHyperlink);

		if (!font.javaFont.canDisplay(charValue)) {
			String[] symbolFonts = new String[] {currXMLRun.runData.fontAscii, currXMLRun.runData.fontAsciiTheme, 
				currXMLRun.runData.fontCs, currXMLRun.runData.fontCsTheme, currXMLRun.runData.fontEastAsia, currXMLRun.runData.fontEastAsiaTheme, 
				currXMLRun.runData.fontHAnsi, currXMLRun.runData.fontHAnsiTheme};
			if(OfficeHelper.qualifyTranslateSymbol(symbolFonts))
				charValue = OfficeHelper.translateSymbol(font.javaFont.getName(), charValue);
			Map attrs = font.javaFont.getAttributes();
			attrs.replace(java.awt.font.TextAttribute.FAMILY, "Arial Unicode MS");
			Font unicodeFont = new Font(attrs);
			String unicodeFontName = "Arial Unicode MS";

			font = new OfficeFont(unicodeFont, unicodeFontName, font.underline, font.fontsize, font.bold, font.strike);
		}

		Color color = getCharColor();
		float spacing = 0;
		if (activeStyle.rPr.spacing != null)
			spacing = activeStyle.rPr.spacing;

		Character c;
		if (charValue == '\r') {
			c = new NewLineCharacter(currContainer.currPosition, font, color, FontHelper.getFontMetrics(font.javaFont));
		} else if (charValue == ' ' || charValue == '\u2002') {
			c = new SpaceCharacter(currContainer.currPosition, font, color, FontHelper.getFontMetrics(font.javaFont), spacing);
		} else if (charValue == '\t') {
			// Positional tabs carry their own alignment data. Ordinary tabs use the paragraph's
			// tab stops, or an empty list, together with the document's default stop.
			if (currXMLRunPart instanceof DocxPTabContent) {
				c = new TabCharacter(currContainer.currPosition, font, FontHelper.getFontMetrics(font.javaFont), color, currContainer, (DocxPTabContent) currXMLRunPart);
			} else {
				ArrayList tabStops;
				if (activeStyle.pPr.getTabs() == null)
					tabStops = new ArrayList<>();
				else
					tabStops = activeStyle.pPr.getTabs();
				c = new TabCharacter(currContainer.currPosition, font, FontHelper.getFontMetrics(font.javaFont), color, currContainer, tabStops,
						activeStyle.document.defaultTabStop);
			}
		} else if (font.javaFont.getAttributes().containsKey(java.awt.font.TextAttribute.SUPERSCRIPT)
				&& font.javaFont.getAttributes().get(java.awt.font.TextAttribute.SUPERSCRIPT) != null) {
			c = new SuperscriptCharacter(charValue, currContainer.currPosition, font, color);
		} else {
			c = new TextCharacter(charValue, currContainer.currPosition, font, color, spacing);
		}

		// A named highlight takes precedence over the run shading's fill color.
		if (activeStyle.rPr.highlight != null) {
			c.setHighlightColor(OfficeHelper.convertToColor(activeStyle.rPr.highlight));
		} else if (activeStyle.rPr.shd != null && activeStyle.rPr.shd.fill != null)
			c.setHighlightColor(activeStyle.rPr.shd.fill);
		return c;
	}

	/**
	 * Default text color depends on the background: inside a cell with shading whose
	 * checkOneBitScale is false it is white, otherwise black. With paragraph shading it is black
	 * when checkOneBitScale is true and white when it is false. Any explicit run color overrides
	 * the default.
	 */
	private Color getCharColor() {
		Color paraFormat = new Color( 0, 0, 0); // Black
		if (currContainer instanceof DocxCell) { // Table cell : get the background shading
			if ( ((DocxCell)currContainer).getShadingColor()!=null && ((DocxCell)currContainer).getShadingColor().checkOneBitScale() == false)
				paraFormat = new Color(255, 255, 255); 
			else
				paraFormat = new Color(0, 0, 0); 
		} else if (currContainer.currParagraph != null && currContainer.currParagraph.shading != null){
			if (currContainer.currParagraph.shading.checkOneBitScale())
				paraFormat = new Color(0, 0, 0); // black
			else
				paraFormat = new Color(255, 255, 255); // white
		}

		Color color = paraFormat; // default : based on paragraph shading 
		if (activeStyle.rPr.getColor() != null)
			color = activeStyle.rPr.getColor();
		return color;
	}

	/**
	 * Builds the header when there is header content and then moves the body cursor to the page
	 * top. getHeaderBlcs resets the cursor to the margins when there is no header.
	 */
	private void setupHeader() throws java.lang.InterruptedException {
		writingHeader = true;
		headerSection = activeStyle.sectPr;
		ArrayList<DocxBLC> content = getHeaderBlcs();
		if (!content.isEmpty()) {
			currPage.header = new DocxHeader(currContainer, currPage, this, getHeaderY(), content);
			currContainer.currPosition.setY(currPage.getTop());
			rebuildStyle();
		}
		writingHeader = false;
	}

	/**
	 * The header sits above the original top margin by the section's header distance, e.g. top 96
	 * and header 48 give 48. Without that entry it sits at the top margin.
	 */
	private float getHeaderY() {
		if (activeStyle.sectPr.pgMar.containsKey("header"))
			return currPage.originalMargins.getTop() - activeStyle.sectPr.pgMar.get("header");
		else
			return currPage.originalMargins.getTop();
	}

	/**
	 * Uses the current section's reference for the header type. Otherwise, except for first-page
	 * headers, it scans from the current section back to the first for the same type or a default
	 * one, and records that section in headerSection.
	 */
	private ArrayList<DocxBLC> getHeaderBlcs() {
		String headerType = getHeaderType();

		String headerRel = null;
		if (activeStyle.sectPr.headerReferences.containsKey(headerType))
			headerRel = activeStyle.sectPr.headerReferences.get(headerType);
		else {
			if (!headerType.contains("first")) {
				for (int i = sectionIndex - 1; i >= 0; i--) {
					DocxSection sec1 = parsedDocument.getSections().get(i);
					if (!sec1.sectPr.headerReferences.isEmpty()) {
						if (sec1.sectPr.headerReferences.containsKey(headerType)) {
							headerRel = sec1.sectPr.headerReferences.get(headerType);
							headerSection = sec1.sectPr;
							break;
						} else if (sec1.sectPr.headerReferences.containsKey("default")) {
							headerRel = sec1.sectPr.headerReferences.get("default");
							headerSection = sec1.sectPr;
							break;
						}
					}
				}
			}
		}

		if (headerRel != null) {
			String headerFilename = OfficeHelper.getLocalName(headerRel);			
			return parsedDocument.headers.get(headerFilename).content;
		} else {	//No header is present for this page
			currContainer.currPosition = new Point(currPage.margins.getLeft(), currPage.margins.getTop());
			writingHeader = false;
			return new ArrayList<DocxBLC>();
		}
	}

	/**
	 * First-page headers apply only to document page 1 when the section sets titlePg. With
	 * even/odd headers on, even pages use "even" and odd pages "default", e.g. page 4 gives
	 * "even".
	 */
	private String getHeaderType() {
		if (activeStyle.sectPr.titlePg == true && currPageNumber == 1)
			return "first";
		else {
			if (useEvenOddHeaders) {
				if (currPageNumber % 2 == 0)
					return "even";
				return "default";
			}
			return "default";
		}
	}

	/**
	 * The footer is built even when its content list is empty. The cursor it leaves behind is
	 * discarded by setupNextPage.
	 */
	private void setupFooter() throws java.lang.InterruptedException {
		writingFooter = true;
		footerSection = activeStyle.sectPr;
		currPage.footer = new DocxFooter(currContainer, currPage, this, getFooterBlcs());
		this.rebuildStyle();
		writingFooter = false;
	}

	/**
	 * Follows the same lookup as getHeaderBlcs, using the header type rules and the footer
	 * references.
	 */
	private ArrayList<DocxBLC> getFooterBlcs() {
		String footerType = getHeaderType();

		String footerRel = null;
		if (activeStyle.sectPr.footerReferences.containsKey(footerType))
			footerRel = activeStyle.sectPr.footerReferences.get(footerType);
		else {
			if (!footerType.contains("first")) {
				for (int i = sectionIndex - 1; i >= 0; i--) {
					DocxSection sec1 = parsedDocument.getSections().get(i);
					if (!sec1.sectPr.footerReferences.isEmpty()) {
						if (sec1.sectPr.footerReferences.containsKey(footerType)) {
							footerRel = sec1.sectPr.footerReferences.get(footerType);
							footerSection = sec1.sectPr;
							break;
						} else if (sec1.sectPr.footerReferences.containsKey("default")) {
							footerRel = sec1.sectPr.footerReferences.get("default");
							footerSection = sec1.sectPr;
							break;
						}
					}
				}
			}
		}

		if (footerRel != null) {
			String footerFilename = OfficeHelper.getLocalName(footerRel);
			return parsedDocument.footers.get(footerFilename).content;
		}
		writingFooter = false;
		return new ArrayList<DocxBLC>();
	}

	/**
	 * From page 2 onward, closes the previous page's paragraph and copies its style onto the new
	 * page. The previous page's current line items and pending word are then moved onto the new
	 * page. The previous page is at index currPageNumber - 2 of pagesRendered.
	 */
	private void carryOverPreviousPage() throws java.lang.InterruptedException {
		if (currPageNumber > 1) {
			DocxPage prevPage = pagesRendered.get(currPageNumber - 2);
			ArrayList lines = new ArrayList<>();
			prevPage.fitParagraph();
			currPage.setActiveStyle(prevPage.getActiveStyle());
			currPage.getActiveStyle().rebuild(parsedDocument, this);
			currPage.setUpParagraph();
			if (prevPage.currLine != null)
				lines.addAll(prevPage.currLine.lineContent);
			if (prevPage.currLineContent != null)
				lines.add(prevPage.currLineContent);

			currPage.addLineContentToContainer(lines);
		}
	}

	private void rebuildStyle() {
		activeStyle.rebuild(parsedDocument, this);
	}

	/**
	 * Frames anchored to the paragraph on either axis are looked up in the current container;
	 * others are looked up on the page. An existing frame is reused by entering its text box;
	 * otherwise a new frame is created and added.
	 */
	private void renderFrame(DocxFrameProp frameProperties) throws java.lang.InterruptedException {
		boolean paraAnchX = frameProperties.getHAnchor()!=null 
				&& frameProperties.getHAnchor() == DocxFrameProp.HAnchorType.PARAGRAPH;
		boolean paraAnchY = frameProperties.getVAnchor()!=null 
				&& frameProperties.getVAnchor() == DocxFrameProp.VAnchorType.PARAGRAPH;


		DocxFrame frame = null;
		if (paraAnchX || paraAnchY) {
			frame = currContainer.findExistingFrame(frameProperties);
		} else {
			frame = currPage.findExistingFrame(frameProperties);
		}

		if (frame != null) {
			enterTextBox(frame.getTextBox());
			return;
		}
		frame = new DocxFrame(frameProperties, this);
		addFrame(frame);
	}

	/**
	 * Paragraph-anchored frames attach to the current paragraph and add their barrier to the
	 * container. Frames not anchored to the paragraph on both axes also go into the page graphics
	 * and barriers, so a frame anchored on one axis is registered in both places.
	 */
	private void addFrame(DocxFrame frame) {
		frame.createBarrierFromGraphic(getResolution());
		if (frame.paraAnchX || frame.paraAnchY) {
			currContainer.currParagraph.addGraphic(frame);
			currContainer.getBarriers().add(frame.barrier);
		}
		if (!(frame.paraAnchX && frame.paraAnchY)) {
			currPage.getGraphics().add(frame);
			currPage.getBarriers().add(frame.barrier);
		}
		enterTextBox(frame.getTextBox());
	}

	/**
	 * Pushes the text box and resets the style. Callers that need the previous style keep a copy
	 * beforehand.
	 */
	private void enterTextBox(DocxTextBox textBox) {
		containerDepth.add(textBox);
		currContainer = textBox;
		activeStyle.reset();
	}

	/**
	 * Renders a shape's text only when the margins leave room on both axes; e.g. a height of 40
	 * with top and bottom margins totalling 50 is skipped. Content is laid out at the box's own
	 * origin, grown to fit when fitToText is set (content bottom plus bottom margin), and then
	 * moved to the shape position.
	 */
	private void renderTextBox(Shape s) throws java.lang.InterruptedException {
		DocxTextBox tb = new DocxTextBox(this, s);
		if (tb.getMargins() != null) {
			if (tb.getMargins().getTop() + tb.getMargins().getBottom() < tb.getHeight()
					&& tb.getMargins().getLeft() + tb.getMargins().getRight() < tb.getWidth()) {
				s.addContainer(tb);
				containerDepth.add(tb);
				currContainer = tb;
				
				DocxActiveStyle tmpStyle = this.activeStyle.copy();
				ArrayList<DocxBLC> prevBlc = this.currLvlBlc;

				activeStyle.reset();
				iterateThroughBLC(s.getContent());
				
				if (s.sp != null && s.sp.fitToText) {
					float newHeight = currContainer.calcContentBottom();
					if (s.sp.marginBottom != null)
						newHeight += s.sp.marginBottom;
					s.setHeight(newHeight);
					s.sp.height = newHeight;
				}
				
				currContainer.move(s.getPosition());
				containerDepth.remove(containerDepth.size() - 1);
				currContainer = containerDepth.get(containerDepth.size() - 1);
				this.currLvlBlc = prevBlc;
				
				this.activeStyle = tmpStyle;
			}
		}
	}

	/**
	 * Page breaks take effect only on the page itself; inside cells and text boxes handleBreak has
	 * already flushed the paragraph and nothing more happens.
	 */
	private void breakPage() throws java.lang.InterruptedException {
		if (currContainer instanceof DocxPage)
			setupNextPage();
	}

	/**
	 * On the last column a column break starts a new page; otherwise it moves to the next column.
	 * Like page breaks, it acts only on the page.
	 */
	private void breakColumn() throws java.lang.InterruptedException {
		if (currContainer instanceof DocxPage) {
			if (currColumnNumber == currPage.getNumColumn())
				setupNextPage();
			else
				currPage.goToNextColumn();
		}
	}

	/**
	 * Uses the theme's major Latin typeface when present, otherwise a fixed default.
	 */
	private void setupDefaultFont() {
		defaultFont = "Calibri";

		if (activeTheme != null) {
			if (activeTheme.majorLatin != null && activeTheme.majorLatin.typeface != null)
				defaultFont = activeTheme.majorLatin.typeface;
		}
	}

	/**
	 * Pages with columns get their dividers and move to the first column; otherwise the single
	 * page body counts as column 1.
	 */
	private void setupColumns() {
		if (currPage.hasColumns()) {
			currPage.addColumnDividers();
			currPage.goToNextColumn();
		} else
			currColumnNumber = 1;
	}
	
	/**
	 * 
	 * Creates a break character and performs the appropriate functionality to create a break in the document
	 * 
	 * @throws java.lang.InterruptedException
	 * @see NewLineCharacter
	 */
	private void handleBreak() throws java.lang.InterruptedException {
		DocxBreakContent breakContent = (DocxBreakContent) currXMLRunPart;
		// A typed break first flushes the pending word, line and paragraph and opens a new
		// paragraph.
		if (breakContent.getBreakType() != null) {
			currContainer.fitLineContent(currContainer.currLineContent);
			currContainer.fitLine();
			currContainer.fitParagraph();
			currContainer.setUpParagraph();
		}
		// An untyped break is a line break: a newline character flagged as a line break, so the
		// paragraph continues. Break types other than column and page only flush the paragraph.
		if (breakContent.getBreakType() == null) {
			OfficeFont font = FontHelper.createFont(this, activeStyle.rPr, false);

			NewLineCharacter newCharacter = new NewLineCharacter(currContainer.currPosition.copy(), font,
					activeStyle.rPr.getColor(), FontHelper.getFontMetrics(font.javaFont));
			newCharacter.setLineBreak(true);
			addChar(newCharacter);
		} else if (breakContent.getBreakType().equals("column")) {
			breakColumn();
		} else if (breakContent.getBreakType().equals("page")) {
			breakPage();
		}
	}

	/**
	 * 
	 * This method is used to place tables on the pages. If a table needs to be split onto two pages, it gets split here.
	 * 
	 * @param table
	 * 			The table object to be placed on the page
	 * @param c
	 * 			The container that the table is placed in
	 * @throws java.lang.InterruptedException
	 */
	@SuppressWarnings({ "unchecked" })
	public void fitTable(DocxTable table, DocxContainer c) throws java.lang.InterruptedException {
		boolean done = false;
		OfficeHelper.Pair tables = null;
		
		// Each pass places one piece of the table. A piece crossing the bottom margin is split,
		// and the remainder is carried to the next column or page for the next pass.
		while (done == false) {
			if (Thread.interrupted() == true)
				throw new java.lang.InterruptedException();

			Barrier barrier = new Barrier(table.getPosition(), table.getWidth(), table.getHeight());
			barrier.type = Barrier.Type.TABLE;
			// Barriers whose range overlaps the table decide whether it crosses the bottom margin
			// or collides with another table.
			ArrayList<Barrier> horizontalBars = c.invalidBarriers(barrier.getRange());

			Point nextColOff = new Point();

			boolean atLastColumn = false;
			if (Barrier.containsType(horizontalBars, Barrier.Type.BOTTOMMARGIN)) {
				//the table crosses the bottom margin: split it
				if (c instanceof DocxPage) {
					DocxPage page = (DocxPage) c;
					// On the last column, the remainder goes to the first column's offset on the
					// next page; a single-column page keeps the table's own x. Otherwise it goes
					// to the next column's offset.
					if (this.currColumnNumber == page.getNumColumn()) {
						nextColOff = page.columns.get(0).getOffset();

						if(page.getNumColumn() == 1 )
							nextColOff.setX(table.getPosition().getX());
						atLastColumn = true;
					} else
						nextColOff = page.columns.get(this.currColumnNumber).getOffset();
				}
				// The top piece is placed in the container and the cursor moves down by its
				// height. Another pass follows only when the bottom piece still has cells and the
				// container is a page.
				tables = table.splitIntoTwoTables(c.getBottom(), nextColOff, atLastColumn);
				barrier = new Barrier(((DocxTable) tables.getTop()).getPosition(), ((DocxTable) tables.getTop())
						.getWidth(), ((DocxTable) tables.getTop()).getHeight());

				barrier.type = Barrier.Type.TABLE;
				table.setBarrier(barrier);
				c.getBarriers().add(barrier);
				c.addBLC((BlockLevelContent) tables.getTop());
				c.currPosition.setX(nextColOff.getX());
				c.currPosition.moveDown(barrier.getRange().getyMax() - barrier.getRange().getyMin());

				if (!(((DocxTable) tables.getBot()).getCells().isEmpty()) && c instanceof DocxPage) {
					done = false;
				} else
					done = true;
			} else if (table.isFloating() == false) {
				table.setParent(c);
				c.getBarriers().add(barrier);
				table.setBarrier(barrier);
				c.addBLC(table);
				c.currPosition.setX(c.getMargins().getLeft());
				c.currPosition.moveDown(barrier.getRange().getyMax() - barrier.getRange().getyMin());
				done = true;
			} else if (table.isFloating() == true && Barrier.containsType(horizontalBars, Barrier.Type.TABLE)) {
				Barrier lowestBar = Barrier.getBottomMostObstacle(horizontalBars);
				c.currPosition.setY(lowestBar.getPosition().getY() + lowestBar.getHeight());
				table.move(new Point(0, c.currPosition.getY() - table.getPosition().getY()));
				table.setParent(c);
				barrier = new Barrier(table.getPosition(), table.getWidth(), table.getHeight());
				barrier.type = Barrier.Type.TABLE;
				table.setBarrier(barrier);
				c.getBarriers().add(barrier);
				c.addBLC(table);
				done = true;
			} else {
				table.setParent(c);
				barrier.type = Barrier.Type.TABLE;
				table.setBarrier(barrier);
				c.getBarriers().add(barrier);
				c.addBLC(table);
				done = true;
			}
			
			if (done == false) {
				// Moves to the next column or page. After a new page, the remainder is shifted by
				// the page top minus the offset's y; e.g. a top of 144 and an offset y of 96 move
				// it down 48.
				if (currColumnNumber == (((DocxPage) c).getNumColumn())) {
					setupNextPage();

					if (currPage.getTop() != nextColOff.getY()) {
						((DocxTable) tables.getBot()).move(new Point(0, currPage.getTop()
								- nextColOff.getY()));
					}

				} else
					( (DocxPage) c).goToNextColumn();

				// The next pass fits the remainder into whatever container is now current.
				c = currContainer;
				table = (DocxTable) tables.getBot();
			}
		}
	}
}
