/*
 * Lays out a parsed word-processing document as a list of rendered pages. Rendering goes from
 * sections to block-level content (paragraphs and tables), then to runs and their parts, and each
 * part ends up as characters or graphics added to the current container. That container is a page,
 * table cell or text box, and containerDepth keeps the nesting. Fields such as currXMLSec,
 * currXMLBlcs and currXMLRun record the current place in the source before each rebuildStyle call,
 * so activeStyle can be recomputed for that place. The constructor resolves the theme, and
 * renderDocument then sets the default font, renders every section, copies the final page sizes
 * and records the page count.
 */
package com.quanelix.office.officex.docx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.DocxTheme;
import com.quanelix.office.officex.docx.parse.numbering.DocxActiveNum;
import com.quanelix.office.officex.docx.parse.paragraph.DocxFrameProp;
import com.quanelix.office.officex.docx.parse.paragraph.DocxPar;
import com.quanelix.office.officex.docx.parse.paragraph.DocxParagraphData;
import com.quanelix.office.officex.docx.parse.run.DocxRun;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxBreakContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxComplexFieldContent;
import com.quanelix.office.officex.docx.parse.run.runContent.DocxDrawingContent;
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
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.CheckBox;
import com.quanelix.office.officex.drawing.render.shapes.GroupShape;
import com.quanelix.office.officex.drawing.render.shapes.PictureFrame;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.Barrier;
import com.quanelix.office.officex.layout.Barrier.Type;
import com.quanelix.office.officex.layout.BlockLevelContent;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TabCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.xlsx.parse.charts.XlsxChart;
import com.quanelix.office.officex.xlsx.render.charts.XlsxChartRender;

import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class DocxRender extends OfficeRender {
   /**
    * Source of sections, relationships, themes, headers, footers and charts; read throughout and
    * never replaced after construction.
    */
   public DocxDocument parsedDocument;
   /**
    * Pages in creation order, so the page with number n sits at index n - 1; carryOverPreviousPage
    * relies on this.
    */
   public ArrayList<DocxPage> pagesRendered = new ArrayList();
   public DocxPage currPage;
   /**
    * Receives every character, line and graphic produced; it is always the last entry of
    * containerDepth once rendering has started.
    */
   public DocxContainer currContainer;
   /**
    * Stack of nested containers whose first entry is the current page; entering a cell, frame or
    * text box pushes it, and leaving pops it and makes the new last entry current again.
    */
   public ArrayList<DocxContainer> containerDepth = new ArrayList();
   /**
    * Run being rendered; createCharacter reads its hyperlink flag, and appendNewLine replaces it
    * with a synthetic run for the paragraph mark.
    */
   public DocxRun currXMLRun;
   public DocxRunContent currXMLRunPart;
   public DocxSection currXMLSec;
   /**
    * Block-level elements pushed before and popped after each is rendered, so rebuildStyle sees
    * the whole chain from section to innermost paragraph or table.
    */
   public Stack<DocxBLC> currXMLBlcs = new Stack();
   /**
    * List and index of the block being rendered; nested rendering overwrites both, so callers
    * restore them after each nested call.
    */
   public ArrayList<DocxBLC> currLvlBlc;
   public int currLvlBlcIndex;
   private DocxTheme theme;
   /**
    * Instruction text of the current complex field; cleared when the field's end marker arrives.
    */
   private String fieldInstruction = "";
   public String defaultFont;
   public DocxActiveStyle activeStyle;
   private boolean arabicOrHebrewText;
   /**
    * While set, image relationships are looked up in the header part instead of the main document.
    */
   public boolean writingHeader;
   private boolean writingFooter;
   private boolean rightToLeft;
   /**
    * Together with pageFieldActive, decides in renderText whether a complex field's stored result
    * text is skipped because a value was already rendered.
    */
   private boolean inComplexField = false;
   private boolean pageFieldActive = false;
   private boolean evenAndOddHeaders = false;
   /**
    * Document-wide page counter; it stays 0 until the first page exists, which advanceSection uses
    * to always start a page for the first section.
    */
   public int currPageNumber = 0;
   /**
    * Page counter restarted at 0 for each section and used by complex PAGE fields.
    */
   private int sectionPageNumber = 0;
   public int currColumnNumber;
   /**
    * One-based count of sections started so far; getHeaderBlocks and getFooterBlocks treat
    * sectionIndex - 2 as the index of the previous section.
    */
   private int sectionIndex = 0;
   /**
    * Section properties whose header or footer reference is active; the header one may point to an
    * earlier section when its header is inherited.
    */
   private DocxSectionData footerSectPr;
   private DocxSectionData headerSectPr;
   public Map<Integer, DocxActiveNum> activeNums;

   /**
    * Finds the theme named by the first relationship whose type ends in "/theme", keeping only the
    * part of its target after the last separator. If that name is missing from the themes map,
    * whatever value the map yields first is used. With no themes at all, theme stays null, and
    * setDefaultFont allows for that.
    */
   public void findTheme() {
      String themeName = "theme1.xml";
      Iterator<Integer> relKeys = this.parsedDocument.docRels.keySet().iterator();

      while(relKeys.hasNext()) {
         Integer i = relKeys.next();
         OfficeRelData temp = this.parsedDocument.docRels.get(i);
         if (temp.type.endsWith("/theme")) {
            themeName = temp.target.substring(temp.target.lastIndexOf(47) + 1);
            break;
         }
      }

      // An empty themes map leaves theme unchanged, which is null for a newly built renderer.
      if (this.parsedDocument.themes.size() > 0) {
         if (this.parsedDocument.themes.containsKey(themeName)) {
            this.theme = this.parsedDocument.themes.get(themeName);
         } else {
            ArrayList<DocxTheme> temps = new ArrayList();
            temps.addAll(this.parsedDocument.themes.values());
            this.theme = temps.get(0);
         }
      }

   }

   public DocxTheme getActiveTheme() {
      return this.theme;
   }

   /**
    * parsedDocument must be assigned before findTheme and DocxActiveStyle run, because both read
    * it; only pageRequested differs from the one-argument constructor.
    */
   public DocxRender(DocxDocument doc, int pageNum) {
      this.parsedDocument = doc;
      this.findTheme();
      this.activeStyle = new DocxActiveStyle(this.parsedDocument);
      this.activeNums = new HashMap();
      this.pageRequested = pageNum;
      this.pagesRendered = new ArrayList();
      this.setResolution(this.parsedDocument.resolution);
      this.setCachedFonts(new Hashtable());
      this.setBitsPerPixel(this.parsedDocument.bitsPerPixel);
      this.currPageNumber = 0;
      this.currColumnNumber = 0;
      this.evenAndOddHeaders = this.parsedDocument.evenAndOddHeaders;
   }

   /**
    * Same setup as the two-argument constructor, with page 0 requested.
    */
   public DocxRender(DocxDocument doc) {
      this.parsedDocument = doc;
      this.findTheme();
      this.activeStyle = new DocxActiveStyle(this.parsedDocument);
      this.activeNums = new HashMap();
      this.pageRequested = 0;
      this.pagesRendered = new ArrayList();
      this.setResolution(this.parsedDocument.resolution);
      this.setCachedFonts(new Hashtable());
      this.setBitsPerPixel(this.parsedDocument.bitsPerPixel);
      this.currPageNumber = 0;
      this.currColumnNumber = 0;
      this.evenAndOddHeaders = this.parsedDocument.evenAndOddHeaders;
   }

   /**
    * setDefaultFont runs first so defaultFont is set before any character is created, and
    * finalizePageSizes runs only after every section has produced its pages.
    */
   @Override
   public void renderDocument() {
      this.setDefaultFont();
      this.renderSections();
      this.finalizePageSizes();
      this.numberOfPages = this.pagesRendered.size();
   }

   /**
    * Creates a page for the current section and makes it the only container. It registers the
    * page, then builds the header and footer, column layout and any content carried from the
    * previous page, in that order. The counters must already have been incremented, because the
    * page number and header and footer keys come from currPageNumber.
    */
   public void setupPage() {
      this.currColumnNumber = 0;
      this.currPage = new DocxPage(this);
      this.currPage.setup(this.currXMLSec);
      this.currPage.setPageNumber(this.currPageNumber);
      this.currContainer = this.currPage;
      this.containerDepth.clear();
      this.containerDepth.add(this.currPage);
      this.pagesRendered.add(this.currPage);
      // Rebuilt before the header so its keys and margins come from the current section's
      // properties.
      this.rebuildStyle();
      this.setupHeader();
      // the footer must not move the body's start position
      Point temp = this.currContainer.currPosition.copy();
      this.setupFooter();
      this.currContainer.currPosition = temp;
      // Run after the header and footer so the column layout starts from the body start position
      // restored above.
      this.finishColumns();
      // Last step, so carried-over words land in the body area of the new page.
      this.carryOverPreviousPage();
   }

   public void incrementPageCounters() {
      ++this.currPageNumber;
      ++this.sectionPageNumber;
   }

   /**
    * sectionIndex is incremented before anything else so it is one-based during the section, and
    * rebuildStyle runs before advanceSection because advanceSection reads activeStyle.sectPr.type.
    */
   private void renderSections() {
      for(int i = 0; i < this.parsedDocument.getSections().size(); ++i) {
         ++this.sectionIndex;
         this.sectionPageNumber = 0;
         this.currXMLSec = (DocxSection)this.parsedDocument.getSections().get(i);
         this.rebuildStyle();
         this.advanceSection();
         this.iterateThroughBLC(this.currXMLSec.getContent());
      }

   }

   /**
    * Renders a list of block-level elements in order, pushing each onto currXMLBlcs so style
    * rebuilds see it. Paragraphs go to renderParagraph. A table is built as a DocxTable, its cells
    * are filled one at a time as nested containers, and the result is then placed and split across
    * columns or pages by fitTable.
    */
   public void iterateThroughBLC(ArrayList<DocxBLC> blc) {
      this.currLvlBlc = blc;

      for(int i = 0; i < blc.size(); ++i) {
         this.currLvlBlcIndex = i;
         DocxBLC docxBlc = blc.get(i);
         this.currXMLBlcs.add(docxBlc);
         this.rebuildStyle();
         if (docxBlc instanceof DocxPar) {
            DocxPar par = (DocxPar)docxBlc;
            this.rebuildStyle();
            this.renderParagraph(par);
            // renderParagraph may change currLvlBlc and its index, for example through frames or
            // text boxes, so both are restored before the next block.
            this.currLvlBlc = blc;
            this.currLvlBlcIndex = i;
            this.currXMLBlcs.pop();
         } else if (docxBlc instanceof DocxTbl) {
            DocxTbl tbl = (DocxTbl)docxBlc;
            tbl.setTblData(this.activeStyle.tblPr);
            // The table starts horizontally at the right edge of the container's left-margin
            // barrier.
            this.currContainer.currPosition.setX(this.currContainer.getBarrier(Type.LEFTMARGIN).getRange().getxMax());
            DocxTable table = new DocxTable(tbl, this.activeStyle.tblStyles, this, this.currContainer);
            Iterator<DocxCell> cells = table.getCells().iterator();

            while(cells.hasNext()) {
               DocxCell cell = cells.next();
               // Pushes the cell onto containerDepth and makes it current; the pop after the
               // content loop depends on this push.
               this.setUpCell(cell);
               if (cell.getCellData() != null && cell.getCellData().getContent() != null) {
                  this.currLvlBlc = cell.getCellData().getContent();
                  Iterator<DocxBLC> cellBlcs = cell.getCellData().getContent().iterator();

                  while(cellBlcs.hasNext()) {
                     DocxBLC currBlc = cellBlcs.next();
                     // indexOf finds the first equal element, so a block present twice in a cell
                     // reports the index of its first occurrence.
                     this.currLvlBlcIndex = cell.getCellData().getContent().indexOf(currBlc);
                     if (currBlc instanceof DocxPar) {
                        this.currXMLBlcs.add(currBlc);
                        this.renderParagraph((DocxPar)currBlc);
                        this.currLvlBlc = cell.getCellData().getContent();
                        this.currLvlBlcIndex = cell.getCellData().getContent().indexOf(currBlc);
                        this.currXMLBlcs.pop();
                     } else if (currBlc instanceof DocxTbl) {
                        // A nested table is wrapped in a one-element list to reuse this method;
                        // that call pushes and pops its own currXMLBlcs entry and sets currLvlBlc
                        // to the wrapper list, hence the restore below.
                        ArrayList<DocxBLC> tempBlc = new ArrayList();
                        tempBlc.add((DocxTbl)currBlc);
                        this.iterateThroughBLC(tempBlc);
                        this.currLvlBlc = cell.getCellData().getContent();
                     }
                  }

                  // Back to the outer table's own position in blc.
                  this.currLvlBlcIndex = i;
               }

               this.currLvlBlc = blc;
               // Leaves the cell: pops it and makes the enclosing container current again before
               // the cell reports its size to the table.
               this.containerDepth.remove(this.containerDepth.size() - 1);
               this.currContainer = this.containerDepth.get(this.containerDepth.size() - 1);
               cell.updateTable();
            }

            // Moves cells once all of them are filled; tables without row heights get extra height
            // setup before placement.
            table.moveCells();
            if (table.isNoRowHeights()) {
               table.setupHeightlessTable();
            }

            this.placeTable(table);
            this.currXMLBlcs.pop();
         }
      }

   }

   /**
    * Every container already on the stack, from the page inward, is added as a parent before the
    * cell itself is pushed, so the cell never lists itself as a parent.
    */
   private void setUpCell(DocxCell cell) {
      cell.setUp();
      this.currContainer = cell;
      Iterator<DocxContainer> parents = this.containerDepth.iterator();

      while(parents.hasNext()) {
         DocxContainer c = parents.next();
         this.currContainer.addParents(c);
      }

      this.containerDepth.add(cell);
   }

   /**
    * Moves the table by the difference between its computed and current positions; a table at (72,
    * 100) with a computed position of (90, 100) moves by (18, 0) before fitting.
    */
   private void placeTable(DocxTable table) {
      Point p = table.calcPosition();
      table.move(new Point(p.getX() - table.getPosition().getX(), p.getY() - table.getPosition().getY()));
      this.fitTable(table, this.currContainer);
   }

   /**
    * Starts a new page for the first section, and for section types "default", "evenPage" or
    * "oddPage"; any other type value keeps content flowing on the current page through
    * continueInSection.
    */
   private void advanceSection() {
      if (this.currPageNumber != 0 && !this.activeStyle.sectPr.type.equals("default") && !this.activeStyle.sectPr.type.equals("evenPage") && !this.activeStyle.sectPr.type.equals("oddPage")) {
         this.continueInSection();
      } else {
         this.incrementPageCounters();
         this.setupPage();
      }

   }

   /**
    * Only a page container takes the new section's page setup and column layout; in every case the
    * pending word, line and paragraph are flushed so the new section starts on a fresh line.
    */
   private void continueInSection() {
      if (this.currContainer instanceof DocxPage) {
         this.currPage.setup(this.currXMLSec);
         if (this.currPage.hasColumns()) {
            this.currColumnNumber = 0;
            this.currPage.goToNextColumn();
         } else {
            this.currColumnNumber = 1;
         }
      }

      this.currContainer.fitLineContent(this.currContainer.currLineContent);
      this.currContainer.fitLine();
      this.currContainer.fitParagraph();
   }

   /**
    * Renders one paragraph. A frame with a nonzero width first redirects output into a frame text
    * box, saving the style and block list so they can be restored afterwards. Each run rebuilds
    * the style and then sends each part to the handler for its type. The paragraph ends with a
    * newline character unless its last part was a typed break, which has already closed the
    * paragraph.
    */
   private void renderParagraph(DocxPar par) {
      DocxActiveStyle temp = null;
      boolean newLine = false;
      boolean frames = false;
      ArrayList<DocxBLC> oldBlc = null;
      this.rebuildStyle();
      DocxParagraphData pprData = this.activeStyle.pPr;
      if (pprData != null && pprData.getFrameProperties() != null && pprData.getFrameProperties().getSize().getX() != 0.0F) {
         // Copied before the frame's text box resets activeStyle, so the outer style can be put
         // back after the paragraph.
         temp = this.activeStyle.copy();
         oldBlc = this.currLvlBlc;
         this.renderFrameProps(pprData.getFrameProperties());
         frames = true;
         this.rebuildStyle();
      }

      // Opens the layout paragraph and attaches numbering from the paragraph properties resolved
      // by the rebuild above.
      this.currContainer.createParagraphAndAddNumInfo(pprData, par, this.activeStyle);

      for(int r = 0; r < par.runs.size(); ++r) {
         this.currXMLRun = par.runs.elementAt(r);
         // Rebuilt for each run so activeStyle.rPr reflects that run's own properties before any
         // of its parts is rendered.
         this.rebuildStyle();
         this.currContainer.setRightLeftContainerInfo(this.activeStyle);

         for(int i = 0; i < this.currXMLRun.runParts.size(); ++i) {
            // Reset for every part, so after the loops it only reflects the last part of the last
            // run.
            newLine = false;
            this.currXMLRunPart = this.currXMLRun.runParts.get(i);
            if (this.currXMLRunPart instanceof DocxBreakContent) {
               if (((DocxBreakContent)this.currXMLRunPart).getBreakType() != null) {
                  newLine = true;
               }

               this.handleBreak();
            } else if (this.currXMLRunPart instanceof DocxGroupShapeContent) {
               this.renderGroupShape((DocxGroupShapeContent)this.currXMLRunPart);
            } else if (this.currXMLRunPart instanceof ShapeContent) {
               ShapeContent rc = (ShapeContent)this.currXMLRunPart;
               this.renderShape(rc.getShape());
            } else if (this.currXMLRunPart instanceof DocxSimpleFieldContent) {
               DocxSimpleFieldContent sfc = (DocxSimpleFieldContent)this.currXMLRunPart;
               this.handleSimpleField(sfc);
            } else if (this.currXMLRunPart instanceof DocxComplexFieldContent) {
               DocxComplexFieldContent cfc = (DocxComplexFieldContent)this.currXMLRunPart;
               this.handleComplexField(cfc);
            } else if (this.currXMLRunPart instanceof DocxInstructionContent) {
               DocxInstructionContent rc = (DocxInstructionContent)this.currXMLRunPart;
               this.handleInstruction(rc);
            } else if (!(this.currXMLRunPart instanceof DocxPTabContent) && !(this.currXMLRunPart instanceof DocxTabContent)) {
               if (this.currXMLRunPart instanceof DocxTextContent) {
                  DocxTextContent rc = (DocxTextContent)this.currXMLRunPart;
                  this.renderText(rc.getText());
               } else if (this.currXMLRunPart instanceof DocxDrawingContent) {
                  DocxDrawingContent rc = (DocxDrawingContent)this.currXMLRunPart;
                  // A drawing with a picture takes precedence; a positive chart id renders a
                  // chart, and a drawing with neither is ignored.
                  if (rc.getPic() != null) {
                     this.renderDrawing(rc);
                  } else if (rc.chartId > 0) {
                     this.renderChart(rc);
                  }
               }
            } else {
               this.renderTab();
            }
         }
      }

      // A paragraph without runs also gets its newline here, since newLine starts as false.
      if (!newLine) {
         this.appendNewLine(par);
      }

      // Finishes a framed paragraph: its layout paragraph moves by the container's position, the
      // text box grows to fit, and the outer container, block list and style are restored.
      if (frames) {
         BlockLevelContent lastPar = (BlockLevelContent)this.currContainer.getBlc().get(this.currContainer.getBlc().size() - 1);
         if (lastPar instanceof Paragraph) {
            ((Paragraph)lastPar).move(this.currContainer.getPosition());
         }

         if (this.currContainer instanceof DocxTextBox) {
            float newHeight = this.currContainer.calcContentHeight();
            // The frame only grows: with content 120 high in a shape 100 high, both the shape and
            // its barrier become 120, but shorter content leaves them unchanged.
            if (newHeight > ((DocxTextBox)this.currContainer).parentShape.getHeight()) {
               ((DocxTextBox)this.currContainer).parentShape.setHeight(newHeight);
               ((DocxTextBox)this.currContainer).parentShape.barrier.setHeight(newHeight);
            }
         }

         int closedFrame = 0;
         // leave the frame's text box and restore the outer state
         this.containerDepth.remove(this.containerDepth.size() - 1);
         this.currContainer = this.containerDepth.get(this.containerDepth.size() - 1);
         this.currXMLRun = null;
         this.currLvlBlc = oldBlc;
         this.activeStyle = temp;
      }

   }

   /**
    * Decides how a character joins the current line. A delimiter or newline first flushes the
    * pending word and is then fitted on its own. Other characters extend the pending word, or
    * start one when none is pending.
    */
   public void addChar(com.quanelix.office.officex.layout.Character chr) {
      if (chr.isDelimiter()) {
         this.currContainer.fitLineContent(this.currContainer.currLineContent);
         if (chr instanceof TabCharacter) {
            chr.setPosition(this.currContainer.currPosition);
         }

         this.currContainer.fitLineContent(chr);
         // Cleared after a delimiter so the next character starts a new word.
         this.currContainer.currLineContent = null;
      } else if (chr.isNewLineCharacter()) {
         this.currContainer.fitLineContent(this.currContainer.currLineContent);
         this.currContainer.fitLineContent(chr);
      } else if (this.currContainer.currLineContent != null) {
         if (this.currContainer.currLineContent instanceof Word) {
            boolean test = OfficeHelper.checkArabicHebrew(chr.getChar());
            Word temp = (Word)this.currContainer.currLineContent;
            // a change of script direction ends the current word
            if (temp.arabicOrHebrew ^ test) {
               this.currContainer.fitLineContent(this.currContainer.currLineContent);
            }

            this.currContainer.appendCharacterToLine(chr);
         }
      } else {
         this.currContainer.appendCharacterToLine(chr);
      }

   }

   /**
    * Builds a synthetic run holding only a newline so the paragraph mark gets its own styling. It
    * starts from a copy of the last run's properties, with the paragraph's mark properties laid
    * over it. currXMLRun is set first so rebuildStyle turns it into activeStyle.rPr, and the
    * character is then added directly without passing through renderText.
    */
   private void appendNewLine(DocxPar paragraph) {
      this.currXMLRun = new DocxRun();
      this.currXMLRun.runParts.add(new DocxTextContent("\n"));
      this.currXMLRun.runData = new DocxRunData();
      if (paragraph != null) {
         if (paragraph.runs != null && paragraph.runs.size() > 0 && paragraph.runs.get(paragraph.runs.size() - 1).runData != null) {
            this.currXMLRun.runData = paragraph.runs.get(paragraph.runs.size() - 1).runData.copy();
         }

         if (paragraph.parData != null && paragraph.parData.getrPr() != null) {
            // The result of overlapProperties is reassigned, so mark properties win wherever both
            // sets define a value.
            this.currXMLRun.runData = this.currXMLRun.runData.overlapProperties(paragraph.parData.getrPr().copy());
         }
      }

      this.rebuildStyle();
      OfficeFont currFont = FontHelper.createFont(this, this.activeStyle.rPr, false);
      // The position is copied so the newline character does not share the container's moving
      // position object.
      this.addChar(new NewLineCharacter(this.currContainer.currPosition.copy(), currFont, this.activeStyle.rPr.getColor(), FontHelper.getFontMetrics(currFont.javaFont)));
   }

   /**
    * Inline pictures take the current position and sit in the line; anchored pictures get a
    * wrapping barrier and are placed in the container. Both kinds are listed in the page's
    * allGraphics.
    */
   private void renderDrawing(DocxDrawingContent drawing) {
      String path = this.resolveImagePath(drawing.getPic());
      DocxPicture graphic;
      if (drawing.isInline()) {
         graphic = new DocxPicture(drawing, this.currContainer.currPosition, path, this);
         this.currPage.allGraphics.add(graphic);
         this.currContainer.addGraphicToLine(graphic);
      } else {
         graphic = new DocxPicture(drawing, path, this);
         this.addGraphicBarrier((Graphics)graphic);
         this.currPage.allGraphics.add(graphic);
         this.currContainer.addGraphicToContainer(graphic);
      }

   }

   /**
    * Top-and-bottom wrapping on a page with columns adds barriers through the page's columns. Any
    * other wrap setting, on the graphic or its shape properties, builds the graphic's own barrier.
    * Whatever barrier the graphic then holds is added to the current container.
    */
   private void addGraphicBarrier(Graphics g) {
      if (g.wrapType != null && g.wrapType.equals("TopAndBottom") && this.currPage.hasColumns()) {
         this.currPage.addBarriersToColumns(g);
      } else if (g.wrapType != null || g instanceof Shape && ((Shape)g).sp != null && ((Shape)g).sp.wrapType != null) {
         g.createBarrierFromGraphic(this.getResolution());
      }

      if (g.barrier != null) {
         this.currContainer.getBarriers().add(g.barrier);
      }

   }

   /**
    * Returns the key of a picture's image, reduced to the part after the last separator. Body
    * pictures use the main document relationships by embed id. Header and footer pictures first
    * find the header or footer part through the section's reference for the current key, then use
    * that part's own relationships, falling back to the main ones. An unknown id keeps the fixed
    * default name.
    */
   private String resolveImagePath(Pic pic) {
      String target = "image1.jpeg";
      if (!this.writingHeader && !this.writingFooter) {
         if (this.parsedDocument.docRels.containsKey(pic.getEmbedId())) {
            target = this.parsedDocument.docRels.get(pic.getEmbedId()).target;
         }
      } else {
         String headerOrFooter = "";
         String location;
         // The footer is tested first, so it wins if both flags were ever set at once.
         if (this.writingFooter) {
            location = this.parsedDocument.docRels.get(this.footerSectPr.footerReferences.get(this.footerKey())).target;
         } else {
            location = this.parsedDocument.docRels.get(this.headerSectPr.headerReferences.get(this.headerKey())).target;
         }

         if (location.contains(".")) {
            // Cuts at the first dot, so a location such as "header2.xml" becomes the key
            // "header2".
            location = location.substring(0, location.indexOf(46));
         }

         // header and footer parts keep their own relationships
         if (this.parsedDocument.otherRels.containsKey(location)) {
            target = this.parsedDocument.otherRels.get(location).get(pic.getEmbedId()).target;
         } else if (this.parsedDocument.docRels.containsKey(pic.getEmbedId())) {
            target = this.parsedDocument.docRels.get(pic.getEmbedId()).target;
         }
      }

      if (target.contains("/")) {
         target = target.substring(target.lastIndexOf(47) + 1);
      }

      return target;
   }

   /**
    * Works like resolveImagePath for VML shape images, using the footer reference while the footer
    * is being written and the header reference otherwise.
    */
   private String resolveShapeImagePath() {
      String target = "image1.jpeg";
      // Only renderShape calls this, and it is only reached from the ShapeContent branch of
      // renderParagraph, so the cast holds there.
      ShapeProperties shpProps = ((ShapeContent)this.currXMLRunPart).shpProps;
      if (!this.writingHeader && !this.writingFooter) {
         // A null imageData in the body keeps the default name.
         if (shpProps.imageData != null && this.parsedDocument.docRels.containsKey(shpProps.imageData)) {
            target = this.parsedDocument.docRels.get(shpProps.imageData).target;
         }
      } else {
         String location;
         if (this.writingFooter) {
            location = this.parsedDocument.docRels.get(this.footerSectPr.footerReferences.get(this.footerKey())).target;
         } else {
            location = this.parsedDocument.docRels.get(this.headerSectPr.headerReferences.get(this.headerKey())).target;
         }

         if (location.contains(".")) {
            location = location.substring(0, location.indexOf("."));
         }

         if (this.parsedDocument.otherRels.containsKey(location)) {
            target = this.parsedDocument.otherRels.get(location).get(shpProps.imageData).target;
         } else if (this.parsedDocument.docRels.containsKey(shpProps.imageData)) {
            target = this.parsedDocument.docRels.get(shpProps.imageData).target;
         }
      }

      if (target.contains("/")) {
         target = target.substring(target.lastIndexOf(47) + 1);
      }

      return target;
   }

   /**
    * Sizes the shape and widens line-relative rectangles. Any text box content is rendered before
    * placement. Inline shapes then join the line, while floating shapes are positioned against
    * container, page and column, added to the container and given a wrapping barrier. Picture
    * frames also get their image key and are listed on the page.
    */
   private void renderShape(Shape shape) {
      if (shape != null) {
         if (shape.getPosition() == null) {
            // A shape without a position starts at the origin so updateSize and later moves have a
            // point to work from.
            shape.setPosition(new Point(0, 0));
         }

         shape.updateSize(this);
         if (shape instanceof Rectangle) {
            this.fitRectangleWidth((Rectangle)shape);
         }

         this.prepareTextBox(shape);
         if (shape.isInLine()) {
            this.currContainer.addGraphicToLine(shape);
         } else {
            shape.setPosition(this.currContainer, this.currPage, this.getResolution(), this.currColumnNumber);
            this.currContainer.addGraphicToContainer(shape);
            this.addGraphicBarrier((Graphics)shape);
         }
      }

      // Outside the null check, but instanceof is false for null, so a missing shape is still
      // skipped.
      if (shape instanceof PictureFrame) {
         ((PictureFrame)shape).setGraphicContentKey(this.resolveShapeImagePath());
         this.currPage.allGraphics.add((PictureFrame)shape);
      }

   }

   /**
    * A rectangle sized relative to the line takes the container's inner width: a 612-wide
    * container with 72 on each side gives 468. That width is stored on the shape and its
    * properties and the outline is drawn. Other rectangles are only stroked when they carry a
    * horizontal-rule alignment.
    */
   private void fitRectangleWidth(Rectangle r) {
      if (!r.isWidthRelativeToLine()) {
         if (r.sp != null && r.sp.hrAlign != null) {
            r.sp.setStroked(true);
         }
      } else {
         float width = this.currContainer.getWidth() - this.currContainer.margins.getLeft() - this.currContainer.margins.getRight();
         r.setWidth(width);
         r.sp.width = width;
         r.sp.setStroked(true);
      }

   }

   /**
    * Group shapes are positioned like floating shapes but attached to the current paragraph, not
    * to the line or the page's allGraphics.
    */
   private void renderGroupShape(DocxGroupShapeContent content) {
      GroupShape shape = new DocxGroupShape(content, this);
      shape.setPosition(this.currContainer, this.currPage, this.getResolution(), this.currColumnNumber);
      this.currContainer.getCurrParagraph().addGraphic(shape);
   }

   /**
    * Looks up the chart's relationship target, trims it to the key used in the parsed charts map,
    * and places the chart inline at the current position with paragraph anchoring switched off on
    * both axes.
    */
   private void renderChart(DocxDrawingContent content) {
      String target = this.parsedDocument.docRels.get(content.chartId).target;
      target = target.substring(target.lastIndexOf(47) + 1, target.lastIndexOf(46));
      XlsxChart chart = this.parsedDocument.charts.get(target);
      XlsxChartRender chartRender = new XlsxChartRender(chart, content.getExtent(), this.currContainer.getCurrPosition(), this.theme, this.getResolution());
      if (chartRender != null) {
         chartRender.setParaAnchX(false);
         chartRender.setParaAnchY(false);
         this.currPage.allGraphics.add(chartRender);
         this.currContainer.addGraphicToLine(chartRender);
      }

   }

   /**
    * Sets pageFieldActive optimistically, then keeps it only when this code renders the value
    * itself. PAGE without PAGEREF or NUMPAGES renders the section page number, and the single
    * exact DATE instruction renders today's date. Anything else, such as " NUMPAGES ", clears the
    * flag so the field's stored result text is shown instead.
    */
   private void handleInstruction(DocxInstructionContent content) {
      this.fieldInstruction = content.instruction;
      this.pageFieldActive = true;
      if (!this.fieldInstruction.contains("PAGEREF") && !this.fieldInstruction.contains("NUMPAGES") && this.fieldInstruction.contains("PAGE")) {
         this.renderSectionPageNumber();
      } else if (this.fieldInstruction.equals(" DATE \\@ \"M/d/yy\" ")) {
         this.renderDate();
      } else {
         this.pageFieldActive = false;
      }

   }

   private void renderTab() {
      // createCharacter must yield a TabCharacter for this code or the cast fails.
      TabCharacter tab = (TabCharacter)this.createCharacterFromCode(9);
      this.addChar(tab);
      // Right and center tabs start collecting the following content into tabAlignedContent so it
      // can be aligned against the tab stop.
      if (tab.getType().equals("right") || tab.getType().equals("center")) {
         this.currContainer.tabAligning = true;
         this.currContainer.tabAlignedContent = new ArrayList();
      }

   }

   private void renderText(String text) {
      // the cached field result is skipped when the field was rendered here
      if (text != null && (!this.inComplexField || !this.pageFieldActive)) {
         if (this.activeStyle.rPr.caps || this.activeStyle.rPr.smallCaps) {
            // Both caps and small caps simply uppercase the text; no size reduction is applied
            // here.
            text = text.toUpperCase();
         }

         this.arabicOrHebrewText = OfficeHelper.isArabicHebrew(text);
         // Bidi handling only mirrors brackets in right-to-left runs; characters are added in
         // their stored order.
         text = this.applyBidi(text);

         for(int i = 0; i < text.length(); ++i) {
            this.addChar(this.createCharacter(text.charAt(i)));
         }
      }

   }

   /**
    * A simple PAGE field uses the document-wide page number, whereas the same instruction in a
    * complex field uses the section page number.
    */
   private void handleSimpleField(DocxSimpleFieldContent content) {
      if (content.instruction != null && !content.instruction.contains("PAGEREF") && !content.instruction.contains("NUMPAGES") && content.instruction.contains("PAGE")) {
         this.renderPageNumber();
      }

   }

   /**
    * Formats currPageNumber as decimal unless the section asks for Roman numerals, and adds each
    * resulting character; page 12 in decimal adds '1' and '2'.
    */
   private void renderPageNumber() {
      String num = String.valueOf(this.currPageNumber);
      if (this.activeStyle.sectPr.pgNumFmt != null) {
         if (this.activeStyle.sectPr.pgNumFmt.equals("lowerRoman")) {
            num = OfficeHelper.convertToRoman(this.currPageNumber).toLowerCase();
         } else if (this.activeStyle.sectPr.pgNumFmt.equals("upperRoman")) {
            num = OfficeHelper.convertToRoman(this.currPageNumber);
         }
      }

      for(int i = 0; i < num.length(); ++i) {
         this.addChar(this.createCharacter(num.charAt(i)));
      }

   }

   /**
    * Same formatting as renderPageNumber but counting from the start of the current section.
    */
   private void renderSectionPageNumber() {
      String num = String.valueOf(this.sectionPageNumber);
      if (this.activeStyle.sectPr.pgNumFmt != null) {
         if (this.activeStyle.sectPr.pgNumFmt.equals("lowerRoman")) {
            num = OfficeHelper.convertToRoman(this.sectionPageNumber).toLowerCase();
         } else if (this.activeStyle.sectPr.pgNumFmt.equals("upperRoman")) {
            num = OfficeHelper.convertToRoman(this.sectionPageNumber);
         }
      }

      for(int i = 0; i < num.length(); ++i) {
         this.addChar(this.createCharacter(num.charAt(i)));
      }

   }

   /**
    * Formats the current system time with the default locale and time zone, then adds each
    * character of the result.
    */
   private void renderDate() {
      DateFormat dateFormat = new SimpleDateFormat("M/d/yy");
      Date date = new Date();
      String d = dateFormat.format(date);

      for(int i = 0; i < d.length(); ++i) {
         this.addChar(this.createCharacter(d.charAt(i)));
      }

   }

   /**
    * "begin" opens a field and "end" closes it and clears the instruction and both flags; other
    * marker types leave the flags alone. Check boxes and drop-down lists are rendered whatever the
    * marker type.
    */
   private void handleComplexField(DocxComplexFieldContent content) {
      if (content.fieldCharType.equals("begin")) {
         this.inComplexField = true;
      } else if (content.fieldCharType.equals("end")) {
         this.fieldInstruction = "";
         this.inComplexField = false;
         this.pageFieldActive = false;
      }

      if (content.checkBox != null) {
         this.currContainer.addGraphicToLine(new CheckBox(content.checkBox, this.getResolution()));
      } else if (content.ddList != null) {
         // The drop-down's result value indexes listValues, and the chosen entry is rendered as
         // plain text.
         String item = content.ddList.listValues.get(content.ddList.result);

         for(int i = 0; i < item.length(); ++i) {
            this.addChar(this.createCharacter(item.charAt(i)));
         }
      }

   }

   /**
    * Content is laid out before vertical alignment, so alignment works on the final content
    * height.
    */
   private void prepareTextBox(Shape shape) {
      if (shape.hasTextBox()) {
         this.createTextBox(shape);
         shape.alignVertically();
      }

   }

   /**
    * Records the paragraph direction in rightToLeft. For a right-to-left paragraph, a run marked
    * rtl has every character passed through flipBracket, and any other run is copied unchanged.
    * Left-to-right paragraphs return the text as it is.
    */
   private String applyBidi(String text) {
      if (!this.currContainer.currParagraph.getrToL()) {
         this.rightToLeft = false;
         return text;
      } else {
         this.rightToLeft = true;
         if (this.currContainer.currParagraph.getrToL()) {
            StringBuilder flipped = new StringBuilder();
            if (this.activeStyle.rPr.rtl != null && this.activeStyle.rPr.rtl) {
               for(int i = 0; i < text.length(); ++i) {
                  flipped.append(OfficeHelper.flipBracket(text.charAt(i)));
               }

               return flipped.toString();
            } else {
               for(int i = 0; i < text.length(); ++i) {
                  flipped.append(text.charAt(i));
               }

               return flipped.toString();
            }
         } else {
            return text;
         }
      }
   }

   private com.quanelix.office.officex.layout.Character createCharacterFromCode(int i) {
      return this.createCharacter((char)i);
   }

   /**
    * Builds one layout character with the run's font, color and highlight. A character above 127,
    * an rtl run or a complex-script run uses the complex-script font, so 'A' in a plain run does
    * not. Fonts that cannot show the glyph are swapped for a fixed Unicode font of the same style
    * and size. The character type is chosen from the char: carriage return, space-like, tab or
    * ordinary text.
    */
   private com.quanelix.office.officex.layout.Character createCharacter(char c) {
      boolean complexScript = false;
      Color color;
      if (c <= 127 && (this.activeStyle.rPr.rtl == null || !this.activeStyle.rPr.rtl) && !this.activeStyle.rPr.isCs()) {
         complexScript = false;
      } else {
         complexScript = true;
      }

      OfficeFont currFont = FontHelper.createFontFromDocxRun(this, this.activeStyle.rPr, complexScript, this.currXMLRun.isHyperlink);
      // fall back to a Unicode font for glyphs the run font lacks
      if (!currFont.javaFont.canDisplay(c)) {
         // translateSymbol gets the original font's name, so the mapping is chosen for the font
         // the run asked for before the substitute replaces it.
         c = OfficeHelper.translateSymbol(currFont.javaFont.getName(), c);
         Font tempFont = new Font("Arial Unicode MS", currFont.javaFont.getStyle(), currFont.javaFont.getSize());
         // Underline, size, bold and strike settings are carried over so only the typeface
         // changes.
         currFont = new OfficeFont(tempFont, "Arial Unicode MS", currFont.underline, currFont.fontsize, currFont.bold, currFont.strike);
      }

      color = this.textColor();
      com.quanelix.office.officex.layout.Character ch;
      if (c == '\r') {
         ch = new NewLineCharacter(this.currContainer.currPosition, currFont, color, FontHelper.getFontMetrics(currFont.javaFont));
      } else if (c != ' ' && c != 8194) {
         if (c == '\t') {
            ArrayList tempTabArray;
            // Position tabs carry their own definition; ordinary tabs use the paragraph's tab
            // stops, or an empty list, together with the document's default tab stop.
            if (this.currXMLRunPart instanceof DocxPTabContent) {
               ch = new TabCharacter(this.currContainer.currPosition, currFont, FontHelper.getFontMetrics(currFont.javaFont), color, this.currContainer, (DocxPTabContent)this.currXMLRunPart);
            } else {
               if (this.activeStyle.pPr.getTabs() == null) {
                  tempTabArray = new ArrayList();
               } else {
                  tempTabArray = this.activeStyle.pPr.getTabs();
               }

               ch = new TabCharacter(this.currContainer.currPosition, currFont, FontHelper.getFontMetrics(currFont.javaFont), color, this.currContainer, tempTabArray, this.activeStyle.document.defaultTabStop);
            }
         } else {
            ch = new TextCharacter(c, this.currContainer.currPosition, currFont, color, FontHelper.getFontMetrics(currFont.javaFont));
         }
      } else {
         ch = new SpaceCharacter(this.currContainer.currPosition, currFont, color, FontHelper.getFontMetrics(currFont.javaFont));
      }

      // Highlight takes precedence over shading; shading only applies when it has a fill.
      if (this.activeStyle.rPr.highlight != null) {
         ch.setHighlightColor(OfficeHelper.convertToColor(this.activeStyle.rPr.highlight));
      } else if (this.activeStyle.rPr.shd != null && this.activeStyle.rPr.shd.fill != null) {
         ch.setHighlightColor(this.activeStyle.rPr.shd.fill);
      }

      return ch;
   }

   /**
    * Picks a readable default against the background: black, but white when a cell's shading color
    * fails checkOneBitScale. Outside cells the paragraph's shading is tested the same way. An
    * explicit run color overrides both.
    */
   private Color textColor() {
      Color color = new Color(0, 0, 0);
      if (this.currContainer instanceof DocxCell) {
         if (((DocxCell)this.currContainer).getShadingColor() != null && !((DocxCell)this.currContainer).getShadingColor().checkOneBitScale()) {
            color = new Color(255, 255, 255);
         } else {
            color = new Color(0, 0, 0);
         }
      } else if (this.currContainer.currParagraph.shading != null) {
         if (this.currContainer.currParagraph.shading.checkOneBitScale()) {
            color = new Color(0, 0, 0);
         } else {
            color = new Color(255, 255, 255);
         }
      }

      if (this.activeStyle.rPr.getColor() != null) {
         color = this.activeStyle.rPr.getColor();
      }

      return color;
   }

   /**
    * Renders the header through DocxHeader when any header content resolves. The body position is
    * then reset to the page top, and the style is rebuilt because header rendering moves the
    * render cursor. headerSectPr defaults to the current section and is changed by getHeaderBlocks
    * when the header is inherited.
    */
   private void setupHeader() {
      this.writingHeader = true;
      this.headerSectPr = this.activeStyle.sectPr;
      ArrayList<DocxBLC> headerBlcs = this.getHeaderBlocks();
      if (!headerBlcs.isEmpty()) {
         this.currPage.header = new DocxHeader(this.currContainer, this.currPage, this, this.computeHeaderY(), headerBlcs);
         this.currContainer.currPosition.setY(this.currPage.getTop());
         this.rebuildStyle();
      }

      this.writingHeader = false;
   }

   /**
    * Header top is the page's top margin minus the "header" distance when one is given: a top
    * margin of 72 with a header distance of 36 gives 36.
    */
   private float computeHeaderY() {
      return this.activeStyle.sectPr.pgMar.containsKey("header") ? this.currPage.originalMargins.getTop() - this.activeStyle.sectPr.pgMar.get("header").floatValue() : this.currPage.originalMargins.getTop();
   }

   /**
    * Returns the current section's header content for the current key. Otherwise it looks back
    * through earlier sections for one with any header references and inherits that section's
    * header for the same key. When nothing is found it puts the body position at the top-left
    * margin and returns an empty list.
    */
   private ArrayList<DocxBLC> getHeaderBlocks() {
      String headerKey = this.headerKey();
      OfficeRelData headerRels = null;
      if (this.activeStyle.sectPr.headerReferences.get(headerKey) != null) {
         headerRels = this.parsedDocument.docRels.get(this.activeStyle.sectPr.headerReferences.get(headerKey));
      }

      DocxSection prevSec = null;
      if (headerRels == null) {
         // inherit the header from the nearest earlier section that defines one
         if (this.sectionIndex >= 2) {
            prevSec = (DocxSection)this.parsedDocument.getSections().get(this.sectionIndex - 2);

            for(int i = 0; i < this.parsedDocument.getSections().size(); ++i) {
               prevSec = (DocxSection)this.parsedDocument.getSections().get(this.sectionIndex - (2 + i));
               if (!prevSec.sectPr.headerReferences.isEmpty() || this.sectionIndex - (2 + i) == 0) {
                  break;
               }
            }
         }

         if (this.activeStyle.sectPr.headerReferences.get(headerKey) == null && prevSec != null && prevSec.sectPr.headerReferences.get(headerKey) != null) {
            headerRels = this.parsedDocument.docRels.get(prevSec.sectPr.headerReferences.get(headerKey));
            // The inherited section becomes headerSectPr, so image lookups while writing use its
            // references.
            this.headerSectPr = prevSec.sectPr;
         } else {
            this.currContainer.currPosition = new Point(this.currPage.margins.getLeft(), this.currPage.margins.getTop());
            this.writingHeader = false;
            return new ArrayList();
         }
      }

      // The relationship target is the key into the parsed headers map.
      return this.parsedDocument.headers.get(headerRels.target).content;
   }

   /**
    * Uses the document-wide page number. "first" needs a title page flag, a first reference and
    * page 1. Even and odd keys need evenAndOddHeaders and a reference of that kind, so page 4 with
    * an even reference gives "even". Every other case returns "default".
    */
   private String headerKey() {
      if (this.activeStyle.sectPr.titlePg && this.activeStyle.sectPr.headerReferences.get("first") != null && this.currPageNumber == 1) {
         return "first";
      } else if (this.currPageNumber % 2 == 0 && this.activeStyle.sectPr.headerReferences.get("even") != null && this.evenAndOddHeaders) {
         return "even";
      } else {
         return this.currPageNumber % 2 == 1 && this.activeStyle.sectPr.headerReferences.get("odd") != null && this.evenAndOddHeaders ? "odd" : "default";
      }
   }

   /**
    * A DocxFooter is always created, with empty content when no footer resolves, and the style is
    * rebuilt after footer rendering moved the cursor.
    */
   private void setupFooter() {
      this.writingFooter = true;
      this.footerSectPr = this.activeStyle.sectPr;
      this.currPage.footer = new DocxFooter(this.currContainer, this.currPage, this, this.getFooterBlocks());
      this.rebuildStyle();
      this.writingFooter = false;
   }

   /**
    * Uses the current section's footer reference for the key when present. Otherwise a footer is
    * inherited from an earlier section only when the current section has a title page, lacks the
    * key and that section has it. footerRels stays -1 unless inherited, and a missing relationship
    * also yields an empty list.
    */
   private ArrayList<DocxBLC> getFooterBlocks() {
      String footerKey = this.footerKey();
      int footerRels = -1;
      if (this.activeStyle.sectPr.footerReferences.get(footerKey) == null) {
         DocxSection prevSec = null;
         if (this.sectionIndex >= 2) {
            prevSec = (DocxSection)this.parsedDocument.getSections().get(this.sectionIndex - 2);

            for(int i = 0; i < this.parsedDocument.getSections().size(); ++i) {
               prevSec = (DocxSection)this.parsedDocument.getSections().get(this.sectionIndex - (2 + i));
               if (!prevSec.sectPr.footerReferences.isEmpty() || this.sectionIndex - (2 + i) == 0) {
                  break;
               }
            }
         }

         if (this.activeStyle.sectPr.titlePg && !this.activeStyle.sectPr.footerReferences.containsKey(footerKey) && prevSec != null && prevSec.sectPr.footerReferences.containsKey(footerKey)) {
            footerRels = prevSec.sectPr.footerReferences.get(footerKey).intValue();
         } else {
            this.writingFooter = false;
            return new ArrayList();
         }
      }

      if (footerRels == -1) {
         footerRels = this.activeStyle.sectPr.footerReferences.get(footerKey).intValue();
      }

      OfficeRelData footerRel = this.parsedDocument.docRels.get(footerRels);
      if (footerRel != null) {
         return this.parsedDocument.footers.get(footerRel.target).content;
      } else {
         this.writingFooter = false;
         return new ArrayList();
      }
   }

   /**
    * Unlike headerKey, "first" is returned on page 1 of a title-page section even without a first
    * reference; getFooterBlocks then handles the missing key.
    */
   private String footerKey() {
      if (this.activeStyle.sectPr.titlePg && this.currPageNumber == 1) {
         return "first";
      } else if (this.currPageNumber % 2 == 0 && this.activeStyle.sectPr.footerReferences.get("even") != null && this.evenAndOddHeaders) {
         return "even";
      } else {
         return this.currPageNumber % 2 == 1 && this.activeStyle.sectPr.footerReferences.get("odd") != null && this.evenAndOddHeaders ? "odd" : "default";
      }
   }

   /**
    * From page 2 on, closes the previous page's paragraph and rebuilds its style for the new page.
    * The previous page's unfinished line content, plus its pending word, is then moved onto the
    * new page. The previous page is at index currPageNumber - 2, since page n is stored at n - 1.
    */
   private void carryOverPreviousPage() {
      if (this.currPageNumber > 1) {
         DocxPage prevPage = this.pagesRendered.get(this.currPageNumber - 2);
         ArrayList line = new ArrayList();
         prevPage.fitParagraph();
         this.currPage.setActiveStyle(prevPage.getActiveStyle());
         this.currPage.getActiveStyle().rebuild(this.parsedDocument, this);
         this.currPage.setUpParagraph();
         if (prevPage.currLine != null) {
            line.addAll(prevPage.currLine.lineContent);
         }

         if (prevPage.currLineContent != null) {
            line.add(prevPage.currLineContent);
         }

         this.currPage.addLineContentToContainer(line);
      }

   }

   /**
    * Passes the renderer itself so the style can be recomputed from the current section, block,
    * run and part fields.
    */
   private void rebuildStyle() {
      this.activeStyle.rebuild(this.parsedDocument, this);
   }

   /**
    * When the container already holds a text box found for these frame properties, the paragraph
    * continues in it; otherwise a new frame and text box are created.
    */
   private void renderFrameProps(DocxFrameProp frameProps) {
      DocxTextBox temp = this.currContainer.searchFrames(frameProps);
      if (temp != null) {
         this.enterTextBox(temp);
      } else {
         DocxFrame frame = new DocxFrame(frameProps, this);
         this.renderFrame(frame);
      }

   }

   /**
    * A frame anchored to the paragraph on either axis is attached to the paragraph and the
    * container's barriers. One not anchored on both axes goes to the page's graphics and barriers,
    * so a frame anchored on one axis only is registered in both places. Output then moves into the
    * frame's text box.
    */
   private void renderFrame(DocxFrame dFrame) {
      dFrame.createBarrierFromGraphic(this.getResolution());
      if (dFrame.paraAnchX || dFrame.paraAnchY) {
         this.currContainer.currParagraph.addGraphic(dFrame);
         this.currContainer.getBarriers().add(dFrame.barrier);
      }

      if (!dFrame.paraAnchX || !dFrame.paraAnchY) {
         this.currPage.getGraphics().add(dFrame);
         this.currPage.getBarriers().add(dFrame.barrier);
      }

      this.enterTextBox(dFrame.getTextbox());
   }

   /**
    * Resets the active style for the box's content; callers that need the outer style keep their
    * own copy and restore it.
    */
   private void enterTextBox(DocxTextBox textbox) {
      this.containerDepth.add(textbox);
      this.currContainer = textbox;
      this.activeStyle.reset();
   }

   /**
    * Renders a shape's content into a new text box only when it has margins and they leave room.
    * Margins of 5 and 5 fit a height of 40, but not a height of 8, in which case the content is
    * skipped. The content is laid out from the origin and then moved to the shape's position,
    * after which the outer container, block list and style are restored.
    */
   private void createTextBox(Shape shape) {
      DocxTextBox newTextBox = new DocxTextBox(this, shape);
      if (newTextBox.getMargins() != null && newTextBox.getMargins().getTop() + newTextBox.getMargins().getBottom() < newTextBox.getHeight()) {
         shape.addContainer(newTextBox);
         this.containerDepth.add(newTextBox);
         this.currContainer = newTextBox;
         DocxActiveStyle prevStyle = this.activeStyle.copy();
         ArrayList<DocxBLC> prevBlc = this.currLvlBlc;
         this.activeStyle.reset();
         this.iterateThroughBLC(shape.getContent());
         this.currContainer.move(shape.getPosition());
         this.containerDepth.remove(this.containerDepth.size() - 1);
         this.currContainer = this.containerDepth.get(this.containerDepth.size() - 1);
         this.currLvlBlc = prevBlc;
         this.activeStyle = prevStyle;
      }

   }

   /**
    * Page breaks only act at page level; inside a cell or text box they are ignored.
    */
   private void pageBreak() {
      if (this.currContainer instanceof DocxPage) {
         this.incrementPageCounters();
         this.setupPage();
      }

   }

   /**
    * At the last column a column break starts a new page; otherwise it moves to the next column.
    */
   private void columnBreak() {
      if (this.currContainer instanceof DocxPage) {
         if (this.currColumnNumber == this.currPage.getNumColumn()) {
            this.incrementPageCounters();
            this.setupPage();
         } else {
            this.currPage.goToNextColumn();
         }
      }

   }

   /**
    * Falls back to a fixed typeface when there is no theme or the theme has no major Latin
    * typeface.
    */
   private void setDefaultFont() {
      this.defaultFont = "Calibri";
      if (this.theme != null && this.theme.majorLatinTypeface != null) {
         this.defaultFont = this.theme.majorLatinTypeface;
      }

   }

   /**
    * Pages with columns get dividers and move into the first column from column 0; a page without
    * columns counts as column 1.
    */
   private void finishColumns() {
      if (this.currPage.hasColumns()) {
         this.currPage.addColumnDividers();
         this.currPage.goToNextColumn();
      } else {
         this.currColumnNumber = 1;
      }

   }

   /**
    * Applies each page's render width and height as its final size after all content has been
    * placed.
    */
   private void finalizePageSizes() {
      Iterator<DocxPage> pages = this.pagesRendered.iterator();

      while(pages.hasNext()) {
         DocxPage page = pages.next();
         page.setWidth(page.renderPageWidth);
         page.setHeight(page.renderPageHeight);
      }

   }

   /**
    * A typed break first flushes the word, line and paragraph and opens a new paragraph; a column
    * or page break then changes column or page, and other typed values only end the paragraph. An
    * untyped break adds a line-break newline inside the same paragraph.
    */
   private void handleBreak() {
      if (((DocxBreakContent)this.currXMLRunPart).getBreakType() != null) {
         this.currContainer.fitLineContent(this.currContainer.currLineContent);
         this.currContainer.fitLine();
         this.currContainer.fitParagraph();
         this.currContainer.setUpParagraph();
      }

      com.quanelix.office.officex.layout.Character newLine;
      if (((DocxBreakContent)this.currXMLRunPart).getBreakType() == null) {
         newLine = new NewLineCharacter(this.currContainer.currPosition.copy(), FontHelper.createFont(this, this.activeStyle.rPr, false), this.activeStyle.rPr.getColor(), FontHelper.getFontMetrics(this.currFont));
         ((NewLineCharacter)newLine).setLineBreak(true);
         this.addChar(newLine);
      } else if (((DocxBreakContent)this.currXMLRunPart).getBreakType().equals("column")) {
         this.columnBreak();
      } else if (((DocxBreakContent)this.currXMLRunPart).getBreakType().equals("page")) {
         this.pageBreak();
      }

   }

   /**
    * Places a table in the container, splitting it while it overlaps the bottom margin. Each split
    * keeps the part that fits and moves on to the next column or page. The remaining part is then
    * fitted there, and this repeats until the rest fits or the container is not a page.
    * Non-floating tables move the position below them; floating ones overlapping another table are
    * moved below the lowest obstacle.
    */
   public void fitTable(DocxTable table, DocxContainer container) {
      boolean fit = false;
      ArrayList tables = new ArrayList();

      // split the table across columns and pages until the rest fits
      while(!fit) {
         Range tRange = new Range(table.getPosition(), table.getWidth(), table.getHeight());
         Barrier tbarrier = new Barrier(table.getPosition(), table.getWidth(), table.getHeight());
         tbarrier.type = Type.TABLE;
         ArrayList<Barrier> invalidBarriers = container.invalidBarriers(tRange);
         Point newPosition = new Point();
         boolean atLastColumn = false;
         // Overlapping the bottom margin means a split. On the last column the remainder goes to
         // the first column's offset, keeping the table's x on single-column pages; otherwise it
         // goes to the next column's offset. Non-page containers keep a default point.
         if (Barrier.containsType(invalidBarriers, Type.BOTTOMMARGIN)) {
            if (container instanceof DocxPage) {
               DocxPage pg = (DocxPage)container;
               if (this.currColumnNumber == pg.getNumColumn()) {
                  newPosition = pg.columns.get(0).getOffset();
                  if (pg.getNumColumn() == 1) {
                     newPosition.setX(table.getPosition().getX());
                  }

                  atLastColumn = true;
               } else {
                  newPosition = pg.columns.get(this.currColumnNumber).getOffset();
               }
            }

            tables = table.splitIntoTwoTables(container.getBottom(), newPosition, atLastColumn);
            Barrier secondPartOfTable = new Barrier(((DocxTable)tables.get(0)).getPosition(), ((DocxTable)tables.get(0)).getWidth(), ((DocxTable)tables.get(0)).getHeight());
            secondPartOfTable.type = Type.TABLE;
            table.setBarrier(secondPartOfTable);
            container.getBarriers().add(secondPartOfTable);
            container.addBLC((BlockLevelContent)tables.get(0));
            container.currPosition.setX(newPosition.getX());
            // Moves down by the height of the part kept: a barrier from y 100 to 340 moves the
            // position 240 down.
            container.currPosition.moveDown(secondPartOfTable.getRange().getyMax() - secondPartOfTable.getRange().getyMin());
            // Only a page can continue onto another column or page, so any other container stops
            // after one split.
            if (!((DocxTable)tables.get(1)).getCells().isEmpty() && container instanceof DocxPage) {
               fit = false;
            } else {
               fit = true;
            }
         } else if (!table.isFloating()) {
            table.setParent(container);
            container.getBarriers().add(tbarrier);
            table.setBarrier(tbarrier);
            container.addBLC(table);
            // A non-floating table resets x to the left margin and moves the position below the
            // table so following content starts underneath.
            container.currPosition.setX(container.getMargins().getLeft());
            container.currPosition.moveDown(tbarrier.getRange().getyMax() - tbarrier.getRange().getyMin());
            fit = true;
         } else if (table.isFloating() && Barrier.containsType(invalidBarriers, Type.TABLE)) {
            Barrier bottomMostObstacle = Barrier.getBottomMostObstacle(invalidBarriers);
            // The floating table is shifted vertically so its top meets the bottom of the lowest
            // overlapping obstacle, and its barrier is rebuilt at the new place.
            container.currPosition.setY(bottomMostObstacle.getPosition().getY() + bottomMostObstacle.getHeight());
            table.move(new Point(0.0F, container.currPosition.getY() - table.getPosition().getY()));
            table.setParent(container);
            tbarrier = new Barrier(table.getPosition(), table.getWidth(), table.getHeight());
            tbarrier.type = Type.TABLE;
            table.setBarrier(tbarrier);
            container.getBarriers().add(tbarrier);
            container.addBLC(table);
            fit = true;
         } else {
            // A floating table that overlaps nothing relevant keeps its place and leaves the
            // current position unchanged.
            table.setParent(container);
            tbarrier.type = Type.TABLE;
            table.setBarrier(tbarrier);
            container.getBarriers().add(tbarrier);
            container.addBLC(table);
            fit = true;
         }

         if (!fit) {
            // Continues with the remainder on a new page after the last column, or in the next
            // column otherwise.
            if (this.currColumnNumber == ((DocxPage)container).getNumColumn()) {
               this.incrementPageCounters();
               this.setupPage();
               // The remainder was positioned for the old page's column offset, so it moves to the
               // new page's top: a top of 72 against a y of 50 moves it down 22.
               if (this.currPage.getTop() != newPosition.getY()) {
                  ((DocxTable)tables.get(1)).move(new Point(0.0F, this.currPage.getTop() - newPosition.getY()));
               }
            } else {
               ((DocxPage)container).goToNextColumn();
            }

            // The new page or column container and the remaining table become the subjects of the
            // next pass.
            container = this.currContainer;
            table = (DocxTable)tables.get(1);
         }
      }

   }
}
